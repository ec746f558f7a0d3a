/*
 * MaLiLib initialization callback that registers the StudioInput singleton as keyboard and mouse
 * handler and the StudioRenderer singleton as both in-game GUI and world-last renderer.
 */
package com.openai.displaystudio;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.event.RenderEventHandler;
import fi.dy.masa.malilib.interfaces.IInitializationHandler;

public final class StudioInitHandler implements IInitializationHandler {
    private static boolean registered;

    @Override
    public void registerModHandlers() {
        // The static flag turns repeated calls into no-ops, so no handler is registered twice.
        if (registered) {
            return;
        }
        registered = true;
        StudioInput input = StudioInput.INSTANCE;
        StudioRenderer renderer = StudioRenderer.INSTANCE;
        InputEventHandler.getInputManager().registerKeyboardInputHandler(input);
        InputEventHandler.getInputManager().registerMouseInputHandler(input);
        RenderEventHandler.getInstance().registerInGameGuiRenderer(renderer);
        RenderEventHandler.getInstance().registerWorldLastRenderer(renderer);
        System.out.println("[Display Studio] MaLiLib handlers registered");
    }
}

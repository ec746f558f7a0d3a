/*
 * Common entry point that logs a bootstrap line and registers StudioInitHandler with MaLiLib,
 * which later wires up the studio's input and render handlers.
 */
package com.openai.displaystudio;

import fi.dy.masa.malilib.event.InitializationHandler;

import net.fabricmc.api.ModInitializer;

public final class DisplayStudio implements ModInitializer {
    @Override
    public void onInitialize() {
        System.out.println("[Display Studio] bootstrap 2.2.1");
        InitializationHandler.getInstance().registerInitializationHandler(new StudioInitHandler());
    }
}

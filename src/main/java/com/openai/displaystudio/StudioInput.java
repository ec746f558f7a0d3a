/*
 * Routes raw keyboard and mouse events to the studio while the tool is held and no screen is open.
 * Ctrl+Z and Ctrl+Y undo and redo, Ctrl+scroll cycles the mode, and scrolling during a drag
 * changes the free-move distance. Shift with the attack button deletes the looked-at display, a
 * use press starts a drag or cycles an attribute, and a use release ends a drag. Each handler
 * returns true only when it has handled the event.
 */
package com.openai.displaystudio;

import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.hotkeys.IKeyboardInputHandler;
import fi.dy.masa.malilib.hotkeys.IMouseInputHandler;
import fi.dy.masa.malilib.util.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

public final class StudioInput implements IMouseInputHandler, IKeyboardInputHandler {
    static final StudioInput INSTANCE = new StudioInput();

    private StudioInput() {}

    @Override
    public boolean onKeyInput(KeyEvent input, boolean down) {
        if (!down || input == null || GuiUtils.getCurrentScreen() != null) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        // Undo and redo keys are ignored while a drag is in progress or without Ctrl held.
        if (StudioState.isToolHeld(client) && !StudioState.dragging && GuiBase.isCtrlDown()) {
            if (input.key() == GLFW.GLFW_KEY_Z) {
                return StudioHistory.undo();
            }
            if (input.key() == GLFW.GLFW_KEY_Y) {
                return StudioHistory.redo();
            }
        }
        return false;
    }

    @Override
    public boolean onMouseScroll(double x, double y, double delta) {
        Minecraft client = Minecraft.getInstance();
        if (GuiUtils.getCurrentScreen() != null) {
            return false;
        }
        if (StudioState.isToolHeld(client)) {
            // During a drag, scrolling goes to the free-move distance without needing Ctrl, and
            // that call's result decides whether the scroll is consumed.
            if (StudioState.dragging) {
                return StudioState.adjustFreeMoveDistance(client, delta);
            }
            if (GuiBase.isCtrlDown()) {
                StudioState.mode = StudioState.mode.next();
                // The hover result is cleared so it is not reused under the new mode.
                StudioState.hovered = null;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseClick(MouseButtonEvent input, boolean down) {
        Minecraft client = Minecraft.getInstance();
        if (GuiUtils.getCurrentScreen() != null) {
            return false;
        }
        // Tested before the drag-release branch, so Shift plus attack is consumed on both press
        // and release but deletes only on press.
        if (StudioState.isToolHeld(client) && client.options != null && GuiBase.isShiftDown() && client.options.keyAttack.matchesMouse(input)) {
            if (down) {
                StudioState.deleteLookedAtDisplay(client);
            }
            return true;
        }
        // Releasing the use button ends a drag even if the tool is no longer held; other releases
        // during a drag pass through to the game.
        if (!down && StudioState.dragging) {
            if (client.options != null && client.options.keyUse.matchesMouse(input)) {
                StudioState.finishDrag(client);
                return true;
            }
            return false;
        }
        if (StudioState.isToolHeld(client) && client.options != null && client.options.keyUse.matchesMouse(input)) {
            if (down) {
                StudioState.Hit hit = StudioState.findHovered(client);
                if (hit != null) {
                    // In ATTRIBUTES mode only a center hit cycles an attribute; any other hit in
                    // that mode still starts a drag.
                    if (StudioState.mode == StudioMode.ATTRIBUTES && hit.center()) {
                        StudioState.cycleAttribute(hit.entity());
                        return true;
                    }
                    StudioState.beginDrag(client, hit);
                    return true;
                }
            }
            // A press with no hit, or a release when not dragging, is consumed only if a drag is
            // already active.
            return StudioState.dragging;
        }
        return false;
    }

    @Override
    public void onMouseMove(double x, double y) {
        // Cursor moves are forwarded only during a drag, and this handler never consumes them.
        if (StudioState.dragging) {
            StudioState.updateDrag(Minecraft.getInstance(), x, y);
        }
    }
}

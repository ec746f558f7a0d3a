// Stand-in for MaLiLib's input dispatcher: each event goes to the registered handlers in order,
// and the first one that consumes it stops it.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.hotkeys.IKeyboardInputHandler;
import fi.dy.masa.malilib.hotkeys.IMouseInputHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public final class InputEventHandler {
    private static final InputEventHandler INSTANCE = new InputEventHandler();
    private final List<IKeyboardInputHandler> keyboardHandlers = new ArrayList<>();
    private final List<IMouseInputHandler> mouseHandlers = new ArrayList<>();

    public static InputEventHandler getInputManager() {
        return INSTANCE;
    }

    /**
     * Neither register method skips a handler already in its list, so that handler would run twice
     * per event; MaLiLib's registration ignores duplicates.
     */
    public void registerKeyboardInputHandler(IKeyboardInputHandler handler) {
        keyboardHandlers.add(handler);
    }

    public void registerMouseInputHandler(IMouseInputHandler handler) {
        mouseHandlers.add(handler);
    }

    public boolean onKeyInput(KeyEvent input, boolean down) {
        return keyboardHandlers.stream().anyMatch(handler -> handler.onKeyInput(input, down));
    }

    public boolean onMouseClick(MouseButtonEvent input, boolean down) {
        return mouseHandlers.stream().anyMatch(handler -> handler.onMouseClick(input, down));
    }

    public boolean onMouseScroll(double x, double y, double delta) {
        return mouseHandlers.stream().anyMatch(handler -> handler.onMouseScroll(x, y, delta));
    }

    public void onMouseMove(double x, double y) {
        mouseHandlers.forEach(handler -> handler.onMouseMove(x, y));
    }
}

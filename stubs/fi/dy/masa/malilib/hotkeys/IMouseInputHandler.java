// Stand-in for MaLiLib's mouse handler type.
package fi.dy.masa.malilib.hotkeys;

import net.minecraft.client.input.MouseButtonEvent;

public interface IMouseInputHandler {
    /**
     * These methods are abstract here, whereas MaLiLib gives them default bodies.
     */
    boolean onMouseClick(MouseButtonEvent input, boolean down);

    boolean onMouseScroll(double x, double y, double delta);

    void onMouseMove(double x, double y);
}

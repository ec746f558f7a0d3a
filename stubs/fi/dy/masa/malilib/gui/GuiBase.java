// Stand-in for MaLiLib's GuiBase: the modifier keys that the launcher's `ctrl` and `shift` hold.
package fi.dy.masa.malilib.gui;

public final class GuiBase {
    public static boolean ctrlDown;
    public static boolean shiftDown;

    private GuiBase() {}

    public static boolean isCtrlDown() {
        return ctrlDown;
    }

    public static boolean isShiftDown() {
        return shiftDown;
    }
}

// Stand-in for MaLiLib's GuiUtils, read from the stand-in game.
package fi.dy.masa.malilib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

public final class GuiUtils {
    private GuiUtils() {}

    public static Screen getCurrentScreen() {
        return Minecraft.getInstance().gui.getScreen();
    }

    public static int getScaledWindowHeight() {
        return Gui.SCALED_HEIGHT;
    }
}

// Stand-in for MaLiLib's GUI draw context: each string drawn is printed with its colour.
package fi.dy.masa.malilib.render;

import java.util.Locale;

import net.minecraft.client.gui.Font;

public final class GuiContext {
    private final Font font = new Font();

    public Font fontRenderer() {
        return font;
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        System.out.println(String.format(Locale.ROOT, "hud: %s #%08X", text, color));
    }
}

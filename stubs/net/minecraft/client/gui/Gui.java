// Stand-in for the game's GUI: it holds the open screen and prints each change.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public static final int SCALED_WIDTH = 427;
    public static final int SCALED_HEIGHT = 240;
    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        screen.init(SCALED_WIDTH, SCALED_HEIGHT);
        System.out.println("screen: " + screen.getTitle().getString());
    }

    public Screen getScreen() {
        return screen;
    }
}

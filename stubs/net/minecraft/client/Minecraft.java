// Stand-in for the game client: the launcher sets player and level on `join` and clears them on
// `leave`.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}

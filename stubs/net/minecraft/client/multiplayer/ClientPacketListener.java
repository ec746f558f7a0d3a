// Stand-in for the connection to the game server: the server is not rebuilt, so a command is only
// printed.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
    public void sendCommand(String command) {
        System.out.println("command: " + command);
    }
}

/*
 * Client entry point that registers a key mapping, defaulting to G, in the mod's own category. At
 * the end of each client tick it opens SummonScreen for each queued press while a player and GUI
 * exist. It also holds the helper the other classes use to send commands to the server.
 */
package com.openai.displaystudio;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class DisplayStudioClient implements ClientModInitializer {
    public static final String MOD_ID = "displaystudio";
    private static KeyMapping openKey;

    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.displaystudio.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                category));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick is drained in a loop so that every press buffered within one tick is
            // handled; presses made with no player or GUI are consumed and discarded.
            while (openKey.consumeClick()) {
                if (client.player != null && client.gui != null) {
                    client.gui.setScreen(new SummonScreen());
                }
            }
        });
    }

    static void sendServerCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        // With no player or connection, such as on the title screen, the command is dropped
        // without any message.
        if (client.player == null || client.player.connection == null) {
            return;
        }
        // sendCommand takes the command without a slash, so both "/summon x" and "summon x" are
        // sent as "summon x"; only one leading slash is removed.
        String normalized = command.startsWith("/") ? command.substring(1) : command;
        client.player.connection.sendCommand(normalized);
    }
}

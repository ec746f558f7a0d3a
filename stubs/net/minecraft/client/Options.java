// Stand-in for the game's options: attack on the left button, use on the right.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class Options {
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
}

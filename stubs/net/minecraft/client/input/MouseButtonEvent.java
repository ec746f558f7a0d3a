// Stand-in for the game's mouse button event: the GLFW button.
package net.minecraft.client.input;

public record MouseButtonEvent(int button) {
}

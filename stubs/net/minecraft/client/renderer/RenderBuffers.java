// Stand-in for the game's RenderBuffers: a type only, the mod never reads it.
package net.minecraft.client.renderer;

public final class RenderBuffers {
}

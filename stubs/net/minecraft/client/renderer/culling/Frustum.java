// Stand-in for the game's Frustum: a type only, the mod never reads it.
package net.minecraft.client.renderer.culling;

public final class Frustum {
}

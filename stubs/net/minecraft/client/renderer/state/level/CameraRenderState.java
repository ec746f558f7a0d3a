// Stand-in for the game's CameraRenderState: a type only, the mod never reads it.
package net.minecraft.client.renderer.state.level;

public final class CameraRenderState {
}

// Stand-in for the game's RenderTarget: a type only, the mod never reads it.
package com.mojang.blaze3d.pipeline;

public final class RenderTarget {
}

// Stand-in for the game's GpuBufferSlice: a type only, the mod never reads it.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
}

// Stand-in for the game's profiler: a type only, the mod never reads it.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}

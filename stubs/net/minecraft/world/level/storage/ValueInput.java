// Stand-in for the game's save input: the value under a key (null when absent), and nested
// children (empty when absent).
package net.minecraft.world.level.storage;

public interface ValueInput {
    Object read(String key);

    ValueInput child(String key);
}

// Stand-in for the game's save output: values by key, and nested children.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void store(String key, Object value);

    ValueOutput child(String key);
}

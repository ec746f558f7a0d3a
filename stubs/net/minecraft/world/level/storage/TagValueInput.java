// Stand-in for the game's save input that reads from a compound tag.
package net.minecraft.world.level.storage;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Ignores reporter and registries, which the game's input uses for decoding.
     */
    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public Object read(String key) {
        return tag.get(key);
    }

    @Override
    public ValueInput child(String key) {
        return new TagValueInput(tag.get(key) instanceof CompoundTag child ? child : new CompoundTag());
    }
}

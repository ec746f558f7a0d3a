// Stand-in for the game's item registry: the one item the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item BLAZE_ROD = new Item("minecraft:blaze_rod");

    private Items() {}
}

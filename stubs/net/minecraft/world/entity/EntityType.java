// Stand-in for the game's entity types: an id each.
package net.minecraft.world.entity;

public final class EntityType {
    public static final EntityType PLAYER = new EntityType("minecraft:player");
    public static final EntityType ITEM_DISPLAY = new EntityType("minecraft:item_display");
    public static final EntityType BLOCK_DISPLAY = new EntityType("minecraft:block_display");
    public static final EntityType TEXT_DISPLAY = new EntityType("minecraft:text_display");
    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    /**
     * Gives the id; the game returns the translation key.
     */
    @Override
    public String toString() {
        return id;
    }
}

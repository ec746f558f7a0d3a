// Stand-in for the game's entity: type, level, identity, position and facing, saved and loaded
// through the value output and input.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class Entity {
    private final EntityType type;
    private final ClientLevel level;
    private UUID uuid = UUID.randomUUID();
    private int id;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Entity(EntityType type, ClientLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Displays have no size: their box is their position.
    public AABB getBoundingBox() {
        return new AABB(x, y, z, x, y, z);
    }

    /**
     * Removes the entity from its level at once, whereas the game marks it removed and the level
     * drops it later.
     */
    public void discard() {
        level.removeEntity(this);
    }

    // The UUID is saved as four ints, most significant first.
    public void saveWithoutId(ValueOutput output) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        output.store("UUID", new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
        output.store("Pos", new double[] {x, y, z});
        output.store("Rotation", new float[] {yRot, xRot});
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        if (input.read("UUID") instanceof int[] ints) {
            uuid = new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
        }
        if (input.read("Pos") instanceof double[] pos) {
            setPos(pos[0], pos[1], pos[2]);
        }
        if (input.read("Rotation") instanceof float[] rotation) {
            yRot = rotation[0];
            xRot = rotation[1];
        }
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}

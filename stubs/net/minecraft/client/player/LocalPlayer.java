// Stand-in for the client's player: hands, eye at 1.62 above the feet, and a view direction.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LocalPlayer extends Entity {
    public final ClientPacketListener connection;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;
    private Vec3 view = new Vec3(0.0D, 0.0D, 1.0D);

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(EntityType.PLAYER, level);
        this.connection = connection;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(boolean offhand, ItemStack stack) {
        if (offhand) {
            this.offhand = stack;
        } else {
            this.mainHand = stack;
        }
    }

    /**
     * Ignores partialTick and uses a fixed eye height of 1.62, whereas the game interpolates
     * between ticks and changes the eye height with the pose, for example when crouching.
     */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(getX(), getY() + 1.62D, getZ());
    }

    public Vec3 getViewVector(float partialTick) {
        return view;
    }

    // Turns the view towards a point; a point at the eye leaves it as it was.
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition(1.0F);
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 0.0D) {
            view = new Vec3(dx / length, dy / length, dz / length);
        }
    }

    @Override
    public AABB getBoundingBox() {
        return new AABB(getX() - 0.3D, getY(), getZ() - 0.3D, getX() + 0.3D, getY() + 1.8D, getZ() + 0.3D);
    }
}

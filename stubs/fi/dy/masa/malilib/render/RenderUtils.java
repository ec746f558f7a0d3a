// Stand-in for MaLiLib's RenderUtils: the camera sits at the player's eye.
package fi.dy.masa.malilib.render;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class RenderUtils {
    private RenderUtils() {}

    public static Vec3 camPos() {
        Minecraft client = Minecraft.getInstance();
        return client.player == null ? new Vec3(0.0D, 0.0D, 0.0D) : client.player.getEyePosition(1.0F);
    }
}

// Stand-in for MaLiLib's renderer type.
package fi.dy.masa.malilib.interfaces;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;

import fi.dy.masa.malilib.render.GuiContext;

import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.profiling.ProfilerFiller;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public interface IRenderer {
    /**
     * Both methods are abstract here, whereas MaLiLib declares them as empty default methods.
     */
    void onExtractGuiOverlayPost(GuiContext ctx, float tickDelta, ProfilerFiller profiler);

    void onRenderWorldLast(RenderTarget framebuffer, Matrix4fc modelView, CameraRenderState camera, Frustum frustum,
            RenderBuffers renderBuffers, GpuBufferSlice translucentVertexBuffer, Vector4f frustumPlanes, ProfilerFiller profiler);
}

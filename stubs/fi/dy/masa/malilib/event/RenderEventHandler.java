// Stand-in for MaLiLib's render dispatcher: the launcher's `frame` runs the world pass, then the HUD.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.interfaces.IRenderer;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class RenderEventHandler {
    private static final RenderEventHandler INSTANCE = new RenderEventHandler();
    private final List<IRenderer> overlayRenderers = new ArrayList<>();
    private final List<IRenderer> worldLastRenderers = new ArrayList<>();

    public static RenderEventHandler getInstance() {
        return INSTANCE;
    }

    public void registerInGameGuiRenderer(IRenderer renderer) {
        overlayRenderers.add(renderer);
    }

    public void registerWorldLastRenderer(IRenderer renderer) {
        worldLastRenderers.add(renderer);
    }

    public void onRenderWorldLast() {
        for (IRenderer renderer : worldLastRenderers) {
            // Passes an identity matrix and nulls, whereas MaLiLib forwards the game's actual
            // framebuffer, camera, frustum and buffers.
            renderer.onRenderWorldLast(null, new Matrix4f(), null, null, null, null, new Vector4f(), null);
        }
    }

    public void onRenderGameOverlayPost() {
        GuiContext context = new GuiContext();
        for (IRenderer renderer : overlayRenderers) {
            renderer.onExtractGuiOverlayPost(context, 1.0F, null);
        }
    }
}

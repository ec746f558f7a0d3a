// Stand-in for MaLiLib's render context: a draw prints its section and how many vertices it holds.
package fi.dy.masa.malilib.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;

import java.util.function.Supplier;

public final class RenderContext implements AutoCloseable {
    private final Supplier<String> section;
    private final BufferBuilder builder = new BufferBuilder();

    public RenderContext(Supplier<String> section, String pipeline, int flags) {
        this.section = section;
    }

    public BufferBuilder getBuilder() {
        return builder;
    }

    // The stand-in draws nothing, so both flags are ignored.
    public void draw(MeshData meshData, boolean first, boolean second) {
        System.out.println("draw " + section.get() + ": " + meshData.vertexCount() + " vertices");
    }

    @Override
    public void close() {
    }
}

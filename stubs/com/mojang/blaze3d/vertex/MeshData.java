// Stand-in for the game's built mesh: only its vertex count.
package com.mojang.blaze3d.vertex;

public final class MeshData implements AutoCloseable {
    private final int vertexCount;

    MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public void close() {
    }
}

// Stand-in for the game's vertex buffer: it counts the vertices added and draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferBuilder {
    private int vertices;

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    public BufferBuilder setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    // An empty buffer builds no mesh, as in the game.
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(vertices);
    }
}

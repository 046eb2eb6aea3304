package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Stand-in for the game's VertexConsumer: receives vertices attribute by attribute or all at once. */
public interface VertexConsumer {

    /** Starts a vertex at the position transformed by the matrix. */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    /** Colour, each channel 0..255. */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** Packed block/sky light. */
    VertexConsumer m_85969_(int packedLight);

    /** Commits the vertex begun by the last position call. */
    void m_5752_();

    /** One whole vertex: position, colour (0..1), uv, overlay, light and normal. */
    void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                 int overlay, int light, float nx, float ny, float nz);
}

package net.minecraft;

/** Stand-in for the game's class of this name (VertexConsumerProvider, intermediary view). */
public interface class_4597 extends net.minecraft.client.renderer.MultiBufferSource {

    /** Intermediary view of MultiBufferSource.BufferSource (the game creates this one). */
    class class_4598 extends net.minecraft.client.renderer.MultiBufferSource.BufferSource implements class_4597 {
    }
}

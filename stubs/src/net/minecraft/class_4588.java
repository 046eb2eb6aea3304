package net.minecraft;

/** Stand-in for the game's class of this name (VertexConsumer, intermediary view). */
public interface class_4588 extends com.mojang.blaze3d.vertex.VertexConsumer {
}

package net.minecraft.client.renderer.entity;

/** Stand-in for the game's RenderLayerParent (members in class_3883, which it extends). */
public interface RenderLayerParent<T, M> extends net.minecraft.class_3883<T, M> {
}

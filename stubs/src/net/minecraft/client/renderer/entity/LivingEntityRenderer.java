package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3887;

/** Stand-in for the game's LivingEntityRenderer: a model plus its render layers, in order. */
public abstract class LivingEntityRenderer<T extends net.minecraft.world.entity.LivingEntity, M> implements RenderLayerParent<T, M> {
    protected M model;
    public final List<class_3887<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) { this.model = model; }

    /**
     * addLayer. Takes Object because callers hand layers through a raw renderer view (a method
     * reference on a raw type); anything that is not a layer is refused.
     */
    @SuppressWarnings("unchecked")
    public final boolean m_115326_(Object layer) {
        if (!(layer instanceof class_3887<?, ?> l)) throw new ClassCastException("not a render layer: " + layer);
        return layers.add((class_3887<T, M>) l);
    }

    @Override
    public M m_7200_() { return model; }
}

package net.minecraft;

/** Stand-in for the game's class of this name (FeatureRendererContext / RenderLayerParent): owns a model. */
public interface class_3883<T, M> {

    /** getModel */
    M m_7200_();
}

package net.minecraft;

/** Stand-in for the game's class of this name (FeatureRenderer / RenderLayer): a layer drawn over an entity model. */
public abstract class class_3887<T, M> {
    private final class_3883<T, M> parent;

    public class_3887(class_3883<T, M> parent) { this.parent = parent; }

    /** getParentModel: the parent renderer's current model. */
    public M method_17165() { return parent.m_7200_(); }

    /** render */
    public abstract void method_4199(class_4587 stack, class_4597 buffers, int light, T entity, float limbSwing,
                                     float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                                     float headPitch);
}

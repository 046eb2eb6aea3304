/*
 * Forwards intermediary method names to inherited PoseStack methods, and overrides newPose to
 * build class_4665 poses.
 */
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for the game's class of this name (MatrixStack, intermediary view of PoseStack). */
public class class_4587 extends com.mojang.blaze3d.vertex.PoseStack {

    /** Intermediary view of PoseStack.Pose. */
    public static class class_4665 extends com.mojang.blaze3d.vertex.PoseStack.Pose {
        protected class_4665(Matrix4f pose, Matrix3f normal) { super(pose, normal); }
    }

    @Override
    protected Pose newPose(Matrix4f pose, Matrix3f normal) { return new class_4665(pose, normal); }

    public void method_22903() { m_85836_(); }
    public void method_22909() { m_85849_(); }
    public void method_22905(float x, float y, float z) { m_85841_(x, y, z); }
    public void method_46416(float x, float y, float z) { m_252880_(x, y, z); }
    public void method_22904(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void method_22907(Quaternionf q) { m_252781_(q); }
    public class_4665 method_23760() { return (class_4665) m_85850_(); }
}

package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for the game's PoseStack: a stack of real JOML position/normal matrices. */
public class PoseStack {

    /** One entry: position matrix and normal matrix. */
    public static class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        protected Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(newPose(new Matrix4f(), new Matrix3f())); }

    /** The entry type this stack creates (the intermediary stack makes its own subclass). */
    protected Pose newPose(Matrix4f pose, Matrix3f normal) { return new Pose(pose, normal); }

    /** last: the top entry. */
    public Pose m_85850_() { return stack.getLast(); }

    public void m_85836_() {
        Pose p = m_85850_();
        stack.addLast(newPose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void m_85849_() {
        // Throws on the last entry; the game's removes it, leaving the stack empty.
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        stack.removeLast();
    }

    public void m_252880_(float x, float y, float z) { m_85850_().pose.translate(x, y, z); }

    public void m_85841_(float x, float y, float z) {
        Pose p = m_85850_();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            // Uniform scale keeps normals' directions; only a negative factor flips them.
            if (x < 0) p.normal.scale(-1f);
        } else if (x != 0 && y != 0 && z != 0) {
            float cbrt = (float) Math.cbrt(Math.abs(x * y * z));
            p.normal.scale(cbrt / x, cbrt / y, cbrt / z);
        }
    }

    public void m_252781_(Quaternionf q) {
        Pose p = m_85850_();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }
}

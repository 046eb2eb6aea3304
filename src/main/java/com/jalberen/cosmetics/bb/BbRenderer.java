package com.jalberen.cosmetics.bb;

import com.jalberen.cosmetics.compat.Mc;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Pose evaluation and buffer emission for a {@link BbModel}.
 * A {@link Pose} carries the accumulated per-node transforms; {@link #render}
 * builds each element's matrix, multiplies in the current stack matrix once,
 * and emits each quad, grouped by texture.
 */
public final class BbRenderer {

    /** Resolves a texture index to the id the buffer source binds. */
    public interface Textures {
        class_2960 texture(int index);
    }

    /**
     * The live transform pose ({@code 3·nodeCount} floats indexed by
     * {@link BbModel.Node#index}, rotation in radians) plus reusable scratch
     * buffers for {@link BbRenderer}. Reused across frames — {@link #reset()}
     * clears it before the animation sum.
     *
     * <p>{@code last16}/{@code last9} hold the caller's pose; they and the
     * scratch mats/bufs are single-threaded.
     */
    public static final class Pose {
        public final float[] rot;
        public final float[] pos;
        public final float[] scale;

        final Mat4 identity = new Mat4();
        final Mat4[] nodeMats;
        final Mat4[] elemMats;
        final Mat3[] elemNormals;
        final BbModel.Element[] elems;
        final float[] last16 = new float[16];
        final float[] last9 = new float[9];
        final Mat4 lastPose = new Mat4();
        final Mat3 lastNormal = new Mat3();
        final float[] p = new float[3];
        final float[] n = new float[3];

        public Pose(BbModel model) {
            int nodes = model.nodes.size();
            rot = new float[nodes * 3];
            pos = new float[nodes * 3];
            scale = new float[nodes * 3];
            nodeMats = new Mat4[nodes];
            int elements = 0;
            for (int i = 0; i < nodes; i++) {
                nodeMats[i] = new Mat4();
                elements += model.nodes.get(i).elements.size();
            }
            elemMats = new Mat4[elements];
            elemNormals = new Mat3[elements];
            elems = new BbModel.Element[elements];
            for (int i = 0; i < elements; i++) {
                elemMats[i] = new Mat4();
                elemNormals[i] = new Mat3();
            }
            reset();
        }

        public void reset() {
            Arrays.fill(rot, 0f);
            Arrays.fill(pos, 0f);
            // Scale starts at 1 because animations multiply it; rotation and position start at 0
            // because they add.
            Arrays.fill(scale, 1f);
        }
    }

    private BbRenderer() {}

    /**
     * Emit {@code model} through the transform stack with {@code pose} applied.
     */
    public static void render(BbModel model, Textures textures, Pose pose, class_4587 stack,
                              class_4597 buffers, int light, int overlay) {
        // Fills element matrices in tree order; index i in elemMats, elemNormals and elems refers
        // to the same element.
        int count = collect(model.root, pose.identity, pose, 0);
        // Nothing visible, so no buffer is requested and the stack is not read.
        if (count == 0) return;
        // Stack matrix captured once and multiplied into every element matrix.
        Mc.readPose(stack.method_23760(), pose.last16, pose.last9);
        Mat4 lastPose = pose.lastPose.set(pose.last16);
        Mat3 lastNormal = pose.lastNormal.set(pose.last9);
        Mat4[] full = pose.elemMats;
        Mat3[] fullNormal = pose.elemNormals;
        for (int i = 0; i < count; i++) {
            // Premultiplied so every element goes from model space straight to the caller's space
            // in one matrix.
            full[i].mulLocal(lastPose);
            fullNormal[i].mulLocal(lastNormal);
        }

        float[] p = pose.p;
        float[] n = pose.n;
        BbModel.Element[] elems = pose.elems;
        // Starts at -1 so quads with texture index -1 are drawn as well; each pass gets its own
        // buffer, requested only when a quad uses that texture.
        for (int tex = -1; tex < model.textures.size(); tex++) {
            class_4588 vc = null;
            for (int i = 0; i < count; i++) {
                BbModel.Quad[] quads = elems[i].quads;
                for (int qi = 0; qi < quads.length; qi++) {
                    BbModel.Quad q = quads[qi];
                    if (q.texture != tex) continue;
                    if (vc == null) {
                        vc = buffers.getBuffer(class_1921.method_23578(textures.texture(tex)));
                    }
                    fullNormal[i].transform(q.nx, q.ny, q.nz, n);
                    float len2 = n[0] * n[0] + (n[1] * n[1] + n[2] * n[2]);
                    // Near-zero normals are left as they are instead of dividing by about zero.
                    if (len2 > 1e-12f) {
                        float inv = 1f / (float) Math.sqrt(len2);
                        n[0] *= inv;
                        n[1] *= inv;
                        n[2] *= inv;
                    }
                    for (int k = 0; k < 4; k++) {
                        full[i].transformPosition(q.pos[k * 3], q.pos[k * 3 + 1], q.pos[k * 3 + 2], p);
                        Mc.vertex(vc, p[0], p[1], p[2],
                                q.uv[k * 2], q.uv[k * 2 + 1], overlay, light, n[0], n[1], n[2]);
                    }
                }
            }
        }
    }

    /**
     * Build element matrices parent-first into the pose's scratch pool; each
     * node translates by its position plus the pose position, rotates Z→Y→X
     * (radians) by its rotation plus the pose rotation, then scales by the
     * pose scale. Hidden nodes are skipped with their children. Returns the
     * element count.
     */
    private static int collect(BbModel.Node node, Mat4 parent, Pose pose, int k) {
        // A hidden node returns k unchanged, so its elements and whole subtree keep no slots.
        if (node.hidden) return k;
        int i = node.index * 3;
        // Node matrices are reused per index; the parent passed on is this node's fresh matrix.
        Mat4 m = pose.nodeMats[node.index].set(parent)
                .translate(node.position[0] + pose.pos[i],
                        node.position[1] + pose.pos[i + 1],
                        node.position[2] + pose.pos[i + 2])
                .rotateZYX(node.rotation[2] + pose.rot[i + 2],
                        node.rotation[1] + pose.rot[i + 1],
                        node.rotation[0] + pose.rot[i])
                .scale(pose.scale[i], pose.scale[i + 1], pose.scale[i + 2]);
        List<BbModel.Element> elements = node.elements;
        int size = elements.size();
        for (int e = 0; e < size; e++) {
            BbModel.Element el = elements.get(e);
            // The element matrix takes no pose scale of its own; the node's scale is already in m.
            Mat4 me = pose.elemMats[k].set(m)
                    .translate(el.position[0], el.position[1], el.position[2])
                    .rotateZYX(el.rotation[2], el.rotation[1], el.rotation[0]);
            // The normal matrix must be taken before the stack pose is multiplied in, since render
            // premultiplies both.
            me.normal(pose.elemNormals[k]);
            pose.elems[k] = el;
            k++;
        }
        List<BbModel.Node> children = node.children;
        int childCount = children.size();
        for (int c = 0; c < childCount; c++) {
            k = collect(children.get(c), m, pose, k);
        }
        return k;
    }
}

package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the game's MultiBufferSource: hands out one vertex buffer per render type. */
public interface MultiBufferSource {

    class_4588 getBuffer(RenderType type);

    /** One recorded vertex: its position (what the frame prints and the screenshot boxes read). */
    record Vertex(float x, float y, float z) {}

    /** A buffer that records the positions of the vertices it gets. */
    class Recorder implements class_4588 {
        public final RenderType type;
        public final List<Vertex> vertices = new ArrayList<>();
        private boolean open;
        private float x, y, z;

        public Recorder(RenderType type) { this.type = type; }

        @Override
        public Recorder m_252986_(Matrix4f matrix, float px, float py, float pz) {
            if (open) m_5752_();
            Vector3f p = matrix.transformPosition(px, py, pz, new Vector3f());
            x = p.x; y = p.y; z = p.z;
            open = true;
            return this;
        }

        @Override
        public Recorder m_6122_(int r, int g, int b, int a) { return this; }

        @Override
        public Recorder m_85969_(int packedLight) { return this; }

        @Override
        public void m_5752_() {
            if (!open) throw new IllegalStateException("endVertex without a vertex");
            vertices.add(new Vertex(x, y, z));
            open = false;
        }

        @Override
        public void m_5954_(float px, float py, float pz, float r, float g, float b, float a, float pu, float pv,
                            int pOverlay, int pLight, float pnx, float pny, float pnz) {
            if (open) m_5752_();
            vertices.add(new Vertex(px, py, pz));
        }
    }

    /** What flushed batches of one render type drew: vertex count and position bounds. */
    final class Stats {
        public int vertices;
        public final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        public final Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);

        void add(List<Vertex> vs) {
            vertices += vs.size();
            for (Vertex v : vs) {
                min.min(new Vector3f(v.x(), v.y(), v.z()));
                max.max(new Vector3f(v.x(), v.y(), v.z()));
            }
        }
    }

    /** Records per render type; endBatch/endLastBatch move what was recorded into the drawn stats. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> open = new LinkedHashMap<>();
        /** Everything flushed since the last {@link #reset()}, per render type. */
        public final Map<RenderType, Stats> drawn = new LinkedHashMap<>();
        private RenderType last;

        @Override
        public Recorder getBuffer(RenderType type) {
            last = type;
            return open.computeIfAbsent(type, Recorder::new);
        }

        /** endBatch: flushes every open buffer. */
        public void m_109911_() {
            for (Recorder r : open.values()) flush(r);
            open.clear();
            last = null;
        }

        /** endLastBatch: flushes only the buffer handed out last. */
        public void m_173043_() {
            if (last == null) return;
            Recorder r = open.remove(last);
            if (r != null) flush(r);
            last = null;
        }

        private void flush(Recorder r) {
            if (r.vertices.isEmpty()) return;
            drawn.computeIfAbsent(r.type, t -> new Stats()).add(r.vertices);
            r.vertices.clear();
        }

        /** What is recorded and not yet flushed, per render type. */
        public Map<RenderType, Recorder> pending() { return java.util.Collections.unmodifiableMap(open); }

        public void reset() {
            open.clear();
            drawn.clear();
            last = null;
        }
    }
}

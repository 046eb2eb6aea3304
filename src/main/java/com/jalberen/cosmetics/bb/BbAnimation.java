package com.jalberen.cosmetics.bb;

import java.util.ArrayList;
import java.util.List;

/** One Blockbench animation: a per-bone keyframe timeline. */
public final class BbAnimation {
    public static final int ROTATION = 0;
    public static final int POSITION = 1;
    public static final int SCALE = 2;

    public final String name;
    public final float length;
    public final String loop;        // "loop" | "hold" | anything else plays once
    public final List<Track> tracks;

    BbAnimation(String name, float length, String loop, List<Track> tracks) {
        this.name = name;
        this.length = length;
        this.loop = loop;
        this.tracks = tracks;
    }

    /** Tracks for one node; each channel sorted by time. */
    public static final class Track {
        public final BbModel.Node node;
        /** {@code [rotation, position, scale]} → keyframes sorted by time. */
        final Keyframe[][] channels;

        Track(BbModel.Node node, Keyframe[][] channels) {
            this.node = node;
            this.channels = channels;
        }
    }

    /** One keyframe sample; Blockbench keyframes carry per-component values. */
    static final class Keyframe {
        final float time;
        final float[] pre;      // pre value (xyz)
        final float[] post;     // post value
        final String interp;    // linear | step | catmullrom | bezier
        final float[] lt, lv;   // left handle (time offset, value offset)
        final float[] rt, rv;   // right handle

        Keyframe(float time, float[] pre, float[] post, String interp,
                 float[] lt, float[] lv, float[] rt, float[] rv) {
            this.time = time;
            this.pre = pre;
            this.post = post;
            this.interp = interp;
            this.lt = lt;
            this.lv = lv;
            this.rt = rt;
            this.rv = rv;
        }
    }

    /**
     * The animation time after {@code elapsed} seconds, honouring the loop
     * mode: {@code loop} wraps, {@code hold} clamps to the end, any other mode
     * plays the length, stays at the end for 0.7s, then starts over.
     */
    public float localTime(float elapsed) {
        // A zero or negative length would divide by zero in the modulo below, so such clips sit at
        // time 0.
        if (length <= 0f) return 0f;
        if ("loop".equals(loop)) return elapsed % length;
        if ("hold".equals(loop)) return Math.min(elapsed, length);
        // Example: length 2 gives a 2.7s cycle; elapsed 2.5 clamps to 2, elapsed 3.0 maps to 0.3.
        return Math.min(elapsed % (length + 0.7f), length);
    }

    /**
     * Shared scratch for apply; calls from more than one thread at once would overwrite each
     * other's samples.
     */
    private static final float[] TMP = new float[3];

    /**
     * Accumulate this clip's channel deltas for time {@code t} into the pose
     * buffers (rotation degrees→radians, positions added, scale multiplied
     * onto the current pose scale).
     */
    public void apply(float t, float[] rot, float[] pos, float[] scale,
                      boolean skipMimic) {
        float[] tmp = TMP;
        for (Track track : tracks) {
            // With skipMimic set, tracks on vanilla-mimicking bones are left out.
            if (skipMimic && track.node.parentType.mimicsVanilla()) continue;
            // Pose arrays hold three floats per node, so node index 4 starts at slot 12.
            int i = track.node.index * 3;
            Keyframe[][] ch = track.channels;
            if (ch[ROTATION].length > 0) {
                sample(ch[ROTATION], t, 0f, tmp);
                rot[i] += (float) Math.toRadians(tmp[0]);
                rot[i + 1] += (float) Math.toRadians(tmp[1]);
                rot[i + 2] += (float) Math.toRadians(tmp[2]);
            }
            if (ch[POSITION].length > 0) {
                sample(ch[POSITION], t, 0f, tmp);
                pos[i] += tmp[0];
                pos[i + 1] += tmp[1];
                pos[i + 2] += tmp[2];
            }
            if (ch[SCALE].length > 0) {
                // Scale falls back to 1 so an empty channel leaves the product unchanged.
                sample(ch[SCALE], t, 1f, tmp);
                scale[i] *= tmp[0];
                scale[i + 1] *= tmp[1];
                scale[i + 2] *= tmp[2];
            }
        }
    }

    /** Sample one channel at time {@code t}; an empty channel writes the neutral component value. */
    static void sample(Keyframe[] kfs, float t, float fallback, float[] out) {
        if (kfs.length == 0) {
            out[2] = out[1] = out[0] = fallback;
            return;
        }
        // Before the first key, or with a single key, the first key's pre value holds.
        if (kfs.length == 1 || t <= kfs[0].time) {
            copy(kfs[0].pre, out);
            return;
        }
        Keyframe last = kfs[kfs.length - 1];
        // From the last key on, its post value holds.
        if (t >= last.time) {
            copy(last.post, out);
            return;
        }
        int i = 0;
        while (i < kfs.length - 2 && kfs[i + 1].time <= t) i++;
        Keyframe a = kfs[i];
        Keyframe b = kfs[i + 1];
        float span = b.time - a.time;
        // Two keys at the same time would divide by zero, so the span jumps straight to B.
        float f = span > 0f ? (t - a.time) / span : 1f;
        // A segment runs from the left key's post value to the right key's pre value, which lets
        // keys jump.
        float[] A = a.post;
        float[] B = b.pre;
        // Step is decided by the left key alone: hold A until b is reached.
        if ("step".equals(a.interp)) {
            copy(A, out);
        } else if ("catmullrom".equals(a.interp) || "catmullrom".equals(b.interp)) {
            // At either end of the list the missing neighbour is repeated from the segment's own
            // endpoint.
            float[] p0 = i > 0 ? kfs[i - 1].post : A;
            float[] p3 = i + 2 < kfs.length ? kfs[i + 2].pre : B;
            for (int k = 0; k < 3; k++) out[k] = catmull(p0[k], A[k], B[k], p3[k], f);
        } else if ("bezier".equals(a.interp) || "bezier".equals(b.interp)) {
            for (int k = 0; k < 3; k++) {
                // Handles are offsets from their key, so they are added to its time and value to
                // get control points.
                out[k] = bezierAt(a.time, A[k],
                        b.time, B[k],
                        a.time + a.rt[k], A[k] + a.rv[k],
                        b.time + b.lt[k], B[k] + b.lv[k],
                        t);
            }
        } else {
            for (int k = 0; k < 3; k++) out[k] = A[k] + (B[k] - A[k]) * f;
        }
    }

    private static void copy(float[] src, float[] out) {
        out[0] = src[0];
        out[1] = src[1];
        out[2] = src[2];
    }

    /** Catmull-Rom spline. */
    static float catmull(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5f * ((2f * p1) + (-p0 + p2) * t
                + (2f * p0 - 5f * p1 + 4f * p2 - p3) * t2
                + (-p0 + 3f * p1 - 3f * p2 + p3) * t3);
    }

    /** Solve the cubic bezier in time for {@code time}, return its value. */
    static float bezierAt(float t0, float v0, float t1, float v1,
                          float c0t, float c0v, float c1t, float c1v, float time) {
        float lo = 0f, hi = 1f;
        // Bisection on the curve's time axis; 24 halvings narrow the parameter to about 6e-8, near
        // float precision. It assumes time rises along the curve.
        for (int i = 0; i < 24; i++) {
            float mid = (lo + hi) / 2f;
            if (cubic(t0, c0t, c1t, t1, mid) < time) lo = mid;
            else hi = mid;
        }
        return cubic(v0, c0v, c1v, v1, (lo + hi) / 2f);
    }

    private static float cubic(float a, float b, float c, float d, float u) {
        // Cubic Bernstein form: u = 0 gives a, u = 1 gives d.
        float m = 1f - u;
        return m * m * m * a + 3f * m * m * u * b + 3f * m * u * u * c + u * u * u * d;
    }

    static List<Track> emptyTracks() {
        return new ArrayList<>();
    }
}

/*
 * Holds a mutable 3x3 matrix, used by the renderer for normals, that loads from a column-major
 * array, left-multiplies in place and transforms vectors. Fields are named m<column><row>, so m01
 * is column 0, row 1.
 */
package com.jalberen.cosmetics.bb;

/** Mutable 3x3 matrix (same math contracts as {@link Mat4}). */
public final class Mat3 {
    /**
     * Starts as identity, so a new instance leaves vectors unchanged until set or multiplied.
     */
    public float m00 = 1f, m01, m02;
    public float m10, m11 = 1f, m12;
    public float m20, m21, m22 = 1f;

    /**
     * Reads c column by column; c needs at least nine entries.
     */
    public Mat3 set(float[] c) {
        m00 = c[0]; m01 = c[1]; m02 = c[2];
        m10 = c[3]; m11 = c[4]; m12 = c[5];
        m20 = c[6]; m21 = c[7]; m22 = c[8];
        return this;
    }

    /**
     * Replaces this with l times this, so l acts after this matrix's own transform. All nine new
     * values go into temporaries first because each reads the old entries.
     */
    public Mat3 mulLocal(Mat3 l) {
        float nm00 = l.m00 * m00 + l.m10 * m01 + l.m20 * m02;
        float nm01 = l.m01 * m00 + l.m11 * m01 + l.m21 * m02;
        float nm02 = l.m02 * m00 + l.m12 * m01 + l.m22 * m02;
        float nm10 = l.m00 * m10 + l.m10 * m11 + l.m20 * m12;
        float nm11 = l.m01 * m10 + l.m11 * m11 + l.m21 * m12;
        float nm12 = l.m02 * m10 + l.m12 * m11 + l.m22 * m12;
        float nm20 = l.m00 * m20 + l.m10 * m21 + l.m20 * m22;
        float nm21 = l.m01 * m20 + l.m11 * m21 + l.m21 * m22;
        float nm22 = l.m02 * m20 + l.m12 * m21 + l.m22 * m22;
        m00 = nm00; m01 = nm01; m02 = nm02;
        m10 = nm10; m11 = nm11; m12 = nm12;
        m20 = nm20; m21 = nm21; m22 = nm22;
        return this;
    }

    /** v' = M * v into {@code out} (xyz). */
    public void transform(float x, float y, float z, float[] out) {
        out[0] = m00 * x + (m10 * y + m20 * z);
        out[1] = m01 * x + (m11 * y + m21 * z);
        out[2] = m02 * x + (m12 * y + m22 * z);
    }
}

package com.jalberen.cosmetics.bb;

/**
 * Mutable 4x4 affine matrix. Entries are indexed m[column][row] (m30..m32 is the translation),
 * {@link #set(float[])} reads column-major order, and translate/rotateZYX/scale multiply on the
 * right, so the newest call acts on points first. The setters and multiplications return this for
 * chaining; transformPosition writes into its array and normal returns dest.
 */
public final class Mat4 {
    /**
     * A new Mat4 is the identity. m03, m13 and m23 form the bottom row, which stays 0, 0, 0, 1
     * under translate, rotateZYX and scale, so the matrix stays affine.
     */
    public float m00 = 1f, m01, m02, m03;
    public float m10, m11 = 1f, m12, m13;
    public float m20, m21, m22 = 1f, m23;
    public float m30, m31, m32, m33 = 1f;

    /**
     * Copied field by field, so o may be this.
     */
    public Mat4 set(Mat4 o) {
        m00 = o.m00; m01 = o.m01; m02 = o.m02; m03 = o.m03;
        m10 = o.m10; m11 = o.m11; m12 = o.m12; m13 = o.m13;
        m20 = o.m20; m21 = o.m21; m22 = o.m22; m23 = o.m23;
        m30 = o.m30; m31 = o.m31; m32 = o.m32; m33 = o.m33;
        return this;
    }

    /** 16 floats, column by column (the layout Matrix4f#get(float[]) writes). */
    public Mat4 set(float[] c) {
        // c[0..3] is the first column and c[12..14] the translation. An array shorter than 16
        // throws partway, after the earlier entries are already stored.
        m00 = c[0]; m01 = c[1]; m02 = c[2]; m03 = c[3];
        m10 = c[4]; m11 = c[5]; m12 = c[6]; m13 = c[7];
        m20 = c[8]; m21 = c[9]; m22 = c[10]; m23 = c[11];
        m30 = c[12]; m31 = c[13]; m32 = c[14]; m33 = c[15];
        return this;
    }

    /** this = this × T(x, y, z). */
    public Mat4 translate(float x, float y, float z) {
        // Only the last column changes: it gains x, y and z times the first three columns.
        m30 += m00 * x + (m10 * y + m20 * z);
        m31 += m01 * x + (m11 * y + m21 * z);
        m32 += m02 * x + (m12 * y + m22 * z);
        m33 += m03 * x + (m13 * y + m23 * z);
        return this;
    }

    /**
     * this = this × Rz(z) × Ry(y) × Rx(x), angles in radians, right-handed. A point is therefore
     * turned about X first, then Y, then Z.
     */
    public Mat4 rotateZYX(float z, float y, float x) {
        // Each angle goes through double sin and cos and is rounded to float once.
        float sx = (float) Math.sin(x), cx = (float) Math.cos(x);
        float sy = (float) Math.sin(y), cy = (float) Math.cos(y);
        float sz = (float) Math.sin(z), cz = (float) Math.cos(z);
        // Rz·Ry·Rx, indexed m[column][row] like the fields.
        float r00 = cz * cy, r01 = sz * cy, r02 = -sy;
        float r10 = cz * sy * sx - sz * cx, r11 = sz * sy * sx + cz * cx, r12 = cy * sx;
        float r20 = cz * sy * cx + sz * sx, r21 = sz * sy * cx - cz * sx, r22 = cy * cx;
        // Each new column mixes all three old ones, so they are all built before any is stored.
        // The translation column is untouched.
        float n00 = m00 * r00 + (m10 * r01 + m20 * r02);
        float n01 = m01 * r00 + (m11 * r01 + m21 * r02);
        float n02 = m02 * r00 + (m12 * r01 + m22 * r02);
        float n03 = m03 * r00 + (m13 * r01 + m23 * r02);
        float n10 = m00 * r10 + (m10 * r11 + m20 * r12);
        float n11 = m01 * r10 + (m11 * r11 + m21 * r12);
        float n12 = m02 * r10 + (m12 * r11 + m22 * r12);
        float n13 = m03 * r10 + (m13 * r11 + m23 * r12);
        float n20 = m00 * r20 + (m10 * r21 + m20 * r22);
        float n21 = m01 * r20 + (m11 * r21 + m21 * r22);
        float n22 = m02 * r20 + (m12 * r21 + m22 * r22);
        float n23 = m03 * r20 + (m13 * r21 + m23 * r22);
        m00 = n00; m01 = n01; m02 = n02; m03 = n03;
        m10 = n10; m11 = n11; m12 = n12; m13 = n13;
        m20 = n20; m21 = n21; m22 = n22; m23 = n23;
        return this;
    }

    /** this = this × S(x, y, z). */
    public Mat4 scale(float x, float y, float z) {
        // Each column is multiplied by its own factor and the translation is left as is, so this
        // scaling acts before any earlier translate. A zero factor makes the upper 3x3 singular,
        // and normal then falls back to the cofactors.
        m00 *= x; m01 *= x; m02 *= x; m03 *= x;
        m10 *= y; m11 *= y; m12 *= y; m13 *= y;
        m20 *= z; m21 *= z; m22 *= z; m23 *= z;
        return this;
    }

    /**
     * l acts on points after this does. In the test, translate(1, 0, 0) followed by mulLocal of a
     * 90° turn about Z takes the origin to (0, 1, 0).
     */
    public Mat4 mulLocal(Mat4 l) {
        // Computes this = l × this: every new entry reads the old values, so they are all built
        // before any is stored (l may be this).
        float nm00 = l.m00 * m00 + l.m10 * m01 + l.m20 * m02 + l.m30 * m03;
        float nm01 = l.m01 * m00 + l.m11 * m01 + l.m21 * m02 + l.m31 * m03;
        float nm02 = l.m02 * m00 + l.m12 * m01 + l.m22 * m02 + l.m32 * m03;
        float nm03 = l.m03 * m00 + l.m13 * m01 + l.m23 * m02 + l.m33 * m03;
        float nm10 = l.m00 * m10 + l.m10 * m11 + l.m20 * m12 + l.m30 * m13;
        float nm11 = l.m01 * m10 + l.m11 * m11 + l.m21 * m12 + l.m31 * m13;
        float nm12 = l.m02 * m10 + l.m12 * m11 + l.m22 * m12 + l.m32 * m13;
        float nm13 = l.m03 * m10 + l.m13 * m11 + l.m23 * m12 + l.m33 * m13;
        float nm20 = l.m00 * m20 + l.m10 * m21 + l.m20 * m22 + l.m30 * m23;
        float nm21 = l.m01 * m20 + l.m11 * m21 + l.m21 * m22 + l.m31 * m23;
        float nm22 = l.m02 * m20 + l.m12 * m21 + l.m22 * m22 + l.m32 * m23;
        float nm23 = l.m03 * m20 + l.m13 * m21 + l.m23 * m22 + l.m33 * m23;
        float nm30 = l.m00 * m30 + l.m10 * m31 + l.m20 * m32 + l.m30 * m33;
        float nm31 = l.m01 * m30 + l.m11 * m31 + l.m21 * m32 + l.m31 * m33;
        float nm32 = l.m02 * m30 + l.m12 * m31 + l.m22 * m32 + l.m32 * m33;
        float nm33 = l.m03 * m30 + l.m13 * m31 + l.m23 * m32 + l.m33 * m33;
        m00 = nm00; m01 = nm01; m02 = nm02; m03 = nm03;
        m10 = nm10; m11 = nm11; m12 = nm12; m13 = nm13;
        m20 = nm20; m21 = nm21; m22 = nm22; m23 = nm23;
        m30 = nm30; m31 = nm31; m32 = nm32; m33 = nm33;
        return this;
    }

    /** p' = M * (x, y, z, 1) into {@code out} (xyz); the w row is not divided by. */
    public void transformPosition(float x, float y, float z, float[] out) {
        // out needs at least three slots. x, y and z arrive by value, so out may be the array they
        // were read from.
        out[0] = m00 * x + (m10 * y + (m20 * z + m30));
        out[1] = m01 * x + (m11 * y + (m21 * z + m31));
        out[2] = m02 * x + (m12 * y + (m22 * z + m32));
    }

    /**
     * The normal matrix (inverse transpose of the upper 3x3) into {@code dest}, which is returned.
     */
    public Mat3 normal(Mat3 dest) {
        // Its columns are the cross products of the other two columns, over the determinant.
        float a0 = m11 * m22 - m12 * m21, a1 = m12 * m20 - m10 * m22, a2 = m10 * m21 - m11 * m20;
        float b0 = m21 * m02 - m22 * m01, b1 = m22 * m00 - m20 * m02, b2 = m20 * m01 - m21 * m00;
        float c0 = m01 * m12 - m02 * m11, c1 = m02 * m10 - m00 * m12, c2 = m00 * m11 - m01 * m10;
        // det is column 0 dotted with the cross product of columns 1 and 2. For scale(1, 2, 3)
        // alone it is 6, and dest becomes diag(1, 1/2, 1/3).
        float det = m00 * a0 + (m01 * a1 + m02 * a2);
        // A zero scale leaves no inverse. The cofactors alone still point the right way there,
        // and the renderer normalises the result anyway.
        float s = Math.abs(det) > 1e-30f ? 1f / det : 1f;
        // Only dest's nine entries are written; this is not changed.
        dest.m00 = a0 * s; dest.m01 = a1 * s; dest.m02 = a2 * s;
        dest.m10 = b0 * s; dest.m11 = b1 * s; dest.m12 = b2 * s;
        dest.m20 = c0 * s; dest.m21 = c1 * s; dest.m22 = c2 * s;
        return dest;
    }
}

package com.jalberen.cosmetics.bb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class BbParserTest {

    /** A Head group, a plain group with a cube turned 90° about Z, a hidden World group, a root mesh. */
    @Test
    void parsesRigThroughMat4AndParentTypes() throws Exception {
        BbModel m;
        try (InputStream in = BbParserTest.class.getResourceAsStream("/bb/rig.bbmodel")) {
            // The resource must be on the test class path. Otherwise in is null and readAllBytes
            // throws.
            m = BbParser.parse(in.readAllBytes());
        }
        // 2 head faces + 2 wing faces + 1 hidden face + mesh quad + fanned triangle.
        assertEquals(7, m.quadCount);
        // Head x/y, wing turned to x 8..10 and y 0..4, mesh at z -6; the World cube at 100 is left out.
        assertArrayEquals(new float[]{-4, 0, -6}, m.min, 1e-4f);
        assertArrayEquals(new float[]{10, 32, 4}, m.max, 1e-4f);
        // nodes.get(0) is the root, so the groups follow from 1 in outliner order.
        assertEquals(ParentType.HEAD, m.nodes.get(1).parentType);
        assertEquals(ParentType.NONE, m.nodes.get(2).parentType);
        assertEquals(ParentType.SPECIAL, m.nodes.get(3).parentType);
        // Group 3 is the World group.
        assertTrue(m.nodes.get(3).hidden && m.hasParentTypes);
        // A group with "visibility": false keeps its cube, hidden, and out of the root elements.
        m = BbParser.parse(("{\"elements\": [{\"uuid\": \"c\", \"from\": [0, 0, 0], \"to\": [1, 1, 1], \"faces\": {\"up\": {\"uv\": [0, 0, 1, 1], \"texture\": 0}}}],"
                + " \"outliner\": [{\"uuid\": \"g\", \"name\": \"Cap\", \"visibility\": false, \"children\": [\"c\"]}]}").getBytes());
        assertTrue(m.root.elements.isEmpty() && m.nodes.get(1).hidden && m.nodes.get(1).elements.size() == 1);
    }

    @Test
    void parentTypeNamesMatchWholeNamesOnly() {
        // The space and the underscore are dropped before matching.
        assertEquals(ParentType.LEFT_ARM, ParentType.of("Left Arm"));
        assertEquals(ParentType.RIGHT_LEG, ParentType.of("right_leg"));
        // "hatlayer" matches nothing.
        assertEquals(ParentType.NONE, ParentType.of("Hat Layer"));
        assertEquals(ParentType.NONE, ParentType.of("Headband"));
        assertEquals(ParentType.NONE, ParentType.of(null));
        assertTrue(ParentType.CAPE.mimicsVanilla() && !ParentType.SPECIAL.mimicsVanilla());
    }

    @Test
    void mat4OrderAndNormal() {
        float[] p = new float[3];
        // Quarter turns about X, then Y, then Z take (1,2,3) to (1,-3,2), (2,-3,-1), (3,2,-1); the
        // translation applies last.
        float q = (float) Math.PI / 2;
        new Mat4().translate(1, 2, 3).rotateZYX(q, q, q).transformPosition(1, 2, 3, p);
        // (3, 2, -1) plus the translation (1, 2, 3) is (4, 4, 2).
        assertArrayEquals(new float[]{4, 4, 2}, p, 1e-5f);
        // mulLocal(l) applies l after this: move to x 1, then turn 90° about Z.
        new Mat4().translate(1, 0, 0).mulLocal(new Mat4().rotateZYX(q, 0, 0))
                .transformPosition(0, 0, 0, p);
        // translate puts the origin at (1, 0, 0), and the later 90° turn about Z takes that to (0,
        // 1, 0).
        assertArrayEquals(new float[]{0, 1, 0}, p, 1e-5f);
        // The normal matrix keeps a transformed normal at right angles to a transformed tangent.
        Mat4 m = new Mat4().rotateZYX(0.3f, 0.5f, 0.7f).scale(1, 2, 3);
        float[] n = new float[3];
        m.normal(new Mat3()).transform(1, 1, 0, n);
        // Before any transform, (1, 1, 0) · (1, -1, 5) = 1 - 1 + 0 = 0, and the check is that it
        // stays 0. This matrix has no translation, so here transformPosition acts on a direction.
        m.transformPosition(1, -1, 5, p);
        assertEquals(0f, n[0] * p[0] + n[1] * p[1] + n[2] * p[2], 1e-4f);
    }
}

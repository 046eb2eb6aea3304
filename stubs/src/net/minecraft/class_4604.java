package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** Stand-in for the game's class of this name (Frustum): culls boxes against projection * view. */
public class class_4604 {
    private final FrustumIntersection planes;
    private double camX, camY, camZ;

    public class_4604(Matrix4f modelView, Matrix4f projection) {
        planes = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    /** prepare: sets the camera position boxes are taken relative to. */
    public void method_23088(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    /** isVisible */
    public boolean method_23093(class_238 box) {
        return planes.testAab((float) (box.field_1323 - camX), (float) (box.field_1322 - camY), (float) (box.field_1321 - camZ),
                (float) (box.field_1320 - camX), (float) (box.field_1325 - camY), (float) (box.field_1324 - camZ));
    }
}

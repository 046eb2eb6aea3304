package net.minecraft;

/** Stand-in for Minecraft's VoxelShape: one box in block-local coordinates, or empty (null box). */
public class class_265 {
    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    /** isEmpty */
    public boolean method_1110() { return box == null; }

    /** max: the shape's largest coordinate on the axis; negative infinity when empty. */
    public double method_1105(class_2350.class_2351 axis) {
        if (box == null) return Double.NEGATIVE_INFINITY;
        return switch (axis) {
            case field_11048 -> box.field_1320;
            case field_11052 -> box.field_1325;
            case field_11051 -> box.field_1324;
        };
    }
}

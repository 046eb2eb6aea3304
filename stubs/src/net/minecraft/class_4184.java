package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for the game's class of this name (Camera): position and yaw/pitch the game sets. */
public class class_4184 {
    /** Eye position in the world. */
    public class_243 position;
    /** Yaw and pitch in degrees. */
    public float yRot, xRot;

    /** getPosition */
    public class_243 method_19326() { return position; }

    /** rotation: yaw about Y then pitch about X, as a quaternion. */
    public Quaternionf method_23767() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
    }
}

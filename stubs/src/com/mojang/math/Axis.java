package com.mojang.math;

import org.joml.Quaternionf;

/** Stand-in for the game's Axis: unit axes that give JOML rotations. */
@FunctionalInterface
public interface Axis {
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    /** Rotation about this axis, angle in radians. */
    Quaternionf m_252961_(float rad);

    /** Rotation about this axis, angle in degrees. */
    default Quaternionf m_252977_(float deg) { return m_252961_((float) Math.toRadians(deg)); }
}

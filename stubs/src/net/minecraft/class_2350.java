package net.minecraft;

/** Stand-in for Minecraft's Direction: the six block faces with their unit offsets; nested class_2351 is Axis. */
public enum class_2350 {
    field_11033(0, -1, 0), // DOWN
    field_11036(0, 1, 0),  // UP
    field_11043(0, 0, -1), // NORTH
    field_11035(0, 0, 1),  // SOUTH
    field_11039(-1, 0, 0), // WEST
    field_11034(1, 0, 0);  // EAST

    private final int dx, dz;

    class_2350(int dx, int dy, int dz) {
        // dy is ignored; Direction keeps it.
        this.dx = dx;
        this.dz = dz;
    }

    /** getStepX */
    public int method_10148() { return dx; }
    /** getStepZ */
    public int method_10165() { return dz; }

    /** Stand-in for Direction.Axis. */
    public enum class_2351 {
        field_11048, // X
        field_11052, // Y
        field_11051  // Z
    }
}

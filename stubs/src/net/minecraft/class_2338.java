package net.minecraft;

/** Stand-in for Minecraft's BlockPos under its intermediary name; nested class_2339 is MutableBlockPos. */
public class class_2338 extends net.minecraft.core.BlockPos {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** Stand-in for MutableBlockPos: a position that set() moves. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        /** set */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}

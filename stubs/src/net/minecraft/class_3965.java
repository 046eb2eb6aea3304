package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult: the block and face the ray hit (type MISS when it hit nothing). */
public class class_3965 extends net.minecraft.class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean miss;

    public class_3965(class_243 location, class_2350 side, class_2338 blockPos, boolean miss) {
        super(location);
        this.side = side;
        this.blockPos = blockPos;
        this.miss = miss;
    }

    @Override public class_240 method_17783() { return miss ? class_240.field_1333 : class_240.field_1332; }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }
    /** getDirection */
    public class_2350 method_17780() { return side; }
}

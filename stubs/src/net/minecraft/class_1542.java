package net.minecraft;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemEntity: a dropped item stack. */
public class class_1542 extends net.minecraft.class_1297 {
    private class_1799 stack;
    public int pickupDelay;

    public class_1542(Level level, double x, double y, double z, class_1799 stack) {
        super(level, "item", 0.25F, 0.25F);
        this.stack = stack;
        method_5814(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
    }

    /** getItem */
    public class_1799 method_6983() { return stack; }
    /** setItem */
    public void method_6979(class_1799 stack) { this.stack = stack; }
    /** setPickUpDelay */
    public void method_6982(int ticks) { pickupDelay = ticks; }

    @Override public Component method_5477() { return stack.method_7964(); }

    @Override public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        super.tick();
    }
}

package net.minecraft;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemEntity: a dropped item stack; on the server it falls, slides and lands on blocks. */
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

    /** Gravity 0.04 and drag 0.98 a tick, ground friction 0.6; a block face in the way stops the sideways motion. */
    @Override public void tick() {
        // Also counts down 32767, which the game's never decrements.
        if (pickupDelay > 0) pickupDelay--;
        super.tick();
        if (!(level instanceof ServerLevel)) return; // the client's copy takes the server's position
        double vx = deltaMovement.field_1352, vy = deltaMovement.field_1351 - 0.04, vz = deltaMovement.field_1350;
        if (onGround && vy < 0 && Math.abs(vx) + Math.abs(vz) < 1.0E-3) {
            deltaMovement = new class_243(0, 0, 0);
            return;
        }
        double nx = x + vx, nz = z + vz;
        if (floorAt(nx, y, nz) > y + 1.0E-3) {
            nx = x;
            nz = z;
            vx = vz = 0;
        }
        double ny = Math.max(y + vy, floorAt(nx, y, nz));
        if (ny > y + vy) vy = 0;
        method_5814(nx, ny, nz);
        // Ground friction is always 0.6 here; the game's takes the block below's.
        double drag = onGround ? 0.6 * 0.98 : 0.98;
        deltaMovement = new class_243(vx * drag, vy * 0.98, vz * drag);
    }

    /** Top of the highest collision box in the column at or below y (a box reaching above y is a wall). */
    private double floorAt(double px, double py, double pz) {
        int bx = (int) Math.floor(px), bz = (int) Math.floor(pz), top = (int) Math.floor(py + 1.0E-3);
        for (int by = top; by > top - 16; by--) {
            class_2338 p = new class_2338(bx, by, bz);
            class_265 s = level.method_8320(p).method_26220(level, p);
            if (!s.method_1110()) return by + s.method_1105(class_2350.class_2351.field_11052);
        }
        return Double.NEGATIVE_INFINITY;
    }
}

package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Entity: id, uuid, level, position with the previous tick's position,
 * rotations, walk distance, age and a few state flags. The game moves it with method_5814 and calls
 * tick() once per game tick before moving it.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.incrementAndGet();
    public final String type;
    protected UUID uuid = UUID.randomUUID();
    protected final Level level;
    protected final float width, height;
    protected double x, y, z;
    public double field_6014, field_6036, field_5969; // xo, yo, zo
    protected float yRot, xRot, yRotO, xRotO;
    public float f_19867_, f_19787_;                  // walkDistO, walkDist
    public int field_6012;                            // tickCount
    public boolean onGround, sprinting, shiftKeyDown, invisible;
    public Entity vehicle;
    public class_243 deltaMovement = new class_243(0, 0, 0);
    private boolean removed, placed;

    protected Entity(Level level, String type, float width, float height) {
        this.level = level;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    /** level */
    public Level m_9236_() { return level; }

    /** getId */
    public int method_5628() { return id; }
    /** setId: a client's copy of a server entity takes the server's id before it joins the level. */
    public void setId(int id) { this.id = id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getUuid (intermediary name of getUUID) */
    public UUID method_5667() { return m_20148_(); }

    /** getServer: the server of the level, null on the client. */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.server : null; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** getEyeY */
    public double method_23320() { return y + eyeHeight(); }

    protected float eyeHeight() { return height * 0.85F; }

    /** setPos; onGround follows the block under the feet. The first placement (spawning) is no motion: it sets the previous position too. */
    public void method_5814(double x, double y, double z) {
        // Minecraft's setPos never sets xo, yo and zo. This stub sets them on the first call, so
        // spawning counts as no motion.
        if (!placed) {
            placed = true;
            field_6014 = x;
            field_6036 = y;
            field_5969 = z;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        // Minecraft's setPos leaves onGround alone and move sets it. Here it follows the block
        // under the feet.
        if (level != null) {
            class_2338 below = new class_2338((int) Math.floor(x), (int) Math.floor(y - 1.0E-3), (int) Math.floor(z));
            class_265 shape = level.method_8320(below).method_26220(level, below);
            onGround = !shape.method_1110() && below.method_10264() + shape.method_1105(net.minecraft.class_2350.class_2351.field_11052) >= y - 1.0E-3;
        }
    }

    /** setDeltaMovement */
    public void method_18800(double dx, double dy, double dz) { deltaMovement = new class_243(dx, dy, dz); }

    /** getYRot, degrees */
    public float m_146908_() { return yRot; }
    /** getYaw (intermediary name of getYRot) */
    public float method_36454() { return m_146908_(); }
    /** getXRot, degrees */
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void method_36456(float yaw) { if (Float.isFinite(yaw)) yRot = yaw; }
    /** setXRot */
    public void method_36457(float pitch) { if (Float.isFinite(pitch)) xRot = pitch; }

    /** getViewVector: unit look direction from the rotations interpolated by partial. */
    public class_243 method_5828(float partial) {
        float pitch = (xRotO + (xRot - xRotO) * partial) * ((float) Math.PI / 180F);
        float yaw = -(yRotO + (yRot - yRotO) * partial) * ((float) Math.PI / 180F);
        double cp = Math.cos(pitch);
        return new class_243(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** blockPosition */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** chunkPosition */
    public ChunkPos m_146902_() { return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }

    /** getBoundingBox */
    public class_238 method_5829() {
        double w = width / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + currentHeight(), z + w);
    }

    protected float currentHeight() { return height; }

    /** distanceToSqr(Entity) */
    public double method_5858(Entity e) { return method_5649(e.x, e.y, e.z); }

    /** distanceToSqr(x, y, z) */
    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isInWater: some block the box overlaps holds water. */
    public boolean method_5799() {
        // Minecraft returns a flag refreshed during the tick that also weighs fluid height. This
        // stub scans the overlapped blocks on each call.
        if (level == null) return false;
        class_238 b = method_5829();
        for (int bx = (int) Math.floor(b.field_1323 + 1.0E-3); bx <= (int) Math.floor(b.field_1320 - 1.0E-3); bx++)
            for (int by = (int) Math.floor(b.field_1322 + 1.0E-3); by <= (int) Math.floor(b.field_1325 - 1.0E-3); by++)
                for (int bz = (int) Math.floor(b.field_1321 + 1.0E-3); bz <= (int) Math.floor(b.field_1324 - 1.0E-3); bz++) {
                    class_2680 st = level.method_8320(new class_2338(bx, by, bz));
                    if (st.method_26227().method_15767(class_3486.field_15517)) return true;
                }
        return false;
    }

    /** isSprinting */
    public boolean method_5624() { return sprinting; }
    /** isShiftKeyDown */
    public boolean method_5715() { return shiftKeyDown; }
    /** isCrouching */
    public boolean method_18276() { return shiftKeyDown; }
    /** isInvisible */
    public boolean method_5767() { return invisible; }
    /** isPassenger */
    public boolean method_5765() { return vehicle != null; }

    /** isAlive */
    public boolean method_5805() { return !removed; }
    /** discard: removes the entity from its level. */
    public void m_146870_() { removed = true; }
    public boolean isRemoved() { return removed; }

    /** getName: the entity type's name, e.g. "Zombie". */
    public Component method_5477() {
        return Component.m_237113_(type.isEmpty() ? type : Character.toUpperCase(type.charAt(0)) + type.substring(1).replace('_', ' '));
    }

    /** One game tick: the current position, rotation and walk distance become the previous ones. */
    public void tick() {
        double dx = x - field_6014, dz = z - field_5969;
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        yRotO = yRot;
        xRotO = xRot;
        f_19867_ = f_19787_;
        // Minecraft adds this in move, as the horizontal step times 0.6. Here it is the step since
        // the last tick.
        f_19787_ += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        field_6012++;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}

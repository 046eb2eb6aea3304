package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity: health, body and head yaw, hurt time, swing, equipment, item use. */
public abstract class LivingEntity extends net.minecraft.class_1297 {
    public float field_6283, field_6220;  // yBodyRot, yBodyRotO
    public float yHeadRot;
    public int field_6235;                // hurtTime
    public boolean field_6252;            // swinging
    /**
     * Every living entity starts with 20 health here, and it is a plain field; in Minecraft,
     * health starts at the entity type's maximum health.
     */
    public float health = 20F;
    public boolean fallFlying;
    public class_1799 useItem = class_1799.field_8037;
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    protected LivingEntity(Level level, String type, float width, float height) {
        super(level, type, width, height);
    }

    /** getHealth */
    public float method_6032() { return health; }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    /** getItemBySlot */
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    /** getMainHandItem */
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }

    /** isUsingItem */
    public boolean method_6115() { return !useItem.method_7960(); }
    /** getUseItem */
    public class_1799 method_6030() { return useItem; }

    /** isFallFlying */
    public boolean method_6128() { return fallFlying; }

    /** setYHeadRot */
    public void method_5847(float yaw) { yHeadRot = yaw; }

    /** Body yaw turns toward the walking direction and stays within 50 degrees of the head. */
    @Override public void tick() {
        double dx = x - field_6014, dz = z - field_5969;
        field_6220 = field_6283;
        if (field_6235 > 0) field_6235--;
        if (dx * dx + dz * dz > 0.0025 * 0.0025) {
            float walk = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
            field_6283 += wrap(walk - field_6283) * 0.3F;
        }
        float off = wrap(yHeadRot - field_6283);
        if (off > 50F) field_6283 += off - 50F;
        if (off < -50F) field_6283 += off + 50F;
        super.tick();
    }

    private static float wrap(float deg) {
        float d = deg % 360F;
        if (d >= 180F) d -= 360F;
        if (d < -180F) d += 360F;
        return d;
    }
}

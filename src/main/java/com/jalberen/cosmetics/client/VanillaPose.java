/*
 * Adds the current pose of the vanilla player model to cosmetic model nodes. For each visible node
 * whose parent type mimics vanilla, the matching class_630 part's rotation and pivot are added
 * into pose.rot and pose.pos at index*3. X and Y are negated, and Z is kept as is. Cape nodes use
 * capeAngles instead, computed at most once per apply call and only if a cape node exists.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.bb.BbRenderer;
import com.jalberen.cosmetics.bb.ParentType;
import com.jalberen.cosmetics.compat.Mc;

import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/** Vanilla o'yinchi modeli qismlarining holatini model tugunlariga qo'shadi. */
final class VanillaPose {

    private VanillaPose() {}

    static void apply(BbModel model, BbRenderer.Pose pose,
                      class_591 pm,
                      class_742 player, float partialTick) {
        float[] cape = null;
        for (BbModel.Node node : model.nodes) {
            ParentType type = node.parentType;
            if (!type.mimicsVanilla() || node.hidden) continue;
            // Each node owns three consecutive floats, X, Y and Z, in both pose arrays.
            int i = node.index * 3;
            if (type == ParentType.CAPE) {
                if (cape == null) cape = capeAngles(player, partialTick);
                pose.rot[i]     += -cape[0];   // X pitch
                pose.rot[i + 1] += -cape[1];   // Y yaw (minus)
                pose.rot[i + 2] +=  cape[2];   // Z roll
                continue;
            }
            class_630 part = part(pm, type);
            if (part == null) continue;
            pose.rot[i]     += -part.field_3654;
            pose.rot[i + 1] += -part.field_3675;
            pose.rot[i + 2] +=  part.field_3674;
            // The position is the type's offset minus the part pivot on X and Y, plus it on Z; for
            // example, offsetY 24 with pivot y 2 adds 22.
            pose.pos[i]     += type.offsetX - part.field_3657;
            pose.pos[i + 1] += type.offsetY - part.field_3656;
            pose.pos[i + 2] += type.offsetZ + part.field_3655;
        }
    }

    /**
     * Only the six body-part types map to a part; any other type returns null, and apply skips
     * that node.
     */
    private static class_630 part(class_591 pm, ParentType type) {
        switch (type) {
            case HEAD:
                return pm.field_3398;
            case BODY:
                return pm.field_3391;
            case LEFT_ARM:
                return pm.field_27433;
            case RIGHT_ARM:
                return pm.field_3401;
            case LEFT_LEG:
                return pm.field_3397;
            case RIGHT_LEG:
                return pm.field_3392;
            default:
                return null;
        }
    }

    /** Vanilla plash burchaklari (radianda). */
    static float[] capeAngles(class_742 player, float partialTick) {
        double dx = Mc.cloakX(player, partialTick) - class_3532.method_16436(partialTick, player.field_6014, player.method_23317());
        double dy = Mc.cloakY(player, partialTick) - class_3532.method_16436(partialTick, player.field_6036, player.method_23318());
        double dz = Mc.cloakZ(player, partialTick) - class_3532.method_16436(partialTick, player.field_5969, player.method_23321());
        float yaw = class_3532.method_17821(partialTick, player.field_6220, player.field_6283);
        double sin = class_3532.method_15374(yaw * ((float) Math.PI / 180F));
        double negCos = -class_3532.method_15362(yaw * ((float) Math.PI / 180F));

        float pitch = class_3532.method_15363((float) dy * 10F, -6F, 32F);
        float lean = class_3532.method_15363((float) (dx * sin + dz * negCos) * 100F, 0F, 150F);
        float roll = class_3532.method_15363((float) (dx * negCos - dz * sin) * 100F, -20F, 20F);
        if (lean < 0F) lean = 0F;

        float bob = Mc.bob(player, partialTick);
        pitch += class_3532.method_15374(Mc.walkDist(player, partialTick) * 6.0F) * 32.0F * bob;
        if (player.method_18276()) {
            pitch += 25.0F;
        }

        // {X, Y, Z} burchaklar radianda.
        float deg = (float) Math.PI / 180F;
        return new float[] {
                (6.0F + lean / 2.0F + pitch) * deg,   // X
                -roll / 2.0F * deg,                  // Y
                roll / 2.0F * deg
        };
    }

}

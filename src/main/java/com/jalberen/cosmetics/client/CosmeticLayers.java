/*
 * Draws a player's worn cosmetics: renderWings covers the wings and cape slots, and
 * renderAccessory covers the avatar and accessory slots. Both return at once when
 * player.method_5767() is true. Otherwise they read the Worn record from CosmeticManager, resolve
 * each slot to a ModelHandle and delegate to AttachedRenderer with a fallback chosen per slot. A
 * cape carrying a PNG takes its own matrix path instead.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.McRes;

import net.minecraft.class_1304;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;

public final class CosmeticLayers {
    private CosmeticLayers() {}

    public static void renderWings(class_4587 stack, class_4597 buffers,
                                   int light, int overlay, class_742 player, class_591 pm,
                                   float partialTick, float limbSwingAmount) {
        if (player.method_5767()) return;
        CosmeticManager manager = CosmeticManager.get();
        CosmeticManager.Worn worn = manager.worn(player);
        // Returns before any model lookup when both slots are empty.
        if (worn.wings == null && worn.cape == null) return;
        ModelHandle wings = manager.model(worn.wings);
        if (wings != null) {
            AttachedRenderer.render(wings, stack, buffers, light, overlay,
                    pm, player, partialTick, limbSwingAmount, AttachedRenderer.Fallback.BODY);
        }
        ModelHandle cape = manager.model(worn.cape);
        if (cape != null) {
            // A cape with a PNG is drawn on the vanilla cape geometry; any other cape is drawn as
            // an attached model.
            if (cape.capePng != null) {
                renderPngCape(cape, stack, buffers, light, player, pm, partialTick);
            } else {
                AttachedRenderer.render(cape, stack, buffers, light, overlay,
                        pm, player, partialTick, limbSwingAmount, AttachedRenderer.Fallback.BODY);
            }
        }
    }

    public static void renderAccessory(class_4587 stack, class_4597 buffers,
                                       int light, int overlay, class_742 player, class_591 pm,
                                       float partialTick, float limbSwingAmount) {
        if (player.method_5767()) return;
        CosmeticManager manager = CosmeticManager.get();
        CosmeticManager.Worn worn = manager.worn(player);
        // The avatar uses Fallback.NONE, while the accessory's fallback comes from its own model,
        // so it is drawn only when that model is present.
        if (worn.accessory == null && worn.avatar == null) return;
        ModelHandle avatar = manager.model(worn.avatar);
        if (avatar != null) {
            AttachedRenderer.render(avatar, stack, buffers, light, overlay,
                    pm, player, partialTick, limbSwingAmount, AttachedRenderer.Fallback.NONE);
        }
        ModelHandle accessory = manager.model(worn.accessory);
        if (accessory != null && accessory.model != null) {
            AttachedRenderer.render(accessory, stack, buffers, light, overlay,
                    pm, player, partialTick, limbSwingAmount,
                    AttachedRenderer.accessoryFallback(accessory.model));
        }
    }

    private static void renderPngCape(ModelHandle cape, class_4587 stack, class_4597 buffers,
                                      int light, class_742 player, class_591 pm, float partialTick) {
        // Skipped once the handle is marked broken, or when the item in slot class_1304.field_6174
        // matches class_1802.field_8833.
        if (cape.broken || McRes.itemIs(player.method_6118(class_1304.field_6174), class_1802.field_8833)) return;
        float[] angles = VanillaPose.capeAngles(player, partialTick);
        stack.method_22903();
        try {
            // Shifts 0.125 along z, then rotates X, Z and finally Y by π plus the yaw angle;
            // changing this order changes the final orientation.
            stack.method_46416(0f, 0f, 0.125f);
            Mc.rotX(stack, angles[0]);
            Mc.rotZ(stack, angles[2]);
            Mc.rotY(stack, (float) Math.PI + angles[1]);
            class_4588 vc = buffers.getBuffer(class_1921.method_23572(cape.capeTexture()));
            Mc.renderCape(pm, stack, vc, light, class_4608.field_21444);
        } catch (RuntimeException e) {
            // A failure marks the handle broken, so later frames skip it at the check above
            // instead of failing again.
            cape.markBroken(e);
        } finally {
            // Pops in finally so the matrix stack stays balanced even when drawing throws.
            stack.method_22909();
        }
    }
}

/*
 * Render layer that passes each player render to CosmeticLayers.renderWings with the pose stack,
 * buffers and light, the value of class_922.method_23622(player, 0), the parent model from
 * method_17165, the partial tick and limbSwingAmount.
 */
package com.jalberen.cosmetics.client;

import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

/** O'yinchi qanotlarini chizuvchi render qatlami. */
public final class WingsLayer
        extends class_3887<class_742, class_591<class_742>> {

    public WingsLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 stack, class_4597 buffers, int light,
                       class_742 player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // limbSwing, ageInTicks and the head angles are not used here.
        CosmeticLayers.renderWings(stack, buffers, light, class_922.method_23622(player, 0.0F), player,
                method_17165(), partialTick, limbSwingAmount);
    }

}

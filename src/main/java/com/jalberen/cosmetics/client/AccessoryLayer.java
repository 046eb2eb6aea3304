package com.jalberen.cosmetics.client;

import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

// Player render layer that draws the player's Blockbench accessory on top of the
// vanilla player model.
public final class AccessoryLayer extends class_3887<class_742, class_591<class_742>> {

	/**
	 * The parent is the player renderer context; getContextModel reads the live player model from
	 * it every frame.
	 */
	public AccessoryLayer(class_3883<class_742, class_591<class_742>> parent) {
		super(parent);
	}

	@Override
	public void method_4199(class_4587 stack, class_4597 buffers, int light, class_742 player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// Layers don't get an overlay; derive it from the player's hurt/death state.
		CosmeticLayers.renderAccessory(stack, buffers, light, class_922.method_23622(player, 0.0F), player,
				method_17165(), partialTick, limbSwingAmount);
	}
}

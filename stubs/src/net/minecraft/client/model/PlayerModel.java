package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.class_630;

/** Stand-in for the game's PlayerModel: the twelve player parts plus the cloak. */
public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> {
    /** head, hat */
    public final class_630 field_3398, field_3394;
    /** body, jacket */
    public final class_630 field_3391, field_3483;
    /** right arm, left arm, right sleeve, left sleeve */
    public final class_630 field_3401, field_27433, field_3486, field_3484;
    /** right leg, left leg, right pants, left pants */
    public final class_630 field_3392, field_3397, field_3479, field_3482;
    /** the cape: a 10x16x1 box on a 64x32 texture */
    public final class_630 cloak = new class_630(0, 0, -5, 0, -1, 10, 16, 1, 64, 32, 0, 0, 0);

    public PlayerModel(boolean slim) {
        int arm = slim ? 3 : 4;
        field_3398 = new class_630(0, 0, -4, -8, -4, 8, 8, 8, 64, 64, 0, 0, 0);
        field_3394 = new class_630(32, 0, -4, -8, -4, 8, 8, 8, 64, 64, 0, 0, 0);
        field_3391 = new class_630(16, 16, -4, 0, -2, 8, 12, 4, 64, 64, 0, 0, 0);
        field_3483 = new class_630(16, 32, -4, 0, -2, 8, 12, 4, 64, 64, 0, 0, 0);
        field_3401 = new class_630(40, 16, -3, -2, -2, arm, 12, 4, 64, 64, -5, 2, 0);
        field_27433 = new class_630(32, 48, -1, -2, -2, arm, 12, 4, 64, 64, 5, 2, 0);
        field_3486 = new class_630(40, 32, -3, -2, -2, arm, 12, 4, 64, 64, -5, 2, 0);
        field_3484 = new class_630(48, 48, -1, -2, -2, arm, 12, 4, 64, 64, 5, 2, 0);
        field_3392 = new class_630(0, 16, -2, 0, -2, 4, 12, 4, 64, 64, -1.9f, 12, 0);
        field_3397 = new class_630(16, 48, -2, 0, -2, 4, 12, 4, 64, 64, 1.9f, 12, 0);
        field_3479 = new class_630(0, 32, -2, 0, -2, 4, 12, 4, 64, 64, -1.9f, 12, 0);
        field_3482 = new class_630(0, 48, -2, 0, -2, 4, 12, 4, 64, 64, 1.9f, 12, 0);
    }

    /** renderCloak: draws the cape box into the consumer. */
    public void m_103411_(PoseStack stack, VertexConsumer vc, int light, int overlay) {
        cloak.m_104301_(stack, vc, light, overlay);
    }
}

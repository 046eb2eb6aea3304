/*
 * Checks two rules without a running game: which animation state a player's movement picks,
 * together with the per-item clip clock, and the cape angles computed from the trailing cloak
 * position. Players come from an anonymous subclass with a null level. Each step sets public
 * fields directly before its call, so every assert depends on the flags left by the ones before
 * it.
 */
package com.jalberen.cosmetics.client;

import static com.jalberen.cosmetics.client.Animations.State.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** AttachedRenderer.stateOf and elapsed (the clip and its clock); VanillaPose.capeAngles (the vanilla cape rule). */
class PoseRulesTest {
    private static class_742 player() {
        return new class_742(null, new GameProfile(UUID.randomUUID(), "T")) {};
    }

    @Test
    void clipByStateAndItsClock() {
        class_742 p = player();
        assertEquals(IDLE, AttachedRenderer.stateOf(p, 0.15F)); // up to 0.15 counts as standing
        assertEquals(WALK, AttachedRenderer.stateOf(p, 0.2F));
        // Sprinting below the threshold still gives IDLE; at 0.2 it turns the walk into SPRINT.
        p.sprinting = true;
        assertEquals(IDLE, AttachedRenderer.stateOf(p, 0.1F));
        assertEquals(SPRINT, AttachedRenderer.stateOf(p, 0.2F));
        // Crouching wins over sprinting, which is still set here.
        p.shiftKeyDown = true;
        assertEquals(CROUCH, AttachedRenderer.stateOf(p, 0.1F));
        assertEquals(CROUCH_WALK, AttachedRenderer.stateOf(p, 0.2F));
        // Fall flying wins over both crouching and sprinting, which are still set.
        p.fallFlying = true;
        assertEquals(ELYTRA, AttachedRenderer.stateOf(p, 0.2F));

        UUID u = p.method_5667();
        // The first call for an item starts its clock at 5, so a later call at 7 on the same clip
        // gives 7 - 5 = 2.
        assertEquals(0F, AttachedRenderer.elapsed(u, "wings:a", "idle", 5F));
        assertEquals(2F, AttachedRenderer.elapsed(u, "wings:a", "idle", 7F));
        assertEquals(0F, AttachedRenderer.elapsed(u, "capes:b", "idle", 7F)); // a clock per item
        assertEquals(0F, AttachedRenderer.elapsed(u, "wings:a", "walk", 8F)); // another clip restarts
        assertEquals(0F, AttachedRenderer.elapsed(u, "wings:a", "walk", 6F)); // time ran back
        // After the restart at 6, time 7 gives 7 - 6 = 1.
        assertEquals(1F, AttachedRenderer.elapsed(u, "wings:a", "walk", 7F));
    }

    @Test
    void capeAnglesFromTheTrailingCloak() {
        class_742 p = player(); // body yaw 0: facing +z
        p.method_5814(0, 64, 0);
        cloak(p, 0, 64, 0);
        // With the cloak at the player's position, only the base pitch of 6 degrees is left.
        assertArrayEquals(deg(6, 0, 0), VanillaPose.capeAngles(p, 1F), 1e-5F);
        cloak(p, 0.1, 64.5, -0.5); // behind: lean 50 -> +25; 0.5 above: +5; 0.1 aside: roll -10
        assertArrayEquals(deg(36, 5, -5), VanillaPose.capeAngles(p, 1F), 1e-5F);
        cloak(p, 0, 70, -3); // clamped: lean 150 -> +75, pitch 32; crouching +25
        p.shiftKeyDown = true;
        assertArrayEquals(deg(138, 0, 0), VanillaPose.capeAngles(p, 1F), 1e-5F);
        p.shiftKeyDown = false;
        cloak(p, 0, 64, 0);
        p.f_36099_ = p.f_36100_ = 0.1F; // bob 0.1 at sin(walk * 6) = 1: +3.2
        p.f_19867_ = p.f_19787_ = (float) (Math.PI / 12);
        assertArrayEquals(deg(9.2F, 0, 0), VanillaPose.capeAngles(p, 1F), 1e-5F);
    }

    private static void cloak(class_742 p, double x, double y, double z) {
        // Both fields of each pair get the same value, so the result does not depend on how the
        // rule blends them.
        p.f_36102_ = p.f_36105_ = x;
        p.f_36103_ = p.f_36106_ = y;
        p.f_36104_ = p.f_36075_ = z;
    }

    private static float[] deg(float x, float y, float z) {
        // The expected angles are written in degrees and turned into radians here, the unit
        // capeAngles returns.
        float r = (float) Math.PI / 180F;
        return new float[] {x * r, y * r, z * r};
    }
}

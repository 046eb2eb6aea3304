package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbAnimation;
import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.bb.BbRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

// Shared render path for Blockbench cosmetics attached to the player model:
// places the model, picks and plays a clip for the player's movement state and
// draws it.
final class AttachedRenderer {

	// Player model part a model without parent types follows.
	enum Fallback {NONE, HEAD, BODY}

	// Start time of the clip currently playing for one player and item.
	private static final class Clock {
		String anim;
		float start;
	}

	/**
	 * Keyed by player UUID, then catalog item id; touched only from the render thread.
	 */
	private static final Map<UUID, Map<String, Clock>> CLOCKS = new HashMap<>();

	private AttachedRenderer() {
	}

	// Best-effort: a model that throws while rendering is marked broken instead
	// of taking down the player renderer behind it.
	static void render(ModelHandle h, class_4587 stack, class_4597 buffers, int light, int overlay,
			class_591 playerModel, class_742 player, float partialTick, float limbSwingAmount,
			Fallback fallback) {
		BbModel model = h.model;
		// A broken handle stays skipped, so a failing model throws once, not every frame.
		if (model == null || !model.hasGeometry || h.broken) {
			return;
		}
		// Push and the finally pop stay paired, so a throwing model cannot leave the shared stack
		// unbalanced.
		stack.method_22903();
		try {
			draw(h, model, stack, buffers, light, overlay, playerModel, player, partialTick, limbSwingAmount, fallback);
		} catch (RuntimeException e) {
			h.markBroken(e);
		} finally {
			stack.method_22909();
		}
	}

	private static void draw(ModelHandle h, BbModel model, class_4587 stack, class_4597 buffers, int light,
			int overlay, class_591 playerModel, class_742 player, float partialTick,
			float limbSwingAmount, Fallback fallback) {
		CatalogItem item = h.item;
		// Parented rigs get their per-part placement from VanillaPose; only
		// models without parent types follow the fallback part.
		if (!model.hasParentTypes) {
			class_630 part = fallback == Fallback.HEAD ? playerModel.field_3398 : fallback == Fallback.BODY ? playerModel.field_3391 : null;
			if (part != null) {
				part.method_22703(stack);
			}
		}

		// Into Blockbench space: flipped, origin at the feet, pixel units; then
		// the catalog item's offset and scale.
		stack.method_22905(-1F, -1F, 1F);
		// -1.501 rather than -1.5 places the model slightly off the player's surface.
		stack.method_46416(0F, -1.501F, 0F);
		stack.method_22905(0.0625F, 0.0625F, 0.0625F);
		// X and Z are negated to undo the earlier flip, so offsets read in Blockbench axes.
		stack.method_46416(-item.offset[0], item.offset[1], -item.offset[2]);
		if (item.scale != 1f) {
			stack.method_22905(item.scale, item.scale, item.scale);
		}

		BbRenderer.Pose pose = h.pose;
		// The pose is shared per handle and must be cleared before the clip and vanilla pose write
		// to it.
		pose.reset();
		// Age in ticks plus partial tick, at 20 ticks per second, gives seconds.
		float now = (player.field_6012 + partialTick) / 20f;
		String name = Animations.pick(model, stateOf(player, limbSwingAmount), false);
		BbAnimation anim = model.animation(name);
		if (anim != null) {
			float t = anim.localTime(elapsed(player.method_5667(), item.id, name, now));
			// A null clip name gives no animation, leaving the pose at rest.
			anim.apply(t, pose.rot, pose.pos, pose.scale, model.hasParentTypes);
		}
		if (model.hasParentTypes) {
			VanillaPose.apply(model, pose, playerModel, player, partialTick);
		}
		BbRenderer.render(model, h, pose, stack, buffers, light, overlay);
	}

	static Animations.State stateOf(class_742 player, float limbSwingAmount) {
		if (player.method_6128()) {
			return Animations.State.ELYTRA;
		}
		// Below 0.15 the limb swing counts as standing still.
		boolean moving = limbSwingAmount > 0.15F;
		if (player.method_18276()) {
			return moving ? Animations.State.CROUCH_WALK : Animations.State.CROUCH;
		}
		if (moving && player.method_5624()) {
			return Animations.State.SPRINT;
		}
		return moving ? Animations.State.WALK : Animations.State.IDLE;
	}

	// Seconds since the clip started for this player and item; restarts when the
	// clip changes or time runs backwards. The map is dropped once it grows large.
	static float elapsed(UUID player, String itemId, String anim, float now) {
		// Clearing everything past 256 players resets every clip clock once, restarting those
		// clips.
		if (CLOCKS.size() > 256) {
			CLOCKS.clear();
		}
		Map<String, Clock> perPlayer = CLOCKS.computeIfAbsent(player, k -> new HashMap<>(4));
		Clock c = perPlayer.computeIfAbsent(itemId, k -> new Clock());
		// A clock running backwards, e.g. after the player entity is recreated, restarts the clip
		// at zero.
		if (c.anim == null || !c.anim.equals(anim) || now < c.start) {
			c.anim = anim;
			c.start = now;
		}
		return now - c.start;
	}

	// Models centred at or above the head pivot (24 px) follow the head, the
	// rest follow the body.
	static Fallback accessoryFallback(BbModel model) {
		// Uses the model's vertical bounds midpoint, e.g. min 20 and max 30 give 25, so it follows
		// the head.
		return (model.min[1] + model.max[1]) / 2f >= 24f ? Fallback.HEAD : Fallback.BODY;
	}
}

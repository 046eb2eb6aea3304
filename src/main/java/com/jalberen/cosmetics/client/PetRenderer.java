package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbAnimation;
import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.bb.BbRenderer;
import com.jalberen.cosmetics.compat.Mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5481;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * 3D pets. Each nearby player wearing a pet gets one state here. The local
 * player's pet is driven by PetBrain; remote pets follow their owner using the
 * order and rest state synced from the owner's client.
 */
final class PetRenderer {

	/** Target size of the model's largest dimension, in pixels (before the item scale). */
	private static final float PET_SIZE_PX = 18.2F;
	private static final Random RNG = new Random();
	private static final double SIDE = 0.8;
	private static final double FORWARD = 0.9;
	private static final double TELEPORT_DIST = 16.0;

	/** Remote owners farther than this (in blocks) are skipped. */
	private static final double FAR = 24.0;

	static final class State {
		double x, y, z;     // smoothly chased render position
		double px, py, pz;  // previous tick (lerped per frame)
		float yaw;          // smoothed facing (degrees)
		float prevYaw;
		float headYaw, prevHeadYaw;   // look-tracking head offset
		float headPitch, prevHeadPitch;
		boolean moving;
		boolean sprinting;
		boolean onGround = true; // is the pet standing on a block?
		boolean local;
		boolean initialised;
		float time;         // owner's age in seconds (drives bob and squash phases)
		int seen;           // sweep generation
		ModelHandle handle;
		class_238 box;      // culling box, rebuilt each tick the pet is drawn
		int light;
		float height = 0.8F;   // model height in blocks
		// animation drive
		String animName;    // null = procedural
		int proc;           // 1 = sit, 2 = sleep
		int head = -1;      // bone driven by look-tracking (-1 = none)
		float animTime;
		float animRate = 1F;
		String animPrev;
		int walkHold;       // grace ticks before flipping back to idle
		float speedNow;     // per-tick displacement (updateGait output)
		// Transient one-off gestures (see [Animations.Gesture]), played on top
		// of the base animation and cleared the moment they finish.
		String gestureName;
		float gestureTime;
		float gestureLen;
		int blinkIn = 40;
		// === Autonomous brain ===
		PetBrain.Mode mode = PetBrain.Mode.IDLE;
		int modeTicks;
		int modeDuration;
		boolean hasTarget;
		boolean afkSleep;
		double tx, tz, speed;
		double vy;          // vertical velocity
		double groundY;     // last computed standing height
		int cellX = Integer.MIN_VALUE, cellZ = Integer.MIN_VALUE;  // column the cached groundY belongs to
		int blockedTicks;   // consecutive stuck-on-terrain ticks
		int groundRecheck;
		double lookX, lookY, lookZ;
		int happyTicks, spinTicks;
		boolean followActive, followLook;
		double followBack, followSide;
		// speech bubble, drawn by PetBrain.drawSpeech
		final class_5481[] speechLines = new class_5481[30];
		final int[] speechWidths = new int[30];
		int speechLineCount;
		int speechBoxW;
		int speechTicks;
		int speechTotal;
		int speechPriority;
		int speechColor;
		int speechFrame;
		int speechPage;
		int speechPages = 1;      // >= 1
		int speechPageStart;
		int speechPageLines;      // how many lines the currently shown page actually has
		int speechBaseTicks;
		int speechPageLabelW;
		class_5481 speechPageLabel;
		class_327 speechFont = class_310.method_1551().field_1772;
		PetBrain.Order remoteOrder = PetBrain.Order.FREE;

		int danceTicks;
		int restKind;         // 0 stand, 1 sit, 2 sleep
		int restTicks;
	}

	private static final Map<UUID, State> STATES = new HashMap<UUID, State>();
	private static final ArrayList<State> DRAW = new ArrayList<State>();
	private static int sweep;

	private PetRenderer() {
	}

	static void tick(class_310 mc) {
		DRAW.clear();
		class_746 self = mc.field_1724;
		if (mc.field_1687 == null || self == null) {
			// Without a world or local player, all pet state is dropped and the brain is reset, so
			// nothing carries over into the next world.
			STATES.clear();
			PetBrain.reset();
			return;
		}
		CosmeticManager mgr = CosmeticManager.get();
		// The generation is bumped before the loop, so every state touched this tick carries the
		// same value. isCurrent and the purge both compare against it.
		int gen = ++sweep;
		for (class_742 owner : mc.field_1687.method_18456()) {
			CosmeticManager.Worn worn = mgr.worn(owner);
			if (worn.pet == null) continue;
			boolean local = owner == self;
			// The comparison is against the squared distance, so FAR is squared rather than taking
			// a root. The local pet is never skipped by range.
			if (!local && owner.method_5858(self) > FAR * FAR) continue;

			UUID id = owner.method_5667();
			State st = STATES.get(id);
			if (st == null) STATES.put(id, st = new State());
			st.seen = gen;
			st.local = local;

			ModelHandle handle = mgr.model(worn.pet);
			st.handle = handle;
			st.time = owner.field_6012 / 20F;

			BbModel model = handle != null && !handle.broken ? handle.model : null;
			if (local) {
				PetBrain.tick(mc, self, st, model);
			} else {
				// remote pets have no brain here; they follow their owner
				followRemote(mc, owner, st, model);
			}

			if (model != null) advanceAnim(st, model);

			if (model != null && model.hasGeometry) {
				// not drawn while the owner is invisible
				if (!owner.method_5767()) {
					// Height and culling box are refreshed only while the pet is drawn. An
					// invisible owner's pet keeps its last box and is left out of DRAW.
					st.height = modelHeight(model, handle.item.scale);
					// The box spans both previous and current positions so a frame interpolated
					// between them is never culled. The top adds 1.3x the model height plus 2.4
					// blocks.
					st.box = new class_238(Math.min(st.px, st.x) - 0.7,
						Math.min(st.py, st.y) - 0.3, Math.min(st.pz, st.z) - 0.7,
						Math.max(st.px, st.x) + 0.7,
						Math.max(st.py, st.y) + st.height * 1.3 + 2.4, // room for fly altitude
						Math.max(st.pz, st.z) + 0.7);
					// Light is sampled 0.3 blocks above the pet's feet, so a pet standing on a
					// block reads the air above it rather than the block itself.
					LIGHT_POS.method_10103(class_3532.method_15357(st.x), class_3532.method_15357(st.y + 0.3),
						class_3532.method_15357(st.z));
					st.light = Mc.lightAt(mc.field_1687, LIGHT_POS);
					DRAW.add(st);
				}
			}
		}
		// Stale states are purged only every 20th sweep, so a state whose owner leaves range
		// survives up to 19 more ticks and is reused if the owner returns. A state counts as stale
		// when its seen generation is not the current one.
		if (gen % 20 == 0) STATES.entrySet().removeIf(e -> e.getValue().seen != gen);
	}

	private static final class_2338.class_2339 LIGHT_POS = new class_2338.class_2339();

	/** Scratch buffer for roamOffset. */
	private static final double[] OFF = new double[2];

	/**
	 * A remote pet has no brain, since the real one runs on the owner's own
	 * machine (see [PetBrain]). It follows the owner instead: trailing behind
	 * while the owner moves, roaming a deterministic spot around them while
	 * they stand still, and holding position while a resting order is active.
	 */
	private static void followRemote(class_310 mc, class_742 owner, State st, BbModel model) {
		double px = owner.method_23317(), py = owner.method_23318(), pz = owner.method_23321();
		float oYaw = owner.field_6283;
		double rad = Math.toRadians(oYaw);
		double fx = -Math.sin(rad), fz = Math.cos(rad);    // owner's forward
		double rx = -Math.cos(rad), rz = -Math.sin(rad);   // owner's right

		PetBrain.Order ord = st.remoteOrder;
		boolean staying = ord == PetBrain.Order.STAY || ord == PetBrain.Order.SLEEP
				|| st.restTicks > 0;
		double leash = ord == PetBrain.Order.STAY ? 48.0 : TELEPORT_DIST;

		double fromOwner = Math.sqrt(sq(st.x - px) + sq(st.z - pz));
		// A reset snaps the pet to 2.4 blocks behind and 1.2 to the owner's right. This happens on
		// first sight, past the leash (48 blocks under STAY, else 16), or more than 8 blocks off
		// vertically.
		if (!st.initialised || fromOwner > leash || Math.abs(st.y - py) > 8.0) {
			st.x = st.px = px - fx * 2.4 + rx * 1.2;
			st.y = st.py = py;
			st.z = st.pz = pz - fz * 2.4 + rz * 1.2;
			st.yaw = st.prevYaw = oYaw;
			st.initialised = true;
			// A teleport releases a pinned pet.
			if (ord == PetBrain.Order.STAY) st.remoteOrder = PetBrain.Order.FREE;
		} else {
			// Previous values are copied before moving, so the render lerp between px and x covers
			// exactly this tick's step.
			st.px = st.x;
			st.py = st.y;
			st.pz = st.z;
			st.prevYaw = st.yaw;

			// Owner's horizontal motion since the last tick.
			double ownerSpeed = Math.sqrt(sq(px - owner.field_6014) + sq(pz - owner.field_5969));

			double tx = st.x, tz = st.z, speed = 0.0;
			if (staying) {
				// hold position
			} else if (ownerSpeed > 0.12 || ord == PetBrain.Order.FOLLOW) {
				// Trail behind the owner and slightly to their side, once they
				// move or the pet has fallen back.
				if (ownerSpeed > 0.12 || fromOwner > 3.6) {
					tx = px - fx * 2.6 + rx * 1.0;
					tz = pz - fz * 2.6 + rz * 1.0;
					// Speed grows with the owner's speed and the gap. For example, an owner moving
					// 0.2 per tick at a gap of 4 gives 0.25 + 0.48 = 0.73 per tick, with a minimum
					// of 0.07.
					speed = Math.max(0.07, ownerSpeed * 1.25 + fromOwner * 0.12);
				}
			} else if (mc.field_1687 != null) {
				// The owner is still: give the pet its own deterministic spot
				// around them (5 to 8 blocks out), picked anew every 100 ticks.
				long phase = mc.field_1687.method_8510() / 100L;
				roamOffset(owner.method_5667(), phase, OFF);
				tx = px + OFF[0];
				tz = pz + OFF[1];
				speed = fromOwner > 10.0 ? 0.24 : 0.09;
			}

			double dx = tx - st.x, dz = tz - st.z, dist = Math.sqrt(dx * dx + dz * dz);
			double mx = 0.0, mz = 0.0;
			// Targets within 0.3 blocks count as reached, which stops tiny jitter steps.
			if (speed > 0.0 && dist > 0.3) {
				double step = Math.min(dist, speed);
				// Settle into the target instead of overshooting and oscillating
				// around it when the delta is smaller than the step.
				if (dist < 1.2) step = Math.min(step, dist * 0.45 + 0.02);
				mx = dx / dist * step;
				mz = dz / dist * step;
			}

			// Soft separation from the owner so the pet doesn't end up inside
			// them. Skipped while resting, those stay on their spot on purpose.
			double sx = st.x + mx - px, sz = st.z + mz - pz;
			double sd = Math.sqrt(sx * sx + sz * sz);
			if (sd < 2.5 && !staying) {
				// When the pet sits exactly on the owner, it is pushed backwards along the owner's
				// facing, which avoids dividing by zero.
				if (sd < 0.001) {
					sx = -fx;
					sz = -fz;
					sd = 1.0;
				}
				// The nudge is at most 0.2 per tick, so the pet eases out to a radius of 2.5
				// blocks over several ticks.
				double nudge = Math.min(0.2, 2.5 - sd);
				mx += sx / sd * nudge;
				mz += sz / sd * nudge;
			}

			st.x += mx;
			st.z += mz;
			// vertical: ease toward the owner's height.
			st.y += (py - st.y) * 0.35;

			// The pet counts as moving above 0.02 blocks per tick, since 0.02 squared is 0.0004.
			st.moving = mx * mx + mz * mz > 0.0004;
			float face = st.moving
					// yaw convention (model faces +Z at 0): facing (sin, cos)
					? (float) Math.toDegrees(Math.atan2(-mx, mz))
					// at rest, face the owner
					: (float) Math.toDegrees(Math.atan2(-(px - st.x), pz - st.z));
			// The angle difference is wrapped to -180..180 before easing, so the turn takes the
			// short way. Turning is faster while moving (0.3) than at rest (0.08).
			st.yaw += class_3532.method_15393(face - st.yaw) * (st.moving ? 0.3F : 0.08F);
		}
		updateGait(st);
		PetBrain.tickSpeech(st);
		if (st.happyTicks > 0) st.happyTicks--;
		if (st.spinTicks > 0) st.spinTicks--;
		if (st.restTicks > 0 && --st.restTicks == 0) st.restKind = 0;
		if (mc.field_1687 != null) PetBrain.danceTick(mc.field_1687, st);

		// remote animation: the order-driven rest pose beats the idle/walk pick
		st.headYaw = st.prevHeadYaw = 0F;
		st.headPitch = st.prevHeadPitch = 0F;
		st.head = -1;
		// fall back to the synced resting kind when no resting order is active.
		int rest = ord == PetBrain.Order.SLEEP ? 2 : ord == PetBrain.Order.STAY ? 1 : st.restKind;
		// The mode keeps the blink off while she sleeps, as for the own pet.
		st.mode = rest == 2 ? PetBrain.Mode.SLEEP : PetBrain.Mode.IDLE;
		st.proc = 0;
		st.animName = null;
		if (model == null) return;
		if (rest == 2) {
			st.animName = Animations.petExtra(model, Animations.PetExtra.SLEEP);
			if (st.animName == null) st.animName = Animations.petExtra(model, Animations.PetExtra.SIT);
			// Sleep falls back to a sit clip, then to procedural squash mode 2.
			if (st.animName == null) st.proc = 2;
		} else if (rest == 1) {
			st.animName = Animations.petExtra(model, Animations.PetExtra.SIT);
			if (st.animName == null) st.proc = 1;
		}
		// Only fall back to the base idle/walk pick when no rest pose applies.
		if (st.animName == null && st.proc == 0) {
			st.animName = Animations.pick(model, st.walkHold > 0
					? Animations.State.WALK : Animations.State.IDLE, true);
		}
	}

	/** A deterministic roam offset around the owner for a given uuid + time bucket. */
	static void roamOffset(UUID id, long seed, double[] out) {
		// The uuid and bucket are mixed into 64 bits. The low 20 bits choose the angle and the
		// next 12 bits choose the distance.
		long s = mix(id.getMostSignificantBits() * 31L + id.getLeastSignificantBits()
				+ seed * 0x9E3779B97F4A7C15L);
		double ang = ((s & 0xFFFFF) / (double) 0x100000) * Math.PI * 2.0;
		// For example, 0xFFF maps to 5 + 3 = 8 blocks and 0 maps to 5 blocks.
		double dist = 5.0 + (((s >>> 20) & 0xFFF) / 4095.0) * 3.0; // 5 to 8 blocks out
		out[0] = Math.cos(ang) * dist;
		out[1] = Math.sin(ang) * dist;
	}

	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	/**
	 * Events for unknown or local players are ignored. Order and emotion names that don't match an
	 * enum constant are dropped without error.
	 */
	static void applyRemote(PetSync.Event e) {
		State st = STATES.get(e.player);
		if (st == null || st.local) return;
		if (e.order != null) {
			try { st.remoteOrder = PetBrain.Order.valueOf(e.order); }
			catch (IllegalArgumentException ignored) {}
		}
		if (e.speech != null) PetBrain.showRemote(st, e.speech);
		if (e.emotion != null) {
			try { PetBrain.emoteRemote(st, PetAi.Emotion.valueOf(e.emotion)); }
			catch (IllegalArgumentException ignored) {}
		}
	}

	/** One tick of the walk cycle: grace ticks before going back to idle. */
	static void updateGait(State st) {
		st.speedNow = (float) Math.sqrt(sq(st.x - st.px) + sq(st.z - st.pz));
		// Any step above 0.012 blocks per tick holds the walk for 6 ticks, so short stops don't
		// flicker back to idle.
		if (st.speedNow > 0.012F) st.walkHold = 6;
		else if (st.walkHold > 0) st.walkHold--;
	}

	private static void advanceAnim(State st, BbModel model) {
		// A null animation name counts as a change only when the previous name was not null.
		boolean changed = st.animName == null ? st.animPrev != null : !st.animName.equals(st.animPrev);
		if (changed) {
			// Switching between gait animations keeps the phase.
			if (!isGait(st.animPrev) || !isGait(st.animName)) st.animTime = 0F;
			st.animPrev = st.animName;
		}
		float rate = 1F;
		if (st.walkHold > 0 && isGait(st.animName)) {
			BbAnimation anim = model.animation(st.animName);
			if (anim != null && anim.length > 0F) {
				// Scale the gait cycle with ground speed, clamped to 0.6-1.8x.
				rate = Math.max(1F, anim.length / 1.2F)
						* class_3532.method_15363(st.speedNow / 0.2F, 0.6F, 1.8F);
			}
		}
		st.animRate = rate;
		st.animTime += rate / 20F;
		// Wrapping at 60 keeps float precision from decaying. Phase is preserved for clips whose
		// length divides 60.
		if (st.animTime > 3600F) st.animTime %= 60F;
		// A gesture is one-shot: retire it by its own timer while the base
		// animation stays untouched.
		if (st.gestureName != null && (st.gestureTime += 0.05F) >= st.gestureLen) st.gestureName = null;
		// Blink on a random timer, except while asleep.
		if (--st.blinkIn <= 0) {
			// The next blink comes after 50 to 139 ticks.
			st.blinkIn = 50 + RNG.nextInt(90);
			if (st.mode != PetBrain.Mode.SLEEP) {
				startGesture(st, model, Animations.Gesture.BLINK);
			}
		}
	}

	/**
	 * Requests a transient gesture: a no-op when nothing's been authored for
	 * that kind (see Animations.Gesture), or when another gesture is
	 * already mid-play on this pet. Picks uniformly among the matching
	 * animations when a pet has several.
	 */
	static boolean startGesture(State st, BbModel model, Animations.Gesture kind) {
		if (model == null || st.gestureName != null) return false;
		String[] names = Animations.gestures(model, kind);
		if (names.length == 0) return false;
		// The RNG is skipped when there is a single candidate.
		String picked = names[names.length == 1 ? 0 : RNG.nextInt(names.length)];
		BbAnimation anim = model.animation(picked);
		if (anim == null) return false;
		st.gestureName = picked;
		st.gestureTime = 0F;
		st.gestureLen = anim.length;
		return true;
	}

	private static final Pattern GAIT = Pattern.compile("walk|run|sprint", Pattern.CASE_INSENSITIVE);

	private static boolean isGait(String name) {
		return name != null && GAIT.matcher(name).find();
	}

	/** Returns whether anything was drawn. */
	static boolean render(class_310 mc, class_4587 stack, class_4184 camera, class_4604 frustum, float pt, class_4597 buffers) {
		if (mc.field_1687 == null || DRAW.isEmpty()) return false;
		class_243 cam = camera.method_19326();
		boolean any = false;
		for (int i = 0, n = DRAW.size(); i < n; i++) {
			State st = DRAW.get(i);
			ModelHandle handle = st.handle;
			if (handle == null || handle.broken || handle.model == null) continue;
			// A null frustum disables culling.
			if (frustum != null && !frustum.method_23093(st.box)) continue;
			double x = class_3532.method_16436(pt, st.px, st.x);
			double y = class_3532.method_16436(pt, st.py, st.y);
			double z = class_3532.method_16436(pt, st.pz, st.z);
			float yaw = class_3532.method_17821(pt, st.prevYaw, st.yaw);

			stack.method_22903();
			try {
				drawPet(handle, st, stack, buffers, x, y, z, yaw, cam, pt);
				any = true;
			} catch (RuntimeException ex) {
				handle.markBroken(ex);
			} finally {
				stack.method_22909();
			}
			if (st.speechTicks > 0 && st.speechPageLines > 0) {
				stack.method_22903();
				try {
					PetBrain.drawSpeech(mc, st, stack, camera, buffers, x, y, z, pt);
					any = true;
				} finally {
					stack.method_22909();
				}
			}
		}
		return any;
	}

	private static void drawPet(ModelHandle handle, State st, class_4587 stack, class_4597 buffers, double x, double y, double z, float yaw, class_243 cam, float pt) {
		BbModel model = handle.model;
		// Fit the model's largest dimension to PET_SIZE_PX pixels, times the
		// item definition's scale.
		float mx = model.max[0] - model.min[0], my = model.max[1] - model.min[1], mz = model.max[2] - model.min[2];
		float maxDim = Math.max(mx, Math.max(my, mz));
		// For example, a 16 px model at scale 1 gives a work size of 18.2 / 16 = 1.1375.
		float workSize = maxDim > 0F ? PET_SIZE_PX * handle.item.scale / maxDim : 1F;

		float t = st.time + pt / 20F;
		// hop while happy, spin while spinning
		double bob = st.happyTicks > 0 ? Math.abs(class_3532.method_15374(t * 14F)) * 0.22 : 0.0;
		// Spin runs at 22.5 degrees per tick, so 16 ticks make one full turn. Subtracting the
		// partial tick makes it smooth within the frame.
		float spin = st.spinTicks > 0 ? (st.spinTicks - pt) * 22.5F : 0F;

		// Procedural squash for sitting/sleeping when the model has no such animation.
		float flatten = st.proc == 2
				? 0.78F + 0.03F * class_3532.method_15374(t * 2.2F)
				: st.proc == 1 ? 0.86F : 1F;

			stack.method_22904(x - cam.field_1352, y + bob - cam.field_1351, z - cam.field_1350);
			Mc.rotYDeg(stack, 180F - yaw + spin);
			// scale FIRST: translations below are in the model's own pixels.
			float s = 0.05859375F * workSize;
			stack.method_22905(s, s * flatten, s);
			// After scaling, the model is centred on X and Z and its lowest point is placed at the
			// pet's y.
			stack.method_46416(-(model.min[0] + model.max[0]) / 2F, -model.min[1], -(model.min[2] + model.max[2]) / 2F);

		BbRenderer.Pose pose = handle.pose;
		pose.reset();
		String name = st.animName;
		BbAnimation anim = name != null ? model.animation(name) : null;
		if (anim != null) {
			anim.apply(anim.localTime(st.animTime + pt / 20F * st.animRate),
					pose.rot, pose.pos, pose.scale, false);
		}
		// Gesture: applied after the base animation, so it layers on top of whatever .animName set above.
		if (st.gestureName != null) {
			BbAnimation g = model.animation(st.gestureName);
			if (g != null) {
				g.apply(Math.min(g.length, st.gestureTime + pt / 20F), pose.rot, pose.pos, pose.scale, false);
			}
		}
		// head tracking on top of the clip, additive.
		if (st.head >= 0) {
			int r = st.head * 3;
			// The rotation array holds 3 values per bone, pitch then yaw. The bounds check guards
			// against a head index past the pose.
			if (r + 1 < pose.rot.length) {
				pose.rot[r]     += class_3532.method_16439(pt, st.prevHeadPitch, st.headPitch);
				pose.rot[r + 1] += class_3532.method_16439(pt, st.prevHeadYaw, st.headYaw);
			}
		}
		BbRenderer.render(model, handle, pose, stack, buffers,
				st.light, class_4608.field_21444);
	}

	/** Approximate model height in blocks. */
	private static float modelHeight(BbModel model, float scale) {
		float mx = model.max[0] - model.min[0], my = model.max[1] - model.min[1], mz = model.max[2] - model.min[2];
		float maxDim = Math.max(mx, Math.max(my, mz));
		// The 0.9375/16 factor matches the 0.05859375 render scale, which is 0.9375/16. A model
		// with no extent defaults to 0.8 blocks.
		return maxDim > 0F ? my * PET_SIZE_PX * scale / maxDim * 0.9375F / 16F : 0.8F;
	}

	/** Whether the state was seen in the latest sweep. */
	static boolean isCurrent(State st) {
		return st.seen == sweep;
	}

	static void clear() {
		STATES.clear();
		DRAW.clear();
		PetBrain.reset();
	}

	private static double sq(double v) {
		return v * v;
	}
}

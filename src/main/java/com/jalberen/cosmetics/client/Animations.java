package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbAnimation;
import com.jalberen.cosmetics.bb.BbModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Clip selection by name, tolerant because uploaded models are named freely.
// A clip is picked per movement state, falling back to an idle-ish clip and then
// to the first loopable clip. Results are cached per model identity, since this
// is called every frame.
final class Animations {

	/**
	 * Ordinal order sizes and indexes the pick cache, two slots per state, so adding a value
	 * widens every cached array.
	 */
	enum State {IDLE, WALK, SPRINT, CROUCH, CROUCH_WALK, ELYTRA}

	// Skip one-shots for the auto loop.
	private static final Pattern NOT_LOOPABLE = Pattern.compile(
			"attack|hit|hurt|death|die|dead|sit|sleep|lay|jump|dance|emote|crouch|sneak|pose",
			Pattern.CASE_INSENSITIVE);
	/**
	 * A substring search, so names like "walk_cycle" or "runLoop" also count as movement clips.
	 */
	private static final Pattern WALKING = Pattern.compile("walk|run|sprint|move|hop",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern IDLE_EXACT = Pattern.compile("^idle$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern IDLE_PREFIX = Pattern.compile("^idle",
			Pattern.CASE_INSENSITIVE);
	// Pets: rest-like clips only, without fly/flap.
	private static final Pattern REST_PET = Pattern.compile("stand|breath|float|hover",
			Pattern.CASE_INSENSITIVE);
	// Rest-like clips, looped before the generic loopable fallback.
	private static final Pattern REST = Pattern.compile("stand|breath|float|hover|fly|flap",
			Pattern.CASE_INSENSITIVE);

	// Distinct sentinel for "no clip": a fresh instance, so an empty clip name
	// never compares identical to it.
	private static final String NONE = new String("");

	/**
	 * Weak keys let a reloaded or dropped model take its cached clip names with it; lookups go by
	 * model identity.
	 */
	private static final java.util.Map<BbModel, String[]> CACHE =
			new java.util.WeakHashMap<>();

	private Animations() {
	}

	static String pick(BbModel m, State state, boolean pet) {
		String[] slots = CACHE.computeIfAbsent(m, k -> new String[State.values().length * 2]);
		// Slot layout is state then pet flag, e.g. WALK with pet=true is index 1*2+1 = 3.
		int i = state.ordinal() * 2 + (pet ? 1 : 0);
		String cached = slots[i];
		if (cached == null) {
			String picked = compute(m, state, pet);
			// A miss is stored as NONE so a model without a matching clip is not searched again
			// every frame.
			slots[i] = cached = (picked != null ? picked : NONE);
		}
		// Identity comparison against the sentinel, so a real clip named "" is still returned.
		return cached == NONE ? null : cached;
	}

	private static String compute(BbModel m, State state, boolean pet) {
		String name = null;
		switch (state) {
			// ELYTRA takes a zero-length clip too, used as a static pose.
			case ELYTRA -> name = firstExisting(m, false, "elytra", "fly");
			case CROUCH_WALK -> {
				// Crouch-walk needs a clip with length; plain crouch may be a zero-length pose.
				name = firstExisting(m, true, "crouchwalk");
				if (name == null) {
					name = firstExisting(m, false, "crouch");
				}
			}
			case CROUCH -> name = firstExisting(m, false, "crouch");
			case SPRINT -> {
				name = firstExisting(m, true, "sprint");
				if (name == null) {
					name = walk(m);
				}
			}
			case WALK -> name = walk(m);
			case IDLE -> {
			}
		}
		// IDLE and every state without a matching clip fall through to the idle choice.
		return name != null ? name : idle(m, pet);
	}

	private static String walk(BbModel m) {
		String exact = firstExisting(m, true, "walk");
		if (exact != null) {
			return exact;
		}
		// Scans in the map's iteration order and returns the first hit, so which of several
		// walk-like clips wins depends on that order.
		for (BbAnimation a : m.animations.values()) {
			String n = a.name.toLowerCase();
			if (a.length > 0 && WALKING.matcher(n).find()
					&& !n.contains("back") && !n.contains("crouch") && !n.contains("crawl")) {
				return a.name;
			}
		}
		return null;
	}

	// Pets: a fixed set of idle names first, then an "idl" prefix not followed by "extra".
	private static final Pattern PET_IDLE_EXACT = Pattern.compile(
			"^(idle|idling|idli|idl|rest|stand)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern PET_IDLE_PREFIX = Pattern.compile(
			"^idl(?!.*extra)", Pattern.CASE_INSENSITIVE);

	static String idle(BbModel m, boolean pet) {
		if (pet) {
			// Pets only take idle- or rest-named clips; null when there is none.
			String name = find(m, PET_IDLE_EXACT);
			if (name == null) {
				name = find(m, PET_IDLE_PREFIX);
			}
			if (name == null) {
				name = find(m, REST_PET);
			}
			return name;
		}
		// Exact "idle" beats any "idle..." name, which beats rest-like clips.
		String name = find(m, IDLE_EXACT);
		if (name == null) {
			name = find(m, IDLE_PREFIX);
		}
		if (name == null) {
			name = find(m, pet ? REST_PET : REST);
		}
		if (name == null) {
			for (BbAnimation a : m.animations.values()) {
				// Written as !(length <= 0), which also admits a NaN length.
				if (!(a.length <= 0) && !NOT_LOOPABLE.matcher(a.name).find()
						&& (!pet || !WALKING.matcher(a.name).find())) {
					return a.name;
				}
			}
		}
		return name; // null → nothing to loop
	}

	// Extra pet clips, looked up by name.
	enum PetExtra {SIT, SLEEP, JUMP, HAPPY}

	private static final Pattern[] PET_EXTRA = {
			Pattern.compile("sit", Pattern.CASE_INSENSITIVE),
			Pattern.compile("sleep|lay|nap|rest", Pattern.CASE_INSENSITIVE),
			Pattern.compile("jump|hop|leap", Pattern.CASE_INSENSITIVE),
			Pattern.compile("happy|dance|celebrat|cheer|wave", Pattern.CASE_INSENSITIVE),
	};
	private static final java.util.Map<BbModel, String[]> EXTRA_CACHE =
			new java.util.WeakHashMap<>();

	// Null when the model has no such clip. Sit and sleep poses may be
	// zero-length; the other kinds need a clip with a length.
	static String petExtra(BbModel m, PetExtra kind) {
		// Sized by the PetExtra ordinals, which also index PET_EXTRA; the two must stay in the
		// same order.
		String[] slots = EXTRA_CACHE.computeIfAbsent(m, k -> new String[PetExtra.values().length]);
		String cached = slots[kind.ordinal()];
		if (cached == null) {
			String picked = null;
			boolean pose = kind == PetExtra.SIT || kind == PetExtra.SLEEP;
			for (BbAnimation a : m.animations.values()) {
				if ((pose || a.length > 0) && PET_EXTRA[kind.ordinal()].matcher(a.name).find()) {
					picked = a.name;
					break;
				}
			}
			// Misses are cached as NONE, like in pick.
			slots[kind.ordinal()] = cached = (picked != null ? picked : NONE);
		}
		return cached == NONE ? null : cached;
	}

	// Idle gestures: short one-shot clips played now and then — blink, look
	// around, wave/nod, head-shake, ear/tail flick and the like.
	enum Gesture {BLINK, LOOK, HAPPY, NO, ROAR, FIRE, ATTACK, HURT, TALK, FIDGET}

	/**
	 * Indexed by Gesture ordinal; the order must match the Gesture enum.
	 */
	private static final Pattern[] GESTURE = {
			Pattern.compile("blink", Pattern.CASE_INSENSITIVE),
			Pattern.compile("look|turn|^eyes?\\d*$|^eyes?(horiz|vert)", Pattern.CASE_INSENSITIVE),
			Pattern.compile("wave|yes|happy|dance|cheer|celebr|emote|greet", Pattern.CASE_INSENSITIVE),
			Pattern.compile("^no$|nope|shake", Pattern.CASE_INSENSITIVE),
			Pattern.compile("roar|scream|howl|growl", Pattern.CASE_INSENSITIVE),
			Pattern.compile("fire|flame", Pattern.CASE_INSENSITIVE),
			Pattern.compile("attack|bite|slash|punch", Pattern.CASE_INSENSITIVE),
			Pattern.compile("hurt|hit|damage|pain", Pattern.CASE_INSENSITIVE),
			Pattern.compile("talk|speak|chat", Pattern.CASE_INSENSITIVE),
			Pattern.compile("ear|tail|random|extra|wiggle|scratch|stretch", Pattern.CASE_INSENSITIVE),
	};
	// Never a gesture other than blink/look, whatever else the name says.
	private static final Pattern NEVER_GESTURE = Pattern.compile(
			"death|die|dead|fly|elytra|swim|water|climb|crawl|crouch|sprint|fall|land|jump"
					+ "|^use|hold|back|jaw|pupil|walk|run|sleep|sit",
			Pattern.CASE_INSENSITIVE);
	private static final String[] NO_NAMES = new String[0];

	private static final java.util.Map<BbModel, String[][]> GESTURE_CACHE =
			new java.util.WeakHashMap<>();

	static String[] gestures(BbModel m, Gesture kind) {
		String[][] all = GESTURE_CACHE.get(m);
		if (all == null) {
			all = new String[Gesture.values().length][];
			// The clip pets loop at rest is excluded so it is never played as a one-shot gesture.
			String idle = idle(m, true);
			List<List<String>> byKind = new ArrayList<>();
			for (int i = 0; i < all.length; i++) {
				byKind.add(new ArrayList<>());
			}
			for (BbAnimation a : m.animations.values()) {
				if (a.length <= 0 || a.name.equals(idle)) {
					continue;
				}
				// A clip counts only for the first gesture kind its name matches.
				for (Gesture g : Gesture.values()) {
					if (!GESTURE[g.ordinal()].matcher(a.name).find()) {
						continue;
					}
					// Roars may run longer than the other gestures.
					if (!(a.length > (g == Gesture.ROAR ? 8f : 4f)) && (g == Gesture.BLINK || g == Gesture.LOOK
							|| !NEVER_GESTURE.matcher(a.name).find())) {
						List<String> l = byKind.get(g.ordinal());
						// Only the first two matching clips in iteration order are kept.
						if (l.size() < 2) { // two variations per kind is plenty
							l.add(a.name);
						}
					}
					break;
				}
			}
			for (int i = 0; i < all.length; i++) {
				// Empty kinds share one zero-length array, so callers get an array, never null.
				all[i] = byKind.get(i).isEmpty() ? NO_NAMES : byKind.get(i).toArray(new String[0]);
			}
			GESTURE_CACHE.put(m, all);
		}
		return all[kind.ordinal()];
	}

	// The head part's node index for blink/look gestures; -1 when absent.
	private static final java.util.Map<BbModel, int[]> HEAD_CACHE =
			new java.util.WeakHashMap<>();

	static int headIndex(BbModel m) {
		int[] c = HEAD_CACHE.get(m);
		if (c == null) {
			int found = -1;
			// An exact "head" node wins at once; otherwise the first node whose name contains
			// "head" is kept.
			for (BbModel.Node n : m.nodes) {
				if (n.name == null) {
					continue;
				}
				if (n.name.equalsIgnoreCase("head")) {
					found = n.index;
					break;
				}
				if (found < 0 && n.name.toLowerCase().contains("head")) {
					found = n.index;
				}
			}
			// Cached in an array so a -1 result is cached too, telling "absent" apart from "not
			// yet looked up".
			HEAD_CACHE.put(m, c = new int[]{found});
		}
		return c[0];
	}

	private static String find(BbModel m, Pattern p) {
		for (String n : m.animations.keySet()) {
			if (p.matcher(n).find()) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Names are tried in argument order, so the earlier name wins even when a later one appears
	 * first in the model.
	 */
	private static String firstExisting(BbModel m, boolean needLength, String... names) {
		for (String want : names) {
			for (BbAnimation a : m.animations.values()) {
				if (a.name.equalsIgnoreCase(want) && (!needLength || a.length > 0)) {
					return a.name;
				}
			}
		}
		return null;
	}

}

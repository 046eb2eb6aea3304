package com.jalberen.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

// One renderable item from the site catalog — pure data + parsing, no
// Minecraft classes. Carries the item's identity plus optional per-item
// overrides: scale and offset [x,y,z] px, applied as a layer transform.
// Ids must be namespace-prefixed slugs; anything else is dropped.
final class CatalogItem {

	// The only origin a download url is accepted from.
	static final String CDN_PREFIX = "https://cdn.cosmetics.example/";

	enum Type {CAPE, WINGS, PET, ACCESSORY, AVATAR, EMOTE}

	// Site namespaces are lowercase ascii by construction; anything else is
	// not a slug worth binding a model to.
	private static final Pattern ID_RE = Pattern.compile("^[a-z]+:[a-z0-9][a-z0-9-]{0,60}$");

	final String id;
	final Type type;
	final String name;
	// Null when absent or not on the CDN.
	final String legacyUrl;
	// PNG cape, decoded as an APNG (ApngCape) when animated; capes only.
	final boolean pngCape;
	// Size multiplier; 1.0 = neutral. Values outside the sane band are dropped
	// to neutral.
	final float scale;
	// [x,y,z] px translate; invalid entries stay 0.
	final float[] offset;

	private CatalogItem(String id, Type type, String name, String legacyUrl, boolean pngCape,
						float scale, float[] offset) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.legacyUrl = legacyUrl;
		this.pngCape = pngCape;
		this.scale = scale;
		this.offset = offset;
	}

	// Null when the entry is unusable (missing or invalid identity, or a PNG
	// format on a non-cape) — one bad entry never sinks the batch.
	static CatalogItem parse(JsonElement raw) {
		if (raw == null || !raw.isJsonObject()) {
			return null;
		}
		JsonObject o = raw.getAsJsonObject();
		String id = str(o, "id");
		String name = str(o, "name");
		Type type = typeOf(str(o, "type"));
		if (id == null || name == null || type == null || !ID_RE.matcher(id).matches()) {
			return null;
		}
		String url = str(o, "file_url");
		// A plain prefix check on the exact origin, including its trailing slash.
		if (url != null && !url.startsWith(CDN_PREFIX)) {
			url = null; // only CDN downloads are accepted
		}
		// Only capes have a PNG decoder behind them.
		boolean png = "png".equals(str(o, "format"));
		if (png && type != Type.CAPE) {
			return null;
		}
		float scale = 1f;
		JsonElement s = o.get("scale");
		if (s != null && s.isJsonPrimitive() && s.getAsJsonPrimitive().isNumber()) {
			float f = s.getAsFloat();
			// Bounds are exclusive: 0.05 and 20 fall back to 1.0.
			if (Float.isFinite(f) && f > 0.05f && f < 20f) {
				scale = f;
			}
		}
		float[] offset = new float[3];
		JsonElement off = o.get("offset");
		if (off != null && off.isJsonArray()) {
			JsonArray a = off.getAsJsonArray();
			// Any array not exactly three long leaves the offset at zero.
			if (a.size() == 3) {
				for (int i = 0; i < 3; i++) {
					JsonElement v = a.get(i);
					if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && Float.isFinite(v.getAsFloat())) {
						offset[i] = v.getAsFloat();
					}
				}
			}
		}
		return new CatalogItem(id, type, name, url, png, scale, offset);
	}

	private static Type typeOf(String siteType) {
		if (siteType == null) {
			return null;
		}
		return switch (siteType) {
			case "capes" -> Type.CAPE;
			case "wings" -> Type.WINGS;
			case "pets" -> Type.PET;
			case "accessories" -> Type.ACCESSORY;
			case "avatars" -> Type.AVATAR;
			case "emotes" -> Type.EMOTE;
			default -> null;
		};
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// Numbers and booleans come back as their string form; objects, arrays and JSON null give
		// null.
		return (e != null && e.isJsonPrimitive()) ? e.getAsString() : null;
	}
}

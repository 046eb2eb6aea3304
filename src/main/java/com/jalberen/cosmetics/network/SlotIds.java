/*
 * Filters a raw slot map down to the known slot types whose ids are well formed, and returns the
 * result through J8.copyOf.
 */
package com.jalberen.cosmetics.network;

import com.jalberen.cosmetics.util.J8;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Slot type <-> item id tekshirish yordamchilari. */
public final class SlotIds {
    /**
     * Only these keys survive sanitize, so any other key in the input map is dropped.
     */
    public static final String[] SLOT_TYPES = {"cape", "wings", "pet", "accessory", "avatar", "emote"};
    public static final int MAX_ID_LENGTH = 128;
    private static final Pattern ID_RE = Pattern.compile("^[A-Za-z0-9_.:\\-]{1,128}$");

    private SlotIds() {}

    /** Faqat haqiqiy slot turlarini va id formatini qoldiradi. */
    public static Map<String, String> sanitize(Map<String, String> raw) {
        // A null or empty input gives an empty map and never null.
        if (raw == null || raw.isEmpty()) return Collections.emptyMap();
        Map<String, String> out = new HashMap<>();
        for (String type : SLOT_TYPES) {
            String id = raw.get(type);
            // An empty id fails the regex, so "cape" with "" is dropped, while "cape" with
            // "mod:red_cape" is kept.
            if (id != null && id.length() <= MAX_ID_LENGTH && ID_RE.matcher(id).matches()) {
                out.put(type, id);
            }
        }
        return J8.copyOf(out);
    }
}

package com.jalberen.cosmetics.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Java 8 da ham ishlaydigan yordamchilar (Map.of, String.strip va boshqalar o'rnida). */
public final class J8 {

    private J8() {}

    /**
     * Parses JSON text with Gson. Malformed text throws JsonParseException; empty text gives
     * JsonNull, so getAsJsonObject/getAsJsonArray on the result throws for anything of the wrong
     * shape.
     */
    public static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    /** Unmodifiable copy in the source's iteration order; later changes to the source do not show. */
    public static <K, V> Map<K, V> copyOf(Map<? extends K, ? extends V> map) {
        // Unlike Map.copyOf, null keys and values are kept, because LinkedHashMap accepts them. A
        // null map throws NullPointerException.
        return Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
    }

    /**
     * Like Map.of for any number of pairs: key, value, key, value... An odd count or a repeated
     * key throws IllegalArgumentException and a null throws NullPointerException, so a bad
     * constant fails when its class loads. Iteration follows argument order.
     */
    public static Map<String, String> mapOf(String... keyValues) {
        // Checked first so that keyValues[i + 1] is always in range.
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("mapOf: odd argument count " + keyValues.length);
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            String k = Objects.requireNonNull(keyValues[i], "mapOf: null key");
            String v = Objects.requireNonNull(keyValues[i + 1], "mapOf: null value");
            // Values are never null here, so a non-null return from put can only mean the key was
            // already present.
            if (m.put(k, v) != null) throw new IllegalArgumentException("mapOf: duplicate key " + k);
        }
        return Collections.unmodifiableMap(m);
    }

    /** Like Set.of: unmodifiable, argument order; a repeat or a null throws as in {@link #mapOf}. */
    public static Set<String> setOf(String... items) {
        Set<String> s = new LinkedHashSet<>();
        for (String item : items) {
            // add returns false for an element that is already present.
            if (!s.add(Objects.requireNonNull(item, "setOf: null element"))) {
                throw new IllegalArgumentException("setOf: duplicate element " + item);
            }
        }
        return Collections.unmodifiableSet(s);
    }

    /** application/x-www-form-urlencoded in UTF-8 (a space becomes '+'). */
    public static String urlEncode(String s) {
        try {
            // The String-named overload is used because the Charset overload is not in Java 8.
            // That overload is what forces the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this cannot happen.
            throw new IllegalStateException(e);
        }
    }

    /** String.isBlank: empty or only whitespace (Character.isWhitespace); null counts as blank. */
    public static boolean isBlank(String s) {
        if (s == null) return true;
        // Steps by code point, so a surrogate pair is tested as one character.
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!Character.isWhitespace(cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * String.strip: drops leading and trailing Character.isWhitespace code points. Unlike trim it
     * also drops Unicode spaces such as U+3000 and keeps control characters that are not
     * whitespace, such as U+0000. Throws NullPointerException for null, as s.strip() would.
     */
    public static String strip(String s) {
        int start = 0, end = s.length();
        while (start < end) {
            int cp = s.codePointAt(start);
            if (!Character.isWhitespace(cp)) break;
            start += Character.charCount(cp);
        }
        // The bound end > start stops an all-whitespace string at start. For "  ", start is 2,
        // this loop does not run, and the result is "".
        while (end > start) {
            int cp = s.codePointBefore(end);
            if (!Character.isWhitespace(cp)) break;
            end -= Character.charCount(cp);
        }
        return s.substring(start, end);
    }
}

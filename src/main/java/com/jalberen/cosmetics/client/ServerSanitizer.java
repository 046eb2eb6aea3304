/*
 * Each tick checks the open screen and removes whitespace and zero-width chars from server address
 * text. On a class_420 screen, it rewrites every class_342 box whose text changes when cleaned, on
 * every tick. On a class_500 screen, it cleans each saved entry's field_3761 only once per screen
 * instance and calls method_2987 only if an entry changed. PetSync.serverKey also uses clean to
 * build its key.
 */
package com.jalberen.cosmetics.client;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_420;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

final class ServerSanitizer {

    private ServerSanitizer() {}

    /**
     * Set to null when no screen is open, so a new screen instance, even of the same kind, is
     * checked again.
     */
    private static class_437 last;  // ro'yxat har bir ekran ochilishida bir marta tekshiriladi

    static void tick(class_310 mc) {
        class_437 screen = mc.field_1755;
        if (screen == null) { last = null; return; }

        if (screen instanceof class_420) {
            for (class_364 c : screen.method_25396()) {
                if (c instanceof class_342 box) {
                    String v = box.method_1882();
                    String t = clean(v);
                    // The box is written only when cleaning changed its text.
                    if (!t.equals(v)) box.method_1852(t);
                }
            }
        } else if (screen instanceof class_500 join && screen != last) {
            class_641 list = join.method_2529();
            if (list != null) {
                boolean changed = false;
                for (int i = 0; i < list.method_2984(); i++) {
                    class_642 entry = list.method_2982(i);
                    String t = clean(entry.field_3761);
                    if (!t.equals(entry.field_3761)) {
                        entry.field_3761 = t;
                        changed = true;
                    }
                }
                if (changed) list.method_2987();
            }
        }
        last = screen;
    }

    /** Bo'shliq va ko'rinmas (nol kenglikdagi) belgilarni olib tashlaydi. */
    static String clean(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)
                    || c == '\u200B' || c == '\u200C' || c == '\u200D' || c == '\uFEFF') continue;
            b.append(c);
        }
        return b.toString();
    }

}

package net.minecraft.util;

/** Stand-in for the game's FormattedCharSequence: a run of text with an optional style colour. */
public interface FormattedCharSequence {

    String text();

    /** Style colour RGB, or -1 when the text has none. */
    int color();
}

package net.minecraft;

/** Stand-in for the game's class of this name (OrderedText, intermediary view of FormattedCharSequence). */
public interface class_5481 extends net.minecraft.util.FormattedCharSequence {

    static class_5481 of(String text, int color) { return new Plain(text, color); }

    record Plain(String text, int color) implements class_5481 {}
}

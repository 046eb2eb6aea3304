package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;

/** Stand-in for Minecraft's MutableComponent: literal text, an optional colour, and siblings. */
public class MutableComponent implements net.minecraft.class_2561 {
    private final String text;
    private class_124 color;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    /** withStyle(ChatFormatting): sets the colour. */
    public MutableComponent method_27692(class_124 format) {
        this.color = format;
        return this;
    }

    /** append */
    public MutableComponent method_10852(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** getVisualOrderText: the whole text as one run in this component's colour. */
    public net.minecraft.class_5481 method_30937() {
        // Siblings take this colour here; the game keeps their own styles.
        return net.minecraft.class_5481.of(getString(), color == null ? -1 : color.rgb());
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }
}

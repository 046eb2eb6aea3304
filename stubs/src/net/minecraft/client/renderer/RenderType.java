package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

/** Stand-in for the game's RenderType: a named draw state with an optional texture. */
public class RenderType {
    private final String name;
    private final class_2960 texture;

    protected RenderType(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Untextured quads behind world text. */
    public static RenderType m_269058_() { return new class_1921("text_background", null); }

    /** Glyph quads of a font, textured by the font's atlas. */
    public static RenderType m_110497_(class_2960 fontTexture) { return new class_1921("text", fontTexture); }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && name.equals(t.name) && Objects.equals(texture, t.texture);
    }

    @Override
    public int hashCode() { return name.hashCode() * 31 + Objects.hashCode(texture); }

    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}

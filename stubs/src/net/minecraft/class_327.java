package net.minecraft;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for the game's Font under its intermediary name; its members live in Font. */
public class class_327 extends Font {

    public class_327(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) { super(fonts, filterFishyGlyphs); }
}

package net.minecraft;

/** Stand-in for Minecraft's Mth under its intermediary name; all members live in Mth. */
public class class_3532 extends net.minecraft.util.Mth {
}

package net.minecraft;

/** Stand-in for Minecraft's CompoundTag under its intermediary name; all members live in CompoundTag. */
public class class_2487 extends net.minecraft.nbt.CompoundTag {
}

package net.minecraft.nbt;

/** Stand-in for Minecraft's Tag: the common type of CompoundTag and ListTag. */
public interface Tag {
}

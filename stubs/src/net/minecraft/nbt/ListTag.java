package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ListTag: values of one NBT type, kept as Java objects like CompoundTag's. */
public class ListTag implements Tag {
    final List<Object> items = new ArrayList<>();
    byte type;

    public int size() { return items.size(); }
    public byte m_7264_() { return type; }

    /** Adds a value; false when its type differs from the list's. */
    public boolean add(Object value) {
        byte t = NbtIo.typeOf(value);
        // A type clash gives false; the game's add throws.
        if (items.isEmpty()) type = t;
        else if (t != type) return false;
        items.add(value);
        return true;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new net.minecraft.class_2487();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && NbtIo.deepEquals(items, l.items); }
    @Override public int hashCode() { return items.size(); }
    @Override public String toString() { return items.toString(); }
}

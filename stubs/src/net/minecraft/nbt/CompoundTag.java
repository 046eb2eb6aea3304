package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's CompoundTag: named values kept as Java objects (Byte, Short, Integer,
 * Long, Float, Double, byte[], String, ListTag, CompoundTag, int[], long[]).
 */
public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    /** put(key, tag) */
    public Tag method_10566(String key, Tag value) { values.put(key, value); return value; }
    public void m_128359_(String key, String value) { values.put(key, value); }
    public void m_128344_(String key, byte value) { values.put(key, value); }

    /** putLong, putDouble */
    public void m_128356_(String key, long value) { values.put(key, value); }
    public void m_128347_(String key, double value) { values.put(key, value); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public byte m_128445_(String key) { return values.get(key) instanceof Number n ? n.byteValue() : 0; }
    /** getLong, getDouble */
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new net.minecraft.class_2487();
    }

    /** The list under key when its elements have the given type id (an empty list matches any). */
    public ListTag m_128437_(String key, int type) {
        if (values.get(key) instanceof ListTag l && (l.size() == 0 || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    /** Deep copy. */
    public CompoundTag m_6426_() {
        CompoundTag c = new net.minecraft.class_2487();
        values.forEach((k, v) -> c.values.put(k, NbtIo.copyValue(v)));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && NbtIo.deepEquals(values, c.values); }
    /**
     * Hashes keys only; the game hashes the whole map, values too. Equal tags still hash alike.
     */
    @Override public int hashCode() { return values.keySet().hashCode(); }
    @Override public String toString() { return values.toString(); }
}

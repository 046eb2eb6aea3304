/*
 * Reads and writes GZIP-compressed binary NBT over the stub's plain Java values instead of the
 * game's tag objects, mapping each Java class to its NBT type id through typeOf.
 */
package net.minecraft.nbt;

import java.io.*;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Stand-in for Minecraft's NbtIo: binary NBT (type ids 1..12) in GZIP files. */
public class NbtIo {
    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            byte type = in.readByte();
            if (type != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(in, type, 0);
        }
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    static byte typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String) return 8;
        if (v instanceof ListTag) return 9;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof int[]) return 11;
        if (v instanceof long[]) return 12;
        throw new IllegalArgumentException("Not an NBT value: " + v);
    }

    private static void write(DataOutput out, Object v) throws IOException {
        switch (typeOf(v)) {
            case 1 -> out.writeByte((Byte) v);
            case 2 -> out.writeShort((Short) v);
            case 3 -> out.writeInt((Integer) v);
            case 4 -> out.writeLong((Long) v);
            case 5 -> out.writeFloat((Float) v);
            case 6 -> out.writeDouble((Double) v);
            case 7 -> { byte[] a = (byte[]) v; out.writeInt(a.length); out.write(a); }
            case 8 -> out.writeUTF((String) v);
            case 9 -> {
                ListTag l = (ListTag) v;
                out.writeByte(l.items.isEmpty() ? 0 : l.type);
                out.writeInt(l.items.size());
                for (Object o : l.items) write(out, o);
            }
            case 10 -> {
                for (Map.Entry<String, Object> e : ((CompoundTag) v).values.entrySet()) {
                    out.writeByte(typeOf(e.getValue()));
                    out.writeUTF(e.getKey());
                    write(out, e.getValue());
                }
                out.writeByte(0);
            }
            case 11 -> { int[] a = (int[]) v; out.writeInt(a.length); for (int x : a) out.writeInt(x); }
            default -> { long[] a = (long[]) v; out.writeInt(a.length); for (long x : a) out.writeLong(x); }
        }
    }

    private static Object read(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] a = new byte[length(in)]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                byte et = in.readByte();
                int n = length(in);
                if (et == 0 && n > 0) throw new IOException("Missing type on ListTag");
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(in, et, depth + 1));
                return l;
            }
            case 10: {
                CompoundTag c = new net.minecraft.class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.values.put(key, read(in, t, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("Invalid NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }

    static Object copyValue(Object v) {
        if (v instanceof CompoundTag c) return c.m_6426_();
        if (v instanceof ListTag l) {
            ListTag n = new ListTag();
            for (Object o : l.items) n.add(copyValue(o));
            n.type = l.type;
            return n;
        }
        if (v instanceof byte[] a) return a.clone();
        if (v instanceof int[] a) return a.clone();
        if (v instanceof long[] a) return a.clone();
        return v;
    }

    static boolean deepEquals(Object a, Object b) {
        if (a instanceof Map<?, ?> x && b instanceof Map<?, ?> y) {
            if (x.size() != y.size()) return false;
            for (Map.Entry<?, ?> e : x.entrySet()) if (!y.containsKey(e.getKey()) || !deepEquals(e.getValue(), y.get(e.getKey()))) return false;
            return true;
        }
        if (a instanceof List<?> x && b instanceof List<?> y) {
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!deepEquals(x.get(i), y.get(i))) return false;
            return true;
        }
        return Objects.deepEquals(a, b);
    }
}

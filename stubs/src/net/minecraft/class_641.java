package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Stand-in for the game's ServerList: the entries of servers.dat in the game dir. */
public class class_641 {
    private final File file;
    private final List<class_642> servers = new ArrayList<>();

    public class_641(Minecraft mc) {
        this.file = new File(mc.field_1697, "servers.dat");
        method_2981();
    }

    /** load: replaces the entries with those in servers.dat; a missing or unreadable file gives none. */
    public void method_2981() {
        servers.clear();
        if (!file.isFile()) return;
        try {
            ListTag list = NbtIo.m_128937_(file).m_128437_("servers", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                servers.add(new class_642(t.m_128461_("name"), t.m_128461_("ip"), false));
            }
        } catch (IOException e) {
            System.err.println("[ServerList] servers.dat not read: " + e);
        }
    }

    /** save: writes all entries to servers.dat. */
    public void method_2987() {
        ListTag list = new ListTag();
        for (class_642 s : servers) {
            CompoundTag t = new class_2487();
            t.m_128359_("name", s.field_3752 == null ? "" : s.field_3752);
            t.m_128359_("ip", s.field_3761 == null ? "" : s.field_3761);
            list.add(t);
        }
        CompoundTag root = new class_2487();
        root.method_10566("servers", list);
        try {
            // This stub writes servers.dat in place; the game's ServerList writes a temporary file
            // first and then replaces servers.dat with it.
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            System.err.println("[ServerList] servers.dat not saved: " + e);
        }
    }

    /** get */
    public class_642 method_2982(int index) { return servers.get(index); }

    /** size */
    public int method_2984() { return servers.size(); }

    /** add: appends an entry (saved by the next save). */
    public void method_2988(class_642 server) { servers.add(server); }
}

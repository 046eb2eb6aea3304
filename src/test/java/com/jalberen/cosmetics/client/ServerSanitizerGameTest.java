package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: the multiplayer screen cleans the saved addresses and saves the list; the direct-connection box loses spaces and zero-width chars. */
class ServerSanitizerGameTest {
    @Test
    void addressesAreCleaned(@TempDir Path dir) throws Exception {
        File dat = dir.resolve("servers.dat").toFile();
        // Saved with a stray space, mixed case and a trailing zero-width space. The list keeps the
        // case but loses the space and the zero-width char.
        write(dat, " Play.Example.NET :25565", "192.0.2.10\u200b");
        String[] args = {"--gameDir", dir.toString(), "--loader", "forge", "--fast"};
        ByteArrayOutputStream out = WebRun.captureOut();
        try {
            // The add-server screen keeps what is typed (the name keeps its spaces); the list is cleaned when it shows again.
            // The direct-connection box is cleaned as it is typed in.
            Main.run(Main.class.getClassLoader(), args, new StringReader(String.join("\n", ":servers", ":wait 1", ":servers add",
                    ":type A B", ":click 219 111", ":type mc. exa\u200cmple\ufeff.org :25570", ":wait 1", ":servers done", ":wait 1",
                    ":servers direct", ":type 192.0. 2.10\u200b", ":wait 1", ":servers done", ":wait 2", ":quit", "")));
        } finally {
            System.setOut(WebRun.STDOUT);
        }
        assertTrue(out.toString().contains("[SERVERS] Server Address: \"192.0.2.10\""), out.toString());
        // 10 is the NBT tag type of a compound, so only compound entries are read.
        ListTag list = NbtIo.m_128937_(dat).m_128437_("servers", 10);
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) saved.add(list.m_128728_(i).m_128461_("name") + "|" + list.m_128728_(i).m_128461_("ip"));
        // The added server's name is the default name with the typed "A B" after it, spaces kept.
        // Its address loses the spaces, U+200C and U+FEFF.
        assertEquals(List.of("S0|Play.Example.NET:25565", "S1|192.0.2.10", "Minecraft ServerA B|mc.example.org:25570"), saved);
    }

    private static void write(File dat, String... ips) throws Exception {
        ListTag list = new ListTag();
        for (String ip : ips) {
            CompoundTag t = new class_2487();
            // Names S0, S1 and so on follow list order, so the assertion can tell the entries
            // apart.
            t.m_128359_("name", "S" + list.size());
            t.m_128359_("ip", ip);
            list.add(t);
        }
        CompoundTag root = new class_2487();
        root.method_10566("servers", list);
        NbtIo.m_128944_(root, dat);
    }
}

/*
 * Builds a client, an integrated server and a server player by hand, with no game loop. tick runs
 * the queued tasks on the server first and then on the client, so each PetBag call takes effect
 * and PetBag.VIEW is updated. The test covers merging, what stays behind when there is no room,
 * and the saved file, including a corrupted one.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PetBag's rules without the game loop: stacks merge, remainders stay where they were, the file is compressed NBT, a broken file is an empty bag. */
class PetBagRulesTest {
    class_310 mc;
    class_1132 server;
    class_3222 sp;

    void tick() {
        // The server must run first; otherwise the client would copy the bag before the change.
        server.runAllTasks(); // the bag's job on the server
        mc.runAllTasks();     // its copy for the UI
    }

    String bag() {
        StringBuilder b = new StringBuilder();
        // Empty slots are skipped, so an empty bag gives "".
        for (class_1799 s : PetBag.VIEW) if (!s.method_7960()) b.append(s).append(';');
        return b.toString();
    }

    @Test
    void mergeRemainderAndFileRoundTrip(@TempDir Path dir) throws Exception {
        ResourceKey<Level> key = new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));
        GameProfile me = new GameProfile(UUID.randomUUID(), "Tester");
        mc = new class_310(dir.toFile());
        server = new class_1132(dir);
        sp = new class_3222(new class_3218(server, key), me);
        // Adding the player to the server's list lets the bag job on the server find it.
        server.method_3760().m_11314_().add(sp);
        mc.singleplayerServer = server;
        mc.field_1724 = new class_746(new class_638(key), me);
        // reset clears PetBag's static state, which may be left over from another test.
        PetBag.reset();
        Item log = class_1792.byId("oak_log"), stone = class_1792.byId("cobblestone");
        var inv = sp.m_150109_();

        inv.method_5447(0, new class_1799(log, 40));
        inv.method_5447(1, new class_1799(log, 40));
        // 40 + 40 logs: the first stack grows to 64 and the remaining 16 take a new slot.
        PetBag.deposit(mc, 0);
        PetBag.deposit(mc, 1);
        tick();
        assertEquals("64 oak_log;16 oak_log;", bag(), "the second stack tops up the first, the rest takes a new slot");
        // 16 stone stacks fill slots 2 to 17, 18 slots in all.
        for (int i = 2; i < 18; i++) {
            inv.method_5447(2, new class_1799(stone, 64));
            PetBag.deposit(mc, 2);
            tick();
        }
        inv.method_5447(3, new class_1799(log, 60));
        PetBag.deposit(mc, 3);
        tick();
        assertEquals(12, inv.method_5438(3).method_7947(), "18 slots full: 48 topped up the second log stack, 12 stay in the inventory");
        // Every inventory slot is filled; slot 0 has 50 stone, so 14 fit there.
        for (int i = 0; i < 36; i++) inv.method_5447(i, new class_1799(stone, i == 0 ? 50 : 64));
        PetBag.withdraw(mc, 2);
        tick();
        assertEquals(50, PetBag.VIEW[2].method_7947(), "14 fit in the inventory, 50 stay in the bag slot");

        // The bag file is named after the player's uuid and sits in the server's dir.
        Path file = dir.resolve("jalberen_pet_bag_" + me.getId() + ".dat");
        // The write is polled because it may finish later; "Items" is a list of compound tags
        // (type 10), and entry 2 must hold the 50 left behind.
        WebRun.until(() -> Files.isRegularFile(file) && NbtIo.m_128937_(file.toFile()).m_128437_("Items", 10).m_128728_(2).m_128445_("Count") == 50, 5_000);
        // Three arbitrary bytes are not valid compressed NBT.
        Files.write(file, new byte[] {1, 2, 3});
        PetBag.reset();
        // After reset, requestSync makes the bag load again from the corrupted file.
        PetBag.requestSync(mc);
        tick();
        assertEquals("", bag(), "an unreadable file is an empty bag");
        inv.method_5447(0, new class_1799(log, 5));
        PetBag.deposit(mc, 0);
        tick();
        // The next deposit rewrites the file, now with a single item.
        WebRun.until(() -> NbtIo.m_128937_(file.toFile()).m_128437_("Items", 10).size() == 1, 5_000);
    }
}

/*
 * Keeps each local player's 18-slot pet bag on the integrated server, saves it to a per-player
 * file in the world folder, and mirrors its contents into a client-side array for the UI. Every
 * public action goes through run, which hops from the client thread to the server thread, resolves
 * the server player by UUID and hands the cached Store to the job. Jobs that change the bag call
 * changed, which queues a file write on a single IO thread and then pushes a copy of the slots
 * back to the client thread. Results reach PetBrain on the client thread.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.ModLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import net.minecraft.class_1277;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Pet sumkasi — 18 slotli kontayner. Amallar integratsiyalashgan serverda bajariladi,
 * tarkib dunyo papkasidagi o'yinchi fayliga saqlanadi va UI uchun {@link #VIEW} ga
 * nusxalanadi.
 */
final class PetBag {
    /**
     * Bounds valid withdraw slots and sizes both the container and VIEW.
     */
    static final int SIZE = 18;
    /**
     * Deposit accepts only inventory slots 0 to 35; any other index is ignored without a message.
     */
    static final int MAIN_SLOTS = 36;

    private static final ModLog LOG = ModLog.get();

    /** UI uchun sumka nusxasi; main-thread da yangilanadi. */
    static final class_1799[] VIEW = new class_1799[SIZE];

    /**
     * One worker thread runs saves in the order they were queued, so an older snapshot cannot
     * overwrite a newer one; daemon status keeps it from holding the JVM open.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        var t = new Thread(r, "JalbeRen-PetBag-IO");
        t.setDaemon(true);
        return t;
    });

    /**
     * A Store belongs to one server instance and one player UUID; its file path is resolved once,
     * when it is built.
     */
    private static final class Store {
        final MinecraftServer server;
        final UUID player;
        final File file;
        final class_1277 items = new class_1277(SIZE);

        Store(MinecraftServer server, UUID player) {
            this.server = server;
            this.player = player;
            this.file = server.method_27050(class_5218.field_24188)
                    .resolve("jalberen_pet_bag_" + player + ".dat").toFile();
        }
    }

    /**
     * Only one bag is cached; store() replaces it when the server or player differs.
     */
    private static volatile Store store;

    static {
        // VIEW starts as empty stacks, so the UI never reads null before the first sync.
        Arrays.fill(VIEW, class_1799.field_8037);
    }

    private PetBag() {}

    static boolean available(class_310 mc) {
        return mc.method_1496() && mc.method_1576() != null && mc.field_1724 != null;
    }

    /** Keshlangan sumka va UI nusxasini tozalaydi. */
    static void reset() {
        // After clearing, pushes still queued from the old Store fail the identity check in push
        // and leave VIEW alone; the next action reloads from the file.
        store = null;
        Arrays.fill(VIEW, class_1799.field_8037);
    }

    /** Sumka holatini UI nusxasiga sinxronlashni so'raydi. */
    static void requestSync(class_310 mc) {
        run(mc, (sp, st) -> push(st));
    }

    static void deposit(class_310 mc, int invSlot) {
        run(mc, (sp, st) -> {
            var inv = Mc.inventory(sp);
            if (invSlot < 0 || invSlot >= MAIN_SLOTS) return;
            var it = inv.method_5438(invSlot);
            if (it.method_7960()) return;
            var rest = st.items.method_5491(it);
            // An unchanged count means nothing fit; with 64 items and room for 10, rest holds 54
            // and the inventory slot keeps those 54.
            if (rest.method_7947() == it.method_7947()) {
                notify(Result.FULL, null);
                return;
            }
            inv.method_5447(invSlot, rest);
            sp.field_7498.method_7623();
            changed(st);
        });
    }

    static void withdraw(class_310 mc, int bagSlot) {
        run(mc, (sp, st) -> {
            if (bagSlot < 0 || bagSlot >= SIZE) return;
            var it = st.items.method_5438(bagSlot);
            if (it.method_7960()) return;
            // The inventory insert shrinks the copy; if the bag holds 32 and the inventory takes
            // 20, the copy ends at 12 and the bag slot is set to 12.
            var moving = it.method_7972();
            Mc.inventory(sp).method_7394(moving);
            if (moving.method_7947() == it.method_7947()) {
                notify(Result.INV_FULL, null);
                return;
            }
            // A fully moved stack is stored as the shared empty constant, not as the emptied copy.
            st.items.method_5447(bagSlot, moving.method_7960() ? class_1799.field_8037 : moving);
            sp.field_7498.method_7623();
            changed(st);
        });
    }

    static void pickup(class_310 mc, int entityId) {
        run(mc, (sp, st) -> {
            var level = Mc.serverLevel(sp);
            var e = level.method_8469(entityId);
            if (!(e instanceof class_1542 ie) || !ie.method_5805()) return;
            // Squared distance against 576 means a 24-block reach without a square root.
            if (ie.method_5858(sp) > 24.0 * 24.0) return;
            var before = ie.method_6983();
            int count = before.method_7947();
            var rest = st.items.method_5491(before);
            if (rest.method_7947() == count) {
                notify(Result.FULL, null);
                return;
            }
            // The name is read before the entity's stack is changed or the entity removed.
            String name = before.method_7964().getString();
            if (rest.method_7960()) {
                Mc.discard(ie);
            } else {
                ie.method_6979(rest);
            }
            level.method_43128(null, ie.method_23317(), ie.method_23318(), ie.method_23321(),
                    class_3417.field_15197, class_3419.field_15254, 0.25F,
                    1.4F + Mc.randomFloat(level) * 0.4F);
            changed(st);
            notify(Result.PICKED, name);
        });
    }

    /** "Olib kel" — sumkadagi mos buyumni berilgan nuqtada tashlaydi. */
    static void give(class_310 mc, PetCommands.Res res, double x, double y, double z) {
        run(mc, (sp, st) -> {
            // The first matching slot wins, scanning from slot 0.
            int slot = -1;
            for (int i = 0; i < SIZE; i++) {
                if (PetCommands.itemMatches(res, st.items.method_5438(i))) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) {
                notify(Result.NONE, res.label);
                return;
            }
            var out = st.items.method_5441(slot);
            double px = x, py = y, pz = z;
            // Nuqta o'yinchidan juda uzoq bo'lsa, buyum o'yinchining o'zi yonida paydo bo'ladi.
            if (sp.method_5649(px, py, pz) > 16.0 * 16.0) {
                px = sp.method_23317();
                py = sp.method_23318() + 1.0;
                pz = sp.method_23321();
            }
            var level = Mc.serverLevel(sp);
            var ie = new class_1542(level, px, py, pz, out);
            // Buyum o'yinchi tomon biroz uchib boradi.
            double dx = sp.method_23317() - px, dz = sp.method_23321() - pz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Horizontal speed grows 0.11 per block and is capped at 0.32: d=2 gives 0.22, d=5
            // gives 0.32; at d of 0.01 or less the horizontal push is zero, so it never divides by
            // a near-zero distance.
            double v = Math.min(0.32, d * 0.11);
            ie.method_18800(d > 0.01 ? dx / d * v : 0.0, 0.22, d > 0.01 ? dz / d * v : 0.0);
            ie.method_6982(10);
            level.method_8649(ie);
            changed(st);
            notify(Result.GIVEN, out.method_7947() + " ta " + out.method_7964().getString());
        });
    }

    // ==================== yadro ====================

    private static void run(class_310 mc, BiConsumer<class_3222, Store> job) {
        // The UUID is read on the client thread; the server player is looked up again inside the
        // task, and the job is skipped if that player is gone.
        var srv = mc.method_1576();
        var p = mc.field_1724;
        if (srv == null || p == null) return;
        UUID id = p.method_5667();
        srv.execute(() -> {
            var sp = srv.method_3760().method_14602(id);
            if (sp == null) return;
            try {
                job.accept(sp, store(srv, id));
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught, so one failing job is logged instead of
                // escaping into the server task.
                LOG.warn("[JalbeRen Pet] sumka amali bajarilmadi", e);
            }
        });
    }

    /**
     * A file that fails to read is logged and the empty Store is still cached, so later saves
     * overwrite that file.
     */
    private static Store store(MinecraftServer srv, UUID id) {
        var st = store;
        if (st != null && st.server == srv && st.player.equals(id)) return st;
        st = new Store(srv, id);
        if (st.file.isFile()) {
            try {
                var tag = Mc.readNbt(st.file);
                Mc.loadContainer(st.items, Mc.getCompoundList(tag, "Items"), srv);
            } catch (Exception e) {
                LOG.warn("[JalbeRen Pet] sumka fayli o'qilmadi: {}", e.toString());
            }
        }
        store = st;
        return st;
    }

    private static void changed(Store st) {
        // The tag is built on the server thread, so the IO thread only writes the state as it
        // stood at this moment.
        var tag = new class_2487();
        tag.method_10566("Items", Mc.saveContainer(st.items, st.server));
        var file = st.file;
        IO.execute(() -> {
            try {
                var tmp = new File(file.getPath() + ".tmp");
                Mc.writeNbt(tag, tmp);
                // The .dat file is replaced only after the temp write succeeds; a failed write
                // leaves the previous file in place.
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                LOG.warn("[JalbeRen Pet] sumka saqlanmadi: {}", e.toString());
            }
        });
        push(st);
    }

    /** Server holatini UI nusxasiga ko'chiradi. */
    private static void push(Store st) {
        var snap = new class_1799[SIZE];
        // Each stack is copied on the server thread, so the client thread never holds the server's
        // stack objects.
        for (int i = 0; i < SIZE; i++) snap[i] = st.items.method_5438(i).method_7972();
        class_310.method_1551().execute(() -> {
            // Identity check drops a snapshot whose Store was reset or replaced before this task
            // ran.
            if (store != st) return;
            System.arraycopy(snap, 0, VIEW, 0, SIZE);
        });
    }

    private static void notify(Result r, String text) {
        class_310.method_1551().execute(() -> PetBrain.onBag(r, text));
    }

    /**
     * FULL and INV_FULL carry null text; PICKED carries the item name, NONE the requested label,
     * GIVEN the count and name.
     */
    enum Result { PICKED, FULL, GIVEN, NONE, INV_FULL }
}

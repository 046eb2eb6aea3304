// Stand-in game's world verbs (:place, :time, :drop, :give, :inv, :look pet, :walk, :pet, :bag) and its world upkeep each tick: walking players, the crosshair's hit result, dropped items (picked up by players who touch them, seen by the client with the server's ids) and the player's inventory sent to the client (and kept in level.dat).
package net.minecraft.client.main;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5218;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

final class WorldVerbs {
    private static final class_238 EVERYWHERE = new class_238(-3e7, -4096, -3e7, 3e7, 4096, 3e7);
    private static final double WALK_SPEED = 0.216, BLOCK_REACH = 4.5, ENTITY_REACH = 3.0;
    /** Walks under way: the client's player (local, or the view of another) and the x, z still to go. */
    private static final Map<class_742, double[]> WALKS = new WeakHashMap<>();

    private WorldVerbs() {}

    private static boolean inWorld(Game g) {
        if (g.server != null && g.mc.field_1724 != null) return true;
        System.out.println("[HOST] not in a world");
        return false;
    }

    private static double[] nums(String[] a, int from, int n) {
        double[] d = new double[n];
        for (int i = 0; i < n; i++) d[i] = Double.parseDouble(a[from + i]);
        return d;
    }

    /** :place BLOCK dx dy dz: sets the block at that offset from the player's block, on the server and in the client's level. */
    static void place(Game g, String arg) {
        String[] a = arg.split("\\s+");
        if (!inWorld(g)) return;
        if (a.length != 4 || !a[0].matches("(minecraft:)?[a-z0-9_]+") || !a[1].matches("-?\\d+") || !a[2].matches("-?\\d+") || !a[3].matches("-?\\d+")) {
            System.out.println("[HOST] usage: :place BLOCK dx dy dz (e.g. :place diamond_ore 3 -1 2, :place air 0 -1 0)");
            return;
        }
        class_2338 feet = g.mc.field_1724.method_24515();
        class_2338 p = new class_2338(feet.method_10263() + Integer.parseInt(a[1]), feet.method_10264() + Integer.parseInt(a[2]), feet.method_10260() + Integer.parseInt(a[3]));
        Block b = Block.of(a[0]);
        for (Level l : List.of(g.serverLevel, g.mc.field_1687)) l.method_8501(p, b.m_49966_());
        System.out.println("[HOST] placed " + b.path() + " at " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260());
    }

    /** :time N: sets the day time of both levels (0 sunrise, 6000 noon, 13000 night). */
    static void time(Game g, String arg) {
        if (!inWorld(g)) return;
        if (!arg.matches("\\d+")) {
            System.out.println("[HOST] usage: :time N (0 sunrise, 6000 noon, 13000 night)");
            return;
        }
        for (Level l : List.of(g.serverLevel, g.mc.field_1687)) l.dayTime = Long.parseLong(arg);
        System.out.println("[HOST] day time " + arg + ", light at the player " + g.mc.field_1687.method_22339(g.mc.field_1724.method_24515()));
    }

    private static class_1799 stack(String id, String count) {
        class_1792 item = class_1792.byId(id);
        if (item == null) return null;
        int n = count == null ? 1 : Integer.parseInt(count);
        return n > 0 ? new class_1799((net.minecraft.world.item.Item) item, n) : null;
    }

    /** :drop ITEM [count] [dx dz]: an item entity on the server, 4 blocks ahead of the player unless an offset is given. */
    static void drop(Game g, String arg) {
        String[] a = arg.split("\\s+");
        if (!inWorld(g)) return;
        try {
            class_1799 st = stack(a[0], a.length > 1 ? a[1] : null);
            if (st == null || (a.length != 1 && a.length != 2 && a.length != 4)) throw new IllegalArgumentException();
            class_746 p = g.mc.field_1724;
            double yaw = Math.toRadians(p.m_146908_());
            double[] off = a.length == 4 ? nums(a, 2, 2) : new double[] {-Math.sin(yaw) * 4, Math.cos(yaw) * 4};
            double x = p.method_23317() + off[0], z = p.method_23321() + off[1];
            class_1542 e = new class_1542(g.serverLevel, x, p.method_23318() + 0.5, z, st);
            g.serverLevel.method_8649(e);
            System.out.printf(Locale.ROOT, "[HOST] dropped %s at %.1f %.1f (entity %d)%n", st, x, z, e.method_5628());
        } catch (RuntimeException e) {
            System.out.println("[HOST] usage: :drop ITEM [count] [dx dz] (an item the game knows, e.g. oak_log, diamond, bread)");
        }
    }

    /** :give ITEM [count]: into the player's inventory on the server (what does not fit is reported). */
    static void give(Game g, String arg) {
        String[] a = arg.split("\\s+");
        if (!inWorld(g)) return;
        try {
            class_1799 st = stack(a[0], a.length > 1 ? a[1] : null);
            if (st == null || a.length > 2) throw new IllegalArgumentException();
            String what = st.toString();
            g.server.method_3760().method_14602(g.profile.getId()).m_150109_().method_7394(st);
            System.out.println("[HOST] gave " + what + (st.method_7960() ? "" : "; " + st.method_7947() + " did not fit"));
        } catch (RuntimeException e) {
            System.out.println("[HOST] usage: :give ITEM [count] (an item the game knows, e.g. oak_log, diamond, bread)");
        }
    }

    /** :inv: the client's view of the player's inventory (main slots 0-35, hotbar 0-8; the main hand marked). */
    static void inv(Game g) {
        if (!inWorld(g)) return;
        class_746 p = g.mc.field_1724;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 41; i++) {
            class_1799 s = p.m_150109_().method_5438(i);
            if (!s.method_7960()) b.append(b.length() > 0 ? ", " : "").append(i).append(i == p.selected ? " (hand)" : "").append(": ").append(s);
        }
        System.out.println("[INV] " + (b.length() == 0 ? "empty" : b));
    }

    /** :look pet: the player turns to look at the middle of its pet. */
    static void look(Game g, String arg) {
        if (!inWorld(g)) return;
        class_746 p = g.mc.field_1724;
        Object st = petState(g, p.method_5667());
        if (!arg.equalsIgnoreCase("pet") || st == null) {
            System.out.println(st == null ? "[HOST] no pet" : "[HOST] usage: :look pet");
            return;
        }
        double dx = (double) get(st, "x") - p.method_23317(), dz = (double) get(st, "z") - p.method_23321();
        double dy = (double) get(st, "y") + (float) get(st, "height") * 0.5 - p.method_23320();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz)), pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        p.method_36456(yaw);
        p.method_36457(pitch);
        p.method_5847(yaw);
        System.out.printf(Locale.ROOT, "[HOST] looking at the pet: yaw %.1f pitch %.1f, %.1f blocks%n", yaw, pitch, Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /** :walk [NAME] dx dz: the player (or another player) walks that far at walking speed over the next ticks; :walk pet: up to 3 blocks from the pet. */
    static void walk(Game g, String arg) {
        String[] a = arg.split("\\s+");
        if (!inWorld(g)) return;
        if (arg.equalsIgnoreCase("pet")) {
            WALKS.put(g.mc.field_1724, new double[0]);
            System.out.println("[HOST] " + g.profile.getName() + " walks up to the pet");
            return;
        }
        class_742 who = a.length == 3 ? clientView(g, a[0]) : g.mc.field_1724;
        try {
            double[] d = nums(a, a.length - 2, 2);
            if (who == null || a.length < 2 || a.length > 3) throw new IllegalArgumentException();
            WALKS.put(who, d);
            System.out.println("[HOST] " + who.m_36316_().getName() + " walks " + d[0] + " " + d[1]);
        } catch (RuntimeException e) {
            System.out.println("[HOST] usage: :walk [NAME] dx dz (NAME: another player) | :walk pet");
        }
    }

    /** :pet [NAME]: the pet of the local player (or of the named one) as the mod holds it. */
    static void pet(Game g, String name) {
        if (!inWorld(g)) return;
        class_742 owner = name.isEmpty() ? g.mc.field_1724 : clientView(g, name);
        Object st = owner == null ? null : petState(g, owner.method_5667());
        if (st == null) {
            System.out.println("[PET] " + (owner == null ? "no player " + name : owner.m_36316_().getName() + " has no pet in view"));
            return;
        }
        double x = (double) get(st, "x"), y = (double) get(st, "y"), z = (double) get(st, "z");
        boolean local = (boolean) get(st, "local");
        Object handle = get(st, "handle");
        String petName = handle == null ? "?" : (String) get(get(handle, "item"), "name");
        StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "[PET] %s of %s at %.2f %.2f %.2f, %.1f from the owner; ", petName,
                owner.m_36316_().getName(), x, y, z, Math.sqrt(Math.pow(x - owner.method_23317(), 2) + Math.pow(z - owner.method_23321(), 2))));
        Class<?> brain = modClass("PetBrain");
        if (local) b.append("mode ").append(get(st, "mode")).append(", order ").append(get(brain, "order")).append(", task ").append(get(brain, "task"));
        else b.append("remote order ").append(get(st, "remoteOrder"));
        Object anim = get(st, "animName"), gesture = get(st, "gestureName");
        int proc = (int) get(st, "proc");
        b.append("; animation ").append(anim != null ? anim : "none").append(proc == 1 ? " (sit pose)" : proc == 2 ? " (sleep pose)" : "");
        if (gesture != null) b.append(" + gesture ").append(gesture);
        int lines = (int) get(st, "speechPageLines"), first = (int) get(st, "speechPageStart");
        if ((int) get(st, "speechTicks") > 0 && lines > 0) {
            class_5481[] text = (class_5481[]) get(st, "speechLines");
            StringBuilder say = new StringBuilder();
            for (int i = first; i < first + lines; i++) say.append(i > first ? " " : "").append(text[i].text());
            b.append("; says \"").append(say).append("\" (").append(get(st, "speechFont") == g.mc.field_1772 ? "vanilla" : "smooth").append(" font)");
        }
        b.append("; emotes happy ").append(get(st, "happyTicks")).append(" spin ").append(get(st, "spinTicks")).append(" dance ").append(get(st, "danceTicks"));
        System.out.println(b.append("; particles so far ").append(g.mc.field_1687.particleCount));
    }

    /** :pets: every player's pet in view, as :pet prints it. */
    static void pets(Game g) {
        if (!inWorld(g)) return;
        int shown = 0;
        for (class_742 p : g.mc.field_1687.method_18456()) {
            if (petState(g, p.method_5667()) == null) continue;
            pet(g, p.m_36316_().getName());
            shown++;
        }
        if (shown == 0) System.out.println("[PET] none");
    }

    /** :bag: the pet bag file in the world folder, as saved. */
    static void bag(Game g) {
        if (!inWorld(g)) return;
        File f = g.server.method_27050(class_5218.field_24188).resolve("jalberen_pet_bag_" + g.profile.getId() + ".dat").toFile();
        if (!f.isFile()) {
            System.out.println("[BAG] no file " + f.getName() + " yet");
            return;
        }
        try {
            ListTag items = NbtIo.m_128937_(f).m_128437_("Items", 10);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                CompoundTag t = items.m_128728_(i);
                b.append(i > 0 ? ", " : "").append(t.m_128445_("Slot")).append(": ").append(ItemStack.m_41712_(t));
            }
            System.out.println("[BAG] " + f.getName() + ": " + (b.length() == 0 ? "empty" : b));
        } catch (Exception e) {
            System.out.println("[BAG] " + f.getName() + " unreadable: " + e);
        }
    }

    /** Saving: the player's inventory into its compound of level.dat (Inventory: Slot, id, Count per stack). */
    static void saveInventory(ServerPlayer sp, CompoundTag player) {
        ListTag list = new ListTag();
        for (int i = 0; i < 41; i++) {
            class_1799 s = sp.m_150109_().method_5438(i);
            if (s.method_7960()) continue;
            CompoundTag t = new class_2487();
            t.m_128344_("Slot", (byte) i);
            list.add(s.m_41739_(t));
        }
        player.method_10566("Inventory", list);
    }

    /** Joining: the inventory saved in the player's compound of level.dat. */
    static void loadInventory(ServerPlayer sp, CompoundTag player) {
        ListTag list = player.m_128437_("Inventory", 10);
        for (int i = 0; i < list.size(); i++) sp.m_150109_().method_5447(list.m_128728_(i).m_128445_("Slot") & 255, ItemStack.m_41712_(list.m_128728_(i)));
    }

    // ---- upkeep, each tick ----

    /** After the client's entities ticked: walks step on, then the crosshair's hit result is taken. */
    static void clientTick(Game g) {
        class_746 self = g.mc.field_1724;
        if (self == null || g.server == null) return;
        for (Map.Entry<class_742, double[]> w : new ArrayList<>(WALKS.entrySet())) {
            class_742 p = w.getKey();
            double[] left = w.getValue();
            Object pet = left.length == 0 ? petState(g, p.method_5667()) : null;
            if (pet != null) { // walking up to the pet: the rest of the way is taken anew each tick
                double dx = (double) get(pet, "x") - p.method_23317(), dz = (double) get(pet, "z") - p.method_23321(), dd = Math.hypot(dx, dz);
                left = new double[] {dd > 3 ? dx * (1 - 3 / dd) : 0, dd > 3 ? dz * (1 - 3 / dd) : 0};
            }
            double d = left.length == 0 ? 0 : Math.hypot(left[0], left[1]), step = Math.min(d, WALK_SPEED);
            if (d < 1.0E-6 || p.isRemoved()) {
                WALKS.remove(p);
                continue;
            }
            double x = p.method_23317() + left[0] / d * step, z = p.method_23321() + left[1] / d * step;
            // There is no collision or gravity: y snaps to the top of the shape in this column,
            // searching down from 0.6 above the feet. This differs from the game's movement.
            double y = ground(g.mc.field_1687, x, p.method_23318() + 0.6, z);
            left[0] -= left[0] / d * step;
            left[1] -= left[1] / d * step;
            float yaw = (float) Math.toDegrees(Math.atan2(-left[0], left[1]));
            if (d > step) {
                p.method_36456(yaw);
                p.method_5847(yaw);
            }
            p.method_5814(x, y, z);
            if (p != self) { // another player: its server player moves too
                class_3222 sp = g.server.method_3760().method_14602(p.method_5667());
                if (sp != null) sp.method_5814(x, y, z);
            }
        }
        pick(g, self);
    }

    /** Top of the ground in the column at or below y (what a player stands on), or y if there is none within 16 blocks. */
    private static double ground(Level level, double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z), top = (int) Math.floor(y);
        for (int by = top; by > top - 16; by--) {
            class_2338 p = new class_2338(bx, by, bz);
            class_265 s = level.method_8320(p).method_26220(level, p);
            if (!s.method_1110()) return by + s.method_1105(class_2350.class_2351.field_11052);
        }
        return y;
    }

    /** The crosshair: the first block box along the look within 4.5 blocks, or another player within 3 blocks and nearer. */
    private static void pick(Game g, class_746 self) {
        class_243 look = self.method_5828(1.0F);
        double ex = self.method_23317(), ey = self.method_23320(), ez = self.method_23321();
        class_638 level = g.mc.field_1687;
        class_3965 block = null;
        int px = (int) Math.floor(ex), py = (int) Math.floor(ey), pz = (int) Math.floor(ez);
        double dist = BLOCK_REACH;
        // This samples the ray every 0.01 blocks and tests only the shape's top height against y.
        // The game clips the ray exactly against each block's shape, so thin or sloped shapes can
        // hit differently here.
        for (double t = 0; t <= BLOCK_REACH && block == null; t += 0.01) {
            double x = ex + look.field_1352 * t, y = ey + look.field_1351 * t, z = ez + look.field_1350 * t;
            int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
            class_2338 b = new class_2338(bx, by, bz);
            class_265 s = level.method_8320(b).method_26220(level, b);
            if (!s.method_1110() && y - by <= s.method_1105(class_2350.class_2351.field_11052)) {
                // The face comes from the cell the previous sample was in, so a ray that crosses a
                // block corner in one 0.01 step may report a face the exact clip would not.
                class_2350 face = bx != px ? (bx > px ? class_2350.field_11039 : class_2350.field_11034)
                        : bz != pz ? (bz > pz ? class_2350.field_11043 : class_2350.field_11035)
                        : by > py ? class_2350.field_11033 : class_2350.field_11036;
                block = new class_3965(new class_243(x, y, z), face, b, false);
                dist = t;
            }
            px = bx;
            py = by;
            pz = bz;
        }
        class_1297 hitEntity = null;
        double best = Math.min(dist, ENTITY_REACH);
        // Only other players can be picked, unlike the game's crosshair, which picks any pickable
        // entity.
        for (class_742 other : level.method_18456()) {
            if (other == self) continue;
            double t = clip(other.method_5829(), ex, ey, ez, look);
            if (t >= 0 && t <= best) {
                best = t;
                hitEntity = other;
            }
        }
        class_243 end = new class_243(ex + look.field_1352 * BLOCK_REACH, ey + look.field_1351 * BLOCK_REACH, ez + look.field_1350 * BLOCK_REACH);
        g.mc.field_1692 = hitEntity;
        // A miss yields a block result marked as a miss at full block reach. Its face is always up
        // (field_11036), with no real face.
        g.mc.field_1765 = hitEntity != null ? new class_3966(hitEntity, new class_243(ex + look.field_1352 * best, ey + look.field_1351 * best, ez + look.field_1350 * best))
                : block != null ? block : new class_3965(end, class_2350.field_11036, new class_2338((int) Math.floor(end.field_1352), (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350)), true);
    }

    /** Distance along the ray to where it enters the box, or -1 if it misses. */
    private static double clip(class_238 b, double x, double y, double z, class_243 d) {
        double near = 0, far = Double.MAX_VALUE;
        double[][] axes = {{x, d.field_1352, b.field_1323, b.field_1320}, {y, d.field_1351, b.field_1322, b.field_1325}, {z, d.field_1350, b.field_1321, b.field_1324}};
        for (double[] a : axes) {
            if (Math.abs(a[1]) < 1.0E-9) {
                if (a[0] < a[2] || a[0] > a[3]) return -1;
                continue;
            }
            double t1 = (a[2] - a[0]) / a[1], t2 = (a[3] - a[0]) / a[1];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }

    /** After the server's entities ticked: players pick up the items they touch, the client sees the items, and the player's inventory. */
    static void serverTick(Game g) {
        if (g.server == null || g.mc.field_1687 == null) return;
        List<class_1542> items = g.serverLevel.method_8390(class_1542.class, EVERYWHERE, e -> true);
        for (class_3222 sp : g.server.method_3760().m_11314_()) {
            if (!sp.method_5805() || sp.method_7325()) continue;
            for (class_1542 it : items) {
                // Picking up happens instantly, with no sound, animation or item merging. Touching
                // means overlapping the player's box grown by 1 horizontally and 0.5 vertically.
                if (it.isRemoved() || it.pickupDelay > 0 || !it.method_5829().method_994(sp.method_5829().method_1009(1.0, 0.5, 1.0))) continue;
                class_1799 st = it.method_6983();
                int before = st.method_7947();
                String what = st.method_7964().getString();
                sp.m_150109_().method_7394(st);
                if (st.method_7947() == before) continue;
                System.out.println("[PICKUP] " + sp.m_36316_().getName() + " picks up " + (before - st.method_7947()) + " " + what);
                if (st.method_7960()) it.m_146870_();
            }
        }
        // The client's level holds a copy of each live server item under the server's id.
        Level cl = g.mc.field_1687;
        for (class_1542 it : items) {
            class_1297 seen = cl.method_8469(it.method_5628());
            if (it.isRemoved()) {
                if (seen != null) seen.m_146870_();
                continue;
            }
            class_1542 c = seen instanceof class_1542 ci ? ci : null;
            if (c == null) {
                // Client items are created directly under the server's id rather than from spawn
                // packets. The client's copy of the stack is taken so that its count is not the
                // same object as the server's.
                c = new class_1542(cl, it.method_23317(), it.method_23318(), it.method_23321(), it.method_6983().method_7972());
                c.setId(it.method_5628());
                cl.method_8649(c);
            } else if (!ItemStack.m_150942_(c.method_6983(), it.method_6983()) || c.method_6983().method_7947() != it.method_6983().method_7947()) {
                c.method_6979(it.method_6983().method_7972());
            }
            c.method_5814(it.method_23317(), it.method_23318(), it.method_23321());
        }
        for (class_1542 c : cl.method_8390(class_1542.class, EVERYWHERE, e -> true))
            if (g.serverLevel.method_8469(c.method_5628()) == null) c.m_146870_();
        // The server sends the player's changed slots to its client.
        class_3222 sp = g.server.method_3760().method_14602(g.profile.getId());
        if (sp != null && g.mc.field_1724 != null) sync(sp.m_150109_(), g.mc.field_1724.m_150109_());
    }

    private static void sync(class_1661 from, class_1661 to) {
        for (int i = 0; i < 41; i++) {
            class_1799 s = from.method_5438(i), c = to.method_5438(i);
            if (!ItemStack.m_150942_(s, c) || s.method_7947() != c.method_7947()) to.method_5447(i, s.method_7972());
        }
    }

    // ---- the mod's pet state, read as a debugger would ----

    private static class_742 clientView(Game g, String name) {
        for (class_742 p : g.mc.field_1687.method_18456()) if (p.m_36316_().getName().equals(name)) return p;
        return null;
    }

    private static Class<?> modClass(String name) {
        try {
            return Class.forName("com.jalberen.cosmetics.client." + name, true, WorldVerbs.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PetRenderer's state for the owner, or null. */
    private static Object petState(Game g, UUID owner) {
        Object st = ((Map<?, ?>) get(modClass("PetRenderer"), "STATES")).get(owner);
        return st != null && (boolean) get(st, "initialised") ? st : null;
    }

    /** A field of the object (or a static field when given a class), whatever its access. */
    private static Object get(Object o, String name) {
        for (Class<?> c = o instanceof Class<?> k ? k : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class<?> ? null : o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}

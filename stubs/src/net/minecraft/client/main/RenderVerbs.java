// Stand-in game's host verbs for players as drawn: :frame (what the last frame drew, per player and layer), :wear, :pose, :move.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;

final class RenderVerbs {
    private static final String[] PARTS = {"head", "hat", "body", "jacket", "right_arm", "left_arm",
            "right_sleeve", "left_sleeve", "right_leg", "left_leg", "right_pants", "left_pants"};
    /** The record of the frame drawn at tick {@link #frame}: per player, its hidden parts and each section's vertices. */
    private static final List<String> record = new ArrayList<>();
    private static long frame = -1;
    private static String section;
    private static final Map<RenderType, Integer> start = new HashMap<>();

    private RenderVerbs() {}

    /**
     * Hook in the player render: called after Pre ("parts"), before each layer (its class name) and
     * after Post (null); closes the running section with the vertices it recorded.
     */
    static void mark(Game g, class_742 p, String next, PlayerModel<?> model, MultiBufferSource.BufferSource buffers) {
        if (frame != g.ticks) {
            frame = g.ticks;
            record.clear();
        }
        if (section != null) {
            boolean any = false;
            for (var e : buffers.pending().entrySet()) {
                List<MultiBufferSource.Vertex> vs = e.getValue().vertices;
                int from = start.getOrDefault(e.getKey(), 0);
                if (vs.size() <= from) continue;
                record.add("  " + section + " " + e.getKey() + ": " + (vs.size() - from) + " vertices, " + bounds(vs.subList(from, vs.size())));
                any = true;
            }
            if (!any) record.add("  " + section + ": nothing");
        }
        if ("parts".equals(next)) record.add(p.m_36316_().getName() + (p == g.mc.field_1724 ? " (you)" : "") + " " + state(p)
                + "; vanilla parts hidden during the render: " + hidden(model));
        if (next == null) record.add("  after Post, parts hidden: " + hidden(model));
        section = next;
        start.clear();
        buffers.pending().forEach((t, r) -> start.put(t, r.vertices.size()));
    }

    private static String hidden(PlayerModel<?> m) {
        class_630[] parts = {m.field_3398, m.field_3394, m.field_3391, m.field_3483, m.field_3401, m.field_27433,
                m.field_3486, m.field_3484, m.field_3392, m.field_3397, m.field_3479, m.field_3482};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) if (!parts[i].f_104207_) out.add(PARTS[i]);
        return out.isEmpty() ? "none" : out.size() == parts.length ? "all 12" : String.join(" ", out);
    }

    private static String bounds(List<MultiBufferSource.Vertex> vs) {
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (MultiBufferSource.Vertex v : vs) {
            float[] q = {v.x(), v.y(), v.z()};
            for (int k = 0; k < 3; k++) {
                lo[k] = Math.min(lo[k], q[k]);
                hi[k] = Math.max(hi[k], q[k]);
            }
        }
        return String.format(Locale.ROOT, "bounds (%.2f, %.2f, %.2f) .. (%.2f, %.2f, %.2f)", lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }

    /** The state the cosmetic layers read, as a short tag. */
    private static String state(Player p) {
        class_1799 chest = p.method_6118(class_1304.field_6174);
        return String.format(Locale.ROOT, "[at %.2f %.2f %.2f yaw %.0f pitch %.0f, chest %s%s%s%s%s, walk %.2f, bob %.3f, age %d]",
                p.method_23317(), p.method_23318(), p.method_23321(), p.m_146908_(), p.m_146909_(),
                chest.method_7960() ? "empty" : chest.m_41720_().path(), p.method_18276() ? ", crouching" : "", p.method_5624() ? ", sprinting" : "",
                p.method_6128() ? ", fall flying" : "", p.method_5767() ? ", invisible" : "", p.f_19787_, p.f_36100_, p.field_6012);
    }

    /** :frame: what the last frame flushed per render type, then each player's render by section. */
    static void frame(Game g, String arg) {
        if (g.mc.field_1687 == null) {
            System.out.println("[HOST] not in a world");
            return;
        }
        MultiBufferSource.BufferSource buffers = g.mc.method_22940().method_23000();
        System.out.println("[FRAME] tick " + g.ticks + ", camera " + g.mc.field_1690.method_31044().name().replace("field_26664", "first person")
                .replace("field_26665", "third person back").replace("field_26666", "third person front") + "; drawn per render type and texture:");
        buffers.drawn.forEach((t, s) -> System.out.println(String.format(Locale.ROOT, "[FRAME]   %s: %d vertices, bounds (%.2f, %.2f, %.2f) .. (%.2f, %.2f, %.2f)",
                t, s.vertices, s.min.x, s.min.y, s.min.z, s.max.x, s.max.y, s.max.z)));
        if (frame != g.ticks || record.isEmpty()) System.out.println("[FRAME] no player drawn");
        else for (String line : record) System.out.println("[FRAME] " + line);
    }

    /** The players a verb names (its first word, if a player's name) in the client level and on the server; else the local player. */
    private static List<Player> who(Game g, String[] a) {
        List<Player> out = new ArrayList<>();
        class_742 seen = null;
        for (class_742 p : g.mc.field_1687.method_18456()) if (a.length > 0 && p.m_36316_().getName().equals(a[0])) seen = p;
        if (seen == null) seen = g.mc.field_1724;
        out.add(seen);
        Player sp = g.server == null ? null : g.server.method_3760().method_14602(seen.m_20148_());
        if (sp != null) out.add(sp);
        return out;
    }

    private static String[] rest(Game g, String[] a) {
        return a.length > 0 && g.mc.field_1687.method_18456().stream().anyMatch(p -> p.m_36316_().getName().equals(a[0]))
                ? java.util.Arrays.copyOfRange(a, 1, a.length) : a;
    }

    private static String[] words(Game g, String arg) {
        if (g.mc.field_1687 == null) {
            System.out.println("[HOST] not in a world");
            return null;
        }
        return arg.isBlank() ? new String[0] : arg.trim().split("\\s+");
    }

    /** :wear [NAME] elytra|nothing: the player's chest slot, on the client and the server. */
    static void wear(Game g, String arg) {
        String[] a = words(g, arg), r = a == null ? null : rest(g, a);
        if (r == null) return;
        if (r.length != 1 || !r[0].matches("elytra|nothing")) {
            System.out.println("[HOST] usage: :wear [NAME] elytra|nothing");
            return;
        }
        List<Player> ps = who(g, a);
        for (Player p : ps) p.m_150109_().method_5447(38, r[0].equals("elytra") ? new class_1799(class_1802.field_8833, 1) : class_1799.field_8037);
        System.out.println("[HOST] " + ps.get(0).m_36316_().getName() + "'s chest slot: " + r[0]);
    }

    /** :pose [NAME] [crouch] [sprint] [glide] [invisible]: the player's flags (none given: standing, visible). */
    static void pose(Game g, String arg) {
        String[] a = words(g, arg), r = a == null ? null : rest(g, a);
        if (r == null) return;
        List<String> f = List.of(r);
        if (!f.stream().allMatch(w -> w.matches("crouch|sprint|glide|invisible"))) {
            System.out.println("[HOST] usage: :pose [NAME] [crouch] [sprint] [glide] [invisible]");
            return;
        }
        List<Player> ps = who(g, a);
        if (f.contains("glide") && !ps.get(0).method_6118(class_1304.field_6174).m_150930_(class_1802.field_8833)) {
            System.out.println("[HOST] gliding needs an elytra in the chest slot (:wear elytra)");
            return;
        }
        for (Player p : ps) {
            p.shiftKeyDown = f.contains("crouch");
            p.sprinting = f.contains("sprint");
            p.fallFlying = f.contains("glide");
            p.invisible = f.contains("invisible");
        }
        System.out.println("[HOST] " + ps.get(0).m_36316_().getName() + ": " + (f.isEmpty() ? "standing" : String.join(" ", f)));
    }

    /** :move [NAME] DX DY DZ [YAW PITCH]: moves the player by the offset this tick (one line per tick walks) and turns it. */
    static void move(Game g, String arg) {
        String[] a = words(g, arg), r = a == null ? null : rest(g, a);
        if (r == null) return;
        double[] d = new double[r.length];
        try {
            if (r.length != 3 && r.length != 5) throw new NumberFormatException();
            for (int i = 0; i < r.length; i++) d[i] = Double.parseDouble(r[i]);
        } catch (NumberFormatException e) {
            System.out.println("[HOST] usage: :move [NAME] DX DY DZ [YAW PITCH]");
            return;
        }
        for (Player p : who(g, a)) {
            p.method_5814(p.method_23317() + d[0], p.method_23318() + d[1], p.method_23321() + d[2]);
            if (d.length == 5) {
                p.method_36456((float) d[3]);
                p.method_36457((float) d[4]);
                p.method_5847((float) d[3]);
            }
        }
    }
}

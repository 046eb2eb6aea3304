package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1060;
import net.minecraft.class_2960;

/**
 * Stand-in for the game's PostChain: loads a post-effect JSON ("targets", "passes") from the classpath and
 * runs its passes on the main target's image; the one program it knows is the game's blur
 * (uniforms BlurDir, Radius), done on the CPU, so the game's own program files are not needed.
 */
public class PostChain implements AutoCloseable {
    public final class_2960 id;
    public final JsonObject json;
    private final RenderTarget main;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private boolean closed;

    public PostChain(class_1060 textures, Object resources, Object target, class_2960 id) throws IOException {
        this.id = id;
        this.main = target instanceof RenderTarget rt ? rt : null;
        String s = id.toString();
        int colon = s.indexOf(':');
        String ns = colon < 0 ? "minecraft" : s.substring(0, colon);
        String path = colon < 0 ? s : s.substring(colon + 1);
        String res = "/assets/" + ns + "/" + path;
        try (InputStream in = PostChain.class.getResourceAsStream(res)) {
            if (in == null) throw new IOException("Post chain not found: " + res);
            JsonElement el = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!el.isJsonObject()) throw new IOException("Post chain is not a JSON object: " + res);
            json = el.getAsJsonObject();
            if (json.has("targets")) for (JsonElement t : json.getAsJsonArray("targets"))
                targets.put(t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString(), new RenderTarget(1, 1));
            for (JsonElement p : json.getAsJsonArray("passes")) {
                JsonObject pass = p.getAsJsonObject();
                String program = pass.get("name").getAsString();
                if (!program.equals("blur") && !program.equals("minecraft:blur")) throw new IOException("Unknown program " + program + " in " + res);
                target(pass.get("intarget").getAsString(), res);
                target(pass.get("outtarget").getAsString(), res);
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad post chain " + res + ": " + e, e);
        }
    }

    private RenderTarget target(String name, String res) throws IOException {
        RenderTarget t = name.equals("minecraft:main") ? main : targets.get(name);
        if (t == null && !name.equals("minecraft:main")) throw new IOException("Unknown target " + name + " in " + res);
        return t;
    }

    /** resize to the window size. */
    public void m_110025_(int width, int height) {
        for (RenderTarget t : targets.values()) t.resize(width, height);
    }

    /** process: runs each pass, a blur along BlurDir with the pass's Radius, from its in-target into its out-target. */
    public void m_110023_(float partialTick) {
        if (closed) throw new IllegalStateException("PostChain closed: " + id);
        if (main == null) return;
        try {
            for (JsonElement p : json.getAsJsonArray("passes")) {
                JsonObject pass = p.getAsJsonObject();
                float[] dir = uniform(pass, "BlurDir", 1, 0);
                int radius = Math.round(uniform(pass, "Radius", 5, 0)[0]);
                RenderTarget in = target(pass.get("intarget").getAsString(), ""), out = target(pass.get("outtarget").getAsString(), "");
                if (out.width != in.width || out.height != in.height) out.resize(in.width, in.height);
                blur(in.image, out.image, Math.round(dir[0]), Math.round(dir[1]), radius);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static float[] uniform(JsonObject pass, String name, float a, float b) {
        if (pass.has("uniforms")) for (JsonElement u : pass.getAsJsonArray("uniforms")) {
            JsonObject o = u.getAsJsonObject();
            if (!o.get("name").getAsString().equals(name)) continue;
            List<JsonElement> v = o.getAsJsonArray("values").asList();
            return new float[] {v.get(0).getAsFloat(), v.size() > 1 ? v.get(1).getAsFloat() : 0};
        }
        return new float[] {a, b};
    }

    /** A box blur of the given radius along (dx, dy), edge pixels repeated. */
    private static void blur(BufferedImage in, BufferedImage out, int dx, int dy, int radius) {
        int w = in.getWidth(), h = in.getHeight(), n = 2 * radius + 1;
        int[] src = in.getRGB(0, 0, w, h, null, 0, w), dst = new int[src.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = Math.min(w - 1, Math.max(0, x + k * dx)), sy = Math.min(h - 1, Math.max(0, y + k * dy));
                    int c = src[sy * w + sx];
                    a += c >>> 24; r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255;
                }
                dst[y * w + x] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        out.setRGB(0, 0, w, h, dst, 0, w);
    }

    @Override
    public void close() { closed = true; }
}

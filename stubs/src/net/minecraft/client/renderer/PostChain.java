package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_1060;
import net.minecraft.class_2960;

/** Stand-in for the game's PostChain: loads a post-effect JSON from the classpath; no GL passes. */
public class PostChain implements AutoCloseable {
    public final class_2960 id;
    public final JsonObject json;
    private int width, height, processed;
    private boolean closed;

    public PostChain(class_1060 textures, Object resources, Object target, class_2960 id) throws IOException {
        this.id = id;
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
        } catch (RuntimeException e) {
            throw new IOException("Bad post chain " + res + ": " + e, e);
        }
    }

    /** resize to the window size. */
    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** process: runs the passes (here: counts the frames processed). */
    public void m_110023_(float partialTick) {
        if (closed) throw new IllegalStateException("PostChain closed: " + id);
        processed++;
    }

    public int width() { return width; }
    public int height() { return height; }
    public int processed() { return processed; }

    @Override
    public void close() { closed = true; }
}

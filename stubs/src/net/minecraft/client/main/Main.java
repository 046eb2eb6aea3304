// Stand-in for the game's launcher entry point: reads the launch arguments and starts the game under the chosen loader.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.MixinClassLoader;

/**
 * {@code --gameDir DIR --username NAME --uuid UUID --loader forge|fabric [--quickPlaySingleplayer WORLD]}.
 * Forge runs the game in this class loader; Fabric runs it in a loader that weaves the mixins of
 * {@code fabric.mod.json} into the game and mod classes as they load.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        try {
            run(loaderFor(args), args, new InputStreamReader(System.in, StandardCharsets.UTF_8));
        } finally {
            System.out.flush();
        }
        System.exit(0);
    }

    /** The class loader the game runs in for the {@code --loader} of the arguments. */
    public static ClassLoader loaderFor(String[] args) throws IOException {
        ClassLoader own = Main.class.getClassLoader();
        if (!"fabric".equals(arg(args, "--loader", "forge"))) return own;
        List<String> mixins = new ArrayList<>();
        JsonElement list = readJson(own, "fabric.mod.json").get("mixins");
        // An object entry yields only its config here, and its environment field is ignored,
        // whereas Fabric Loader applies a client-only or server-only config just in that
        // environment.
        if (list != null) for (JsonElement e : list.getAsJsonArray())
            mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        return new MixinClassLoader(own, mixins);
    }

    /** Runs the game class of the given loader to its end with the given keyboard input; returns the game object. */
    public static Object run(ClassLoader loader, String[] args, Reader input) throws Exception {
        Class<?> game = Class.forName(Main.class.getPackageName() + ".Game", true, loader);
        try {
            Object g = game.getConstructor(String[].class, Reader.class).newInstance(args, input);
            game.getMethod("run").invoke(g);
            return g;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ex ? ex : e;
        }
    }

    static JsonObject readJson(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IOException(resource + " not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static String arg(String[] args, String name, String def) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return def;
    }
}

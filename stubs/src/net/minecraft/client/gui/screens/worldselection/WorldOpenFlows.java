package net.minecraft.client.gui.screens.worldselection;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_1940;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7145;
import net.minecraft.class_7924;

/** Stand-in for the game's WorldOpenFlows: records which world to open or create; the game opens it. */
public class WorldOpenFlows {
    /** A world to open: an existing save (settings, options and dimensions null) or a fresh one. */
    public record Request(String levelId, class_1940 settings, class_5285 options, class_7145.Dimensions dimensions) {}

    /** A holder of one registry entry; comp_349 is its value. */
    public record Holder(Object comp_349) {}

    /** One registry: entries by key. */
    public record Registry(Map<Object, Object> entries) {
        /** getHolderOrThrow */
        public Holder method_40290(Object key) {
            Object v = entries.get(key);
            // A missing key throws. The built-in registries here hold a single preset entry, but
            // the game's hold every world preset.
            if (v == null) throw new IllegalStateException("Missing key in registry: " + key);
            return new Holder(v);
        }
    }

    /** The registries a fresh world is created from: registries by key. */
    public record Registries(Map<Object, Registry> registries) {
        /** registryOrThrow */
        public Registry method_30530(Object key) {
            Registry r = registries.get(key);
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return r;
        }
    }

    /** Built-in registries: the world presets. */
    private static final Registries BUILTIN = new Registries(Map.of(class_7924.field_41250,
            new Registry(Map.of(class_5317.field_25054, new class_7145("flat")))));

    /** The last request, for the game to take (and clear) on its next tick. */
    public Request pending;

    /** loadLevel: opens an existing save. */
    public void method_41894(class_437 parent, String levelId) {
        pending = new Request(levelId, null, null, null);
    }

    /** createFreshLevel: a new world with these settings and the dimensions chosen from the registries. */
    public void method_41895(String levelId, class_1940 settings, class_5285 options,
                             Function<Registries, class_7145.Dimensions> dimensions) {
        pending = new Request(levelId, settings, options, dimensions.apply(BUILTIN));
    }
}

package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2680;

/**
 * Stand-in for Minecraft's Block: one per registry path (Block.of interns them). Shape height,
 * light emission, sky-light opacity and fluid come from plain tables by path.
 */
public class Block {
    private static final Map<String, Block> BY_PATH = new ConcurrentHashMap<>();
    private static final Set<String> NO_COLLISION = Set.of("air", "cave_air", "void_air", "water", "lava",
            "bubble_column", "grass", "tall_grass", "fern", "large_fern", "dead_bush", "dandelion", "poppy",
            "blue_orchid", "allium", "azure_bluet", "oxeye_daisy", "cornflower", "lily_of_the_valley", "sunflower",
            "lilac", "rose_bush", "peony", "torch", "wall_torch", "soul_torch", "soul_wall_torch", "redstone_torch",
            "redstone_wall_torch", "redstone_wire", "rail", "powered_rail", "detector_rail", "activator_rail",
            "sugar_cane", "wheat", "carrots", "potatoes", "beetroots", "vine", "seagrass", "tall_seagrass", "kelp",
            "kelp_plant", "fire", "soul_fire", "cobweb", "brown_mushroom", "red_mushroom", "lever", "tripwire",
            "nether_portal", "end_portal", "structure_void", "light");
    private static final Set<String> WATERLOGGED = Set.of("water", "bubble_column", "seagrass", "tall_seagrass",
            "kelp", "kelp_plant");
    /**
     * Emission is fixed per block here, while the game takes it from the state, so an unlit
     * campfire still gives 15.
     */
    private static final Map<String, Integer> LIGHT = Map.ofEntries(Map.entry("torch", 14), Map.entry("wall_torch", 14),
            Map.entry("soul_torch", 10), Map.entry("soul_wall_torch", 10), Map.entry("redstone_torch", 7),
            Map.entry("redstone_wall_torch", 7), Map.entry("lantern", 15), Map.entry("soul_lantern", 10),
            Map.entry("glowstone", 15), Map.entry("sea_lantern", 15), Map.entry("lava", 15),
            Map.entry("jack_o_lantern", 15), Map.entry("campfire", 15), Map.entry("soul_campfire", 10),
            Map.entry("fire", 15), Map.entry("soul_fire", 10), Map.entry("shroomlight", 15), Map.entry("end_rod", 14),
            Map.entry("beacon", 15), Map.entry("magma_block", 3), Map.entry("ochre_froglight", 15),
            Map.entry("verdant_froglight", 15), Map.entry("pearlescent_froglight", 15), Map.entry("light", 15));

    private final String path;
    private final class_2680 defaultState;

    protected Block(String path) {
        this.path = path;
        this.defaultState = new class_2680(this, 0);
    }

    /** The block registered under the path (a bare path or "minecraft:path"), created on first use. */
    public static Block of(String path) {
        // Any path, even one the game never registers, makes a new Block here; in the game every
        // block exists once registration ends.
        return BY_PATH.computeIfAbsent(path.startsWith("minecraft:") ? path.substring(10) : path, Block::new);
    }

    /** Registry path, e.g. "oak_log". */
    public String path() { return path; }

    /** defaultBlockState */
    public class_2680 m_49966_() { return defaultState; }

    /** Height of the collision box, 0 for blocks one walks through. */
    public double collisionHeight() {
        if (NO_COLLISION.contains(path) || path.endsWith("_sapling") || path.endsWith("_button") || path.endsWith("_sign")
                || path.endsWith("_pressure_plate") || path.endsWith("_banner") || path.endsWith("_tulip")
                || path.endsWith("_coral") || path.endsWith("_coral_fan")) return 0;
        if (path.endsWith("_slab")) return 0.5;
        if (path.endsWith("_carpet")) return 0.0625;
        if (path.endsWith("_bed")) return 0.5625;
        if (path.equals("snow")) return 0.125;
        if (path.equals("farmland") || path.equals("dirt_path")) return 0.9375;
        if (path.equals("soul_sand") || path.equals("mud")) return 0.875;
        return 1;
    }

    /** Block light the block gives off, 0..15. */
    public int lightEmission() { return LIGHT.getOrDefault(path, 0); }

    /** Whether sky light stops at this block (full solid blocks that are not glass, leaves or ice). */
    public boolean blocksSkyLight() {
        return collisionHeight() >= 1 && !path.contains("glass") && !path.endsWith("_leaves") && !path.equals("ice")
                && !path.equals("barrier");
    }

    /** The fluid inside the block ("water", "lava") or null. */
    public String fluid() {
        if (WATERLOGGED.contains(path)) return "water";
        return path.equals("lava") ? "lava" : null;
    }

    @Override public String toString() { return "Block{minecraft:" + path + "}"; }
}

package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Stand-in for Minecraft's Level: its entities, a block map (air where nothing was set), biome per
 * chunk column, day and game time, weather flags, and light by a plain rule: sky light 15 where no
 * opaque block is above, else 15 minus the distance to the nearest open column in a straight line;
 * block light is the strongest emitter's level minus its distance. Particles are counted, sounds counted and logged.
 */
public abstract class Level implements BlockAndTintGetter {
    private static final Logger LOG = LoggerFactory.getLogger("Level");
    private static final ResourceLocation BIOME_REGISTRY = new ResourceLocation("minecraft", "worldgen/biome");

    public final RandomSource f_46441_ = new RandomSource(ThreadLocalRandom.current().nextLong()); // random
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Set<Long> emitters = new HashSet<>();
    /** Biome path per chunk column (key ChunkPos.asLong); columns not in it have defaultBiome. */
    public final Map<Long, String> biomes = new HashMap<>();
    public String defaultBiome;
    public long dayTime, gameTime;
    public boolean raining, thundering;
    public int particleCount;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        String path = dimension.m_135782_().m_135815_();
        this.dimensionType = new DimensionType(!path.equals("the_nether") && !path.equals("the_end"));
        this.defaultBiome = path.equals("the_nether") ? "nether_wastes" : path.equals("the_end") ? "the_end" : "plains";
    }

    /** dimension */
    public ResourceKey<Level> method_27983() { return dimension; }
    /** dimensionType */
    public DimensionType method_8597() { return dimensionType; }

    /** getDayTime */
    public long m_46468_() { return dayTime; }
    /** getGameTime */
    public long method_8510() { return gameTime; }
    /** isRaining */
    public boolean method_8419() { return raining; }
    /** isThundering */
    public boolean method_8546() { return raining && thundering; }

    // ---- blocks ----

    /** getBlockState; air where nothing was set. */
    public class_2680 method_8320(BlockPos pos) { return block(pos.method_10263(), pos.method_10264(), pos.method_10260()); }

    private class_2680 block(int x, int y, int z) {
        class_2680 st = blocks.get(BlockPos.pack(x, y, z));
        // Minecraft gives void air outside the build height. This stub gives plain air at any y.
        return st != null ? st : Block.of("air").m_49966_();
    }

    /** setBlock: stores the state (air clears the position). */
    public boolean method_8501(BlockPos pos, class_2680 state) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        long key = BlockPos.pack(x, y, z), col = column(x, z);
        if (state.method_26204().path().equals("air")) blocks.remove(key);
        else {
            blocks.put(key, state);
            columnTop.merge(col, y, Math::max);
        }
        if (state.method_26204().lightEmission() > 0) emitters.add(key);
        else emitters.remove(key);
        // Minecraft returns false outside the build height or when the state is unchanged. This
        // stub always returns true.
        return true;
    }

    private static long column(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    /** getBiome: the biome of the chunk column. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Minecraft stores a biome per 4x4x4 cell. Here one biome covers the whole chunk column at
        // every height.
        String path = biomes.getOrDefault(ChunkPos.asLong(pos.method_10263() >> 4, pos.method_10260() >> 4), defaultBiome);
        return new Holder<>(new ResourceKey<>(BIOME_REGISTRY, new ResourceLocation("minecraft", path)));
    }

    // ---- light ----

    /** canSeeSky: no opaque block above the position. */
    public boolean method_8311(BlockPos pos) {
        return dimensionType.comp_642() && openAbove(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private boolean openAbove(int x, int y, int z) {
        Integer top = columnTop.get(column(x, z));
        if (top == null) return true;
        for (int yy = y + 1; yy <= top; yy++) if (block(x, yy, z).method_26204().blocksSkyLight()) return false;
        return true;
    }

    @Override public int m_45517_(LightLayer layer, BlockPos pos) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        return layer == LightLayer.SKY ? skyLight(x, y, z) : blockLight(x, y, z);
    }

    private int skyLight(int x, int y, int z) {
        if (!dimensionType.comp_642() || block(x, y, z).method_26204().blocksSkyLight()) return 0;
        if (openAbove(x, y, z)) return 15;
        int best = 0;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : dirs) {
            for (int i = 1; i < 15 - best; i++) {
                int px = x + d[0] * i, pz = z + d[1] * i;
                if (block(px, y, pz).method_26204().blocksSkyLight()) break;
                if (openAbove(px, y, pz)) {
                    best = 15 - i;
                    break;
                }
            }
        }
        return best;
    }

    private int blockLight(int x, int y, int z) {
        int best = 0;
        for (long key : emitters) {
            int ex = (int) (key >> 38), ez = (int) (key << 26 >> 38), ey = (int) (key << 52 >> 52);
            // This uses straight-line block distance through any blocks. In Minecraft, light
            // spreads around opaque blocks and is stopped by them.
            int d = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z);
            best = Math.max(best, block(ex, ey, ez).method_26204().lightEmission() - d);
        }
        return best;
    }

    /** getMaxLocalRawBrightness: sky light darkened by night and weather, or block light if brighter. */
    public int method_22339(BlockPos pos) {
        return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken(), m_45517_(LightLayer.BLOCK, pos));
    }

    private int skyDarken() {
        double frac = Math.floorMod(dayTime, 24000L) / 24000.0;        // 0 = sunrise, 0.25 = noon
        double f = Math.max(0, Math.min(1, Math.cos((frac - 0.25) * 2 * Math.PI) * 2 + 0.5));
        if (raining) f *= 11.0 / 16.0;
        if (method_8546()) f *= 11.0 / 16.0;
        return (int) ((1 - f) * 11);
    }

    // ---- entities ----

    /** addFreshEntity */
    public boolean method_8649(Entity e) {
        if (e.isRemoved()) return false;
        // An entity with the same id silently replaces the earlier one. Minecraft's server level
        // refuses an entity whose UUID already exists.
        entities.put(e.method_5628(), (class_1297) e);
        return true;
    }

    /** getEntity by id; null once removed. */
    public class_1297 method_8469(int id) {
        class_1297 e = entities.get(id);
        if (e != null && e.isRemoved()) {
            entities.remove(id);
            return null;
        }
        return e;
    }

    /** Entities still in the level that are instances of the class, in the order they were added. */
    protected <T> List<T> entitiesOf(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Iterator<class_1297> it = entities.values().iterator(); it.hasNext(); ) {
            class_1297 e = it.next();
            if (e.isRemoved()) it.remove();
            else if (cls.isInstance(e)) out.add(cls.cast(e));
        }
        return out;
    }

    /** getEntitiesOfClass: entities of the class whose box meets the box and that pass the filter. */
    public <T extends Entity> List<T> method_8390(Class<T> cls, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (T e : entitiesOf(cls)) if (e.method_5829().method_994(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** getEntitiesOfClass without spectators. */
    public <T extends Entity> List<T> method_18467(Class<T> cls, class_238 box) {
        return method_8390(cls, box, e -> !(e instanceof class_1657 p && p.method_7325()));
    }

    /** getPlayerByUUID */
    public class_1657 method_18470(UUID id) {
        for (class_1657 p : entitiesOf(class_1657.class)) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // ---- effects ----

    /** addParticle: counted. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particleCount++;
        LOG.debug("particle {} at {}, {}, {}", particle.id(), x, y, z);
    }

    /** playSound: logged. */
    public void method_43128(class_1657 except, double x, double y, double z, class_3417.Sound sound, class_3419 source,
                             float volume, float pitch) {
        LOG.info("sound {} ({}) at {}", sound.id(), source, String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z));
    }
}

// Stand-in for the game's client main loop: client, integrated flat-world server, mod loading (Forge or Fabric), ticks, frames and the keyboard.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_327;
import net.minecraft.class_3887;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5498;
import net.minecraft.class_630;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_922;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One run of the game: the client starts, the mod loads, the world opens, then 20 ticks a second
 * until quit. Standard input is the keyboard: a plain line is chat, a line starting with ':' a host
 * verb (see {@link #verb}); lines are taken one per tick.
 */
public class Game {
    private static final Logger LOG = LoggerFactory.getLogger("Minecraft");
    private static final String EOF = new String("<eof>");
    private static final class_238 EVERYWHERE = new class_238(-3e7, -4096, -3e7, 3e7, 4096, 3e7);
    private static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    /** The game's own packets over a Connection. */
    record ChatPacket(String text) {}
    record MovePacket(double x, double y, double z, float yRot, float xRot) {}
    record SystemChatPacket(String text) {}

    public final boolean forge;
    public final File gameDir;
    public final GameProfile profile;
    /** The world the server runs; empty at start: no quick play, the game starts on the title screen. */
    public String worldName;
    /** --fast: ticks follow each other without waiting (tests). */
    private final boolean fast;
    public class_310 mc;
    /** The player renderers by skin model ("default", "slim"), as the mod's layers were added to them. */
    public final Map<String, LivingEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    public class_1132 server;
    public class_3218 serverLevel;
    public long ticks;
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final Set<Long> tracking = new HashSet<>();
    /** Other players added by the host (:player add), by name. */
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    /** Every player the host added in this run, by name: its uuid, for :slots after it left. */
    private final Map<String, UUID> added = new LinkedHashMap<>();
    private static final SocketAddress LOCAL = new SocketAddress() { @Override public String toString() { return "local:server"; } };
    private static final ResourceLocation SYNC_CHANNEL = new ResourceLocation("jalberen_cosmetics", "sync");
    private Path worldDir;
    private int waitTicks;

    public Game(String[] args, Reader keyboard) {
        forge = !"fabric".equals(Main.arg(args, "--loader", "forge"));
        gameDir = new File(Main.arg(args, "--gameDir", "run")).getAbsoluteFile();
        String name = Main.arg(args, "--username", "Player");
        String id = Main.arg(args, "--uuid", null);
        profile = new GameProfile(id != null ? UUID.fromString(id)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        worldName = Main.arg(args, "--quickPlaySingleplayer", "New World");
        fast = Arrays.asList(args).contains("--fast");
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(keyboard)) {
                for (String line; (line = r.readLine()) != null; ) input.add(line);
            } catch (IOException e) {
                LOG.warn("Keyboard input closed: {}", e.toString());
            }
            input.add(EOF);
        }, "Keyboard");
        t.setDaemon(true);
        t.start();
    }

    public void run() throws Exception {
        gameDir.mkdirs();
        LOG.info("Setting user: {} ({}), loader {}", profile.getName(), profile.getId(), forge ? "forge" : "fabric");
        if (!forge) loadFabricEntrypoints(); // Fabric runs client entrypoints before the options load
        mc = new class_310(gameDir);
        mc.field_1772 = new class_327(id -> null, false);
        renderers.put("default", new PlayerRenderer(false));
        renderers.put("slim", new PlayerRenderer(true));
        if (forge) loadForgeMod();
        mc.method_1507(null);
        if (!worldName.isEmpty()) openWorld();
        long next = System.nanoTime();
        while (mc.running) {
            readKeyboard();
            tick();
            // Exactly one frame is drawn per tick, with the partial tick fixed at 1, and only
            // under Forge; the game draws frames as fast as it can between ticks, with
            // interpolated partial ticks.
            if (forge && mc.field_1687 != null) renderFrame(1.0F);
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0 && !fast) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        if (mc.field_1687 != null) disconnect(null);
        if (server != null) stopServer();
        tick(); // one tick on the title screen: the client notices the connection is gone
        LOG.info("Stopping!");
    }

    // ---- mod loading ----

    private void loadFabricEntrypoints() throws Exception {
        JsonElement eps = Main.readJson(getClass().getClassLoader(), "fabric.mod.json").getAsJsonObject("entrypoints").get("client");
        for (JsonElement e : eps == null ? List.<JsonElement>of() : eps.getAsJsonArray()) {
            Object ep = Class.forName(e.getAsString(), true, getClass().getClassLoader()).getConstructor().newInstance();
            ((net.fabricmc.api.ClientModInitializer) ep).onInitializeClient();
        }
    }

    private void loadForgeMod() throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        FMLEnvironment.dist = Dist.CLIENT;
        for (URL toml : Collections.list(cl.getResources("META-INF/mods.toml"))) {
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                String cls = findModClass(toml, m.group(1));
                LOG.info("Constructing mod {} ({})", m.group(1), cls);
                Class.forName(cls, true, cl).getConstructor().newInstance();
            }
        }
        List<class_304> keys = new ArrayList<>(Arrays.asList(mc.field_1690.field_1839));
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(keys));
        Field f = mc.field_1690.getClass().getField("field_1839"); // Forge makes the key list replaceable
        f.setAccessible(true);
        f.set(mc.field_1690, keys.toArray(new class_304[0]));
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(renderers));
    }

    /** The class annotated {@code @Mod(modId)} in the jar or folder that holds the mods.toml. */
    private static String findModClass(URL toml, String modId) throws Exception {
        List<String> found = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection c = (JarURLConnection) toml.openConnection();
            c.setUseCaches(false);
            try (JarFile jar = c.getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries()))
                    if (e.getName().endsWith(".class")) modClass(jar.getInputStream(e).readAllBytes(), modId, found);
            }
        } else {
            try (Stream<Path> s = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
                for (Path p : (Iterable<Path>) s.filter(q -> q.toString().endsWith(".class"))::iterator)
                    modClass(Files.readAllBytes(p), modId, found);
            }
        }
        if (found.size() != 1) throw new IllegalStateException("@Mod(\"" + modId + "\") classes beside " + toml + ": " + found);
        return found.get(0);
    }

    private static void modClass(byte[] bytes, String modId, List<String> found) {
        ClassNode n = new ClassNode();
        new ClassReader(bytes).accept(n, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        for (AnnotationNode a : n.visibleAnnotations == null ? List.<AnnotationNode>of() : n.visibleAnnotations)
            if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;") && a.values != null && modId.equals(a.values.get(1)))
                found.add(n.name.replace('/', '.'));
    }

    private boolean post(Event e) { return forge && MinecraftForge.EVENT_BUS.post(e); }

    // ---- world ----

    /** Single player: the integrated server starts on {@link #worldName} and the player joins it locally. */
    void openWorld() throws IOException {
        startServer();
        connect(LOCAL);
        // The world is written only here, on leaving and on stopping; the game also autosaves
        // while its server runs.
        save();
    }

    /** The server object loads or creates DIR/saves/worldName; it runs until {@link #stopServer}. */
    void startServer() throws IOException {
        worldDir = gameDir.toPath().resolve("saves").resolve(worldName);
        File dat = worldDir.resolve("level.dat").toFile();
        CompoundTag data = dat.isFile() ? NbtIo.m_128937_(dat) : new class_2487();
        LOG.info("{} world '{}' in {}", dat.isFile() ? "Loading" : "Creating", worldName, worldDir);
        Files.createDirectories(worldDir);
        server = new class_1132(worldDir);
        serverLevel = new class_3218(server, OVERWORLD);
        flat(serverLevel);
        serverLevel.dayTime = data.m_128454_("DayTime");
        serverLevel.gameTime = data.m_128454_("Time");
    }

    /** The local player joins the running server over a new connection pair whose client end sees {@code address} as the server (LOCAL: single player). */
    void connect(SocketAddress address) throws IOException {
        File dat = worldDir.resolve("level.dat").toFile();
        CompoundTag pos = (dat.isFile() ? NbtIo.m_128937_(dat) : new class_2487()).m_128469_("Player");
        boolean saved = pos.m_128441_("Y");
        double x = saved ? pos.m_128459_("X") : 0.5, y = saved ? pos.m_128459_("Y") : -60, z = saved ? pos.m_128459_("Z") : 0.5;
        class_638 level = new class_638(OVERWORLD);
        flat(level);
        level.dayTime = serverLevel.dayTime;
        level.gameTime = serverLevel.gameTime;

        // Server side: the player joins the server over a connection pair.
        class_3222 sp = new class_3222(serverLevel, profile);
        sp.method_5814(x, y, z);
        sp.method_36456((float) pos.m_128459_("Yaw"));
        WorldVerbs.loadInventory(sp, pos);
        serverLevel.method_8649(sp);
        server.method_3760().m_11314_().add(sp);
        Connection clientEnd = new Connection(LogicalSide.CLIENT, address), serverEnd = new Connection(LogicalSide.SERVER, address);
        clientEnd.mainThread = mc::m_6937_;
        serverEnd.mainThread = server;
        clientEnd.gameHandler = this::clientPacket;
        serverEnd.gameHandler = p -> serverPacket(sp, p);
        Connection.link(clientEnd, serverEnd);
        new ServerGamePacketListenerImpl(sp, serverEnd);
        post(new PlayerEvent.PlayerLoggedInEvent(sp));
        broadcast(profile.getName() + " joined the game");

        // Client side.
        class_746 player = new class_746(level, profile);
        player.method_5814(x, y, z);
        player.method_36456(sp.m_146908_());
        level.method_8649(player);
        for (ServerPlayer o : others.values()) see(level, o.m_36316_(), o.method_23317(), o.method_23318(), o.method_23321());
        class_634 listener = new class_634(clientEnd);
        player.field_3944 = listener;
        mc.field_1687 = level;
        mc.field_1724 = player;
        mc.field_1761 = new MultiPlayerGameMode();
        mc.singleplayerServer = address == LOCAL ? server : null;
        if (address == LOCAL) mc.currentServer = null;
        mc.connection = listener;
        mc.method_1507(null);
        post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The local client's view of another player. */
    private static void see(class_638 level, GameProfile gp, double x, double y, double z) {
        class_742 seen = new class_742(level, gp) {};
        seen.method_5814(x, y, z);
        level.method_8649(seen);
    }

    /** A plain flat world: bedrock, two dirt, grass at y -64..-61, eight chunks square around the origin. */
    private static void flat(Level level) {
        // Blocks exist only inside this area; the game's flat generator lays the same layers in
        // every chunk it generates.
        String[] layers = {"bedrock", "dirt", "dirt", "grass_block"};
        for (int x = -64; x < 64; x++)
            for (int z = -64; z < 64; z++)
                for (int i = 0; i < layers.length; i++) level.method_8501(new class_2338(x, -64 + i, z), Block.of(layers[i]).m_49966_());
    }

    private void save() throws IOException {
        // The tags sit at the root of the file, and the player's position is stored as X, Y, Z and
        // Yaw doubles; the game's level.dat keeps its tags under a Data compound and stores an
        // entity's position as a Pos list and a Rotation list.
        CompoundTag d = new class_2487(), p = new class_2487();
        d.m_128359_("LevelName", worldName);
        d.m_128359_("generatorName", "flat");
        d.m_128356_("DayTime", serverLevel.dayTime);
        d.m_128356_("Time", serverLevel.gameTime);
        ServerPlayer sp = server.method_3760().method_14602(profile.getId());
        if (sp != null) {
            p.m_128347_("X", sp.method_23317());
            p.m_128347_("Y", sp.method_23318());
            p.m_128347_("Z", sp.method_23321());
            p.m_128347_("Yaw", sp.m_146908_());
            WorldVerbs.saveInventory(sp, p);
            d.method_10566("Player", p);
        } else if (worldDir.resolve("level.dat").toFile().isFile()) { // the player left: keep where it was
            d.method_10566("Player", NbtIo.m_128937_(worldDir.resolve("level.dat").toFile()).m_128469_("Player"));
        }
        NbtIo.m_128944_(d, worldDir.resolve("level.dat").toFile());
    }

    /** The client leaves (LoggingOut, then {@code next} shows; null: title screen); the server saves and logs the player out but keeps running. */
    void disconnect(class_437 next) throws IOException {
        // The server object, its level and any other players stay in place after this; in the
        // game, leaving a single-player world shuts down the integrated server.
        LOG.info("Leaving world '{}'", worldName);
        post(new ClientPlayerNetworkEvent.LoggingOut());
        Connection clientEnd = mc.connection.m_104910_(), serverEnd = clientEnd.peer;
        mc.connection = null;
        mc.field_1724 = null;
        mc.field_1687 = null;
        mc.field_1761 = null;
        mc.singleplayerServer = null;
        mc.currentServer = null;
        clientEnd.peer = null;
        if (serverEnd != null) serverEnd.peer = null;
        mc.method_1507(next);
        save();
        ServerPlayer sp = server.method_3760().method_14602(profile.getId());
        if (sp != null) {
            post(new PlayerEvent.PlayerLoggedOutEvent(sp));
            server.method_3760().m_11314_().remove(sp);
            sp.m_146870_();
            broadcast(profile.getName() + " left the game");
        }
    }

    /** The server saves, logs everyone out and stops. */
    void stopServer() throws IOException {
        save();
        for (ServerPlayer sp : server.method_3760().m_11314_()) {
            post(new PlayerEvent.PlayerLoggedOutEvent(sp));
            server.method_3760().m_11314_().remove(sp);
            sp.m_146870_();
        }
        post(new ServerStoppedEvent());
        LOG.info("Saved and stopped the integrated server");
        server = null;
        serverLevel = null;
        tracking.clear();
        others.clear();
    }

    // ---- ticks ----

    private boolean paused() {
        class_437 s = mc.field_1755;
        return s != null && s.method_25421() && mc.singleplayerServer != null && !server.method_3860();
    }

    private void tick() {
        ticks++;
        mc.runAllTasks();
        ServerVerbs.tick(this);
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.field_1755 != null) mc.field_1755.method_25393();
        else if (mc.field_1724 != null) while (mc.field_1690.field_1904.method_1436()) useKey();
        boolean paused = paused();
        class_638 level = mc.field_1687;
        if (level != null && !paused) {
            level.gameTime++;
            level.dayTime++;
            for (class_1297 e : level.method_8390(class_1297.class, EVERYWHERE, e -> true)) e.tick();
            WorldVerbs.clientTick(this);
            class_746 p = mc.field_1724;
            mc.connection.m_104910_().sendGame(new MovePacket(p.method_23317(), p.method_23318(), p.method_23321(), p.m_146908_(), p.m_146909_()));
        }
        mc.tick();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The server ticks on this same thread right after the client tick, so client and server
        // advance one step each per loop; the game runs its integrated server on a thread of its
        // own.
        if (server != null && !paused) serverTick();
    }

    private void serverTick() {
        server.runAllTasks();
        serverLevel.gameTime++;
        serverLevel.dayTime++;
        List<class_1297> all = serverLevel.method_8390(class_1297.class, EVERYWHERE, e -> true);
        for (class_1297 e : all) e.tick();
        WorldVerbs.serverTick(this);
        // Players start tracking entities that come within their view distance.
        Set<Long> now = new HashSet<>();
        for (class_1297 target : all) {
            for (ServerPlayer viewer : serverLevel.m_7726_().f_8325_.m_183262_(target.m_146902_(), false)) {
                if (viewer == target) continue;
                long key = (long) viewer.method_5628() << 32 | target.method_5628();
                now.add(key);
                if (tracking.add(key)) post(new PlayerEvent.StartTracking(viewer, target));
            }
        }
        // Pairs that fell out of range are dropped without an event; Forge posts
        // PlayerEvent.StopTracking when a player stops tracking an entity.
        tracking.retainAll(now);
    }

    private void serverPacket(ServerPlayer from, Object packet) {
        if (packet instanceof ChatPacket c) broadcast("<" + from.m_36316_().getName() + "> " + c.text());
        else if (packet instanceof MovePacket m) {
            from.method_5814(m.x(), m.y(), m.z());
            from.method_36456(m.yRot());
            from.method_36457(m.xRot());
            from.method_5847(m.yRot());
        }
    }

    private void broadcast(String text) {
        for (ServerPlayer p : server.method_3760().m_11314_())
            if (p.f_8906_ != null) p.f_8906_.f_9742_.sendGame(new SystemChatPacket(text));
    }

    private void clientPacket(Object packet) {
        if (packet instanceof SystemChatPacket s) mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(s.text()));
    }

    private void useKey() {
        InputEvent.InteractionKeyMappingTriggered e = new InputEvent.InteractionKeyMappingTriggered(true);
        if (post(e)) {
            if (e.shouldSwingHand()) mc.field_1724.field_6252 = true;
            System.out.println("[USE] cancelled by a mod (Forge)" + (e.shouldSwingHand() ? ", hand swung" : ""));
            return;
        }
        int before = mc.itemUses;
        mc.startUseItem();
        System.out.println(mc.itemUses > before ? "[USE] item use (vanilla)" : "[USE] cancelled by a mod (startUseItem)");
    }

    // ---- frames (Forge: the mod draws through render events and the player renderers' layers) ----

    private void renderFrame(float pt) {
        mc.partialTick = pt;
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        buffers.reset();
        class_746 self = mc.field_1724;
        class_5498 view = mc.field_1690.method_31044();
        class_4184 camera = new class_4184();
        camera.yRot = self.m_146908_() + (view == class_5498.field_26666 ? 180 : 0);
        camera.xRot = view == class_5498.field_26666 ? -self.m_146909_() : self.m_146909_();
        var look = self.method_5828(pt);
        // Third-person views sit four blocks along the look vector with no collision test; the
        // game pulls the camera in front of any block in the way.
        double back = view == class_5498.field_26665 ? -4 : view == class_5498.field_26666 ? 4 : 0;
        camera.position = new net.minecraft.class_243(self.method_23317() + look.field_1352 * back,
                self.method_23320() + look.field_1351 * back, self.method_23321() + look.field_1350 * back);
        class_4587 stack = new class_4587();
        stack.method_22907(new Quaternionf().rotationX((float) Math.toRadians(camera.xRot)));
        stack.method_22907(new Quaternionf().rotationY((float) Math.toRadians(camera.yRot + 180)));
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70),
                (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_(), 0.05F, 1024F);
        class_4604 frustum = new class_4604(new Matrix4f(stack.m_85850_().m_252922_()), projection);
        frustum.method_23088(camera.position.field_1352, camera.position.field_1351, camera.position.field_1350);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            // Only players are drawn, at the AFTER_ENTITIES stage; no terrain, block entities or
            // other entities are rendered, unlike the game's level renderer.
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (class_742 p : mc.field_1687.method_18456())
                    if ((p != self || view != class_5498.field_26664) && frustum.method_23093(p.method_5829()))
                        renderPlayer(p, stack, camera, pt, buffers);
                buffers.m_109911_();
            }
            post(new RenderLevelStageEvent(stage, stack, camera, frustum, pt));
        }
        buffers.m_109911_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderPlayer(class_742 p, class_4587 stack, class_4184 camera, float pt, class_4597.class_4598 buffers) {
        boolean slim = (p.m_20148_().hashCode() & 1) == 1;
        PlayerRenderer r = (PlayerRenderer) renderers.get(slim ? "slim" : "default");
        if (post(new RenderPlayerEvent.Pre(p, r))) return;
        stack.method_22903();
        stack.method_22904(lerp(pt, p.field_6014, p.method_23317()) - camera.position.field_1352,
                lerp(pt, p.field_6036, p.method_23318()) - camera.position.field_1351,
                lerp(pt, p.field_5969, p.method_23321()) - camera.position.field_1350);
        float body = (float) lerp(pt, p.field_6220, p.field_6283);
        stack.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180 - body)));
        stack.method_22905(-0.9375F, -0.9375F, 0.9375F);
        stack.method_46416(0, -1.501F, 0);
        int light = LevelRenderer.m_109541_(p.m_9236_(), p.method_24515()), overlay = class_922.method_23622(p, 0);
        float walk = (float) lerp(pt, p.f_19867_, p.f_19787_) / 0.6F * 4F;
        float amount = Math.min(1F, (p.f_19787_ - p.f_19867_) / 0.6F * 4F);
        float headYaw = p.yHeadRot - body, pitch = p.m_146909_();
        PlayerModel<?> model = r.m_7200_();
        float swing = (float) Math.sin(walk * 0.66F) * amount;
        for (class_630 head : new class_630[] {model.field_3398, model.field_3394}) {
            head.field_3675 = (float) Math.toRadians(headYaw);
            head.field_3654 = (float) Math.toRadians(pitch);
        }
        model.field_3401.field_3654 = model.field_3486.field_3654 = model.field_3397.field_3654 = model.field_3482.field_3654 = swing;
        model.field_27433.field_3654 = model.field_3484.field_3654 = model.field_3392.field_3654 = model.field_3479.field_3654 = -swing;
        model.field_3391.field_3654 = model.field_3483.field_3654 = p.method_18276() ? 0.5F : 0F; // crouching leans the body
        RenderVerbs.mark(this, p, "parts", model, buffers);
        var skin = class_1921.method_23578(new ResourceLocation("minecraft", "textures/entity/player/" + (slim ? "slim/alex" : "wide/steve") + ".png"));
        for (class_630 part : new class_630[] {model.field_3398, model.field_3394, model.field_3391, model.field_3483, model.field_3401,
                model.field_27433, model.field_3486, model.field_3484, model.field_3392, model.field_3397, model.field_3479, model.field_3482})
            if (!p.method_5767()) part.m_104301_(stack, buffers.getBuffer(skin), light, overlay); // invisible: no model, the layers still run
        float age = p.field_6012 + pt;
        for (class_3887 layer : r.layers) {
            RenderVerbs.mark(this, p, layer.getClass().getSimpleName(), model, buffers);
            layer.method_4199(stack, buffers, light, p, walk, amount, pt, age, headYaw, pitch);
        }
        stack.method_22909();
        post(new RenderPlayerEvent.Post(p, r));
        RenderVerbs.mark(this, p, null, model, buffers);
    }

    private static double lerp(float t, double a, double b) { return a + (b - a) * t; }

    // ---- other players: each joins the server over its own connection, whose client end no real client runs ----

    /** :player add NAME (a server player beside the local one, also seen in the client level) / :player remove NAME (logs it out). */
    private void player(String arg) {
        String[] a = arg.split("\\s+");
        if (a.length != 2 || !a[1].matches("[A-Za-z0-9_]{1,16}") || !a[0].matches("add|remove")) {
            System.out.println("[HOST] usage: :player add NAME | :player remove NAME");
        } else if (server == null) {
            System.out.println("[HOST] not in a world");
        } else if (a[0].equals("remove")) {
            ServerPlayer sp = others.remove(a[1]);
            if (sp == null) System.out.println("[HOST] no other player " + a[1]);
            else leave(sp);
        } else if (others.containsKey(a[1]) || a[1].equals(profile.getName())) {
            System.out.println("[HOST] " + a[1] + " is already here");
        } else {
            GameProfile gp = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8)), a[1]);
            class_746 self = mc.field_1724;
            double x = self.method_23317() + 2, y = self.method_23318(), z = self.method_23321();
            class_3222 sp = new class_3222(serverLevel, gp);
            sp.method_5814(x, y, z);
            serverLevel.method_8649(sp);
            server.method_3760().m_11314_().add(sp);
            SocketAddress addr = new SocketAddress() { @Override public String toString() { return "remote:" + gp.getName(); } };
            Connection clientEnd = new Connection(LogicalSide.CLIENT, addr), serverEnd = new Connection(LogicalSide.SERVER, addr);
            String tag = "[NET " + a[1] + "] ";
            clientEnd.gameHandler = p -> System.out.println(tag + p);
            clientEnd.inspector = (ch, msg) -> System.out.println(tag + describe(msg));
            serverEnd.mainThread = server;
            serverEnd.gameHandler = p -> serverPacket(sp, p);
            Connection.link(clientEnd, serverEnd);
            new ServerGamePacketListenerImpl(sp, serverEnd);
            others.put(a[1], sp);
            added.put(a[1], gp.getId());
            post(new PlayerEvent.PlayerLoggedInEvent(sp));
            broadcast(a[1] + " joined the game");
            see(mc.field_1687, gp, x, y, z);
        }
    }

    /** The server drops the player's connection, logs it out and removes it; the local client stops seeing it. */
    private void leave(ServerPlayer sp) {
        Connection end = sp.f_8906_.f_9742_, clientEnd = end.peer;
        end.peer = null;
        if (clientEnd != null) clientEnd.peer = null;
        post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        server.method_3760().m_11314_().remove(sp);
        sp.m_146870_();
        broadcast(sp.m_36316_().getName() + " left the game");
        for (class_742 p : mc.field_1687.method_18456()) if (p.m_20148_().equals(sp.m_20148_())) p.m_146870_();
    }

    /** A decoded mod message: its class and public fields; a player's uuid also shows the player's name. */
    private String describe(Object msg) {
        if (msg == null) return "(unknown message)";
        StringBuilder b = new StringBuilder(msg.getClass().getSimpleName());
        for (Field f : msg.getClass().getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            try {
                Object v = f.get(msg);
                b.append(' ').append(f.getName()).append('=').append(v);
                ServerPlayer who = v instanceof UUID id && server != null ? server.method_3760().method_14602(id) : null;
                if (who != null) b.append(" (").append(who.m_36316_().getName()).append(')');
            } catch (IllegalAccessException e) {
                b.append(' ').append(f.getName()).append("=?");
            }
        }
        return b.toString();
    }

    /** :announce NAME [slot=id ...]: that player's own client announces its slots over its connection (none: wears nothing). */
    private void announce(String arg) {
        String[] a = arg.split("\\s+");
        ServerPlayer sp = others.get(a[0]);
        Map<String, String> slots = new LinkedHashMap<>();
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            if (kv.length == 2) slots.put(kv[0], kv[1]);
            else System.out.println("[HOST] not slot=id: " + a[i]);
        }
        var channel = net.minecraftforge.network.NetworkRegistry.findChannel(SYNC_CHANNEL);
        Connection clientEnd = sp == null ? null : sp.f_8906_.f_9742_.peer;
        if (sp == null) System.out.println("[HOST] no other player " + a[0] + " (:player add NAME)");
        else if (channel == null || clientEnd == null || !channel.isRemotePresent(clientEnd))
            System.out.println("[HOST] the server has no " + SYNC_CHANNEL + " channel; nothing sent");
        else {
            var packet = new com.jalberen.cosmetics.network.CosmeticSyncPacket(sp.m_20148_(), slots);
            System.out.println("[HOST] " + a[0] + "'s client announces " + packet.slots);
            channel.sendTo(packet, clientEnd, net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER);
        }
    }

    /** :slots [NAME]: the slots the local client holds from sync for each player it sees (or the named one). */
    private void slots(String name) {
        if (mc.field_1687 == null) {
            System.out.println("[HOST] not in a world");
            return;
        }
        int shown = 0;
        for (class_742 p : mc.field_1687.method_18456()) {
            String n = p.m_36316_().getName();
            if (!name.isEmpty() && !name.equals(n)) continue;
            Map<String, String> s = com.jalberen.cosmetics.network.ClientCosmeticCache.get(p.m_20148_());
            System.out.println("[SLOTS] " + n + (p == mc.field_1724 ? " (you)" : "") + ": " + (s == null ? "nothing synced" : s));
            shown++;
        }
        UUID gone = shown == 0 ? added.get(name) : null;
        if (gone != null) {
            Map<String, String> s = com.jalberen.cosmetics.network.ClientCosmeticCache.get(gone);
            System.out.println("[SLOTS] " + name + " (gone): " + (s == null ? "nothing synced" : s));
        } else if (shown == 0) System.out.println("[SLOTS] no player " + name + " in the level");
    }

    // ---- keyboard ----

    private void readKeyboard() {
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        String line = input.poll();
        if (line == EOF) mc.method_1592();
        else if (line != null && line.startsWith(":")) {
            String[] w = line.substring(1).trim().split("\\s+", 2);
            verb(w[0].toLowerCase(Locale.ROOT), w.length > 1 ? w[1].trim() : "");
        } else if (line != null && !line.isBlank()) chat(line);
    }

    /** Host verbs: :press KEY, :wait N, :screen, :quit (documented in the README). */
    private void verb(String verb, String arg) {
        switch (verb) {
            case "press" -> press(arg);
            case "wait" -> {
                try {
                    waitTicks = Math.max(0, Integer.parseInt(arg));
                } catch (NumberFormatException e) {
                    System.out.println("[HOST] :wait needs a number of ticks");
                }
            }
            case "screen" -> {
                class_437 s = mc.field_1755;
                System.out.println(s == null ? "[SCREEN] none" : "[SCREEN] " + s.getClass().getSimpleName() + " \"" + s.field_22785.getString() + "\"");
            }
            case "quit" -> mc.method_1592();
            case "player" -> player(arg);
            case "announce" -> announce(arg);
            case "slots" -> slots(arg);
            case "join" -> ServerVerbs.join(this, arg);
            case "leave" -> ServerVerbs.leave(this, arg, false);
            case "kick" -> ServerVerbs.leave(this, arg, true);
            case "servers" -> ServerVerbs.servers(this, arg);
            case "bridge" -> ServerVerbs.bridge(this, arg);
            case "pets" -> WorldVerbs.pets(this);
            case "click" -> ScreenVerbs.click(this, arg);
            case "type" -> ScreenVerbs.type(this, arg);
            case "shot" -> ScreenVerbs.shot(this, arg);
            case "window" -> ScreenVerbs.window(this, arg);
            case "frame" -> RenderVerbs.frame(this, arg);
            case "wear" -> RenderVerbs.wear(this, arg);
            case "pose" -> RenderVerbs.pose(this, arg);
            case "move" -> RenderVerbs.move(this, arg);
            case "place" -> WorldVerbs.place(this, arg);
            case "time" -> WorldVerbs.time(this, arg);
            case "drop" -> WorldVerbs.drop(this, arg);
            case "give" -> WorldVerbs.give(this, arg);
            case "inv" -> WorldVerbs.inv(this);
            case "look" -> WorldVerbs.look(this, arg);
            case "walk" -> WorldVerbs.walk(this, arg);
            case "pet" -> WorldVerbs.pet(this, arg);
            case "bag" -> WorldVerbs.bag(this);
            default -> System.out.println("[HOST] unknown verb :" + verb + " (verbs: :press KEY, :wait N, :screen, :player add|remove NAME, :announce NAME [slot=id ...], :slots [NAME], :frame, :wear, :pose, :move, :join HOST[:PORT], :leave, :kick, :servers [add|direct|done|list], :bridge NAME ..., :pets, :quit)");
        }
    }

    private void chat(String line) {
        if (mc.connection == null) {
            System.out.println("[HOST] not in a world; chat not sent");
            return;
        }
        if (post(new ClientChatEvent(line))) return; // a mod took the line
        mc.connection.m_104910_().sendGame(new ChatPacket(line));
    }

    private void press(String key) {
        class_437 screen = mc.field_1755;
        if (key.equalsIgnoreCase("use")) {
            if (screen == null) mc.field_1690.field_1904.click();
            else System.out.println("[HOST] a screen is open; the use key does nothing");
            return;
        }
        int code = keyCode(key);
        if (code < 0) {
            System.out.println("[HOST] unknown key " + key);
        } else if (screen != null) {
            screen.m_7933_(code, 0, 0);
        } else if (code == 256) {
            mc.method_1507(new class_433(true));
        } else if (code == 294) { // F5: first person, third person back, third person front
            mc.field_1690.method_31043(class_5498.values()[(mc.field_1690.method_31044().ordinal() + 1) % 3]);
            System.out.println("[KEY] F5: camera " + mc.field_1690.method_31044());
        } else {
            for (class_304 k : mc.field_1690.field_1839) {
                if (k.type == com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM && k.key == code) {
                    k.click();
                    System.out.println("[KEY] " + key.toUpperCase(Locale.ROOT) + ": " + k.name);
                }
            }
        }
    }

    /** GLFW key code of a key name: a letter or digit, SPACE, ESCAPE, ENTER, TAB, BACKSPACE, F1..F12; -1 if unknown. */
    static int keyCode(String name) {
        String u = name.toUpperCase(Locale.ROOT);
        if (u.matches("[A-Z0-9]")) return u.charAt(0);
        if (u.matches("F([1-9]|1[0-2])")) return 289 + Integer.parseInt(u.substring(1));
        return switch (u) {
            case "SPACE" -> 32;
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            default -> -1;
        };
    }
}

package com.jalberen.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.bb.BbParser;
import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.ModLog;
import com.jalberen.cosmetics.network.ClientCosmeticCache;
import com.jalberen.cosmetics.network.SlotIds;
import com.jalberen.cosmetics.util.J8;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Klientdagi barcha kosmetika holati: katalog, o'z kiygazganlarim (launcher
 * tayyorlab bergan config), boshqa o'yinchilar, va model fayllari.
 *
 * Tarmoq va model parse alohida threadlarda — render threadi tezligini
 * buzmaydi. Manbalar:
 *   - o'z slotlarim: launcher {@link LauncherConfig} orqali
 *   - boshqalar: public_profiles (nick→uuid) + player_cosmetics (anon key)
 */
public final class CosmeticManager {

  private static final ModLog LOG = ModLog.get();
  private static final CosmeticManager INSTANCE = new CosmeticManager();

  public static CosmeticManager get() {
    return INSTANCE;
  }

  // ── konstantalar ────────────────────────────────────────────────────────

  static final String
      CATALOG_URL = "https://cdn.cosmetics.example/cosmetics/index.json";
  static final String[] SLOT_TYPES = SlotIds.SLOT_TYPES;

  private static final Pattern NICK_RE =
      Pattern.compile("^[A-Za-z0-9_]{1,16}$");
  private static final int MAX_MODEL_BYTES = 28 * 1024 * 1024;
  private static final long CATALOG_TTL_MS = 5 * 60_000;
  private static final long CATALOG_RETRY_MS = 20_000;
  // Launcher yozib qo'ygan katalog nusxasi fayli
  private static final String CATALOG_SNAPSHOT_FILE = "jalberen_catalog.json";
  private static final long PLAYER_TTL_MS = 5 * 60_000;
  // O'zimizning slotlarimiz boshqalarnikidan tezroq qayta so'raladi
  private static final long SELF_TTL_MS = 75_000;
  private static final long PLAYER_ERROR_BACKOFF_MS = 150_000;
  private static final long MODEL_IDLE_MS = 180_000;
  private static final long MODEL_RETRY_MS = 20_000;
  private static final int MAX_MODELS = 32;

  /**
   * Keyingi so'rovgacha kutish: o'zimiz uchun qisqa, boshqalar uchun uzun.
   */
  private long ttlFor(String nick) {
    // Our own record uses a 75 s TTL, so changes made in the launcher appear sooner than those of
    // other players (5 min).
    return nick.equals(config.selfNick) ? SELF_TTL_MS : PLAYER_TTL_MS;
  }

  /** Bir o'yinchi uchun KIYILGAN narsalar (slot→katalog elementi); hech narsa bo'lmasa EMPTY. */
  static final class Worn {
    /**
     * This is a shared instance for "nothing worn". Callers may compare against it or call
     * isEmpty().
     */
    static final Worn EMPTY = new Worn(null, null, null, null, null);

    final CatalogItem cape, wings, pet, accessory, avatar;

    Worn(CatalogItem cape, CatalogItem wings, CatalogItem pet,
         CatalogItem accessory, CatalogItem avatar) {
      this.cape = cape;
      this.wings = wings;
      this.pet = pet;
      this.accessory = accessory;
      this.avatar = avatar;
    }

    boolean isEmpty() {
      return cape == null && wings == null && pet == null
          && accessory == null && avatar == null;
    }
  }

  private static final class PlayerSlots {
    final Map<String, String> slots;   // slot → cosmetic_id
    final long updatedAt;              // serverdagi updated_at (o'zimizni baholash)
    final long nextAt;

    PlayerSlots(Map<String, String> slots, long updatedAt, long nextAt) {
      this.slots = slots;
      this.updatedAt = updatedAt;
      this.nextAt = nextAt;
    }
  }

  private static final class ModelEntry {
    volatile ModelHandle handle;
    volatile boolean loading;
    volatile long failedAt;
  }

  // ── holat ───────────────────────────────────────────────────────────────

  private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "JalbeRen-Cosmetics-IO");
    t.setDaemon(true);
    return t;
  });
  // modellar parallel yuklanadi (4 ta thread)
  private final ExecutorService modelIo = Executors.newFixedThreadPool(4, r -> {
    Thread t = new Thread(r, "JalbeRen-Cosmetics-Model");
    t.setDaemon(true);
    return t;
  });

  private volatile boolean configLoaded;
  private volatile LauncherConfig config = LauncherConfig.EMPTY;

  private volatile Map<String, CatalogItem> catalog = Collections.emptyMap();
  private volatile long catalogAt;
  private volatile boolean catalogLoading;
  // Topilmagan id (katalogda hali yo'q) uchun qayta yuklash — ko'pi bilan 30s da bir marta
  private volatile long catalogMissAt;

  private final Map<String, PlayerSlots> players = new ConcurrentHashMap<>();
  private volatile boolean playersLoading;

  private final Map<String, ModelEntry> models = new ConcurrentHashMap<>();
  // item() har kadrda qayta hisoblanmasin — slotlar/katalog o'zgarganda tozalanadi
  private final Map<UUID, WornEntry> wornCache = new ConcurrentHashMap<>();

  private static final class WornEntry {
    final Map<String, String> slots;
    final Map<String, CatalogItem> catalog;
    final Worn worn;

    WornEntry(Map<String, String> slots, Map<String, CatalogItem> catalog,
              Worn worn) {
      this.slots = slots;
      this.catalog = catalog;
      this.worn = worn;
    }
  }

  // Mas'uliyat bo'linishi: bu klass kiygazish ("kim nimada") mantig'i, tarmoqni
  // (host mavjudligini + kanalga yuborishni) SyncBridge ga topshiradi.
  private volatile SyncBridge syncBridge = SyncBridge.NONE;
  private Map<String, String> announced;   // oxirgi e'lon qilingan slotlar

  // tick sanog'i (davriy ishlar uchun)
  private int tickCounter;

  private CosmeticManager() {}

  // ── o'yin/boshqaruv hodisalari ──────────────────────────────────────────

  /** Launcher configini qayta o'qiydi va o'z modellarimizni oldindan yuklaydi. */
  public void reloadConfig() {
    config = LauncherConfig.read(class_310.method_1551().field_1697);
    configLoaded = true;
    wornCache.clear();
    if (catalog.isEmpty()) loadCatalogSnapshot();  // tarmoqsiz ham katalog bo'lsin
    prefetchSelf();
  }

  /** Client tick. */
  public void tick(class_310 mc) {
    tickCounter++;
    if (!configLoaded) reloadConfig();          // ehtiyot
    // Katalog o'yinga kirmasdan ham yuklanadi
    if (catalogAt == 0 || System.currentTimeMillis() - catalogAt > CATALOG_TTL_MS) {
      loadCatalog();
    }
    // The catalog refresh above also runs on menus; player and announce work below needs a world.
    if (mc.field_1687 == null) return;          // faqat o'yin ichida
    if (tickCounter % 20 == 0) {                // ~sekundiga bir — o'yinchilar kelib kirib turadi
      refreshPlayers(mc);
      announceSelf(mc);
    }
    // At 20 ticks per second, 600 ticks is about 30 seconds. This runs only while a world is
    // loaded.
    if (tickCounter % 600 == 0) evictModels();  // ~30s: xotirani tozalash
  }

  /** O'yindan chiqish: o'yinchilarga oid holat tozalanadi. */
  public void onLogout() {
    // Logout drops every per-player state. announced is reset so that our slots are announced
    // again on the next world.
    players.clear();
    wornCache.clear();
    ClientCosmeticCache.clear();
    announced = null;
    NetStatus.resetWarning();
  }

  /** O'zimizning slotlarimizni SyncBridge orqali e'lon qilish (faqat o'zgarganda). */
  private void announceSelf(class_310 mc) {
    SyncBridge bridge = syncBridge;
    class_746 self = mc.field_1724;
    if (self == null || !bridge.isAvailable(mc)) return;
    Map<String, String> slots = SlotIds.sanitize(selfSlots(Mc.playerName(self)));
    // This compares contents. sanitize builds a new map each time, so an identity check would
    // re-announce every second.
    if (slots.equals(announced)) return;
    announced = slots;
    bridge.announce(self.method_5667(), slots);
  }

  // ── render/model API (renderer chaqiradi) ───────────────────────────────

  LauncherConfig config() {
    return config;
  }

  void setSyncBridge(SyncBridge bridge) {
    this.syncBridge = bridge != null ? bridge : SyncBridge.NONE;
  }

  /** O'yinchi nimani kiygan. Slotlar o'zgarsa yoki katalog yangilansa — yangidan hisoblanadi. */
  Worn worn(class_1657 player) {
    Map<String, String> slots = slotsFor(player);
    if (slots == null || slots.isEmpty()) return Worn.EMPTY;
    Map<String, CatalogItem> cat = catalog;     // bir xil ob'ekt = o'zgarmagan
    UUID id = player.method_5667();
    WornEntry hit = wornCache.get(id);
    // This compares by identity, not by contents. A fetch always stores a new slots map, and a
    // catalog load always stores a new map. So a reference change is enough to spot new data, and
    // no per-frame map comparison is needed.
    if (hit != null && hit.slots == slots && hit.catalog == cat) return hit.worn;
    Worn w = new Worn(
        item(slots.get("cape"), CatalogItem.Type.CAPE),
        item(slots.get("wings"), CatalogItem.Type.WINGS),
        item(slots.get("pet"), CatalogItem.Type.PET),
        item(slots.get("accessory"), CatalogItem.Type.ACCESSORY),
        item(slots.get("avatar"), CatalogItem.Type.AVATAR));
    // The cache is cleared wholesale once it holds more than 256 players, rather than evicting
    // entries one at a time. Entries are rebuilt on the next frame.
    if (wornCache.size() > 256) wornCache.clear();
    wornCache.put(id, new WornEntry(slots, cat, w));
    return w;
  }

  private Map<String, String> slotsFor(class_1657 player) {
    String nick = Mc.playerName(player);
    // The local player always uses selfSlots, even if the nick differs from the config nick, and
    // so does any entity whose nick matches the config nick.
    if (player instanceof class_746 || nick.equals(config.selfNick)) {
      return selfSlots(nick);
    }
    // Avval sinxron kanaldan kelgan slotlar, bo'lmasa serverdan o'qilganlari
    Map<String, String> synced = ClientCosmeticCache.get(player.method_5667());
    // Slots received over the sync channel take priority over server rows. refreshPlayers also
    // skips querying these players.
    if (synced != null) return synced;
    PlayerSlots server = players.get(nick);
    return server != null ? server.slots : null;
  }

  /** O'z slotlarim: server yozuvi launcher configidan yangi bo'lsa — server slotlari. */
  private Map<String, String> selfSlots(String nick) {
    LauncherConfig cfg = config;
    PlayerSlots server = players.get(nick);
    // The newer source wins. A server record written after the launcher config replaces the config
    // slots; with equal or older timestamps the config slots are used.
    if (server != null && server.updatedAt > cfg.writtenAt) return server.slots;
    return cfg.selfSlots;
  }

  private CatalogItem item(String id, CatalogItem.Type type) {
    if (id == null) return null;
    CatalogItem it = catalog.get(id);
    if (it == null) {
      // Katalogda yo'q id — katalog eskirgan bo'lishi mumkin; 30s da ko'pi bilan
      // bir marta qayta yuklashni qo'zg'atamiz.
      if (catalogAt > 0 && System.currentTimeMillis() - catalogMissAt > 30_000) {
        catalogMissAt = System.currentTimeMillis();
        // Setting catalogAt to 1 makes "now - catalogAt" larger than CATALOG_TTL_MS, so the next
        // tick reloads. The catalogAt > 0 check above stops this from firing before the first load
        // has been started.
        catalogAt = 1;          // qo'zg'atish; keyingi tickda yuklanadi
      }
      return null;
    }
    // If an id resolves to an item of a different type than the slot, that slot is left empty
    // rather than showing the wrong kind of item.
    return it.type == type ? it : null;
  }

  /**
   * Modelni qaytaradi (keshdan). Yo'q bo'lsa — yuklanishni boshlaydi va null
   * qaytaradi (keyingi kadrlarda tayyor bo'ladi).
   */
  ModelHandle model(CatalogItem item) {
    if (item == null) return null;
    ModelEntry entry = models.computeIfAbsent(item.id, u -> new ModelEntry());
    ModelHandle h = entry.handle;
    if (h != null) {
      h.lastUsed = System.currentTimeMillis();
      return h;
    }
    // This check is repeated under the entry lock so that two render-thread calls cannot both
    // submit a load for the same id. The loading flag is cleared only by loadModel's finally
    // block.
    synchronized (entry) {
      if (entry.handle == null && !entry.loading
          && System.currentTimeMillis() - entry.failedAt > MODEL_RETRY_MS
          && models.size() <= MAX_MODELS) {
        entry.loading = true;
        modelIo.submit(() -> loadModel(item, entry));
      }
    }
    return null;
  }

  /**
   * O'zimizning narsalarimiz modellarini oldindan yuklaymiz (emote'lardan tashqari).
   */
  private void prefetchSelf() {
    LauncherConfig cfg = config;
    if (cfg.selfSlots.isEmpty() || catalog.isEmpty()) return;
    for (String id : cfg.selfSlots.values()) {
      CatalogItem it = catalog.get(id);
      // Emotes are not prefetched; they load only when model() is asked for them.
      if (it != null && it.type != CatalogItem.Type.EMOTE) model(it);
    }
  }

  /** Avatar modeli yuklangan va geometriyasi bormi. */
  boolean hasReadyAvatar(class_1657 player) {
    Worn w = worn(player);
    if (w.avatar == null) return false;
    ModelEntry e = models.get(w.avatar.id);
    return e != null && e.handle != null && e.handle.model != null
        && e.handle.model.hasGeometry;
  }

  /** Jurnal baytlaridan katalog (launcher nusxasi ham, CDN fayli ham bir xil formatda). */
  private static Map<String, CatalogItem> parseCatalog(byte[] bytes) {
    JsonObject json = J8.json(new String(bytes, StandardCharsets.UTF_8))
        .getAsJsonObject();
    JsonArray items = json.getAsJsonArray("items");
    Map<String, CatalogItem> map = new HashMap<>();
    if (items != null) for (JsonElement e : items) {
      CatalogItem it = CatalogItem.parse(e);
      if (it != null) map.put(it.id, it);
    }
    return map;
  }

  /**
   * Launcher yozgan katalog nusxasini o'qiydi — tarmoq sekin/yo'q bo'lsa ham
   * katalog darhol yuklanadi.
   *
   * @return katalog yuklangan bo'lsa true
   */
  private boolean loadCatalogSnapshot() {
    try {
      File f = new File(class_310.method_1551().field_1697, CATALOG_SNAPSHOT_FILE);
      // Snapshots larger than 4 MiB are ignored, which matches the byte limit used for the CDN
      // download.
      if (!f.isFile() || f.length() > 4 * 1024 * 1024) return false;
      Map<String, CatalogItem> map = parseCatalog(Files.readAllBytes(f.toPath()));
      // An empty or unparsable snapshot never replaces the current catalog; in that case the
      // method returns false.
      if (map.isEmpty()) return false;
      catalog = map;
      wornCache.clear();                    // eski katalog bilan hisob qolmasin
      LOG.info("[JalbeRen Cosmetics] katalog (launcher nusxasi): {} ta narsa",
          map.size());
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  // ── katalog ─────────────────────────────────────────────────────────────

  /** Katalogni CDN dan o'qiydi; xatoda launcher nusxasiga tayanadi. */
  private void loadCatalog() {
    if (catalogLoading) return;
    catalogLoading = true;
    catalogAt = System.currentTimeMillis();
    io.submit(() -> {
      try {
        String url = CATALOG_URL + "?m="
            + System.currentTimeMillis() / 60_000;       // CDN edge keshini aylanib o'tish
        Map<String, CatalogItem> map = parseCatalog(
            Http.getRetry(url, null, 4 * 1024 * 1024));
        catalog = map;
        wornCache.clear();                  // eski katalog bilan hisob qolmasin
        prefetchSelf();
        LOG.info("[JalbeRen Cosmetics] katalog: {} ta narsa", map.size());
      } catch (Exception ex) {
        // CDN o'chsa — katalog bo'sh bo'lsagina launcher nusxasini o'qiymiz
        LOG.warn("[JalbeRen Cosmetics] katalog o'qilmadi: {}", ex.toString());
        NetStatus.report(ex);
        // The launcher snapshot is read only when no catalog is loaded, so a failed refresh keeps
        // the older network catalog.
        if (catalog.isEmpty() && loadCatalogSnapshot()) prefetchSelf();
        // TTL to'liq emas — CATALOG_RETRY_MS dan keyin qayta urinamiz
        catalogAt = System.currentTimeMillis() - CATALOG_TTL_MS + CATALOG_RETRY_MS;
      } finally {
        catalogLoading = false;
      }
    });
  }

  // ── o'yinchilar (nick → slotlar) ────────────────────────────────────────

  /** O'yinda hozir turgan, TTL dan o'tgan nicklarni bir so'rovda so'raydi. */
  private void refreshPlayers(class_310 mc) {
    LauncherConfig cfg = config;
    // The playersLoading flag allows only one player request at a time. Names chosen while a
    // request runs are picked up on a later cycle.
    if (!cfg.canQuery() || playersLoading) return;
    if (mc.field_1687 == null) return;
    long now = System.currentTimeMillis();
    Set<String> names = new LinkedHashSet<>();
    for (class_742 p : mc.field_1687.method_18456()) {
      String nick = Mc.playerName(p);
      if (!NICK_RE.matcher(nick).matches()) continue;
      // Sinxron kanaldan slotlari kelgan o'yinchini serverdan so'ramaymiz
      if (ClientCosmeticCache.has(p.method_5667())) continue;
      PlayerSlots known = players.get(nick);
      if (known == null || now >= known.nextAt) names.add(nick);
      // At most 50 nicks go into one request. The rest wait for the following cycles.
      if (names.size() >= 50) break;       // bitta so'rov uchun qopqoq
    }
    if (names.isEmpty()) return;
    playersLoading = true;
    io.submit(() -> {
      try {
        fetchPlayers(cfg, new ArrayList<>(names));
      } catch (Exception ex) {
        LOG.warn("[JalbeRen Cosmetics] o'yinchilar kosmetikasi o'qilmadi: {}",
            ex.toString());
        NetStatus.report(ex);
        // Xatoda shu nicklarni PLAYER_ERROR_BACKOFF_MS o'tguncha qayta so'ramaymiz
        long retryAt = System.currentTimeMillis() + PLAYER_ERROR_BACKOFF_MS;
        for (String n : names) {
          PlayerSlots old = players.get(n);
          // After a failure, slots that were already known are kept and only the next query time
          // is pushed back. Unknown nicks get an empty record, so they are not queried again on
          // every second-long cycle.
          players.put(n, old != null
              ? new PlayerSlots(old.slots, old.updatedAt, retryAt)
              : new PlayerSlots(Collections.emptyMap(), 0, retryAt));
        }
      } finally {
        playersLoading = false;
      }
    });
  }

  private void fetchPlayers(LauncherConfig cfg, List<String> nicks)
      throws Exception {
    Map<String, String> headers = J8.mapOf(
        "apikey", cfg.anonKey,
        "Authorization", "Bearer " + cfg.anonKey,
        "Accept", "application/json");

    // 1) nick → user_id: username YOKI minecraft_nick bo'yicha
    StringBuilder list = new StringBuilder();
    for (String n : nicks) {
      if (list.length() > 0) list.append(',');
      list.append('"').append(n).append('"');
    }
    String filter = "(username.in.(" + list + "),minecraft_nick.in.(" + list + "))";
    String profilesUrl = cfg.supabaseUrl + "/rest/v1/public_profiles?select=id,username,minecraft_nick&or="
        + J8.urlEncode(filter);
    String prof = new String(
        Http.get(profilesUrl, headers, 1024 * 1024), StandardCharsets.UTF_8);
    JsonArray profiles = J8.json(prof).getAsJsonArray();
    Map<String, String> byUsername = new HashMap<>();
    Map<String, String> byMcNick = new HashMap<>();
    for (JsonElement e : profiles) {
      JsonObject p = e.getAsJsonObject();
      String id = str(p, "id");
      if (id == null) continue;
      String u = str(p, "username");
      String m = str(p, "minecraft_nick");
      if (u != null) byUsername.put(u, id);
      // With putIfAbsent, the first profile with a given minecraft_nick keeps it. For username,
      // put lets a later row overwrite an earlier one.
      if (m != null) byMcNick.putIfAbsent(m, id);
    }
    // O'yindagi nick → user_id; username bo'yicha moslik ustun.
    Map<String, String> userOf = new HashMap<>();
    for (String n : nicks) {
      // An exact username match takes priority over a minecraft_nick match, even when both exist
      // for the same nick.
      String id = byUsername.containsKey(n) ? byUsername.get(n) : byMcNick.get(n);
      if (id != null) userOf.put(n, id);
    }

    // 2) user_id → slotlar (player_cosmetics)
    Map<String, PlayerSlots> result = new HashMap<>();
    long now = System.currentTimeMillis();
    if (!userOf.isEmpty()) {
      // dublikatlarsiz
      String ids = String.join(",", new LinkedHashSet<>(userOf.values()));
      String url = cfg.supabaseUrl + "/rest/v1/player_cosmetics?select=user_id,slots,updated_at&user_id=in.("
          + J8.urlEncode(ids) + ")";
      String rows = new String(
          Http.get(url, headers, 1024 * 1024), StandardCharsets.UTF_8);
      JsonArray arr = J8.json(rows).getAsJsonArray();
      Map<String, PlayerSlots> byUser = new HashMap<>();
      for (JsonElement e : arr) {
        JsonObject r = e.getAsJsonObject();
        String uid = str(r, "user_id");
        if (uid == null) continue;
        long updated = 0;
        try {
          String u = str(r, "updated_at");
          if (u != null) updated = OffsetDateTime.parse(u).toInstant().toEpochMilli();
        } catch (Exception ignored) {}
        // A nextAt of 0 is temporary; the loop below replaces it with now plus the TTL for that
        // nick.
        byUser.put(uid, new PlayerSlots(sanitizeSlots(r.get("slots")), updated, 0));
      }
      for (Map.Entry<String, String> e : userOf.entrySet()) {
        PlayerSlots s = byUser.get(e.getValue());
        if (s != null) result.put(e.getKey(), s);
      }
    }
    // Topilganlar — slotlari bilan; qolganlar — bo'sh yozuv (TTLgacha qayta so'ramaslik uchun).
    // TTL kalit o'yinchiga bog'liq: o'zimizning qisqa, qolganlarniki uzun.
    for (String n : nicks) {
      // Every requested nick gets a record, including nicks with no profile or no row. Without
      // this, missing players would be queried again every second.
      PlayerSlots s = result.get(n);
      long next = now + ttlFor(n);
      players.put(n, s != null
          ? new PlayerSlots(s.slots, s.updatedAt, next)
          : new PlayerSlots(Collections.emptyMap(), 0, next));
    }
    // New slot maps are now stored, so any cached Worn built from the old maps must be rebuilt.
    wornCache.clear();
  }

  // ── model yuklash/parse (IO threadida) ──────────────────────────────────

  /** Fayl havolasini topadi: legacy bo'lsa o'zi, aks holda API dan imzolangan havola. */
  private String fileUrl(CatalogItem item) throws Exception {
    if (item.legacyUrl != null) return item.legacyUrl;
    LauncherConfig cfg = config;
    // Items without a legacy link need a game token to get a signed link. Without one, the load
    // fails, and model() retries after MODEL_RETRY_MS.
    if (!cfg.canSign()) {
      throw new IllegalStateException("akkauntsiz - himoyalangan fayl olinmaydi");
    }
    Map<String, String> headers = J8.mapOf(
        "X-JalbeRen-Game-Token", cfg.gameToken,
        "Content-Type", "application/json",
        "Accept", "application/json");
    String body = "{\"ids\":[\"" + item.id + "\"]}";
    String signUrl = cfg.apiBase + "/api/cosmetics/url";
    JsonObject res = J8.json(new String(
        Http.postRetry(signUrl, headers, body.getBytes(StandardCharsets.UTF_8),
            256 * 1024),
        StandardCharsets.UTF_8)).getAsJsonObject();
    JsonObject items = res.getAsJsonObject("items");
    JsonElement entry = items != null ? items.get(item.id) : null;
    String url = entry != null && entry.isJsonObject()
        ? str(entry.getAsJsonObject(), "url") : null;
    // Only an https link on the R2 storage host that carries a signature query is accepted. Any
    // other reply counts as "not found".
    if (url != null && isSignedR2Url(url)) return url;
    throw new IllegalStateException("model topilmadi");
  }

  /**
   * Havola imzolangan R2 https manzili ekanini tekshiradi.
   */
  private static boolean isSignedR2Url(String url) {
    try {
      URI u = URI.create(url);
      return "https".equals(u.getScheme())
          && u.getHost() != null && u.getHost().endsWith(".r2.cloudflarestorage.com")
          && u.getRawQuery() != null && u.getRawQuery().contains("X-Amz-Signature=");
    } catch (Exception e) {
      return false;
    }
  }

  private void loadModel(CatalogItem item, ModelEntry entry) {
    try {
      byte[] bytes = Http.getRetry(fileUrl(item), null, MAX_MODEL_BYTES);
      ModelHandle handle;
      if (item.pngCape) {
        handle = new ModelHandle(item, null, bytes);         // PNG — rasm xom holda
      } else {
        BbModel model = BbParser.parse(bytes);
        handle = new ModelHandle(item, model, null);
        LOG.info("[JalbeRen Cosmetics] model tayyor: {} ({} yuz, {} tekstura, {} animatsiya)",
            item.name, model.quadCount, model.textures.size(),
            model.animations.size());
      }
      // The handle is published before loading is cleared in finally. A reader that sees loading
      // as false therefore also sees the handle, or a failedAt value that blocks a retry.
      entry.handle = handle;
    } catch (Throwable t) {
      entry.failedAt = System.currentTimeMillis();
      LOG.warn("[JalbeRen Cosmetics] model yuklanmadi ({}): {}", item.name, t.toString());
    } finally {
      entry.loading = false;
    }
  }

  /** Ishlatilmayotgan modellarni xotiradan chiqaradi (idle timeout) va eski xatolarni tozalaydi. */
  private void evictModels() {
    long now = System.currentTimeMillis();
    Iterator<Map.Entry<String, ModelEntry>> it = models.entrySet().iterator();
    while (it.hasNext()) {
      ModelEntry e = it.next().getValue();
      ModelHandle h = e.handle;
      // A model unused for more than MODEL_IDLE_MS is released and removed. The next model() call
      // then loads it again.
      if (h != null && now - h.lastUsed > MODEL_IDLE_MS) {
        h.release();
        it.remove();
      } else if (h == null && !e.loading
          && now - e.failedAt > MODEL_RETRY_MS * 5) {
        // Old failures go, and entries whose load never started (over the cap), so the map
        // falls back under MAX_MODELS.
        it.remove();                       // eski xatolarni tozalab tur
      }
    }
  }

  // ── yordamchilar ────────────────────────────────────────────────────────

  /** Slotlar JSON idan faqat ma'lum slotlardagi bo'sh bo'lmagan, 200 belgidan qisqa satr id'lar olinadi. */
  static Map<String, String> sanitizeSlots(JsonElement raw) {
    Map<String, String> out = new HashMap<>();
    if (raw == null || !raw.isJsonObject()) return out;
    JsonObject o = raw.getAsJsonObject();
    for (String type : SLOT_TYPES) {
      JsonElement v = o.get(type);
      if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
      String id = v.getAsString();
      // Empty ids and ids of 200 characters or more are dropped. Slots not listed in SLOT_TYPES
      // are ignored.
      if (id.isEmpty() || id.length() >= 200) continue;
      out.put(type, id);
    }
    return out;
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o.get(key);
    // Any JSON primitive is returned as its string form, so a numeric id becomes text. null,
    // objects and arrays give null.
    return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
  }
}

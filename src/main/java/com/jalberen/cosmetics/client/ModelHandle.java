/*
 * Owns one loaded cosmetic model together with the textures it registers lazily the first time
 * each is asked for. Model textures come from `texture`, which `BbRenderer.Textures` exposes, and
 * cape images come from `capeTexture`. Every registered image goes under a path containing a
 * per-instance id from the shared counter. `release` unregisters all of them and clears the
 * arrays, so later lookups register fresh copies. A missing or failed image resolves to the shared
 * `fallback`.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.bb.BbRenderer;
import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.ModLog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Yuklangan kosmetika modeli va uning dinamik teksturalari. */
final class ModelHandle implements BbRenderer.Textures {
    private static final ModLog LOG = ModLog.get();
    private static final AtomicInteger IDS = new AtomicInteger();
    /** Tekstura yo'q yoki buzilganda ishlatiladigan 1x1 kulrang tekstura. */
    private static class_2960 fallback;

    final CatalogItem item;
    final BbModel model;
    final byte[] capePng;
    /** APNG cape bo'lsa — kadrlari; aks holda null. */
    private final ApngCape.Frames capeAnim;
    final BbRenderer.Pose pose;

    private final int id = IDS.incrementAndGet();
    private class_2960[] locations;
    /** Statik cape teksturasi. */
    private class_2960 capeLocation;
    /** APNG har kadri uchun alohida identifier. */
    private class_2960[] capeFrames;
    /**
     * Marks APNG frames whose registration failed, so they are not tried again on each call. It is
     * cleared only by release.
     */
    private boolean[] capeFrameBad;

    /** Oxirgi ishlatilgan vaqt (ms). */
    long lastUsed = System.currentTimeMillis();
    /** Render xatosi bo'lgan model belgisi. */
    volatile boolean broken;

    ModelHandle(CatalogItem item, BbModel model, byte[] capePng) {
        this.item = item;
        this.model = model;
        this.capePng = capePng;
        // `capeAnim` stays null when there are no cape bytes, and then only the static path in
        // capeTexture is used.
        this.capeAnim = capePng != null ? ApngCape.decode(capePng) : null;
        this.pose = model != null ? new BbRenderer.Pose(model) : null;
    }

    @Override
    public class_2960 texture(int index) {
        // Uploads on the first call. An out-of-range index, or a slot whose PNG was missing or
        // failed, gives the fallback; for example, index 5 with three textures.
        if (locations == null) upload();
        class_2960 loc = index >= 0 && index < locations.length ? locations[index] : null;
        return loc != null ? loc : fallback();
    }

    /** Capning joriy kadri (APNG bo'lsa vaqtga qarab, aks holda yagona statik). */
    class_2960 capeTexture() {
        if (capeAnim != null) {
            if (capeFrames == null) {
                capeFrames = new class_2960[capeAnim.pngs.length];
                capeFrameBad = new boolean[capeAnim.pngs.length];
            }
            // The frame index comes from `frameAt` with `class_156.method_658()`. Only frames that
            // are actually requested get registered.
            int i = capeAnim.frameAt(class_156.method_658());
            if (capeFrames[i] == null && !capeFrameBad[i]) {
                capeFrames[i] = register(capeAnim.pngs[i], "cape" + i);
                if (capeFrames[i] == null) capeFrameBad[i] = true; // buzuq kadr — qayta yuklanmaydi
            }
            // If the current frame is marked bad, the whole cape PNG is tried as a static texture,
            // and after that the fallback.
            if (capeFrames[i] != null) return capeFrames[i];
        }
        if (capeLocation == null && capePng != null) capeLocation = register(capePng, "cape");
        return capeLocation != null ? capeLocation : fallback();
    }

    private void upload() {
        // The array is sized to model.textures, so array positions match the indexes passed to
        // texture().
        locations = new class_2960[model.textures.size()];
        for (int i = 0; i < locations.length; i++) {
            byte[] png = model.textures.get(i).png;
            if (png == null) continue; // png yo'q — shu indeksda fallback chiziladi
            locations[i] = register(png, Integer.toString(i));
        }
    }

    private class_2960 register(byte[] png, String suffix) {
        class_1011 image = null;
        try {
            image = class_1011.method_4309(new ByteArrayInputStream(png));
            // Paths take the form dyn/<id>/<suffix>, so handle 7's cape frame 2 registers as
            // dyn/7/cape2.
            class_2960 loc = Mc.id("jalberen_cosmetics", "dyn/" + id + "/" + suffix);
            Mc.registerImage(class_310.method_1551(), (net.minecraft.resources.ResourceLocation) (Object) loc, image, false);
            // Ro'yxatdan o'tgan image endi teksturaga tegishli — bu yerda yopilmaydi.
            return loc;
        } catch (Exception e) {
            // Xatoda image hali hech kimga tegishli emas — shu yerda yopiladi.
            if (image != null) {
                image.close();
            }
            return null;
        }
    }

    /** Modelni buzilgan deb belgilaydi va faqat bir marta ogohlantiradi. */
    void markBroken(Throwable t) {
        // Only the first call logs. Nothing in this class clears the flag once it is set.
        if (!broken) {
            broken = true;
            LOG.warn("[JalbeRen Cosmetics] model chizilmadi, o'chirildi ({}): {}", item.name, t.toString());
        }
    }

    void release() {
        // Releases only locations this handle registered. The shared fallback is left alone, so it
        // stays valid for every other handle.
        class_1060 tm = class_310.method_1551().method_1531();
        if (locations != null) {
            for (class_2960 loc : locations) {
                if (loc != null) tm.method_4615(loc);
            }
        }
        if (capeLocation != null) tm.method_4615(capeLocation);
        if (capeFrames != null) {
            for (class_2960 loc : capeFrames) if (loc != null) tm.method_4615(loc);
        }
        // Clearing `locations` makes the next texture() call upload again instead of returning
        // released locations.
        locations = null;
        capeLocation = null;
        capeFrames = null;
        capeFrameBad = null;
    }

    static class_2960 fallback() {
        // Built once on first use and kept for the rest of the process.
        if (fallback == null) {
            class_1011 img = new class_1011(1, 1, false);
            Mc.setPixelAbgr(img, 0, 0, 0xFFC0B8B4); // abgr: to'liq ko'rinadigan och kulrang
            fallback = Mc.id("jalberen_cosmetics", "dyn/fallback");
            Mc.registerImage(class_310.method_1551(), (net.minecraft.resources.ResourceLocation) (Object) fallback, img, false);
        }
        return fallback;
    }
}

/*
 * Shows one column of rounded controls for the pet: command pills, a chat field and quick chips,
 * then either the bag and inventory grids or emote buttons with chat history. method_25426 derives
 * a view scale from the GUI scale and runs layout twice, first to measure the column and then to
 * place it. layout fills the pills and lines lists, which rendering and click handling both read,
 * so drawing and hit-testing share one geometry. renderUi draws in view pixels under a guiScale
 * pose, then drawNative draws hairlines through nativePass under a further 1/fontScale pose. The
 * lazily built static disc texture serves both capsule and roundRect.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Gfx;
import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.McBlur;
import com.jalberen.cosmetics.compat.McScreen;
import com.jalberen.cosmetics.compat.ModLog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_5481;

/**
 * Pet ekrani: holat, buyruqlar va suhbat bir ekranda. Sumka mavjud bo‘lsa, sumka va inventar
 * ko‘rsatiladi; aks holda tez emotsiyalar va suhbat tarixi.
 */
final class PetScreen extends McScreen {
    private static final ModLog LOG = ModLog.get();

    // Ranglar
    private static final int OVERLAY = 0x770A0C12;
    private static final int PANEL = 0xD80B0E14;
    private static final int TEXT = 0xFFF8FAFC;
    private static final int MUTED = 0xFF94A3B8;
    private static final int FAINT = 0xFF64748B;
    private static final int EMERALD = 0xFF10B981;    // sarlavha akcenti
    private static final int LINE = 0x1FFFFFFF;
    private static final int PILL = 0x24FFFFFF;
    private static final int PILL_HOT = 0x40FFFFFF;
    private static final int PILL_ON = 0x5210B981;
    private static final int PILL_OFF = 0x10FFFFFF;
    private static final int CHIP = 0x1AFFFFFF;
    private static final int CHIP_HOT = 0x36FFFFFF;
    private static final int SLOT_BG = 0x16FFFFFF;
    private static final int SLOT_HOT = 0x30FFFFFF;
    private static final int FIELD = 0x1AFFFFFF;
    private static final int FIELD_LINE = 0x40FFFFFF;

    // Ustun geometriyasi (barcha o‘lchamlar ko‘rinish pikselda)
    private static final int CW = 172;
    /**
     * Padding between the column and the panel edge; method_25426 also uses it when deciding
     * whether the column fits.
     */
    private static final int PAD = 10;
    /**
     * Slot pitch; the drawn square is SLOT - 2 = 16 view pixels, leaving a 2-pixel gap that
     * slotAt, slot and outline all exclude.
     */
    private static final int SLOT = 18;
    private static final int PILL_H = 16;
    private static final int CHIP_H = 14;
    private static final int GAP = 6;

    /**
     * Each label is passed verbatim to PetBrain.hear; the one starting with "Raqs" also closes the
     * screen first.
     */
    private static final String[] QUICK = {"Salom!", "Maslahat ber", "Hazil ayt", "Raqsga tush"};
    private static final class_2561 HINT = Mc.text("Petingizga yozing...");
    /**
     * Shared by all instances and stays set after the first disc call, so the texture is built and
     * registered only once.
     */
    private static class_2960 disc;

    /** Sumka mavjudligi (ekran ochilganda aniqlanadi). */
    private final boolean bagOn;
    /**
     * Rebuilt by every layout call; clicks take the first enabled pill that contains the point, in
     * list order.
     */
    private final List<Pill> pills = new ArrayList<>();
    /**
     * View-pixel y positions of separator lines, drawn by drawNative.
     */
    private final List<Integer> lines = new ArrayList<>();
    /**
     * Created once, so the same Runnable reaches drawManaged every frame.
     */
    private final Runnable nativePass = this::drawNative;

    private McBlur blur;
    private class_342 input;
    /**
     * Set at the start of renderUi, because drawNative takes no Gfx parameter; it is only
     * meaningful while renderUi runs.
     */
    private Gfx gfx;
    private class_327 ui;
    /**
     * Equals fontScale / gs, so it is at most 1; GUI coordinates are divided by it to get view
     * coordinates.
     */
    private float guiScale = 1f;
    private int fontScale = 1;    // ko‘rinish pikselidan ekran pikseliga ko‘paytiruvchi
    private int vw, vh;
    private int x0, y0, colH;
    private int fieldY, replyY, bagY, invY, emoteY, chatY;
    private int vmx, vmy;        // oxirgi chizishdagi ko‘rinish sichqonchasi
    private class_2561 name = Mc.text(""), status = Mc.text("");
    /**
     * -1 never matches a real version, so the next drawChat rebuilds the wrapped lines.
     */
    private int chatVersion = -1;
    /**
     * chatLines, chatColors and chatFonts are parallel: index i of each describes the same wrapped
     * segment.
     */
    private final List<class_5481> chatLines = new ArrayList<>();
    private final List<Integer> chatColors = new ArrayList<>();
    private final List<class_327> chatFonts = new ArrayList<>();

    private static final class Pill {
        final int x, y, w, h;
        final class_2561 label;
        final Runnable action;
        final PetBrain.Order order; // faol buyruq tugmasini bo‘yash uchun (aks holda null)
        final boolean enabled, chip;

        Pill(int x, int y, int w, int h, class_2561 label, Runnable action, PetBrain.Order order,
                boolean enabled, boolean chip) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.label = label;
            this.action = action; this.order = order; this.enabled = enabled; this.chip = chip;
        }

        /**
         * Half-open bounds: with x = 10 and w = 53, x = 62 is inside and x = 63 is not.
         */
        boolean over(int mx, int my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    private PetScreen(String petName, boolean bagOn) {
        super(Mc.text(petName));
        this.bagOn = bagOn;
    }

    /**
     * Does nothing without a pet; bag availability is read once here, so the layout variant cannot
     * change while the screen stays open.
     */
    static void open(class_310 mc) {
        if (!PetBrain.hasPet()) return;
        mc.method_1507(new PetScreen(PetBrain.petName(), PetBag.available(mc)));
    }

    /**
     * Example: a rounded scale of 3 gives fontScale 2 and guiScale 2/3, so vw = field_22789 * 1.5;
     * scale 2 gives fontScale 2 and guiScale 1. The scale is clamped to at least 1.
     */
    protected void method_25426() {
        // GUI o‘lchami 3 va undan katta bo‘lsa, ko‘rinish bir pog‘ona kichraytiriladi
        int gs = Math.max(1, (int) Math.round(field_22787.method_22683().method_4495()));
        fontScale = gs >= 3 ? gs - 1 : gs;
        guiScale = (float) fontScale / gs;
        vw = (int) (field_22789 / guiScale);
        vh = (int) (field_22790 / guiScale);
        ui = SmoothFont.get(field_22787, fontScale);
        this.name = Mc.text(SmoothFont.prepare(field_22785.getString()));
        this.status = Mc.text(orderLabel(PetBrain.order()));

        // layout creates a new input object, so the typed text is saved here and restored after
        // the second pass; on the first call input is still null and "" is used.
        String typed = input != null ? input.method_1882() : "";
        // Ustun ekranning o‘ng yarmida; sig‘masa markazga suriladi
        this.x0 = vw / 2 + 40;
        // Example: vw = 400 gives x0 = 240, but 240 + 172 + 10 = 422 exceeds 392, so x0 becomes
        // max(14, 114) = 114.
        if (x0 + CW + PAD > vw - 8) this.x0 = Math.max(14, (vw - CW) / 2);
        // The first pass at top 0 only measures height, because y0 depends on it; the second pass
        // replaces its pills, lines and input with the real positions.
        this.colH = layout(0);
        this.y0 = Math.max(14, (vh - colH) / 2);
        layout(y0);
        input.method_1852(typed);
        this.chatVersion = -1;
        if (bagOn) PetBag.requestSync(field_22787);
        initBlur();
    }

    /** Elementlarni {@code top}dan boshlab joylaydi va ustun balandligini qaytaradi. */
    private int layout(int top) {
        pills.clear(); lines.clear();
        int y = top + 18 /* sarlavha+holat */;
        lines.add(y); y += 9;

        // Asosiy buyruqlar
        int bw = (CW - 2 * GAP) / 3;
        addCmd("Ergash", PetCommands.Kind.FOLLOW, PetBrain.Order.FOLLOW, x0, y, bw);
        addCmd("Kutib tur", PetCommands.Kind.STAY, PetBrain.Order.STAY, x0 + bw + GAP, y, bw);
        addCmd("Erkin yur", PetCommands.Kind.FREE, PetBrain.Order.FREE, x0 + 2 * (bw + GAP), y, bw);
        y += PILL_H + 5;
        // Ikkinchi qator: uxlash, terib kelish, narsa berish
        addCmd("Uxla", PetCommands.Kind.SLEEP, PetBrain.Order.SLEEP, x0, y, bw);
        // Its order is null, so this pill is never painted as the active order.
        addCmd("Terib kel", PetCommands.Kind.PICKUP, null, x0 + bw + GAP, y, bw);
        // Enabled only when the bag is available; unlike addCmd it passes PetCommands.Res.ANY
        // instead of null, after closing the screen.
        pills.add(new Pill(x0 + 2 * (bw + GAP), y, bw, PILL_H, Mc.text("Narsa ber"),
                () -> { method_25419(); PetBrain.command(field_22787, PetCommands.Kind.GIVE, PetCommands.Res.ANY); },
                null, bagOn, false));
        y += PILL_H + 10;
        lines.add(y);

        // Suhbat kiritishi
        this.fieldY = y + 8;
        // The widget sits 6 pixels inside the 20-pixel field box that click handling and drawing
        // use.
        input = new class_342(ui, x0 + 6, fieldY + 6, CW - 12, 10, Mc.text("Petingizga yozing..."));
        input.method_1880(200);
        input.method_1858(false);
        input.method_1868(TEXT);
        y = fieldY + 20 + 7;

        // Tezkor chiplar (qator o‘raydi)
        int cx = x0;
        for (String q : QUICK) {
            class_2561 label = Mc.text(q);
            int w = ui.method_27525(label) + 14;
            // Wraps only when the chip is not first in its row, so a chip wider than CW still gets
            // a row of its own; the width is text width plus 14.
            if (cx > x0 && cx + w > x0 + CW) { cx = x0; y += CHIP_H + 4; }
            // Computed outside the lambda so the lambda captures a fixed boolean.
            final boolean dance = q.startsWith("Raqs");
            pills.add(new Pill(cx, y, w, CHIP_H, label, () -> {
                if (dance) method_25419();
                PetBrain.hear(field_22787, q);
            }, null, true, true));
            cx += w + 5;
        }
        y += CHIP_H;

        if (bagOn) {
            // Javob qatori
            this.replyY = y + 8;
            y = replyY + 20 + 4;
            lines.add(y);

            // Pet sumkasi (2×9) va inventar (4×9, oxirgi qator ajratilgan)
            this.bagY = y + 18;
            // The inventory starts 24 pixels below the bag, leaving room for this separator and
            // the "Inventar" label drawn 12 pixels above invY.
            lines.add(bagY + 2 * SLOT + 6);
            this.invY = bagY + 2 * SLOT + 24;
            // Four slot rows plus the 4-pixel gap that sets the fourth inventory row apart.
            y = invY + 4 * SLOT + 4;
        } else {
            // Tez emotsiyalar va suhbat tarixi
            y += 10;
            lines.add(y);
            this.emoteY = y + 18;
            // (172 - 18) / 4 = 38 pixels per emote pill, four pills with three gaps.
            int ew = (CW - 3 * GAP) / 4;
            addEmote("Raqs", PetAi.Emotion.DANCE, "Qani, raqs!", x0, ew);
            addEmote("Salom", PetAi.Emotion.HAPPY, "Salom!", x0 + ew + GAP, ew);
            addEmote("Olov", PetAi.Emotion.FIRE, "Fuuuh!", x0 + 2 * (ew + GAP), ew);
            addEmote("Uxlash", PetAi.Emotion.SLEEP, "Zzz...", x0 + 3 * (ew + GAP), ew);
            y = emoteY + PILL_H + 9;
            lines.add(y);

            this.chatY = y + 18;
            // Seven chat rows at 10 pixels each, plus 14 for the footer note drawn at y0 + colH -
            // 9.
            y = chatY + 7 * 10 + 14;
        }
        return y - top;
    }

    /**
     * Each command pill closes the screen before sending its command, with a null resource.
     */
    private void addCmd(String label, PetCommands.Kind kind, PetBrain.Order order, int x, int y, int w) {
        pills.add(new Pill(x, y, w, PILL_H, Mc.text(label), () -> {
            method_25419();
            PetBrain.command(field_22787, kind, null);
        }, order, true, false));
    }

    private void addEmote(String label, PetAi.Emotion emotion, String speech, int x, int w) {
        pills.add(new Pill(x, emoteY, w, PILL_H, Mc.text(label),
                () -> { method_25419(); PetBrain.emoteNow(emotion, speech); }, null, true, false));
    }

    /**
     * Any order other than FOLLOW, STAY or SLEEP, FREE included, falls to the default label.
     */
    private static String orderLabel(PetBrain.Order o) {
        switch (o) {
            case FOLLOW: return "Ergashyapti";
            case STAY: return "Kutyapti";
            case SLEEP: return "Uxlayapti";
            default: return "Erkin yuradi";
        }
    }

    /**
     * Reuses an existing blur and only resizes it; if creation or resizing throws, the failure is
     * logged and the blur dropped, so renderBg draws only the overlay fill.
     */
    private void initBlur() {
        try {
            if (blur == null) blur = McBlur.create(field_22787);
            if (blur != null) blur.resize(field_22787);
        } catch (Exception e) {
            LOG.info("[JalbeRen Pet] blur yoqilmadi ({}), oddiy fon", e.toString());
            closeBlur();
        }
    }

    private void closeBlur() {
        if (blur != null) { blur.close(); blur = null; }
    }

    @Override
    public void method_25432() {
        // The blur is released before the superclass handles removal.
        closeBlur();
        super.method_25432();
    }

    @Override
    protected void renderBg(Gfx g) {
        if (blur != null) {
            // A render failure discards the blur for this instance until method_25426 runs
            // initBlur again.
            try { blur.render(field_22787); g.blurBehind(); }
            catch (Exception e) { closeBlur(); }
        }
        g.fill(0, 0, field_22789, field_22790, OVERLAY);
    }

    // ───────── Sichqoncha va klaviatura ─────────

    /** GUI koordinatasini ko‘rinish koordinatasiga o‘tkazadi (pastga yaxlitlab). */
    private int toView(double guiCoord) { return (int) Math.floor(guiCoord / guiScale); }

    @Override
    protected boolean onMouseClicked(double mx, double my, int button) {
        int x = toView(mx), y = toView(my);
        // The hit box covers the whole column width and the 20-pixel field box, not just the
        // widget's own bounds.
        boolean inField = x >= x0 && x < x0 + CW && y >= fieldY && y < fieldY + 20;
        Mc.setFocused(input, inField);
        method_25395(inField ? (class_364) (Object) input : null);
        if (inField) {
            // The widget gets unfloored view coordinates, matching the pose it is drawn in.
            Mc.boxClick(input, mx / guiScale, my / guiScale, button);
            return true;
        }
        // Only button 0 activates pills; a disabled pill under the cursor is skipped, so the click
        // can still reach the slot checks.
        if (button == 0) {
            for (Pill p : pills) {
                if (p.enabled && p.over(x, y)) { p.action.run(); return true; }
            }
        }
        // A bag cell index 0..17 goes straight to withdraw; an inventory cell is first mapped
        // through invIndex before deposit.
        if (bagOn && field_22787.field_1724 != null && button == 0) {
            int b = slotAt(x, y, bagY, 2, false);
            if (b >= 0) { PetBag.withdraw(field_22787, b); return true; }
            int i = slotAt(x, y, invY, 4, true);
            if (i >= 0) { PetBag.deposit(field_22787, invIndex(i)); return true; }
            return false;
        }
        return false;
    }

    @Override
    protected boolean onMouseDragged(double mx, double my, int button, double dx, double dy) {
        return input.method_25370()
                && Mc.boxDrag(input, mx / guiScale, my / guiScale, button, dx / guiScale, dy / guiScale);
    }

    @Override
    protected boolean onKeyPressed(int key, int scan, int mods) {
        if (input.method_25370()) {
            // On key 257 or 335 the field is cleared even when the trimmed text is empty, but only
            // non-empty text is sent.
            if (key == 257 || key == 335) {
                String text = input.method_1882().trim();
                input.method_1852("");
                if (!text.isEmpty()) PetBrain.hear(field_22787, text);
                return true;
            }
            // Key 256 is never handed to the widget, so it always reaches superKeyPressed.
            if (key != 256 && Mc.boxKey(input, key, scan, mods)) return true;
        } else if (Mc.keyMatches(field_22787.field_1690.field_1822, key, scan, mods)
                || Mc.keyMatches((net.minecraft.client.KeyMapping) (Object) PetKeys.OPEN, key, scan, mods)) {
            // With the field unfocused, a match on the field_1690 binding or on PetKeys.OPEN
            // closes the screen and consumes the key.
            method_25419();
            return true;
        }
        return superKeyPressed(key, scan, mods);
    }

    @Override
    protected boolean onCharTyped(char c, int mods) {
        // Typed characters go to the field only while it is focused.
        return input.method_25370() && Mc.boxChar(input, c, mods);
    }

    public void method_25393() { // kiritish maydoni tiki
        Mc.tickBox(input);
    }

    // ───────── Chizish ─────────

    /** Ko‘rinish nuqtasidagi katak raqami (qator*9+ustun) yoki -1. */
    private int slotAt(int x, int y, int top, int rows, boolean inv) {
        if (x < x0 || x >= x0 + 9 * SLOT || y < top) return -1;
        int col = (x - x0) / SLOT;
        for (int r = 0; r < rows; r++) {
            int sy = top + r * SLOT + (inv && r == 3 ? 4 : 0);
            if (y >= sy && y < sy + SLOT - 2 && (x - x0) % SLOT < SLOT - 2) return r * 9 + col;
        }
        return -1;
    }

    /** Katak → inventar indeksi: avval asosiy qism (9..35), so‘ng tez panel (0..8). */
    private static int invIndex(int cell) {
        return cell < 27 ? cell + 9 : cell - 27;
    }

    /**
     * Cells 27..35 sit 4 pixels lower, matching the row offset in slotAt.
     */
    private int invSlotY(int cell) {
        return invY + (cell / 9) * SLOT + (cell >= 27 ? 4 : 0);
    }

    @Override
    protected void renderUi(Gfx g, int mx, int my, float pt) {
        // The background is drawn before the scale pose is pushed, so its fill uses unscaled
        // field_22789 and field_22790.
        renderBg(g);
        this.vmx = toView(mx);
        this.vmy = toView(my);
        this.gfx = g; // drawNative uchun
        g.pushPose();
        g.scale(guiScale, guiScale);

        // Panel foni
        roundRect(g, x0 - PAD, y0 - PAD, CW + 2 * PAD, colH + 2 * PAD, 9, PANEL);

        // Sarlavha: akcent, nom va holat
        g.fill(x0, y0 + 2, x0 + 3, y0 + 5, EMERALD);
        g.drawString(ui, name, x0 + 8, y0, TEXT);
        int sw = ui.method_27525(status) + 12;
        capsule(g, x0 + CW - sw, y0 - 3, sw, 14, 0x2610B981);
        g.drawString(ui, status, x0 + CW - sw + 6, y0, 0xFF34D399);

        // Tugmalar
        for (Pill p : pills) drawPill(g, p);

        // Suhbat kiritishi
        g.fill(x0, fieldY, x0 + CW, fieldY + 20, FIELD);
        g.renderWidget(input, vmx, vmy, pt);
        if (input.method_1882().isEmpty() && !input.method_25370()) {
            g.drawString(ui, HINT, x0 + 6, fieldY + 6, FAINT);
        }

        // Starts as class_1799.field_8037, is checked with method_7960, and takes the last hovered
        // slot drawn.
        class_1799 hovered = class_1799.field_8037;
        if (bagOn) {
            // Javob qatori, sumka va inventar
            drawChat(g, replyY, 2, "Yozing yoki tugmani bosing - pet javob beradi.");
            g.drawString(ui, "Pet sumkasi", x0, bagY - 12, MUTED);
            g.drawString(ui, "Inventar", x0, invY - 12, MUTED);
            for (int i = 0; i < 18; i++) {
                if (slot(g, PetBag.VIEW[i], x0 + (i % 9) * SLOT, bagY + (i / 9) * SLOT)) {
                    hovered = PetBag.VIEW[i];
                }
            }
            // Without field_1724, every inventory cell is drawn with class_1799.field_8037.
            class_1661 inv = field_22787.field_1724 != null ? Mc.inventory(field_22787.field_1724) : null;
            for (int c = 0; c < 36; c++) {
                class_1799 st = inv != null ? inv.method_5438(invIndex(c)) : class_1799.field_8037;
                if (slot(g, st, x0 + (c % 9) * SLOT, invSlotY(c))) hovered = st;
            }
        } else {
            // Emotsiyalar va suhbat tarixi
            g.drawString(ui, "Tez emotsiyalar", x0, emoteY - 12, MUTED);
            g.drawString(ui, "Suhbat", x0, chatY - 12, MUTED);
            drawChat(g, chatY, 7, "Pastdagi qatorga yozing - pet javob beradi.");
            g.drawString(ui, "Sumka faqat o\u2018z dunyongda ishlaydi", x0, y0 + colH - 9, FAINT);
        }

        // Chiziqlar ekran piksellarida chiziladi
        g.pushPose();
        // Inside this pose one unit is 1/fontScale of a view pixel, so drawNative multiplies view
        // positions by fontScale and draws 1-unit-thick lines.
        g.scale(1f / fontScale, 1f / fontScale);
        g.drawManaged(nativePass);
        g.popPose();
        g.popPose();

        // Drawn after both poses are popped, so the tooltip gets the raw mx and my.
        if (!hovered.method_7960()) itemTooltip(g, hovered, mx, my);
    }

    /**
     * Colour priority: a disabled pill first, then the active order, then chip or pill shades
     * depending on hover; the label is centred with an assumed text height of 8.
     */
    private void drawPill(Gfx g, Pill p) {
        boolean hot = p.enabled && p.over(vmx, vmy);
        // Compared with PetBrain.order() on every frame, so the highlight follows order changes
        // made while the screen is open.
        boolean on = p.order != null && p.order == PetBrain.order();
        int bg = !p.enabled ? PILL_OFF
                : on ? PILL_ON
                : p.chip ? (hot ? CHIP_HOT : CHIP) : (hot ? PILL_HOT : PILL);
        capsule(g, p.x, p.y, p.w, p.h, bg);
        int color = !p.enabled ? 0x66F8FAFC : on ? 0xFFFFFFFF : p.chip ? (hot ? TEXT : 0xFFCBD5E1) : TEXT;
        g.drawString(ui, p.label, p.x + (p.w - ui.method_27525(p.label)) / 2, p.y + (p.h - 8) / 2, color);
    }

    private boolean slot(Gfx g, class_1799 st, int x, int y) {
        // Uses the same 16 by 16 square as slotAt, so the hovered slot and the clicked slot agree.
        boolean over = vmx >= x && vmy >= y && vmx < x + SLOT - 2 && vmy < y + SLOT - 2;
        g.fill(x, y, x + SLOT - 2, y + SLOT - 2, over ? SLOT_HOT : SLOT_BG);
        if (!st.method_7960()) {
            g.pushPose();
            g.translate(x, y);
            g.renderItem(field_22793, st, 0, 0);
            g.popPose();
        }
        return over;
    }

    /**
     * Only the newest maxRows segments are shown: with 10 segments and maxRows 7, drawing starts
     * at index 3.
     */
    private void drawChat(Gfx g, int top, int maxRows, String empty) {
        rebuildChat();
        if (chatLines.isEmpty()) {
            g.drawString(ui, empty, x0, top + 2, FAINT);
            return;
        }
        int from = Math.max(0, chatLines.size() - maxRows);
        for (int i = from, row = 0; i < chatLines.size(); i++, row++) {
            g.drawString(chatFonts.get(i), chatLines.get(i), x0, top + row * 10, chatColors.get(i));
        }
    }

    /**
     * Rebuilds only when PetBrain.chatLogVersion() changes; each entry is wrapped to CW with its
     * own font, and every segment records that font and a colour by speaker.
     */
    private void rebuildChat() {
        int ver = PetBrain.chatLogVersion();
        if (ver == chatVersion) return;
        chatVersion = ver;
        chatLines.clear();
        chatColors.clear();
        chatFonts.clear();
        for (PetBrain.ChatLine line : PetBrain.chatLog()) {
            String text = SmoothFont.prepare((line.pet ? name.getString() + ": " : "Siz: ") + line.text);
            class_327 font = SmoothFont.forText(field_22787, text, fontScale);
            for (class_5481 seg : font.method_1728(Mc.text(text), CW)) {
                chatLines.add(seg);
                chatColors.add(line.pet ? TEXT : MUTED);
                chatFonts.add(font);
            }
        }
    }

    /** Ajratuvchi chiziqlar va katak chegaralari, ekran piksellarida. */
    private void drawNative() {
        // Reads the Gfx stored by renderUi, so it only draws correctly when run through
        // drawManaged during renderUi.
        Gfx g = gfx;
        int px0 = x0 * fontScale, px1 = (x0 + CW) * fontScale;
        for (int y : lines) g.fill(px0, y * fontScale, px1, y * fontScale + 1, LINE);

        // Kiritish maydoni tagchizig‘i
        int fy = (fieldY + 20) * fontScale - 1;
        g.fill(px0, fy, px1, fy + 1, input.method_25370() ? 0x9010B981 : FIELD_LINE);

        if (!bagOn) return;
        for (int i = 0; i < 18; i++) outline(g, x0 + (i % 9) * SLOT, bagY + (i / 9) * SLOT);
        for (int c = 0; c < 36; c++) outline(g, x0 + (c % 9) * SLOT, invSlotY(c));
    }

    private void outline(Gfx g, int vx, int vy) {
        // Example: fontScale 2 gives s = 32; the top and bottom edges span the full width and the
        // side edges skip the corner pixels already drawn.
        int x = vx * fontScale, y = vy * fontScale, s = (SLOT - 2) * fontScale;
        g.fill(x, y, x + s, y + 1, LINE);
        g.fill(x, y + s - 1, x + s, y + s, LINE);
        g.fill(x, y + 1, x + 1, y + s - 1, LINE);
        g.fill(x + s - 1, y + 1, x + s, y + s - 1, LINE);
    }

    // ───────── Yumaloq chizish primitivlari ─────────

    /** Kapsula: ikki yarim doira va o‘rtadagi to‘rtburchak. */
    private void capsule(Gfx g, int x, int y, int w, int h, int argb) {
        // Example: h = 16 gives r = 8; the left half of the texture (u 0..32) and the right half
        // (u 32..64) form the caps, and the fill covers x + 8 to x + w - 8.
        int r = h / 2;
        net.minecraft.resources.ResourceLocation tex = (net.minecraft.resources.ResourceLocation) (Object) disc(field_22787);
        g.blit(tex, x, y, r, h, 0f, 0f, 32, 64, 64, 64, argb);
        g.blit(tex, x + w - r, y, r, h, 32f, 0f, 32, 64, 64, 64, argb);
        g.fill(x + r, y, x + w - r, y + h, argb);
    }

    /** Yumaloq burchakli to‘rtburchak. */
    private void roundRect(Gfx g, int x, int y, int w, int h, int r, int argb) {
        net.minecraft.resources.ResourceLocation tex = (net.minecraft.resources.ResourceLocation) (Object) disc(field_22787);
        g.blit(tex, x, y, r, r, 0f, 0f, 32, 32, 64, 64, argb);
        g.blit(tex, x + w - r, y, r, r, 32f, 0f, 32, 32, 64, 64, argb);
        g.blit(tex, x, y + h - r, r, r, 0f, 32f, 32, 32, 64, 64, argb);
        g.blit(tex, x + w - r, y + h - r, r, r, 32f, 32f, 32, 32, 64, 64, argb);
        g.fill(x + r, y, x + w - r, y + r, argb);
        g.fill(x, y + r, x + w, y + h - r, argb);
        g.fill(x + r, y + h - r, x + w - r, y + h, argb);
    }

    /** Qayta ishlatiladigan oq doira teksturasi (chegarasi silliq); rang bilan bo‘yaladi. */
    private static class_2960 disc(class_310 mc) {
        if (disc == null) {
            int c = 32;
            class_1011 img = new class_1011(64, 64, false);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    double dx = x + 0.5 - c, dy = y + 0.5 - c;
                    int alpha = (int) Math.round(class_3532.method_15350(c - Math.sqrt(dx * dx + dy * dy), 0, 1) * 255);
                    Mc.setPixelAbgr(img, x, y, (alpha << 24) | 0xFFFFFF);
                }
            }
            disc = Mc.id("jalberen_cosmetics", "pet_disc");
            Mc.registerImage(mc, (net.minecraft.resources.ResourceLocation) (Object) disc, img, true);
        }
        return disc;
    }

    public boolean method_25421() { return false; }
}

package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import net.minecraft.class_124;
import net.minecraft.class_310;

/**
 * Onlayn integratsiyaning ulanish holatini kuzatib boradi.
 *
 * <p>Internet/DNS yo'q ekani (xato zanjirida {@link UnknownHostException},
 * {@link NoRouteToHostException} yoki {@link ConnectException} bo'lsa) bilingach,
 * keyingi {@value #OFFLINE_MS} ms davomida {@link #offline()} {@code true} qaytaradi
 * va foydalanuvchi bir martalik xabar oladi.</p>
 */
final class NetStatus {
    /** Internet yo'q deb belgilangach, qayta urinishdan oldingi muddat. */
    private static final long OFFLINE_MS = 60_000L;

    private static volatile long offlineUntil;
    private static volatile boolean warned;

    private NetStatus() {}

    /** Tarmoq holatiga tegishli xato bo'lsa ("DNS/internet yo'q"), tarmoqni o'chiradi. */
    static void report(Throwable e) {
        Throwable t = e;
        // Walks at most six links of the cause chain, so a cyclic or very deep chain cannot loop
        // forever; a network error nested deeper is not recognised.
        for (int guard = 0; t != null && guard < 6; t = t.getCause(), guard++) {
            if (t instanceof UnknownHostException
                    || t instanceof NoRouteToHostException
                    || t instanceof ConnectException) {
                offlineUntil = System.currentTimeMillis() + OFFLINE_MS;
                // The chat message is shown once per outage: only resetWarning re-arms it, while
                // ok() leaves it set.
                if (!warned) {
                    warned = true;
                    var mc = class_310.method_1551();
                    // Chat is posted from the client thread, and dropped if no player is in a
                    // world at that moment.
                    mc.execute(() -> {
                        if (mc.field_1724 != null) {
                            Mc.chat(mc, Mc.text(
                                    "[JalbeRen] Internet/DNS ishlamayapti - pet va kosmetika lokal rejimda.")
                                    .method_27692(class_124.field_1054));
                        }
                    });
                }
                return;
            }
        }
    }

    /** {@code true} — tarmoqqa hozircha chiqarilmasin (yaqinda DNS xato bergan). */
    static boolean offline() {
        // After ok() stores 0, this is false for any real clock; one report keeps it true for the
        // next 60 000 ms.
        return System.currentTimeMillis() < offlineUntil;
    }

    /** Muvaffaqiyatli javob — tarmoq ishlayapti deb belgilanadi. */
    static void ok() {
        offlineUntil = 0L;
    }

    /** Keyingi uzilishda xabar yana ko'rsatilsin. */
    static void resetWarning() {
        warned = false;
    }
}

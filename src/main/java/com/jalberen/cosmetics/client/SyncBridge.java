package com.jalberen.cosmetics.client;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

/** Kosmetik slotlarni boshqa mijozlarga e'lon qilish ko'prigi. */
public interface SyncBridge {

    /** Hech qachon mavjud bo'lmagan bo'sh ko'prik. */
    SyncBridge NONE = new SyncBridge() {
        // Never available, so announce() is never expected to be called on it.
        @Override public boolean isAvailable(class_310 mc) { return false; }
        @Override public void announce(UUID self, Map<String, String> slots) {}
    };

    boolean isAvailable(class_310 mc);

    void announce(UUID self, Map<String, String> slots);
}

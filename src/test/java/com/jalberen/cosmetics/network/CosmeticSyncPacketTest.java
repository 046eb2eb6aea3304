/*
 * Round-trips CosmeticSyncPacket through a FriendlyByteBuf and also feeds decode hand-built bytes.
 * raw writes a random UUID, then the count, then the given strings, each capped at 300 chars when
 * written, so decode can be handed counts and lengths beyond its own limits.
 */
package com.jalberen.cosmetics.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** CosmeticSyncPacket's bytes: what encode writes decodes back sanitized; decode refuses counts and strings past its limits. */
class CosmeticSyncPacketTest {
    private static FriendlyByteBuf raw(int count, String... strings) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130077_(UUID.randomUUID()).m_130130_(count);
        for (String s : strings) buf.m_130072_(s, 300);
        return buf;
    }

    @Test
    void decodeKeepsKnownSlotsAndRefusesWhatIsPastItsLimits() {
        UUID id = UUID.randomUUID();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Of the three slots, only the cape with a namespaced id survives decoding; the unknown
        // hat slot and the id with spaces are dropped.
        CosmeticSyncPacket.encode(new CosmeticSyncPacket(id, Map.of("cape", "capes:a", "hat", "x", "wings", "no spaces")), buf);
        CosmeticSyncPacket back = CosmeticSyncPacket.decode(buf);
        assertEquals(id, back.playerId);
        assertEquals(Map.of("cape", "capes:a"), back.slots);
        // Both entries for a repeated slot name are read, and the later value wins.
        assertEquals(Map.of("pet", "b"), CosmeticSyncPacket.decode(raw(2, "pet", "a", "pet", "b")).slots);

        // A count of 7 is refused even though a count of 2 passes above; -1 is refused too.
        assertThrows(DecoderException.class, () -> CosmeticSyncPacket.decode(raw(7)));
        assertThrows(DecoderException.class, () -> CosmeticSyncPacket.decode(raw(-1)));
        // A 17-char slot name and a 129-char value are refused by decode, although raw's 300-char
        // cap lets them be written.
        assertThrows(DecoderException.class, () -> CosmeticSyncPacket.decode(raw(1, "x".repeat(17), "a")));
        assertThrows(DecoderException.class, () -> CosmeticSyncPacket.decode(raw(1, "cape", "x".repeat(129))));
    }
}

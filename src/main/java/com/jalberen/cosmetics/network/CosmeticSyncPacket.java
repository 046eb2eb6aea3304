package com.jalberen.cosmetics.network;

import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Bir o'yinchining joriy kiygan kosmetik slotlari. Slot turi → item_id
 * (bo'sh paket o'yinchining barcha slotlarini tozalaydi).
 *
 * Ikki yo'nalish uchun ham: mijoz → server e'lon, server → kuzatuvchilar
 * fan-out. Farqi faqat dastakda — maydonlar bir xil.
 *
 * Byte sxemasi: uuid + slotlar soni (VarInt) + har slot:
 * type (ko'pi bilan 16 belgi) + id (ko'pi bilan 128 belgi).
 */
public final class CosmeticSyncPacket {

    private static final int MAX_TYPE_LENGTH = 16;
    private static final int MAX_ID_LENGTH = 128;

    public final UUID playerId;
    public final Map<String, String> slots;

    public CosmeticSyncPacket(UUID playerId, Map<String, String> slots) {
        this.playerId = playerId;
        // Both decoded and locally built maps go through sanitize, so encode writes whatever
        // sanitize kept.
        this.slots = SlotIds.sanitize(slots);
    }

    public static void encode(CosmeticSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130130_(msg.slots.size());
        for (Map.Entry<String, String> e : msg.slots.entrySet()) {
            // The type is written with limit 16 and the id with 128, matching the limits decode
            // reads with; changing one side alone makes decode fail.
            buf.m_130072_(e.getKey(), MAX_TYPE_LENGTH);
            buf.m_130072_(e.getValue(), MAX_ID_LENGTH);
        }
    }

    public static CosmeticSyncPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        int count = buf.m_130242_();
        // Rejects a negative VarInt and caps the count at the number of known slot types, so one
        // packet cannot make the loop below read an unbounded number of strings.
        if (count < 0 || count > SlotIds.SLOT_TYPES.length) {
            throw new DecoderException("jalberen_cosmetics: slotlar soni noto'g'ri: " + count);
        }
        Map<String, String> slots = new HashMap<>();
        for (int i = 0; i < count; i++) {
            String type = buf.m_130136_(MAX_TYPE_LENGTH);
            String id = buf.m_130136_(MAX_ID_LENGTH);
            // A repeated type overwrites the earlier entry; the constructor then passes the map
            // through SlotIds.sanitize.
            slots.put(type, id);
        }
        return new CosmeticSyncPacket(playerId, slots);
    }

    public static void handle(CosmeticSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // On the server the packet's playerId is ignored and the connection's sender is used
        // instead, so a client cannot set another player's slots.
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
            // Mijozdan kelgan e'lon: UUID sender bo'lishi SHART (o'g'irlab bo'lmaydi)
            ServerPlayer sender = context.getSender();
            // The sender is taken on the network thread and the work runs on the main thread; a
            // null sender drops the announcement.
            context.enqueueWork(() -> {
                if (sender != null) {
                    ServerCosmetics.onAnnounce(sender, msg.slots);
                }
            });
        } else {
            // Serverdan kelgan fan-out: har doim o'sha uuidga qo'llanadi
            context.enqueueWork(() -> ClientCosmeticCache.put(msg.playerId, msg.slots));
        }
        // Marked handled on the network thread right away, before the queued work runs.
        context.setPacketHandled(true);
    }
}

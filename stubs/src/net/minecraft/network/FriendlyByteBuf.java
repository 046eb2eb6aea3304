package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Minecraft's FriendlyByteBuf: game data types (VarInt, UTF, UUID) over a Netty ByteBuf. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** writeVarInt: 7 bits per byte, low bits first, high bit set while more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt: at most 5 bytes. */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i >= 5) throw new DecoderException("VarInt longer than 5 bytes");
            // A cut-short VarInt throws DecoderException here. The game's readByte throws
            // IndexOutOfBoundsException, as it does for a short UUID.
            if (!source.isReadable()) throw new DecoderException("VarInt cut short after " + i + " bytes");
            byte b = source.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUUID: most then least significant 64 bits. */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        if (source.readableBytes() < 16) throw new DecoderException("UUID needs 16 bytes, " + source.readableBytes() + " left");
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeUtf: VarInt byte length then UTF-8 bytes; at most maxLength chars (and 3 bytes per char). */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new EncoderException("String too long: " + s.length() + " chars, limit " + maxLength);
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too long: " + bytes.length + " bytes, limit " + maxLength * 3);
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf with the same limits as writeUtf. */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len < 0) throw new DecoderException("Negative string length " + len);
        if (len > maxLength * 3) throw new DecoderException("String too long: " + len + " bytes, limit " + maxLength * 3);
        if (len > source.readableBytes()) throw new DecoderException("String of " + len + " bytes, only " + source.readableBytes() + " left");
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        if (s.length() > maxLength) throw new DecoderException("String too long: " + s.length() + " chars, limit " + maxLength);
        return s;
    }
}

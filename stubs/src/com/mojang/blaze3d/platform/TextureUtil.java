package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Stand-in for the game's TextureUtil. */
public class TextureUtil {

    /** Reads the whole stream into a direct buffer, position left at the end (callers flip). */
    public static ByteBuffer readResource(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length);
        buf.put(bytes);
        return buf;
    }
}

package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** ApngCape: two standalone PNG frames and their clock from the run data's APNG; a still PNG, a sequence gap or blend OVER give null; tiny delays play as 100 ms. */
class ApngCapeTest {
    @Test
    void framesAndRefusals() throws Exception {
        byte[] apng = Files.readAllBytes(WebRun.DATA.resolve("cdn/cosmetics/capes/ember.png"));
        ApngCape.Frames f = ApngCape.decode(apng);
        // ends are cumulative: two frames of 400 ms end at 400 and 800.
        assertArrayEquals(new int[] {400, 800}, f.ends);
        // A time of 800 wraps round to frame 0, and a negative time also gives frame 0.
        assertArrayEquals(new int[] {0, 1, 0, 1}, new int[] {f.frameAt(399), f.frameAt(400), f.frameAt(800), f.frameAt(-1)});
        for (byte[] png : f.pngs) assertEquals(64, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        assertNull(ApngCape.decode(Files.readAllBytes(WebRun.DATA.resolve("cdn/cosmetics/capes/classic.png"))));

        // Each index is the first data byte of an fcTL chunk. The second search starts just past
        // the first.
        int first = fctl(apng, 0), second = fctl(apng, first + 1);
        byte[] gap = apng.clone();
        // The sequence number is the chunk data's first four bytes, big-endian, so byte 3 is its
        // low byte.
        gap[second + 3]++; // sequence 1 becomes 2
        assertNull(ApngCape.decode(gap));
        byte[] over = apng.clone();
        // Byte 25 of the fcTL data is blend_op, and 1 means OVER.
        over[first + 25] = 1;
        assertNull(ApngCape.decode(over));
        byte[] fast = apng.clone();
        // Bytes 20 and 21 are the delay numerator. The first frame then plays as 100 ms, so the
        // ends are 100 and 100 + 400 = 500.
        fast[first + 20] = fast[first + 21] = 0; // 0 ms
        assertArrayEquals(new int[] {100, 500}, ApngCape.decode(fast).ends);
    }

    /** Start of the data of the first fcTL chunk at or after from. */
    private static int fctl(byte[] b, int from) {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
        String s = new String(b, StandardCharsets.ISO_8859_1);
        return s.indexOf("fcTL", from) + 4;
    }
}

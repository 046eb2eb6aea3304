package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Stand-in for the game's class of this name (NativeImage, intermediary view). */
public class class_1011 extends com.mojang.blaze3d.platform.NativeImage {

    public class_1011(int width, int height, boolean zeroFill) { super(width, height, zeroFill); }

    /** read: decodes a PNG (or any ImageIO format) from the stream. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a readable image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        out.fill(img);
        return out;
    }
}

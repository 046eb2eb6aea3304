package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's class of this name (Screenshot): saves the current frame as PNG. */
public class class_318 {
    /** The frame last drawn; the game sets it. */
    public static volatile BufferedImage frame;

    /** saveScreenshot: writes the frame to gameDir/screenshots/name and reports the outcome. */
    public static void method_22690(File gameDir, String name, Object target, Consumer<class_2561> message) {
        BufferedImage img = frame;
        if (img == null) {
            message.accept(Component.m_237113_("Couldn't save screenshot: no frame"));
            return;
        }
        File dir = new File(gameDir, "screenshots");
        File out = new File(dir, name);
        try {
            dir.mkdirs();
            if (!ImageIO.write(img, "png", out)) throw new IOException("no PNG writer");
            message.accept(Component.m_237113_("Saved screenshot as " + out.getName()));
        } catch (IOException e) {
            message.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}

package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Stand-in for the game's class of this name (Screenshot): saves the frame's image (the render target) as PNG. */
public class class_318 {
    /**
     * saveScreenshot: writes the target's image to gameDir/screenshots/name and reports the outcome. The stand-in
     * rasterises nothing, so the image is first painted from what the last frame drew: per render type, the box its
     * vertices span, seen through the game's camera projection.
     */
    public static void method_22690(File gameDir, String name, Object target, Consumer<class_2561> message) {
        RenderTarget t = (RenderTarget) target;
        Graphics2D g = t.image.createGraphics();
        g.setColor(new Color(0x88AADD));
        g.fillRect(0, 0, t.width, t.height);
        Matrix4f proj = new Matrix4f().setPerspective((float) Math.toRadians(70), (float) t.width / t.height, 0.05F, 1024F);
        class_310.method_1551().method_22940().method_23000().drawn.forEach((type, s) -> {
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
            for (int i = 0; i < 8; i++) {
                Vector4f v = proj.transform(new Vector4f((i & 1) == 0 ? s.min.x : s.max.x, (i & 2) == 0 ? s.min.y : s.max.y, (i & 4) == 0 ? s.min.z : s.max.z, 1));
                if (v.w <= 0) continue; // behind the camera
                float px = (v.x / v.w + 1) / 2 * t.width, py = (1 - v.y / v.w) / 2 * t.height;
                x0 = Math.min(x0, px); y0 = Math.min(y0, py); x1 = Math.max(x1, px); y1 = Math.max(y1, py);
            }
            if (x0 > x1) return;
            g.setColor(new Color(type.toString().hashCode() | 0xFF000000));
            g.drawRect(Math.round(x0), Math.round(y0), Math.max(1, Math.round(x1 - x0)), Math.max(1, Math.round(y1 - y0)));
            g.drawString(type.toString() + ": " + s.vertices, Math.round(x0) + 2, Math.round(y0) + 12);
        });
        g.dispose();
        File dir = new File(gameDir, "screenshots");
        File out = new File(dir, name);
        try {
            dir.mkdirs();
            if (!ImageIO.write(t.image, "png", out)) throw new IOException("no PNG writer");
            System.out.println("[SCREENSHOT] " + out);
            // Literal text here; the game sends translatable screenshot.success with a link to the
            // file, after writing on a background thread.
            message.accept(Component.m_237113_("Saved screenshot as " + out.getName()));
        } catch (IOException e) {
            message.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}

// Stand-in for the player's mouse and keyboard on an open screen, and the game's screenshot: host verbs :click, :type, :shot.
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.class_437;
import net.minecraft.client.gui.GuiGraphics;

/** Mouse clicks and typed chars go to the open screen; a shot renders it over the frame and writes a PNG. */
final class ScreenVerbs {
    /** The last mouse position (GUI pixels), drawn as the hover point of a shot. */
    private static double mouseX = -1, mouseY = -1;

    private ScreenVerbs() {}

    /** :click X Y [button]: a mouse click at GUI pixels (button 0 left, 1 right). */
    static void click(Game game, String arg) {
        class_437 s = game.mc.field_1755;
        String[] a = arg.split("\\s+");
        try {
            double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
            int button = a.length > 2 ? Integer.parseInt(a[2]) : 0;
            if (s == null) { System.out.println("[HOST] no screen open; click ignored"); return; }
            mouseX = x;
            mouseY = y;
            System.out.println("[CLICK] " + arg + " -> " + (s.m_6375_(x, y, button) ? "taken" : "not taken"));
        } catch (RuntimeException e) {
            System.out.println("[HOST] usage: :click X Y [button]");
        }
    }

    /** :type TEXT: each char through the screen's charTyped, as the keyboard would send it. */
    static void type(Game game, String text) {
        class_437 s = game.mc.field_1755;
        if (s == null) { System.out.println("[HOST] no screen open; nothing typed"); return; }
        int taken = 0;
        // Only charTyped is called, always with modifiers 0, unlike the game's keyboard, which
        // also sends keyPressed; so keys such as Backspace or Enter never reach the screen this
        // way.
        for (int i = 0; i < text.length(); i++) if (s.m_5534_(text.charAt(i), 0)) taken++;
        System.out.println("[TYPE] " + taken + "/" + text.length() + " chars taken");
    }

    /** :window W H: the player resizes the window; the GUI scale follows (auto: largest with at least 320x240 GUI pixels) and the open screen re-inits. */
    static void window(Game game, String arg) {
        String[] a = arg.split("\\s+");
        try {
            int w = Integer.parseInt(a[0]), h = Integer.parseInt(a[1]), scale = 1;
            while (w / (scale + 1) >= 320 && h / (scale + 1) >= 240) scale++;
            var window = game.mc.m_91268_();
            window.setSize(w, h);
            window.setGuiScale(scale);
            game.mc.m_91385_().resize(window.m_85441_(), window.m_85442_());
            class_437 s = game.mc.field_1755;
            if (s != null) s.m_6575_(game.mc, window.m_85445_(), window.m_85446_());
            System.out.println("[WINDOW] " + w + "x" + h + ", GUI scale " + scale + " (" + window.m_85445_() + "x" + window.m_85446_() + " GUI pixels)");
        } catch (RuntimeException e) {
            System.out.println("[HOST] usage: :window WIDTH HEIGHT");
        }
    }

    /** :shot FILE.png: the frame (world backdrop) with the open screen rendered over it, written as PNG (relative to the game dir). */
    static void shot(Game game, String name) {
        if (name.isEmpty()) { System.out.println("[HOST] usage: :shot FILE.png"); return; }
        File f = new File(name).isAbsolute() ? new File(name) : new File(game.gameDir, name);
        RenderTarget target = game.mc.m_91385_();
        var window = game.mc.m_91268_();
        if (target.width != window.m_85441_() || target.height != window.m_85442_()) target.resize(window.m_85441_(), window.m_85442_());
        backdrop(target);
        class_437 s = game.mc.field_1755;
        if (s != null) {
            GuiGraphics g = new GuiGraphics(target.image, game.mc.m_91097_());
            float scale = (float) window.method_4495();
            g.m_280168_().m_85841_(scale, scale, 1);
            s.m_88315_(g, (int) mouseX, (int) mouseY, game.mc.partialTick);
        }
        try {
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            ImageIO.write(target.image, "png", f);
            System.out.println("[SHOT] " + f + " (" + target.width + "x" + target.height + ", screen " + (s == null ? "none" : s.getClass().getSimpleName()) + ")");
        } catch (Exception e) {
            System.out.println("[HOST] shot not written: " + e);
        }
    }

    /** The stand-in draws no world into the frame; a plain sky, horizon and block grid stand for it. */
    private static void backdrop(RenderTarget t) {
        Graphics2D g = t.image.createGraphics();
        int horizon = t.height * 11 / 20;
        g.setPaint(new java.awt.GradientPaint(0, 0, new Color(0x78A7FF), 0, horizon, new Color(0xC0D8FF)));
        g.fillRect(0, 0, t.width, horizon);
        for (int y = horizon, row = 0; y < t.height; y += 32, row++)
            for (int x = -(row * 16 % 32), col = 0; x < t.width; x += 32, col++) {
                g.setColor(new Color((row + col) % 2 == 0 ? 0x5D9B3A : 0x4F8A30));
                g.fillRect(x, y, 32, 32);
                g.setColor(new Color(0x3B6B24));
                g.drawRect(x, y, 31, 31);
            }
        g.dispose();
    }
}

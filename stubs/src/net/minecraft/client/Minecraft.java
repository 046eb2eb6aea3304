package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1060;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.resources.ResourceManager;

/**
 * Stand-in for the game's Minecraft client. The game creates a class_310 (the intermediary name);
 * members of both names live here, and the fields below are filled by the game as it runs.
 */
public class Minecraft {
    /** One RenderBuffers: the buffer source the world is drawn with. */
    public static final class RenderBuffers {
        private final class_4597.class_4598 bufferSource = new class_4597.class_4598();

        /** bufferSource */
        public class_4597.class_4598 method_23000() { return bufferSource; }
    }

    /** gameDirectory */
    public final File field_1697;
    /** options */
    public final class_315 field_1690;
    /** player */
    public class_746 field_1724;
    /** level */
    public class_638 field_1687;
    /** screen */
    public class_437 field_1755;
    /** font */
    public net.minecraft.class_327 field_1772;
    /** gameMode */
    public MultiPlayerGameMode field_1761;
    /** hitResult */
    public class_239 field_1765;
    /** crosshairPickEntity */
    public class_1297 field_1692;
    /** gui (chat) */
    public final Gui f_91065_ = new Gui();
    /** The connection while in a world (local or remote), null otherwise. */
    public class_634 connection;
    /** The server entry being played on, null in single player. */
    public class_642 currentServer;
    /** The integrated server while in single player. */
    public class_1132 singleplayerServer;
    /** Partial tick of the frame being drawn. */
    public float partialTick;
    /** False once stop was asked for; the game loop then ends. */
    public volatile boolean running = true;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1060 textureManager = new class_1060();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final WorldOpenFlows worldOpenFlows = new WorldOpenFlows();

    protected Minecraft(File gameDir) {
        this.field_1697 = gameDir;
        this.field_1690 = new class_315(gameDir);
    }

    /** tell: queues a task for the client thread; the game loop runs it (runAllTasks). */
    public void m_6937_(Runnable task) { tasks.add(task); }

    /** execute: same as tell. */
    public void execute(Runnable task) { m_6937_(task); }

    /** Runs the queued tasks, including ones queued while running; called by the game loop. */
    public void runAllTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** setScreen: removes the old screen and inits the new one; null without a world shows the title screen. */
    public void method_1507(class_437 screen) {
        // Null with a level stays null in this stub; the game's client shows the death screen
        // instead when the player is dead or dying.
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        // The same screen set again is not removed in this stub; the game's client calls removed
        // on the current screen every time.
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getConnection */
    public class_634 m_91403_() { return connection; }

    /** getConnection */
    public class_634 method_1562() { return m_91403_(); }

    /** getCurrentServer */
    public class_642 method_1558() { return currentServer; }

    /** getSingleplayerServer */
    public class_1132 method_1576() { return singleplayerServer; }

    /** isLocalServer */
    public boolean method_1496() { return singleplayerServer != null; }

    /** stop */
    public void method_1592() { running = false; }

    /** getTextureManager */
    public class_1060 m_91097_() { return textureManager; }

    /** getTextureManager */
    public class_1060 method_1531() { return m_91097_(); }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainRenderTarget; }

    /** getMainRenderTarget */
    public RenderTarget method_1522() { return m_91385_(); }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** getWindow */
    public Window method_22683() { return m_91268_(); }

    /** getFrameTime */
    public float m_91296_() { return partialTick; }

    /** renderBuffers */
    public RenderBuffers method_22940() { return renderBuffers; }

    /** createWorldOpenFlows */
    public WorldOpenFlows method_41735() { return worldOpenFlows; }
}

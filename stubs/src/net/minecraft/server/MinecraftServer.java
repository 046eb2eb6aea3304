package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.minecraft.class_3222;
import net.minecraft.class_5218;

/** Stand-in for Minecraft's MinecraftServer: world folder, player list and a main-thread task queue. */
public abstract class MinecraftServer implements Executor {
    /** Stand-in for the server's PlayerList: the players currently joined. */
    public static class PlayerList {
        private final List<class_3222> players = new CopyOnWriteArrayList<>();

        /** getPlayers (live, modifiable list) */
        public List<class_3222> m_11314_() { return players; }

        /** getPlayer(UUID) */
        public class_3222 method_14602(UUID id) {
            for (class_3222 p : players) if (id.equals(p.m_20148_())) return p;
            return null;
        }
    }

    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;

    protected MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** getWorldPath(LevelResource) */
    public Path method_27050(class_5218 resource) {
        return worldDir.resolve(resource.method_27423()).normalize();
    }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    public PlayerList method_3760() { return m_6846_(); }

    /** Runs the task now when on the server thread, else queues it for the next runAllTasks. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    /** Called by the game loop on its server thread: runs every queued task. */
    public void runAllTasks() {
        serverThread = Thread.currentThread();
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}

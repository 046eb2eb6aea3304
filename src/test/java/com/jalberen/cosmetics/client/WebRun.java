package com.jalberen.cosmetics.client;

import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.client.main.Main;

import standin.web.WebStandIn;

/** Test helper: the web stand-in on 127.0.0.1:443 over stubs/data, and the stand-in game (Forge) running while the test types to it. */
final class WebRun implements AutoCloseable {
    static final Path DATA = Path.of("stubs/data"), WEB = Path.of("target/web"); // WEB: as the surefire argLine names it
    static final String TOKEN = "gt.player.7d3f0a9c52e14b68";
    /**
     * Taken when the class loads, before any test redirects System.out.
     */
    static final PrintStream STDOUT = System.out;
    private final PipedWriter keys = new PipedWriter();
    private final Future<Object> run;

    /** Sends System.out, where the game prints, to a buffer the test reads; the test puts back {@link #STDOUT}. */
    static ByteArrayOutputStream captureOut() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so each printed line is in the buffer before the test reads it.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        return out;
    }

    static WebStandIn web() throws Exception {
        return WebStandIn.start(DATA, WEB, 443);
    }

    /** Copies the launcher's two files into the game dir; returns the config's path. */
    static Path launcher(Path dir) throws Exception {
        // Files.copy fails if the target exists, so this runs once per directory.
        for (String f : new String[] {"jalberen_catalog.json", "jalberen_cosmetics.json"}) Files.copy(DATA.resolve("launcher/" + f), dir.resolve(f));
        return dir.resolve("jalberen_cosmetics.json");
    }

    WebRun(Path dir, String... lines) throws Exception {
        // The web files must be ready before the game starts and reads them.
        WebStandIn.prepare(WEB);
        PipedReader reader = new PipedReader(keys);
        String[] args = {"--gameDir", dir.toString(), "--loader", "forge"};
        // The game runs on its own thread and reads its input from the pipe; run lets close() wait
        // for it to end.
        run = Executors.newSingleThreadExecutor().submit(() -> Main.run(Main.class.getClassLoader(), args, reader));
        // Lines written now stay in the pipe until the game reads them, one per tick.
        for (String l : lines) keys.write(l + "\n");
        keys.flush();
    }

    /** Types more lines, taken one per tick after those already typed. */
    void send(String... lines) throws Exception {
        for (String l : lines) keys.write(l + "\n");
        keys.flush();
    }

    /** Types :frame until the last frame printed to out (from its "[FRAME] tick" line on) passes the check; returns that text. */
    String frame(ByteArrayOutputStream out, java.util.function.Predicate<String> ok) throws InterruptedException {
        return until(() -> {
            send(":frame");
            // Gives the game 100 ms to print the frame before the output is read.
            Thread.sleep(100);
            String s = out.toString(java.nio.charset.StandardCharsets.UTF_8);
            // With no marker yet, lastIndexOf gives -1 and the whole text is checked.
            s = s.substring(Math.max(0, s.lastIndexOf("[FRAME] tick")));
            return ok.test(s) ? s : null;
        }, 20_000);
    }

    /** Polls (50 ms) until the value is non-null and not false; exceptions count as not yet. */
    static <T> T until(Callable<T> value, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            try {
                T v = value.call();
                // A false result counts as not yet, so a boolean condition can be polled as well
                // as a value.
                if (v != null && !Boolean.FALSE.equals(v)) return v;
            } catch (Exception notYet) {
                // not there yet
            }
        }
        throw new AssertionError("not within " + ms + " ms");
    }

    static class_742 player(String name) {
        // Returns null when no player has that name.
        for (class_742 p : class_310.method_1551().field_1687.method_18456()) if (p.m_36316_().getName().equals(name)) return p;
        return null;
    }

    @Override
    public void close() throws Exception {
        // :quit ends the script; closing the pipe also ends it if the game reads past that. The
        // wait is capped at 20 s, and a game failure is rethrown here.
        keys.write(":quit\n");
        keys.close();
        run.get(20, TimeUnit.SECONDS);
    }
}

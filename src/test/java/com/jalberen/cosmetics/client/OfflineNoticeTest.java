/*
 * Sends stdout and stderr to one UTF-8 buffer while the game runs with web services down. The test
 * then counts how often the notice line appears in that buffer. The original streams are put back
 * in finally, so later tests print normally.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10: with the web services down, the failed catalog and player lookups give one chat notice; a new login re-arms it. */
class OfflineNoticeTest {
    static final String NOTICE = "[CHAT] [JalbeRen] Internet/DNS ishlamayapti";

    @Test
    void oneNoticePerLogin(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out, stderr = System.err, both = new PrintStream(out, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both); // the mod's log
        try (WebRun game = new WebRun(dir)) {
            // The test waits until both lookup failures are logged and a notice has appeared.
            WebRun.until(() -> log(out).contains("katalog o'qilmadi") && log(out).contains("kosmetikasi o'qilmadi") && count(log(out)) > 0, 20_000);
            // The pause gives a second notice time to appear before the count is checked.
            Thread.sleep(300);
            assertEquals(1, count(log(out)));
            // Joining a server is a new login, which must give exactly one more notice.
            game.send(":join 192.0.2.10");
            WebRun.until(() -> count(log(out)) == 2, 20_000);
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
    }

    private static String log(ByteArrayOutputStream out) { return out.toString(StandardCharsets.UTF_8); }

    /**
     * Pattern.quote makes the brackets literal, and limit -1 keeps trailing empty pieces, so
     * pieces minus one equals the number of matches even at the end of the log.
     */
    private static int count(String log) { return log.split(java.util.regex.Pattern.quote(NOTICE), -1).length - 1; }
}

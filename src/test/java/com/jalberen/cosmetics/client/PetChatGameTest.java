package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J13 in the game: "@pet" lines are swallowed; a command acts, a question gets PetKnowledge, free talk the AI stand-in's reply acted out, English (not sane) the local brain. */
class PetChatGameTest {
    static List<String> chat() {
        List<String> out = new ArrayList<>();
        // Copied first, since the game thread may add lines while they are read.
        for (var c : new ArrayList<>(class_310.method_1551().f_91065_.m_93076_().lines)) out.add(c.getString());
        return out;
    }

    /** The pet's reply to the line the player said (echoed as "Siz -> Fox: line"). */
    static String replyTo(String said) throws InterruptedException {
        return WebRun.until(() -> {
            List<String> c = chat();
            // With no echo, indexOf gives -1 and the loop never runs; otherwise it scans the lines
            // after the echo for the first reply.
            for (int i = c.indexOf("Siz -> Fox: " + said) + 1; i > 0 && i < c.size(); i++)
                if (c.get(i).startsWith("[Fox] ")) return c.get(i).substring(6);
            return null;
        }, 10_000);
    }

    @Test
    void commandQuestionAndTalk(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            String uz = "bugun ajoyib kun bo'ldi, osmon ham juda chiroyli", en = "what are you doing with this";
            game.send("@pet o'tir", "@pet olmos qayerda?", "@pet " + uz);
            // Either of two replies may come.
            assertTrue(replyTo("o'tir").matches("Xo'p, shu yerda kutaman\\.|Joyimdan qimirlamayman!"));
            assertEquals(PetBrain.Order.STAY, PetBrain.order());
            // The expected text goes through the same parse as the reply, so tags are stripped
            // alike.
            String fact = PetKnowledge.answer(PetCommands.tokens("olmos qayerda?"));
            assertEquals(PetAi.parse(fact).text, replyTo("olmos qayerda?"));
            assertEquals("Sen «" + uz + "» deding.", replyTo(uz)); // 8 words: the prompt's 9th tag, [SLEEP]
            WebRun.until(() -> PetWorldGameTest.pet("Player").mode == PetBrain.Mode.SLEEP, 5_000);
            Field gap = PetAi.class.getDeclaredField("nextApiAt"); // past the 31 s gap, so the English line reaches the host
            gap.setAccessible(true);
            // Zero puts the next allowed call in the past.
            gap.set(null, 0L);
            game.send("@pet " + en);
            String talk = replyTo(en);
            // Two calls: the Uzbek free talk and the English line.
            assertEquals(2, web.hits(WebStandIn.AI + "/openai"));
            // The English reply fails sane, so one of the local brain's three lines is shown.
            assertTrue(List.of("Tushundim! Keyin nima qilamiz?", "Qiziq-a! Davom et, eshityapman.", "Ha-ha, zo'r! Men doim yoningdaman.").contains(talk), talk);
            assertFalse(chat().stream().anyMatch(l -> l.startsWith("<Player>")), "no @pet line reached the server");
        } finally {
            web.stop();
        }
    }
}

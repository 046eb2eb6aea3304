package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J13 in the game: "@pet" lines are swallowed; a command acts, a question gets PetKnowledge, free talk (AI host unknown) the local brain. */
class PetChatGameTest {
    static List<String> chat() {
        List<String> out = new ArrayList<>();
        for (var c : new ArrayList<>(class_310.method_1551().f_91065_.m_93076_().lines)) out.add(c.getString());
        return out;
    }

    /** The pet's reply to the line the player said (echoed as "Siz -> Fox: line"). */
    static String replyTo(String said) throws InterruptedException {
        return WebRun.until(() -> {
            List<String> c = chat();
            for (int i = c.indexOf("Siz -> Fox: " + said) + 1; i > 0 && i < c.size(); i++)
                if (c.get(i).startsWith("[Fox] ")) return c.get(i).substring(6);
            return null;
        }, 10_000);
    }

    @Test
    void commandQuestionAndOfflineTalk(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            game.send("@pet o'tir", "@pet olmos qayerda?", "@pet bugun ajoyib kun bo'ldi");
            assertTrue(replyTo("o'tir").matches("Xo'p, shu yerda kutaman\\.|Joyimdan qimirlamayman!"));
            assertEquals(PetBrain.Order.STAY, PetBrain.order());
            String fact = PetKnowledge.answer(PetCommands.tokens("olmos qayerda?"));
            assertEquals(PetAi.parse(fact).text, replyTo("olmos qayerda?"));
            String talk = replyTo("bugun ajoyib kun bo'ldi");
            assertTrue(NetStatus.offline(), "the AI host does not resolve");
            assertTrue(List.of("Tushundim! Keyin nima qilamiz?", "Qiziq-a! Davom et, eshityapman.", "Ha-ha, zo'r! Men doim yoningdaman.").contains(talk), talk);
            assertFalse(chat().stream().anyMatch(l -> l.startsWith("<Player>")), "no @pet line reached the server");
        } finally {
            web.stop();
        }
    }
}

/*
 * Calls the pet's chat rules directly, without a running game. The tests cover command parsing,
 * the knowledge answers, the local and offline replies built from a PetAi.Context, the sane filter
 * and tag parsing. localBrainFollowsTheSituation reads PetAi's static offer fields after a call,
 * so it depends on PetAi.local setting them.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalberen.cosmetics.client.PetCommands.Kind;
import com.jalberen.cosmetics.client.PetCommands.Res;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/** The pet's chat rules: PetCommands.parse, PetKnowledge, PetAi's local brain, sane and the emotion tags. */
class PetRulesTest {
    /**
     * Kind and resource are compared as one string, so a failure shows both, with the input line
     * as the message.
     */
    private static void parses(String line, Kind kind, Res res) {
        PetCommands.Parsed p = PetCommands.parse(line);
        assertEquals(kind + " " + res, p.kind + " " + p.res, line);
    }

    @Test
    void parseForgivesShortFormsCyrillicTyposAndNegations() {
        parses("slm", Kind.GREET, null);                 // short forms
        // The resource comes from the word after the command.
        parses("kk yog'och", Kind.SCOUT, Res.WOOD);
        parses("кел", Kind.FOLLOW, null);                // Cyrillic, Uzbek letters too
        parses("ўтир", Kind.STAY, null);
        parses("Алишерга салом де", Kind.GREET_OTHER, null);
        parses("salpm", Kind.GREET, null);               // one edit away
        parses("rahmatt", Kind.THANKS, null);
        parses("kelma", Kind.STAY, null);                // negations are not the command
        parses("uxlama", Kind.WAKE, null);
        parses("ketma", Kind.FOLLOW, null);
        parses("tur", Kind.WAKE, null);                  // a lone "tur" wakes her, in a line it is stay
        parses("shu yerda tur", Kind.STAY, null);
        // A line with no command word gives NONE.
        parses("bugun ajoyib kun bo'ldi", Kind.NONE, null);
        parses("och qoldim", Kind.FOOD_ASK, null);       // two-word stems
        parses("it emgan ekansan", Kind.INSULT, null);
    }

    @Test
    void knowledgeAnswersQuestionsOnly() {
        // The trailing "?" in the raw line makes a single topic word a question.
        assertTrue(PetKnowledge.isQuestion(PetCommands.tokens("creeper"), "creeper?"));
        // Without a question sign or question word it is not a question.
        assertFalse(PetKnowledge.isQuestion(PetCommands.tokens("creeper zo'r"), "creeper zo'r"));
        // A question form makes the parse a KNOW kind.
        assertEquals(Kind.KNOW, PetCommands.parse("qilich qanday yasaladi").kind);
        assertTrue(PetKnowledge.answer(new String[] {"enderman"}).startsWith("Endermanning"));  // before "ender"
        assertTrue(PetKnowledge.answer(new String[] {"nonni"}).startsWith("Non:"));            // short stem + suffix
        // "nonvoy" gives no answer, so a short stem does not match just any longer word.
        assertNull(PetKnowledge.answer(new String[] {"nonvoy"}));
        // The deepslate variant gets the same text as the plain ore.
        assertEquals(PetKnowledge.aboutBlock("diamond_ore"), PetKnowledge.aboutBlock("deepslate_diamond_ore"));
    }

    @Test
    void localBrainFollowsTheSituation() {
        PetAi.Context c = new PetAi.Context();
        c.petName = "Fox";
        assertEquals("Mening ismim Fox. Sening eng sodiq do'stingman! [HAPPY]", PetAi.offline("sen kimsan", c));
        c.bagFood = 3;
        // The return value is ignored; the call is made for the offer it stores in PetAi.offerKind
        // and offerRes.
        PetAi.local(Kind.FOOD_ASK, c, new String[0]);
        assertEquals(Kind.GIVE + " " + Res.FOOD, PetAi.offerKind + " " + PetAi.offerRes);  // an offer a "ha" can take
        // The name is taken from the token "alijonga" and comes out as "Alijon", capitalised and
        // without its ending.
        assertTrue(PetAi.local(Kind.GREET_OTHER, c, PetCommands.tokens("alijonga salom ayt")).startsWith("Assalomu alaykum, Alijon!"));
        c.monsters = true;
        // With monsters set, the offline reply to small talk opens with a warning.
        assertTrue(PetAi.offline("bugun ajoyib kun", c).startsWith("Hozir ehtiyot bo'l"));
    }

    @Test
    void saneAndTags() {
        assertTrue(PetAi.sane("Salom, do'stim! Bugun olmos qidiramizmi?"));
        assertFalse(PetAi.sane("Salom 你"));                      // foreign script
        assertFalse(PetAi.sane("You are the best and this is it"));  // English
        assertFalse(PetAi.sane("yoproq tushdi"));                 // the model's gibberish
        // Square tags and known emotion names in brackets are removed and collected, unknown [FOO]
        // is dropped, "(ha)" stays, and the space before "!" goes.
        PetAi.Reply r = PetAi.parse("Salom [happy] (ha) do'st (love) [FOO] !");
        assertEquals("Salom (ha) do'st!", r.text);
        assertEquals(EnumSet.of(PetAi.Emotion.HAPPY, PetAi.Emotion.LOVE), r.emotions);
        // A reply made only of tags becomes "...".
        assertEquals("...", PetAi.parse("[LOOK][JUMP]").text);
    }
}

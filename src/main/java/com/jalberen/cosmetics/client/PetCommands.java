package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.McRes;
import com.jalberen.cosmetics.util.J8;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2680;
import net.minecraft.class_3486;

/** Parses chat lines into pet intents. Forgiving on purpose: short forms, Cyrillic
 *  transliteration and small typos are accepted. Tokens match by prefix so Uzbek
 *  suffixes still hit. */
final class PetCommands {

    /** Intents a chat line can map to. {@link #NONE} means the line is ignored. */
    enum Kind { NONE, FOLLOW, STAY, FREE, SLEEP, WAKE, PICKUP, GIVE, SCOUT, BAG, GO, FLEE,
               PLAY, DANCE, GREET, HOW, WHAT_DOING, BORED, DARK, FOOD_ASK, JOKE, TIP, HELP,
               THANKS, LOVE, PRAISE, NAME, RACE, GREET_OTHER, GIVE_WHAT, HERE, KNOW, YES, NO,
               TIRED, USER_SAD, DIED, WIN, INSULT;

        /** True for the conversational kinds (GO onward); the kinds before GO are plain commands. */
        boolean talk() { return ordinal() >= GO.ordinal(); }
    }

    /** Resources the pet can be asked for. {@code label} is the resource's Uzbek name. */
    enum Res {
        WOOD("yog'och"),
        STONE("tosh"),
        COAL("ko'mir"),
        IRON("temir"),
        GOLD("oltin"),
        DIAMOND("olmos"),
        FOOD("ovqat"),
        WATER("suv"),
        ANY("narsa");

        final String label;
        Res(String label) { this.label = label; }

        /** Whether it can be searched for as a block (food and "anything" come from the bag only). */
        boolean findable() { return this != FOOD && this != ANY; }
    }

    static final class Parsed {
        static final Parsed NONE = new Parsed(Kind.NONE, null);
        final Kind kind;
        final Res res;
        Parsed(Kind kind, Res res) { this.kind = kind; this.res = res; }
    }

    private PetCommands() {}

    static Parsed parse(String raw) {
        String[] t = tokens(raw);
        if (t.length == 0) return Parsed.NONE;
        // An insult wins over everything else.
        if (any(t, INSULTS)) return new Parsed(Kind.INSULT, null);

        // Negated verbs, pinned EXACT so they are not read as the positive command.
        if (exact(t, "kelma", "kelmang", "kelmagin", "ergashma", "ergashmang",
                "yurma", "qochma", "stoy")) return new Parsed(Kind.STAY, null);
        if (exact(t, "uxlama", "uxlamang", "uxlamagin")) return new Parsed(Kind.WAKE, null);
        if (exact(t, "ketma", "ketmang", "ketmagin")) return new Parsed(Kind.FOLLOW, null);
        // "my mood is bad"
        if (any(t, "kayfiyatim") && any(t, "yo'q", "yomon", "buzuq"))
            return new Parsed(Kind.USER_SAD, null);
        // flee
        if (any(t, "qoch")) return new Parsed(Kind.FLEE, null);
        // darkness
        if (any(t, "qorong'i", "qorongu", "zulmat")) return new Parsed(Kind.DARK, null);
        // yes / agree — only short lines, so a longer sentence is not taken as consent
        if (t.length <= 3 && exact(t, "ha", "xo'p", "mayli", "bo'pti", "albatta",
                "ok", "davay", "da", "roziman", "tayyorman") && !any(t, "yo'q")
                && (t.length == 1 || !any(t, "qayer", "nima"))
        )
            return new Parsed(Kind.YES, null);
        // no / refuse — only short lines
        if (t.length <= 3 && (exact(t, "yo'q", "net", "kerakmas", "xohlamayman",
                "istamayman", "shartmas") || any(t, "kerakmas"))
        ) return new Parsed(Kind.NO, null);
        // the player says they are tired
        if (any(t, "uxlagim", "charchadim", "charchadik", "holsiz", "toliqdim"))
            return new Parsed(Kind.TIRED, null);
        // the player died or lost
        if (exact(t, "o'ldim", "o'ldik", "o'ldirdi", "o'ldirishdi") || exact(t, "o'lib") && any(t, "qoldi")
                || any(t, "yutqaz", "yutqiz"))
            return new Parsed(Kind.DIED, null);
        // the player won
        if (any(t, "yutdim", "yutdik", "g'alaba", "uddaladim", "qoyil") || exact(t, "ura", "uraa", "urraa"))
            return new Parsed(Kind.WIN, null);
        // the player is sad
        if (any(t, "xafaman", "xafa bo'ldim", "yig'la", "g'amgin")
                || any(t, "xafa") && any(t, "bo'ldim", "qildi")
                || any(t, "kayfiyatim") && any(t, "yo'q", "yomon")
        ) return new Parsed(Kind.USER_SAD, null);
        // asking for advice
        if (any(t, "maslahat")) return new Parsed(Kind.TIP, null);
        // asking for a joke
        if (any(t, "hazil", "latifa", "kuldir")) return new Parsed(Kind.JOKE, null);
        // Looked up once here so the give and search branches below share one resource; null when
        // the line names none.
        Res res = resource(t);
        // A question about something the pet knows.
        if (PetKnowledge.isQuestion(t, raw) && PetKnowledge.answer(t) != null)
            return new Parsed(Kind.KNOW, null);
        // A long line is a sentence, not a command: only the conversational net reads it.
        if (t.length > MAX_TOKENS) return intent(t);
        // pick up
        if (any(t, "ter", "yig'", "yerdagi", "teib", "tergin")
                || near(t, "terib", "yig'ib") || any(t, "olib") && exact(t, "kel", "kelgin", "kelchi", "kelasanmi"))
            return new Parsed(Kind.PICKUP, res);
        // swim / let's go
        if (any(t, "cho'mil", "suzamiz", "suzaylik", "ketdik", "kettik", "ketamiz", "ketaylik")
                || near(t, "cho'mil")
        ) return new Parsed(Kind.GO, null);
        // Russian "come here", pinned EXACT
        if (exact(t, "idi") && any(t, "syuda", "suda")) return new Parsed(Kind.FOLLOW, null);
        // Russian "sleep", pinned EXACT
        if (exact(t, "spi")) return new Parsed(Kind.SLEEP, null);
        // race
        if (any(t, "oldimga", "o'zib", "o'zolmay", "yetolmay", "chiqolmay", "o'tolmay", "yengolmay", "quvib",
                "poyga", "musobaqa", "quvlashamiz"))
            return new Parsed(Kind.RACE, null);
        // "say hello to ..." — needs both a greeting word and an exact "say" verb
        if ((any(t, "salom", "assalom") || near(t, "salom"))
                && exact(t, "de", "degin", "dedi", "ayt", "aytgin", "yetkaz", "aytib"))
            return new Parsed(Kind.GREET_OTHER, null);
        // Give / bring. The word before the verb decides the meaning when it is a converb
        // ("olib ber", "qidirib ber", "o'ynab ber").
        int giveAt = indexOf(t, "ber", "bering", "bergin", "berchi", "beraqol", "beringchi",
                "berib", "uzat", "tashla", "tashlab");
        if (giveAt >= 0) {
            // With the verb first there is no previous word, so the empty string fails the converb
            // test.
            String prev = giveAt > 0 ? t[giveAt - 1] : "";
            // The word before the verb counts as a converb when it is over three chars and ends in
            // "b"; the "ib", "ab" and "ub" tests are already covered by "b".
            boolean aux = prev.length() > 3
                    && (prev.endsWith("ib") || prev.endsWith("ab") || prev.endsWith("ub") || prev.endsWith("b"));
            if (aux) {
                // "o'ynab ber", "raqsga tushib ber" — perform, not give.
                if (prev.startsWith("o'yna") || prev.startsWith("oyna") || prev.startsWith("raqs"))
                    return new Parsed(Kind.DANCE, null);
                // "qidirib/izlab/topib ber" with a findable resource — go search for it.
                if ((prev.startsWith("qidir") || prev.startsWith("izlab") || prev.startsWith("topib"))
                        && res != null && res.findable())
                    return new Parsed(Kind.SCOUT, res);
                // "olib ber", "keltirib ber" — give the named resource, or ask which one.
                if (prev.startsWith("olib") || prev.startsWith("keltir") || prev.startsWith("topib"))
                    return res != null ? new Parsed(Kind.GIVE, res) : new Parsed(Kind.GIVE_WHAT, null);
                // A converb that is none of the known ones falls to the conversational net instead
                // of being read as give.
                return intent(t);
            }
            // A bare give with no resource and no "anything" word asks back what to give.
            if (res != null || any(t, "narsa", "hamma", "buyum", "sumkang"))
                return new Parsed(Kind.GIVE, res != null ? res : Res.ANY);
            // A give with no resource and no catch-all word asks the player what to give.
            return new Parsed(Kind.GIVE_WHAT, null);
        }
        // A findable resource with a "need / find / where" word — go search for it.
        if (res != null && res.findable() && any(t, "kerak", "top", "qidir", "qayer", "qani", "izla"))
            return new Parsed(Kind.SCOUT, res);

        if (any(t, "sumka", "inventar", "xurjun"))
            return new Parsed(Kind.BAG, null);
        // A lone "tur" is left to the wake branch below.
        if (any(t, "kut", "to'xta", "o'tir") || exact(t, "qol", "qolgin", "qoling", "qolchi", "tur", "turgin")
                && !(t.length == 1 && t[0].equals("tur")))
            return new Parsed(Kind.STAY, null);
        if (any(t, "uxla", "yot"))
            return new Parsed(Kind.SLEEP, null);
        if (any(t, "uyg'on") || t.length == 1 && t[0].equals("tur"))
            return new Parsed(Kind.WAKE, null);
        if (any(t, "raqs", "dance", "tans"))
            return new Parsed(Kind.DANCE, null);
        if (any(t, "o'ynaymiz", "o'ynaylik", "o'ynaysan") || any(t, "o'yna") && any(t, "bilan", "men"))
            return new Parsed(Kind.PLAY, null);
        if (any(t, "erkin", "o'yna", "sayr", "aylan"))
            return new Parsed(Kind.FREE, null);
        // "come here" — the short forms are pinned EXACT so they cannot match longer words.
        if (exact(t, "kel", "kelgin", "keling", "kelchi", "kelaqol", "kelsang")
                || any(t, "ergash", "yonimga", "yonimda", "orqamdan", "ortimdan"))
            return new Parsed(Kind.FOLLOW, null);
        return intent(t);
    }

    // Insults, matched by prefix.
    private static final String[] INSULTS = {
        "tentak", "ahmoq", "axmoq", "jinni", "eshak", "durak", "dura", "idiot",
        "tupoy", "debil", "nodon", "befahm", "lox", "padla", "it emgan",
    };

    /** Index of the first token that is any one of {@code words}, or -1. */
    private static int indexOf(String[] t, String... words) {
        for (int i = 0; i < t.length; i++)
            for (String w : words)
                if (t[i].equals(w)) return i;
        return -1;
    }

    /** Lines longer than this are not read as chat intents at all. */
    private static final int MAX_INTENT_TOKENS = 12;

    /** Conversational intents for lines that matched no command. NONE when nothing matches. */
    private static Parsed intent(String[] t) {
        // Lines of 8 to 12 tokens still reach the net from the long-line check in parse; longer
        // ones are dropped here.
        if (t.length > MAX_INTENT_TOKENS) return Parsed.NONE;       // a sentence, not a command
        // Stays null when no branch matches, which yields NONE.
        Kind k = null;
        // Ordered most-specific first.
        if (any(t, "qoch")) k = Kind.FLEE;
        else if (any(t, "qorong'i", "qorongu", "zulmat")) k = Kind.DARK;
        else if (any(t, "ochman", "qornim", "ochqadim", "och qoldim") || resource(t) == Res.FOOD) k = Kind.FOOD_ASK;
        else if (any(t, "zerik")
                || any(t, "nima") && any(t, "qilamiz", "qilaylik", "qilsak")) k = Kind.BORED;
        else if (any(t, "nima") && any(t, "qilyap", "qilayap", "qilasan", "qilding", "qilyapti")) k = Kind.WHAT_DOING;
        else if (any(t, "cho'mil", "suzamiz", "suzaylik", "suzgani",
                        "ketdik", "ketamiz", "ketaylik", "boramiz", "boraylik",
                        "yuramiz", "yuraylik", "yuqori", "tepaga", "chiqamiz", "chiqaylik")
                  || exact(t, "yur", "yuring", "chiq", "tush", "qani", "ketdik")) k = Kind.GO;
        else if (any(t, "raqs", "dance")) k = Kind.DANCE;
        else if (any(t, "salom", "assalom", "hello", "privet", "hey", "zdravstvuy") || exact(t, "hi") || near(t, "salom")) k = Kind.GREET;
        else if (any(t, "qalay", "qandaysan", "yaxshimisan", "charchading", "kayfiyating", "ishlaring") || exact(t, "kak") && any(t, "dela")) k = Kind.HOW;
        else if (any(t, "yordam", "buyruq", "pomogi") || any(t, "nima") && any(t, "olasan", "qilolasan", "bilasan")) k = Kind.HELP;
        else if (any(t, "rahmat", "raxmat", "tashakkur", "spasibo", "sag'bo'l", "sog'bo'l") || any(t, "sag'", "sog'") && any(t, "bo'l") || near(t, "rahmat")) k = Kind.THANKS;
        else if (any(t, "sevaman", "sevgan") || any(t, "ko'raman") && any(t, "yaxshi")) k = Kind.LOVE;
        else if (any(t, "zo'r", "barakalla", "malades", "molodets", "aqlli", "ofarin")) k = Kind.PRAISE;
        else if (any(t, "isming", "ismi", "kimsan")) k = Kind.NAME;
        else if (any(t, "mana", "turibdi", "ko'rdingmi", "ko'ryapsanmi") || exact(t, "qara", "shu", "bu")) k = Kind.HERE;
        // Only the kind is set here; conversational intents never carry a resource.
        return k == null ? Parsed.NONE : new Parsed(k, null);
    }

    /** Which resource the line names, or null. The checks run in a fixed order and the
     *  first match wins. */
    static Res resource(String[] t) {
        // Order matters because the first match wins: a line naming both wood and diamond resolves
        // to WOOD.
        if (any(t, "yog'och", "daraxt", "taxta", "brevno")) return Res.WOOD;
        if (any(t, "olmos")) return Res.DIAMOND;
        if (any(t, "temir")) return Res.IRON;
        if (any(t, "oltin")) return Res.GOLD;
        if (any(t, "ko'mir")) return Res.COAL;
        if (any(t, "tosh")) return Res.STONE;
        // Prefix matching makes "non" hit any token starting with it, and "olma" also hits longer
        // tokens.
        if (any(t, "ovqat", "yemak", "go'sht", "non", "olma", "taom", "yegulik", "ozuqa")) return Res.FOOD;
        if (any(t, "suv")) return Res.WATER;
        return null;
    }

    /** Does this block count as the requested resource? */
    static boolean blockMatches(Res r, class_2680 st) {
        switch (r) {
            case WOOD:    return McRes.blockIsLog(st);
            case STONE:   return McRes.blockIsBaseStone(st);
            case COAL:    return McRes.blockIsCoalOre(st);
            case IRON:    return McRes.blockIsIronOre(st);
            case GOLD:    return McRes.blockIsGoldOre(st);
            case DIAMOND: return McRes.blockIsDiamondOre(st);
            // Water counts only as a still source of the water tag, so flowing water is not a
            // match.
            case WATER:   return st.method_26227().method_15767(
                    class_3486.field_15517) && st.method_26227().method_15771();
            default:      return false;   // FOOD/ANY are bag-only, never a block
        }
    }

    /** Does a bag item satisfy the request. */
    static boolean itemMatches(Res r, class_1799 st) {
        // An empty stack never matches, so ANY below means any non-empty item.
        if (st.method_7960()) return false;
        switch (r) {
            case WOOD:    return McRes.itemIsWood(st);
            case STONE:   return McRes.itemIsStone(st);
            case COAL:    return McRes.itemIsCoal(st);
            case IRON:    return McRes.itemIsIron(st);
            case GOLD:    return McRes.itemIsGold(st);
            case DIAMOND: return McRes.itemIsDiamond(st);
            // Water in the bag is checked against a single item constant.
            case WATER:   return McRes.itemIs(st, class_1802.field_8705);
            case FOOD:    return McRes.itemIsFood(st);
            default:      return true;    // ANY: any non-empty item
        }
    }

    // ---- matching: normalize -> stem by prefix -> fuzzy net -----------------

    static String[] tokens(String raw) {
        String s = normalize(raw);
        if (s.isEmpty()) return new String[0];
        // After normalize the line has single spaces and no edges, so split gives no empty tokens.
        String[] t = s.split(" ");
        for (int i = 0; i < t.length; i++) {
            // Only whole tokens are replaced; for example "nma" becomes "nima", and a shorthand
            // inside a longer token stays as is.
            String r = SHORT.get(t[i]);
            if (r != null) t[i] = r;
        }
        return t;
    }

    /** Chat shorthand → full Uzbek word, applied to whole tokens before matching. */
    private static final Map<String, String> SHORT = J8.mapOf(
        // greetings / politeness
        "slm","salom","slom","salom","salam","salom","salem","salom",
        "asalom","assalom","assalomu","assalom",
        "rhmt","rahmat","rxmt","rahmat","raxmat","rahmat","spasiba","spasibo",
        // question forms with dropped letters
        "nma","nima","nme","nima","nmaga","nimaga",
        "qnday","qanday","qlyapsan","qilyapsan","qilvossan","qilyapsan","qilvosan","qilyapsan",
        "qilyapsiz","qilyapsan","qlsh","qilish","kk","kerak","kere","kerak","kerre","kerak",
        "qalesan","qalaysan","qalesiz","qalaysan","qalaysiz","qalaysan","qales","qalaysan",
        "yaxshimsan","yaxshimisan","yaxshimisiz","yaxshimisan","zor","zo'r",
        // acknowledgements
        "xop","xo'p","xa","ha","haa","ha","yoq","yo'q","yo","yo'q","bopti","bo'pti","okey","ok","okay","ok",
        // travel / state
        "ketdiq","ketdik","uygon","uyg'on","ozing","o'zing","bolasan","bo'lasan",
        "qayda","qayerda","qayoqqa","qayerga"
    );

    /** Lower-cases the line, transliterates Cyrillic to Latin, folds every apostrophe
     *  variant to {@code '} and turns any other non-alphanumeric char into a space.
     *  Blank input gives "". */
    static String normalize(String raw) {
        // Lower-casing runs first so the Cyrillic switch and the ASCII range need only lower-case
        // letters.
        String low = raw.toLowerCase(Locale.ROOT);
        // Transliteration can lengthen the line, since some letters map to two chars; the extra 8
        // only sizes the buffer.
        StringBuilder b = new StringBuilder(low.length() + 8);
        for (int i = 0; i < low.length(); i++) {
            char c = low.charAt(i);
            String cyr = cyr(c);
            // Cyrillic is checked before the apostrophe and letter tests; a soft sign maps to ""
            // and appends nothing.
            if (cyr != null) { b.append(cyr); continue; }
            // Every apostrophe variant becomes ASCII ' so stems like "yo'q" match whatever the
            // keyboard typed.
            if (c == 'ʻ' || c == 'ʼ' || c == '‘' || c == '’' || c == '`' || c == '´' || c == '\'') {
                b.append('\'');
            } else if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                b.append(c);
            } else {
                // Anything else, including Latin letters with diacritics, becomes a space and
                // splits the token.
                b.append(' ');
            }
        }
        // Runs of spaces collapse and the ends are trimmed, so blank or punctuation-only input
        // gives "".
        return b.toString().replaceAll("\\s+", " ").trim();
    }

    /** Transliteration of one Cyrillic char to Latin, or null if not Cyrillic. */
    private static String cyr(char c) {
        switch (c) {
            case 'а': return "a"; case 'б': return "b"; case 'в': return "v"; case 'г': return "g";
            case 'д': return "d"; case 'е': return "e"; case 'ж': return "j"; case 'з': return "z";
            case 'и': return "i"; case 'й': return "y"; case 'к': return "k"; case 'л': return "l";
            case 'м': return "m"; case 'н': return "n"; case 'о': return "o"; case 'п': return "p";
            case 'р': return "r"; case 'с': return "s"; case 'т': return "t"; case 'у': return "u";
            case 'ф': return "f"; case 'х': return "x"; case 'ц': return "ts"; case 'ч': return "ch";
            // Hard sign maps to an apostrophe, to match the Latin spelling of words like "ko'mir".
            case 'ш': case 'щ': return "sh"; case 'ъ': return "'"; case 'ы': return "i";
            case 'ь': return ""; case 'э': return "e"; case 'ю': return "yu"; case 'я': return "ya";
            case 'ё': return "yo";
            // Uzbek-specific letters map to the Latin apostrophe forms used in the stems.
            case 'ў': return "o'"; case 'ғ': return "g'"; case 'қ': return "q"; case 'ҳ': return "h";
            default: return null;
        }
    }

    private static final int MAX_TOKENS = 7;

    /** True when any token starts with any of {@code stems}. Prefix matching tolerates
     *  suffixes. A stem with an apostrophe also matches its apostrophe-free form, and
     *  tokens longer than 3 chars are also compared with doubled letters collapsed. */
    static boolean any(String[] t, String... stems) {
        for (String w : t) {
            String ws = null;
            for (String stem : stems) {
                // A two-word stem such as "och qoldim" never fits one token; it is looked for in the line.
                if (stem.indexOf(' ') >= 0) {
                    if ((" " + String.join(" ", t)).contains(" " + stem)) return true;
                    continue;
                }
                // Plain prefix test: for example "kelmaganman" starts with "kel"; that is why the
                // negated forms in parse are checked first and exactly.
                if (w.startsWith(stem)) return true;
                // the stem typed without its apostrophe
                if (stem.indexOf('\'') >= 0 && w.startsWith(stem.replace("'", ""))) return true;
                // Short tokens skip squashing, so "haa" is not folded to "ha" here; the SHORT
                // table handles it.
                if (w.length() > 3) {
                    // The squashed token is cached for every stem in this loop.
                    if (ws == null) ws = squash(w);          // computed only when needed
                    // Both sides are squashed, so doubled letters in a stem such as "assalom"
                    // still line up.
                    if (ws.startsWith(squash(stem))) return true;
                }
            }
        }
        return false;
    }

    /** Fuzzy prefix match: some prefix of the token, one char shorter to one char longer
     *  than the stem, is within one edit of the stem. Only stems of 5+ chars and tokens of
     *  4+ chars are tried, and the first two letters must agree. */
    static boolean near(String[] t, String... stems) {
        for (String w : t) {
            for (String stem : stems) {
                // Short stems and tokens are skipped because one edit on a few letters would match
                // too many words.
                if (stem.length() < 5 || w.length() < 4) continue;
                // Requiring the first two letters to agree keeps typos from crossing into
                // unrelated words.
                if (w.charAt(0) != stem.charAt(0) || w.charAt(1) != stem.charAt(1)) continue;
                // For example with the stem "salom" (5 chars), the token's first 4, 5 and 6 chars
                // are each tried within one edit of it.
                for (int len = stem.length() - 1; len <= stem.length() + 1; len++)
                    if (w.length() >= len && lev1(w.substring(0, len), stem)) return true;
            }
        }
        return false;
    }

    /** True if {@code a} and {@code b} are within one edit: one insertion, deletion or
     *  substitution. */
    private static boolean lev1(String a, String b) {
        int la = a.length(), lb = b.length();
        // A length gap of two or more needs at least two edits, so it returns false at once.
        if (Math.abs(la - lb) > 1) return false;
        int i = 0, j = 0, diff = 0;
        while (i < la && j < lb) {
            char ca = a.charAt(i), cb = b.charAt(j);
            if (ca == cb) { i++; j++; continue; }
            if (++diff > 1) return false;
            // Lengths differ by at most one here, so skipping one char of the longer side stands
            // for one insertion or deletion.
            if (la > lb) i++;                       // a longer → skip a's char
            else if (lb > la) j++;                  // b longer → skip b's char
            else { i++; j++; }                       // same length → substitution
        }
        // Leftover chars at the end count as edits: "salo" against "salom" leaves one, giving
        // exactly one.
        return diff + (la - i) + (lb - j) <= 1;
    }

    /** Collapses runs of a repeated letter into one, e.g. "salomm" → "salom". */
    static String squash(String w) {
        StringBuilder b = new StringBuilder(w.length());
        for (int i = 0; i < w.length(); i++) {
            // For example "kerre" becomes "kere"; the first char is always kept.
            if (i == 0 || w.charAt(i) != w.charAt(i - 1)) b.append(w.charAt(i));
        }
        return b.toString();
    }

    /** True when any token EQUALS one of {@code words} — for short words where a prefix
     *  match would also hit unrelated longer words. */
    static boolean exact(String[] t, String... words) {
        for (String w : t) for (String x : words) if (w.equals(x)) return true;
        return false;
    }
}

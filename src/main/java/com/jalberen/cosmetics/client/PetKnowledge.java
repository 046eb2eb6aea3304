/*
 * Answers Minecraft questions offline from a fixed keyword table and describes ore blocks, with
 * replies in Uzbek that end in a bracketed tag such as [HAPPY]. isQuestion decides whether the
 * text looks like a question. answer then scans the FACTS rows in order, splits each row's key on
 * '|', and returns the reply of the first row with a matching stem, so earlier rows take priority.
 * aboutBlock turns a block id into a reply, and uz turns an id into a display name. All state is
 * static constant tables, so calls can come in any order.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.util.J8;

import java.util.Map;

/**
 * O'rgatilgan Minecraft bilimi: "qilich qanday yasaladi", "creeper nima",
 * "olmos qayerdan topiladi" kabi SAVOLLARga javob. Qo'shimcha brauzer API siz,
 * tarmoqqa umuman chiqmasdan ishlaydi.
 */
final class PetKnowledge {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private PetKnowledge() {}

    /** Kalit so'zlar bo'yicha bilim bloklari (o'zbekcha, LATIN). */
    private static final String[][] FACTS = {
        // --- Asboblar va zirh ---
        {"cho'kich|kirka|pickaxe", "Cho'kich: ishchi stolda tepada 3 ta material (taxta, tosh, temir yoki olmos), o'rtasidan pastga 2 ta tayoqcha. Olmos uchun kamida temir cho'kich kerak! [LOOK]"},
        {"qilich|sword", "Qilich: ishchi stolda 2 ta materialni ustma-ust qo'y, tagiga 1 ta tayoqcha. Olmos qilich eng kuchlisi, keyin netherite bilan yaxshilash mumkin. [HAPPY]"},
        {"bolta|axe", "Bolta: 3 ta material (tepada 2 ta, yonida 1 ta) va pastga 2 ta tayoqcha. Daraxtni tez kesadi, jangda ham zo'r! [LOOK]"},
        {"belkurak|kurak|shovel", "Belkurak: tepada 1 ta material, tagida 2 ta tayoqcha. Tuproq va qumni tez qazadi. [HAPPY]"},
        {"ketmon|hoe", "Ketmon: tepada 2 ta material, pastga 2 ta tayoqcha. Yerni haydab, urug' ekasan. [HAPPY]"},
        {"ishchi stol|verstak|crafting", "Ishchi stol: inventaringdagi 2x2 katakka 4 ta taxta qo'y. Taxta esa yog'ochdan chiqadi. [HAPPY]"},
        {"pech|furnace|eritish|erit", "Pech: ishchi stolda 8 ta tosh (cobblestone), o'rtasi bo'sh. Ruda, go'sht va qumni pishiradi. [LOOK]"},
        {"mash'al|mashal|torch", "Mash'al: 1 ta ko'mir ustiga 1 ta tayoqcha qo'y - 4 ta mash'al chiqadi. Yorug' joyda moblar paydo bo'lmaydi! [HAPPY]"},
        {"to'shak|krovat|bed", "To'shak: tepada 3 ta bir xil rangli jun, tagida 3 ta taxta. Tunda uxlasang, tun o'tadi va qayta tug'ilish joying bo'ladi. [LOVE]"},
        {"sandiq|chest", "Sandiq: ishchi stolda 8 ta taxta, o'rtasi bo'sh. Ikkitasini yonma-yon qo'ysang - katta sandiq. [HAPPY]"},
        {"tayoqcha|stick", "Tayoqcha: 2 ta taxtani ustma-ust qo'y - 4 ta tayoqcha chiqadi. [LOOK]"},
        {"taxta|planks", "1 ta yog'och (log) dan 4 ta taxta chiqadi - buni inventarning o'zida ham yasasa bo'ladi. [HAPPY]"},
        {"non|bread", "Non: 3 ta bug'doyni bir qatorga qo'y. Bug'doy urug'ini o't yulib topasan. [HAPPY]"},
        {"chelak|bucket", "Chelak: 3 ta temir quyma - V shaklida (chap, o'ng va pastki o'rta). Suv, lava va sut tashiydi. [LOOK]"},
        {"qalqon|shield", "Qalqon: 6 ta taxta va 1 ta temir quyma (tepa o'rtada). O'ng tugmani bossang, o'q va zarbani to'sadi. [LOOK]"},
        {"kamon|bow", "Kamon: 3 ta tayoqcha va 3 ta ip. Ip o'rgimchakdan tushadi; o'q uchun chaqmoqtosh, tayoqcha va pat kerak. [LOOK]"},
        {"zirh|sovut|bronya|armor|dubulg'a|etik", "Zirh: dubulg'a 5 ta, nimcha 8 ta, shim 7 ta, etik 4 ta material. Temir zirh - yaxshi boshlanish! [HAPPY]"},
        {"qayiq|boat", "Qayiq: 5 ta taxta - U shaklida. Suvda tez suzadi! [HAPPY]"},
        {"sehr|enchant|zaklinan", "Sehr stoli: 1 kitob, 2 olmos, 4 obsidian. Atrofiga 15 ta kitob javoni qo'ysang, eng kuchli sehrlar chiqadi. [FIRE]"},
        {"qadimiy|netherite|nezerit|debris", "Netherite: Netherda Y 15 atrofida qadimiy qoldiq (ancient debris) bor, olmos cho'kich bilan qazasan. 4 ta parcha + 4 ta oltin = netherite quyma. [FIRE]"},

        // --- Rudalar ---
        {"olmos|almaz|diamond", "Olmos chuqurda, Y -58 atrofida ko'p uchraydi. Uni faqat temir yoki olmos cho'kich bilan qazasan - rudani qazisang, olmos tushadi. [JUMP]"},
        {"temir|iron|jelezo", "Temir rudasi tog'larda va Y 16 atrofida ko'p. Tosh cho'kich bilan qazib, pechda eritsang - temir quyma chiqadi. [LOOK]"},
        {"ko'mir|komir|coal|ugol", "Ko'mir har joyda - toshda qora nuqtali blok. Har qanday cho'kich bilan qaziladi; mash'al va pech uchun kerak. [HAPPY]"},
        {"oltin|zoloto|gold", "Oltin Y -16 atrofida va Badlands biomida ko'p. Temir cho'kich kerak, pechda eritasan. [LOOK]"},
        {"zumrad|emerald", "Zumrad tog' biomida kam uchraydi - eng oson yo'li qishloqdoshlar bilan savdo qilish. [HAPPY]"},
        {"obsidian", "Obsidian - suv lavaga tekkanda hosil bo'ladi; faqat olmos cho'kich bilan qaziladi. Nether portali uchun 10 ta kerak. [LOOK]"},

        // --- O'lchamlar / haqiqiy xavflar ---
        {"nether|nezer|ad", "Netherga borish: obsidiandan 4x5 ramka qur va chaqmoqtosh-po'lat (flint and steel) bilan yoq. U yerda ehtiyot bo'l - lava ko'p! [FIRE]"},
        {"enderman", "Endermanning ko'ziga qarama! Jahli chiqsa, 2 blok balandlikdagi joyga kir yoki suvga tush - u suvdan qo'rqadi. [SCARED]"},
        {"end|ajdar|dragon|ender", "End uchun Ender ko'zlari bilan qal'a (stronghold) topib, portalni to'ldirasan. Ender ko'zi = Ender marvaridi + Blaze kukuni. [ROAR]"},

        // --- Moblar ---
        {"creeper|krip", "Creeper vishillasa - darrov orqaga qoch! Portlashi blokni buzadi. Mushuklardan qo'rqadi. [SCARED]"},
        {"zombi|zombie", "Zombi tunda chiqadi va quyoshda yonadi. Qilich bilan tez yengasan, eshik bo'lsa uyga kirolmaydi (oson rejimda). [LOOK]"},
        {"skelet|skeleton", "Skeletlar o'q otadi - qalqon bilan to'sib, yaqin borib ur. Suyagidan it o'rgatish mumkin. [LOOK]"},
        {"o'rgimchak|pauk|spider", "O'rgimchak devorga chiqadi, kunduzi tinch. Undan ip tushadi - kamon uchun kerak. [LOOK]"},
        {"bo'ri|it|wolf|dog", "Bo'rini suyak bilan qo'lga o'rgatasan - bo'yinbog' chiqsa, u seniki va sen bilan jang qiladi! [LOVE]"},
        {"mushuk|cat|kot", "Mushukni xom baliq bilan sekin yaqinlashib o'rgat. Creeperlar mushukdan qochadi! [HAPPY]"},
        {"ot|horse|loshad", "Otni bir necha marta minib o'rgatasan, keyin egar qo'yib boshqarasan. [JUMP]"},
        {"qishloq|villager|derevn|savdo", "Qishloqdoshlar zumrad evaziga savdo qiladi. Yoniga ish joyi bloki (masalan, kitob stoli) qo'ysang, kasb oladi. [HAPPY]"},

        // --- Hayotiy ehtiyoj ---
        {"bug'doy|urug'|ferma|ekin|pshenits", "Bug'doy: o't yulib urug' top, yerni ketmon bilan haydab suv yoniga ek. Pishgach, non yasaysan. [HAPPY]"},
        {"uy|dom|house|baza", "Uy uchun avval ko'p taxta yig'. Eshik, to'shak va mash'al albatta bo'lsin - tunda xavfsiz bo'lasan. Qanday uy quramiz? [HAPPY]"},
        {"ovqat|eda|go'sht|food", "Eng yaxshi ovqat - pishirilgan go'sht (sigir, cho'chqa) va non. Oltin olma esa jonni tez tiklaydi! [HAPPY]"},
    };

    /** Matn savol ko'rinishidami? */
    static boolean isQuestion(String[] t, String raw) {
        // Any '?' anywhere in the raw text is enough, whatever the tokens hold. Otherwise one of
        // the listed question words must be found among the tokens t.
        return raw.indexOf('?') >= 0
                || PetCommands.any(t, "qanday", "qanaqa", "nima", "nega", "nimaga", "qachon",
                        "qancha", "qilinadi", "qilish", "yasa", "tayyorla", "o'rgat", "tushuntir",
                        "qayerda", "qayerdan", "kak", "gde");
    }

    /**
     * Savolning javobini topadi (birinchi mos bilim bloki). Ko'p so'zli kalitlarning
     * har bir qismi tokenlardan alohida qidiriladi; bir so'zlilar ham tokenlardan.
     */
    static String answer(String[] t) {
        // Rows are checked top to bottom and the first hit returns at once. Moving a row changes
        // which reply wins when a question contains keywords from two rows.
        for (String[] f : FACTS) {
            // The bar is escaped because split takes a regex, where a bare "|" is an empty
            // alternation that would split the key between every character.
            for (String stem : f[0].split("\\|")) {
                // A space marks a multi-word key such as "ishchi stol". Stems of three characters
                // or fewer then go to shortMatch, and longer stems go to PetCommands.any.
                if (stem.contains(" ")) {
                    // ko'p so'zli kalit: har bir qism alohida tekshiriladi
                    String[] parts = stem.split(" ");
                    // Only the first two words of the key are checked, and each is searched on its
                    // own, so they need not be adjacent. For "ishchi stol" this looks for "ishchi"
                    // and "stol" among all tokens.
                    if (PetCommands.any(t, parts[0]) && PetCommands.any(t, parts[1])) return f[1];
                } else {
                    // Qisqa o'zak faqat aynan o'zi yoki qo'shimchali shakli bilan mos keladi (non->nonni).
                    if (stem.length() <= 3 ? shortMatch(t, stem) : PetCommands.any(t, stem)) return f[1];
                }
            }
        }
        // Null means no row matched, so callers must handle a null reply.
        return null;
    }

    /** O'zbekcha shakllar belgilari (ega, kelishik). */
    private static final String[] SUFFIX = {"", "ni", "ga", "da", "dan", "ning", "lar", "larni", "im", "ing", "imni", "ingni"};

    /** O'zak+shakl aynan mos tokenni topadimi (qisqa o'zaklar uchun). */
    private static boolean shortMatch(String[] t, String stem) {
        // For the stem "non", the token "nonni" matches as "non" plus "ni", while "nonvoy" fails
        // every suffix.
        for (String w : t) {
            for (String suf : SUFFIX) {
                // The empty suffix lets the bare stem match. The comparison is exact and
                // case-sensitive, so a token must equal the stem plus a listed suffix character
                // for character.
                if (w.equals(stem + suf)) return true;
            }
        }
        // Also reached when t is empty.
        return false;
    }

    /**
     * Blok haqida aytib beradi. id minecraft blok nomi ("diamond_ore").
     * Topolmasa null (jim turadi).
     */
    static String aboutBlock(String id) {
        // A null id gets the same silent null as an unknown block.
        if (id == null) return null;
        // Every occurrence of "deepslate_" is removed, so "deepslate_iron_ore" becomes "iron_ore"
        // and shares its reply. Plain "deepslate" has no underscore after it, stays unchanged, and
        // falls to default.
        String baseId = id.replace("deepslate_", "");            // chuqur tosh varianti ham
        // A string switch compares by equals, so only bare ids match. An id carrying any prefix
        // before the name, such as "minecraft:diamond_ore", gets no case and returns null.
        switch (baseId) {
            case "diamond_ore": return "Ha, bu olmos rudasi! Uni temir yoki olmos cho'kich bilan qaz - olmos tushadi. Men qaza olmayman, lekin tushganini terib beraman! [JUMP]";
            case "iron_ore": return "Bu temir rudasi! Tosh cho'kich bilan qazib, pechda erit. [HAPPY]";
            case "gold_ore": return "Oltin rudasi! Temir cho'kich bilan qazasan. [HAPPY]";
            case "coal_ore": return "Ko'mir! Har qanday cho'kich bilan qaz - mash'al yasaymiz. [HAPPY]";
            case "redstone_ore": return "Bu qizil tosh (redstone) rudasi - temir cho'kich kerak. Mexanizmlar uchun zo'r! [LOOK]";
            case "lapis_ore": return "Lazurit rudasi! Tosh cho'kich yetadi - sehrlash uchun kerak bo'ladi. [LOOK]";
            case "emerald_ore": return "Voy, zumrad rudasi! Temir cho'kich bilan qaz - qishloqda savdo qilamiz! [DANCE]";
            case "copper_ore": return "Mis rudasi! Tosh cho'kich bilan qazib, pechda erit. [HAPPY]";
            case "ancient_debris": return "Qadimiy qoldiq! Faqat olmos cho'kich bilan qaziladi - netherite uchun! [FIRE]";
            // Any block that is not one of these ores returns null, so the caller says nothing.
            default: return null;
        }
    }

    /** Minecraft id -> o'zbekcha nom. */
    private static final Map<String, String> UZ = J8.mapOf(
        "grass_block", "o't bloki", "dirt", "tuproq", "stone", "tosh",
        "cobblestone", "tosh (cobblestone)", "deepslate", "chuqur tosh",
        "sand", "qum", "gravel", "shag'al", "water", "suv", "lava", "lava",
        "oak_log", "eman yog'ochi", "birch_log", "qayin yog'ochi", "spruce_log", "archa yog'ochi",
        "oak_leaves", "barglar",
        "diamond_ore", "olmos rudasi", "deepslate_diamond_ore", "olmos rudasi",
        "iron_ore", "temir rudasi", "deepslate_iron_ore", "temir rudasi",
        "coal_ore", "ko'mir rudasi", "gold_ore", "oltin rudasi",
        "redstone_ore", "qizil tosh rudasi",
        "crafting_table", "ishchi stol", "furnace", "pech", "chest", "sandiq", "torch", "mash'al",
        "snow", "qor", "ice", "muz", "netherrack", "nether toshi", "obsidian", "obsidian");

    /**
     * Looks up the exact id without stripping "deepslate_", which is why the table lists deepslate
     * ore ids separately.
     */
    static String uz(String id) {
        // Unlike aboutBlock, a null id yields the word "noma'lum" instead of null.
        if (id == null) return "noma'lum";
        String v = UZ.get(id);
        // An unlisted id falls back to the raw id with every underscore replaced by a space, for
        // example "birch_leaves" becomes "birch leaves".
        return v != null ? v : id.replace('_', ' ');
    }
}

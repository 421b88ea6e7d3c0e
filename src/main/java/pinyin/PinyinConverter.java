package pinyin;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * The pinyin of a name, for sorting and indexing names by their letters: "李明" gives "li ming";
 * latin text stays as it is, lower case.
 */
public final class PinyinConverter {
    private static final PinyinConverter INSTANCE = new PinyinConverter();

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    private PinyinConverter() {
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    /** The pinyin of the text, "" for none. */
    public String convert(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        synchronized (transliterator) {
            return transliterator.transliterate(text).trim().toLowerCase(Locale.ROOT);
        }
    }
}

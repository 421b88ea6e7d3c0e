package com.hihonor.cspcommon.util;

/**
 * The pieces a name is cut into for matching by pronunciation.
 */
public final class HanziToPinyin {
    private HanziToPinyin() {
    }

    /**
     * One piece of a name: its text as written (source), what it is matched by (target: the pinyin
     * of a Chinese character, the text itself otherwise) and its kind.
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search engine SDK's phrase query (outside library, not built here): the tokens
 * of the query appear in the field in the same order, with at most {@code slop} other tokens
 * between them in all. Tokens are runs of letters or digits, lower-cased; each CJK character is a
 * token of its own. Phonetic matching is not done.
 */
public class MatchPhraseQuery implements Query.Variant {
    private final String field;

    private final String query;

    private final int slop;

    private MatchPhraseQuery(Builder builder) {
        this.field = builder.field;
        this.query = builder.query;
        this.slop = Math.max(0, builder.slop);
    }

    static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            boolean ideograph = Character.isIdeographic(cp);
            if (Character.isLetterOrDigit(cp) && !ideograph) {
                word.appendCodePoint(cp);
                continue;
            }
            if (word.length() > 0) {
                tokens.add(word.toString().toLowerCase(Locale.ROOT));
                word.setLength(0);
            }
            if (ideograph) {
                tokens.add(new String(Character.toChars(cp)));
            }
        }
        if (word.length() > 0) {
            tokens.add(word.toString().toLowerCase(Locale.ROOT));
        }
        return tokens;
    }

    @Override
    public boolean matches(IndexData doc) {
        String text = doc.getAsString(field);
        if (text == null || query == null) {
            return false;
        }
        List<String> words = tokenize(text);
        List<String> phrase = tokenize(query);
        if (phrase.isEmpty()) {
            return false;
        }
        for (int start = 0; start < words.size(); start++) {
            if (words.get(start).equals(phrase.get(0)) && matchesFrom(words, phrase, start)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesFrom(List<String> words, List<String> phrase, int start) {
        int gaps = 0;
        int pos = start;
        for (int i = 1; i < phrase.size(); i++) {
            int next = pos + 1;
            while (next < words.size() && !words.get(next).equals(phrase.get(i))) {
                next++;
            }
            if (next >= words.size()) {
                return false;
            }
            gaps += next - pos - 1;
            if (gaps > slop) {
                return false;
            }
            pos = next;
        }
        return true;
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<MatchPhraseQuery> {
        private String field;

        private String query;

        private int slop;

        public Builder slop(int slop) {
            this.slop = slop;
            return this;
        }

        public Builder field(String field) {
            this.field = field;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /** Whether hits carry the source field; the stand-in returns the stored fields asked for. */
        public Builder sourceField(Boolean sourceField) {
            return this;
        }

        /** The standard tokenizer is the one the stand-in uses. */
        public Builder standard(Boolean standard) {
            return this;
        }

        /** Phonetic matching is not done by the stand-in. */
        public Builder phonetic(Boolean phonetic) {
            return this;
        }

        /** The stand-in tokenizes with its one standard analyzer, whatever the name. */
        public Builder analyzer(String analyzer) {
            return this;
        }

        @Override
        public MatchPhraseQuery build() {
            checkSingleUse();
            return new MatchPhraseQuery(this);
        }
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.Locale;

/**
 * Stand-in for the search engine SDK's contains query (outside library, not built here): the
 * field's text holds the value, optionally ignoring case.
 */
public class ContainsQuery implements Query.Variant {
    private final String field;

    private final String value;

    private final boolean caseInsensitive;

    private ContainsQuery(Builder builder) {
        this.field = builder.field;
        this.value = builder.value;
        this.caseInsensitive = Boolean.TRUE.equals(builder.caseInsensitive);
    }

    @Override
    public boolean matches(IndexData doc) {
        String text = doc.getAsString(field);
        if (text == null || value == null) {
            return false;
        }
        if (caseInsensitive) {
            return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
        }
        return text.contains(value);
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<ContainsQuery> {
        private String field;

        private String value;

        private Boolean caseInsensitive;

        public Builder field(String field) {
            this.field = field;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder isCaseInsensitive(Boolean caseInsensitive) {
            this.caseInsensitive = caseInsensitive;
            return this;
        }

        @Override
        public ContainsQuery build() {
            checkSingleUse();
            return new ContainsQuery(this);
        }
    }
}

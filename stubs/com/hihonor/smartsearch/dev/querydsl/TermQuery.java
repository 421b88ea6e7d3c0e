package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

/**
 * Stand-in for the search engine SDK's term query (outside library, not built here): the field
 * holds exactly the value (numbers compare by value, whatever their stored type).
 */
public class TermQuery implements Query.Variant {
    private final String field;

    private final Object value;

    private TermQuery(Builder builder) {
        this.field = builder.field;
        this.value = builder.value;
    }

    @Override
    public boolean matches(IndexData doc) {
        String stored = doc.getAsString(field);
        if (stored == null || value == null) {
            return false;
        }
        if (value instanceof Number) {
            Long number = doc.getAsLong(field);
            return number != null && number == ((Number) value).longValue();
        }
        return stored.equals(String.valueOf(value));
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<TermQuery> {
        private String field;

        private Object value;

        public Builder field(String field) {
            this.field = field;
            return this;
        }

        public Builder value(Object value) {
            this.value = value;
            return this;
        }

        @Override
        public TermQuery build() {
            checkSingleUse();
            return new TermQuery(this);
        }
    }
}

package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.function.Function;

/**
 * Stand-in for one sort key of a search request of the search engine SDK (outside library, not
 * built here).
 */
public class SortOptions {
    private final FieldSort field;

    private SortOptions(FieldSort field) {
        this.field = field;
    }

    public FieldSort field() {
        return field;
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<SortOptions> {
        private FieldSort field;

        public Builder field(Function<FieldSort.Builder, ObjectBuilder<FieldSort>> fn) {
            this.field = fn.apply(new FieldSort.Builder()).build();
            return this;
        }

        @Override
        public SortOptions build() {
            checkSingleUse();
            return new SortOptions(field);
        }
    }
}

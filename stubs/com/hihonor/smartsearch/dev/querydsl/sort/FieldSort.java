package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.Comparator;

/**
 * Stand-in for the search engine SDK's sort by a field (outside library, not built here): numbers
 * compare by value, other values as text; documents without the field come last.
 */
public class FieldSort {
    private final String field;

    private final SortOrder order;

    private FieldSort(Builder builder) {
        this.field = builder.field;
        this.order = builder.order == null ? SortOrder.ASC : builder.order;
    }

    public Comparator<IndexData> comparator() {
        return (left, right) -> {
            String a = left.getAsString(field);
            String b = right.getAsString(field);
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : 1) : -1;
            }
            Long numberA = left.getAsLong(field);
            Long numberB = right.getAsLong(field);
            int result = numberA != null && numberB != null ? Long.compare(numberA, numberB) : a.compareTo(b);
            return order == SortOrder.DESC ? -result : result;
        };
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<FieldSort> {
        private String field;

        private SortOrder order;

        public Builder field(String field) {
            this.field = field;
            return this;
        }

        public Builder order(SortOrder order) {
            this.order = order;
            return this;
        }

        @Override
        public FieldSort build() {
            checkSingleUse();
            return new FieldSort(this);
        }
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the search engine SDK's bool query (outside library, not built here): a document
 * matches when it matches every must clause and, if there are no must clauses, at least one should
 * clause.
 */
public class BoolQuery implements Query.Variant {
    private final List<Query> must;

    private final List<Query> should;

    private BoolQuery(Builder builder) {
        this.must = Collections.unmodifiableList(new ArrayList<>(builder.must));
        this.should = Collections.unmodifiableList(new ArrayList<>(builder.should));
    }

    public List<Query> must() {
        return must;
    }

    public List<Query> should() {
        return should;
    }

    public Query toQuery() {
        return new Query(this);
    }

    @Override
    public boolean matches(IndexData doc) {
        for (Query query : must) {
            if (!query.matches(doc)) {
                return false;
            }
        }
        if (!must.isEmpty() || should.isEmpty()) {
            return true;
        }
        for (Query query : should) {
            if (query.matches(doc)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<BoolQuery> {
        private final List<Query> must = new ArrayList<>();

        private final List<Query> should = new ArrayList<>();

        public Builder must(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            must.add(fn.apply(new Query.Builder()).build());
            return this;
        }

        public Builder should(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            should.add(fn.apply(new Query.Builder()).build());
            return this;
        }

        @Override
        public BoolQuery build() {
            checkSingleUse();
            return new BoolQuery(this);
        }
    }
}

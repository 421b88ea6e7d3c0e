package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.function.Function;

/**
 * Stand-in for a query of the search engine SDK (outside library, not built here): one of a bool,
 * term, contains or phrase query, which the search engine stand-in evaluates against each document.
 */
public class Query {
    /** The kinds of query the SDK builds here, each a test of one document. */
    public interface Variant {
        boolean matches(IndexData doc);
    }

    private final Variant variant;

    public Query(Variant variant) {
        this.variant = variant;
    }

    public Variant variant() {
        return variant;
    }

    public boolean matches(IndexData doc) {
        return variant != null && variant.matches(doc);
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<Query> {
        private Variant variant;

        public ObjectBuilder<Query> bool(Function<BoolQuery.Builder, ObjectBuilder<BoolQuery>> fn) {
            return set(fn.apply(new BoolQuery.Builder()).build());
        }

        public ObjectBuilder<Query> term(Function<TermQuery.Builder, ObjectBuilder<TermQuery>> fn) {
            return set(fn.apply(new TermQuery.Builder()).build());
        }

        public ObjectBuilder<Query> contains(Function<ContainsQuery.Builder, ObjectBuilder<ContainsQuery>> fn) {
            return set(fn.apply(new ContainsQuery.Builder()).build());
        }

        public ObjectBuilder<Query> matchPhrase(Function<MatchPhraseQuery.Builder, ObjectBuilder<MatchPhraseQuery>> fn) {
            return set(fn.apply(new MatchPhraseQuery.Builder()).build());
        }

        private Builder set(Variant value) {
            this.variant = value;
            return this;
        }

        @Override
        public Query build() {
            checkSingleUse();
            return new Query(variant);
        }
    }
}

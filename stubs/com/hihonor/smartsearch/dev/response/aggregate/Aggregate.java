package com.hihonor.smartsearch.dev.response.aggregate;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for an aggregation result of the search engine SDK (outside library, not built here):
 * a terms aggregation, whose buckets hold the matching documents grouped by a field's value.
 */
public class Aggregate {
    private final Terms terms;

    public Aggregate(List<TermsBucket> buckets) {
        this.terms = new Terms(new Buckets(buckets));
    }

    public Terms terms() {
        return terms;
    }

    public static class Terms {
        private final Buckets buckets;

        Terms(Buckets buckets) {
            this.buckets = buckets;
        }

        public Buckets buckets() {
            return buckets;
        }
    }

    public static class Buckets {
        private final List<TermsBucket> array;

        Buckets(List<TermsBucket> array) {
            this.array = Collections.unmodifiableList(array);
        }

        public List<TermsBucket> array() {
            return array;
        }
    }
}

package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the body of a search answer of the search engine SDK (outside library, not built
 * here): the hits, their count and best score, the total of matching documents, the outcome
 * (successful, code, message), the time taken, whether it timed out, and the aggregations by name.
 * Responses of the search kit extend it and fill it through {@link AbstractBuilder}.
 */
public class SearchResponseBody {
    private final List<HitDoc> hits;

    private final int hitCount;

    private final float maxScore;

    private final long total;

    private final boolean successful;

    private final int code;

    private final String message;

    private final long took;

    private final boolean timeOut;

    private final Map<String, Aggregate> aggregations;

    protected SearchResponseBody(AbstractBuilder<?> builder) {
        this.hits = builder.hits == null ? Collections.emptyList() : builder.hits;
        this.hitCount = builder.hitCount;
        this.maxScore = builder.maxScore;
        this.total = builder.total;
        this.successful = builder.successful;
        this.code = builder.code;
        this.message = builder.message;
        this.took = builder.took;
        this.timeOut = builder.timeOut;
        this.aggregations = Collections.unmodifiableMap(new LinkedHashMap<>(builder.aggregations));
    }

    public List<HitDoc> hits() {
        return hits;
    }

    public int hitCount() {
        return hitCount;
    }

    public float maxScore() {
        return maxScore;
    }

    public long total() {
        return total;
    }

    public boolean successful() {
        return successful;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public long took() {
        return took;
    }

    public boolean timeOut() {
        return timeOut;
    }

    public Map<String, Aggregate> aggregations() {
        return aggregations;
    }

    public abstract static class AbstractBuilder<B extends AbstractBuilder<B>> extends ObjectBuilderBase {
        private List<HitDoc> hits;

        private int hitCount;

        private float maxScore;

        private long total;

        private boolean successful;

        private int code;

        private String message;

        private long took;

        private boolean timeOut;

        private final Map<String, Aggregate> aggregations = new LinkedHashMap<>();

        protected abstract B self();

        public B hits(List<HitDoc> list) {
            this.hits = ObjectBuilderBase.listAddAll(this.hits, list);
            return self();
        }

        public B hitCount(int hitCount) {
            this.hitCount = hitCount;
            return self();
        }

        public B maxScore(float maxScore) {
            this.maxScore = maxScore;
            return self();
        }

        public B total(long total) {
            this.total = total;
            return self();
        }

        public B successful(boolean successful) {
            this.successful = successful;
            return self();
        }

        public B code(int code) {
            this.code = code;
            return self();
        }

        public B message(String message) {
            this.message = message;
            return self();
        }

        public B took(long took) {
            this.took = took;
            return self();
        }

        public B timeOut(boolean timeOut) {
            this.timeOut = timeOut;
            return self();
        }

        public B aggregations(Map<String, Aggregate> map) {
            if (map != null) {
                this.aggregations.putAll(map);
            }
            return self();
        }
    }
}

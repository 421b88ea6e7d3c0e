package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one bucket of a terms aggregation of the search engine SDK (outside library, not
 * built here): the term, how many documents hold it, their best score and the returned hits.
 */
public class TermsBucket {
    private final String key;

    private final long docCount;

    private final float maxScore;

    private final List<HitDoc> hits;

    public TermsBucket(String key, long docCount, float maxScore, List<HitDoc> hits) {
        this.key = key;
        this.docCount = docCount;
        this.maxScore = maxScore;
        this.hits = Collections.unmodifiableList(hits);
    }

    public String keyAsString() {
        return key;
    }

    public long docCount() {
        return docCount;
    }

    public float maxScore() {
        return maxScore;
    }

    public List<HitDoc> hits() {
        return hits;
    }
}

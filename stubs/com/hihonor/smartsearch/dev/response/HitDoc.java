package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexData;

/**
 * Stand-in for one hit of a search of the search engine SDK (outside library, not built here): the
 * stored fields of the matching document and its score.
 */
public class HitDoc {
    private final IndexData doc;

    private final float score;

    public HitDoc(IndexData doc, float score) {
        this.doc = doc;
        this.score = score;
    }

    public IndexData doc() {
        return doc;
    }

    public float score() {
        return score;
    }
}

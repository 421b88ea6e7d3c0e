package com.hihonor.searchservice.basic.kit.search;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.List;

/**
 * One group of a global search: the value that the hits share, their best score, how many
 * documents have it and the hits returned of them.
 */
public class GroupResult {
    private final String group;
    private final float maxScore;
    private final long docCount;
    private final int hitCount;
    private final List<HitDoc> hits;

    public GroupResult(String group, float maxScore, long docCount, int hitCount, List<HitDoc> hits) {
        this.group = group;
        this.maxScore = maxScore;
        this.docCount = docCount;
        this.hitCount = hitCount;
        this.hits = hits;
    }

    public String group() {
        return group;
    }

    public float maxScore() {
        return maxScore;
    }

    public long docCount() {
        return docCount;
    }

    public int hitCount() {
        return hitCount;
    }

    public List<HitDoc> hits() {
        return hits;
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a search request of the search engine SDK (outside library, not built here): the
 * index to search, the query, the stored fields to return, the sort keys, the most hits to return
 * and the terms aggregations to count (name and field).
 */
public class SearchRequest {
    private final String index;

    private final List<String> storedFields;

    private final Query query;

    private final List<SortOptions> sort;

    private final int size;

    private final List<String[]> aggregations;

    private SearchRequest(Builder builder) {
        this.index = builder.index;
        this.storedFields = builder.storedFields == null ? null : Collections.unmodifiableList(builder.storedFields);
        this.query = builder.query;
        this.sort = Collections.unmodifiableList(builder.sort);
        this.size = builder.size;
        this.aggregations = Collections.unmodifiableList(builder.aggregations);
    }

    public String index() {
        return index;
    }

    /** The fields a hit returns; null for all stored fields. */
    public List<String> storedFields() {
        return storedFields;
    }

    public Query query() {
        return query;
    }

    public List<SortOptions> sort() {
        return sort;
    }

    public int size() {
        return size;
    }

    /** Each entry is {name, field}. */
    public List<String[]> aggregations() {
        return aggregations;
    }

    public static class Builder extends ObjectBuilderBase implements ObjectBuilder<SearchRequest> {
        private String index;

        private List<String> storedFields;

        private Query query;

        private final List<SortOptions> sort = new ArrayList<>();

        private int size = 10;

        private final List<String[]> aggregations = new ArrayList<>();

        public Builder index(String index) {
            this.index = index;
            return this;
        }

        public Builder storedFields(List<String> fields) {
            this.storedFields = ObjectBuilderBase.listAddAll(this.storedFields, fields);
            return this;
        }

        public Builder query(Query query) {
            this.query = query;
            return this;
        }

        public Builder sort(List<SortOptions> options) {
            ObjectBuilderBase.listAddAll(this.sort, options);
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder aggregation(String name, String termsField) {
            aggregations.add(new String[] {name, termsField});
            return this;
        }

        @Override
        public SearchRequest build() {
            checkSingleUse();
            return new SearchRequest(this);
        }
    }
}

package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

/**
 * The search service's answer to a search: the hits and the outcome, as the engine fills them in.
 */
public class SearchResponse extends SearchResponseBody {
    public SearchResponse(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<SearchResponse> {
        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SearchResponse build() {
            checkSingleUse();
            return new SearchResponse(this);
        }
    }
}

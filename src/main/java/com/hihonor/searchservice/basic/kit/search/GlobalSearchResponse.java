/*
 * Extends the search response body with a device id and a list of per-group results taken from a
 * terms aggregation. A caller builds it in one of two ways. It can call of, which hands a fresh
 * Builder to a function and builds whatever builder that function returns. Or it can call
 * Builder.from on a transport SearchResponse, which copies the scalar fields and turns each bucket
 * of the "global_search" aggregation into a GroupResult. build runs checkSingleUse before
 * constructing the response.
 */
package com.hihonor.searchservice.basic.kit.search;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * GlobalSearchResponse
 *
 */
public class GlobalSearchResponse extends SearchResponseBody {
    private final String deviceId;
    private final List<GroupResult> groupResults;

    /**
     * of(Function)
     *
     * @param fn fn
     * @return GlobalSearchResponse
     */
    public static GlobalSearchResponse of(
            Function<GlobalSearchResponse.Builder, ObjectBuilder<GlobalSearchResponse>> fn
    ) {
        return fn.apply(new GlobalSearchResponse.Builder()).build();
    }

    /**
     * Takes the builder's list as held. It stays null if neither from nor groupResults was called
     * on that builder.
     */
    public GlobalSearchResponse(GlobalSearchResponse.Builder builder) {
        super(builder);
        this.deviceId = builder.deviceId;
        this.groupResults = builder.groupResults;
    }

    public String deviceId() {
        return this.deviceId;
    }

    public List<GroupResult> groupResults() {
        return this.groupResults;
    }

    public static class Builder
            extends AbstractBuilder<GlobalSearchResponse.Builder>
            implements ObjectBuilder<GlobalSearchResponse> {
        private String deviceId;
        private List<GroupResult> groupResults;
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * from
         *
         * @param searchResponse searchResponse
         * @return Builder
         */
        public Builder from(SearchResponse searchResponse) {
            // Copies each scalar result field through the inherited builder setters. The
            // aggregations themselves are not copied, only converted below.
            hits(searchResponse.hits());
            hitCount(searchResponse.hitCount());
            maxScore(searchResponse.maxScore());
            total(searchResponse.total());
            successful(searchResponse.successful());
            code(searchResponse.code());
            message(searchResponse.message());
            took(searchResponse.took());
            timeOut(searchResponse.timeOut());

            List<GroupResult> groupResults = new ArrayList<>();
            // Only the aggregation named "global_search" is read. When it is absent, an empty list
            // rather than null is handed to groupResults.
            Aggregate aggregate = searchResponse.aggregations().get("global_search");
            if (aggregate != null) {
                // Each bucket becomes a GroupResult of its key as a string, its max score, its doc
                // count, the size of its hit list and the hit list itself. The doc count and the
                // hit-list size are passed separately.
                groupResults = aggregate.terms().buckets().array().stream()
                        .map(
                                (TermsBucket bucket) ->
                                        new GroupResult(
                                                bucket.keyAsString(),
                                                bucket.maxScore(),
                                                bucket.docCount(),
                                                bucket.hits().size(),
                                                bucket.hits()))
                        .collect(Collectors.toList());
            }
            // Goes through groupResults, so the converted list is merged by listAddAll with any
            // groups already set on this builder.
            groupResults(groupResults);
            return this;
        }

        public Builder groupResults(List<GroupResult> list) {
            this.groupResults = ObjectBuilderBase.listAddAll(this.groupResults, list);
            return this;
        }

        @Override
        public GlobalSearchResponse build() {
            checkSingleUse();
            return new GlobalSearchResponse(this);
        }

        @Override
        protected GlobalSearchResponse.Builder self() {
            return this;
        }
    }
}

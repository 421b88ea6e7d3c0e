package com.hihonor.searchservice.kit;

import android.content.Context;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.SearchEngine;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * An app's connection to the phone's search service: it connects for the app's indexes, reads
 * their forms and searches them.
 */
public class SearchServiceClient {
    private final String packageName;
    private List<String> appNames = Collections.emptyList();
    private boolean connected;

    public SearchServiceClient(Context context) {
        this.packageName = context.getPackageName();
    }

    public synchronized boolean hasConnected() {
        return connected;
    }

    /** Connects for the indexes of the given apps. */
    public synchronized void initSearch(String[] names) {
        appNames = names == null ? Collections.emptyList() : Arrays.asList(names);
        connected = true;
    }

    public synchronized void released() {
        connected = false;
    }

    public GetFormResponse getIndexForm(String packageName) {
        return SearchEngine.getInstance().getIndexForm(packageName);
    }

    /** Searches an index that the client connected for; any other gets an unsuccessful answer. */
    public SearchResponse search(Function<SearchRequest.Builder, ObjectBuilder<SearchRequest>> fn) {
        SearchRequest request = fn.apply(new SearchRequest.Builder()).build();
        synchronized (this) {
            if (!connected || !appNames.contains(request.index())) {
                return new SearchResponse.Builder().successful(false).code(401)
                        .message(packageName + " is not connected for " + request.index()).build();
            }
        }
        return SearchEngine.getInstance().search(request, new SearchResponse.Builder()).build();
    }
}

package com.hihonor.smartsearch.dev;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's search service (outside program, not built here), in the app's process:
 * it keeps, per index (an app's package name), the form of its fields and the documents it is
 * given, and answers search requests: the query picks the documents (fields whose form says
 * Search.NO are not matched), the sort keys order them, the size limits the hits, each hit returns
 * the asked stored fields (fields whose form says Store.NO never), and terms aggregations group the
 * matches by a field's value. Every hit scores 1. An index that the service fills itself (a {@link Source},
 * such as the phone's messages) is gathered anew before each search of it.
 */
public final class SearchEngine {
    private static final SearchEngine INSTANCE = new SearchEngine();

    private final Map<String, Index> indexes = new LinkedHashMap<>();

    /** Where the service gathers an index's documents itself: each by its id. */
    public interface Source {
        Map<String, IndexData> gather();
    }

    private static final class Index {
        private int version;

        private Source source;

        private final Map<String, IndexForm> forms = new LinkedHashMap<>();

        private final Map<String, IndexData> docs = new LinkedHashMap<>();
    }

    private SearchEngine() {
    }

    public static SearchEngine getInstance() {
        return INSTANCE;
    }

    /** Creates the index, or gives it a new form version, keeping its documents. */
    public synchronized void setIndexForm(String index, int version, List<IndexForm> forms) {
        Index target = indexes.computeIfAbsent(index, key -> new Index());
        target.version = version;
        target.forms.clear();
        if (forms != null) {
            for (IndexForm form : forms) {
                target.forms.put(form.getName(), form);
            }
        }
    }

    /** The service gathers the index's documents from the source, in place of those it is given. */
    public synchronized void setSource(String index, Source source) {
        Index target = indexes.get(index);
        if (target != null) {
            target.source = source;
        }
    }

    public synchronized GetFormResponse getIndexForm(String index) {
        Index target = indexes.get(index);
        return target == null ? new GetFormResponse(false, 0) : new GetFormResponse(true, target.version);
    }

    /** Adds the document under the id, or replaces the one held under it. */
    public synchronized boolean putDocument(String index, String id, IndexData doc) {
        Index target = indexes.get(index);
        if (target == null || id == null || doc == null) {
            return false;
        }
        target.docs.put(id, new IndexData(doc));
        return true;
    }

    public synchronized boolean deleteDocument(String index, String id) {
        Index target = indexes.get(index);
        return target != null && target.docs.remove(id) != null;
    }

    /** Answers the request into the given response builder. */
    public synchronized <B extends SearchResponseBody.AbstractBuilder<B>> B search(SearchRequest request, B into) {
        long start = System.currentTimeMillis();
        Index target = request == null ? null : indexes.get(request.index());
        if (target == null) {
            return into.successful(false).code(404).message("no such index").hitCount(0).total(0)
                    .took(System.currentTimeMillis() - start);
        }
        if (target.source != null) {
            target.docs.clear();
            target.docs.putAll(target.source.gather());
        }
        List<IndexData> matches = new ArrayList<>();
        for (IndexData doc : target.docs.values()) {
            if (request.query() == null || request.query().matches(searchable(target, doc))) {
                matches.add(doc);
            }
        }
        Comparator<IndexData> order = null;
        for (SortOptions option : request.sort()) {
            if (option.field() != null) {
                Comparator<IndexData> next = option.field().comparator();
                order = order == null ? next : order.thenComparing(next);
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        List<HitDoc> hits = new ArrayList<>();
        for (int i = 0; i < matches.size() && i < request.size(); i++) {
            hits.add(new HitDoc(stored(target, matches.get(i), request.storedFields()), 1f));
        }
        Map<String, Aggregate> aggregations = new LinkedHashMap<>();
        for (String[] aggregation : request.aggregations()) {
            aggregations.put(aggregation[0], terms(target, matches, aggregation[1], request));
        }
        return into.hits(hits).hitCount(hits.size()).maxScore(hits.isEmpty() ? 0f : 1f).total(matches.size())
                .successful(true).code(0).message("").took(System.currentTimeMillis() - start).timeOut(false)
                .aggregations(aggregations);
    }

    private Aggregate terms(Index target, List<IndexData> matches, String field, SearchRequest request) {
        Map<String, List<IndexData>> groups = new LinkedHashMap<>();
        for (IndexData doc : matches) {
            String key = doc.getAsString(field);
            if (key != null) {
                groups.computeIfAbsent(key, value -> new ArrayList<>()).add(doc);
            }
        }
        List<TermsBucket> buckets = new ArrayList<>();
        for (Map.Entry<String, List<IndexData>> group : groups.entrySet()) {
            List<HitDoc> hits = new ArrayList<>();
            for (int i = 0; i < group.getValue().size() && i < request.size(); i++) {
                hits.add(new HitDoc(stored(target, group.getValue().get(i), request.storedFields()), 1f));
            }
            buckets.add(new TermsBucket(group.getKey(), group.getValue().size(), 1f, hits));
        }
        buckets.sort((a, b) -> Long.compare(b.docCount(), a.docCount()));
        return new Aggregate(buckets);
    }

    private static IndexData searchable(Index target, IndexData doc) {
        IndexData view = new IndexData();
        for (String key : doc.keySet()) {
            IndexForm form = target.forms.get(key);
            if (form == null || form.getSearch() != IndexForm.Search.NO) {
                view.put(key, doc.get(key));
            }
        }
        return view;
    }

    private static IndexData stored(Index target, IndexData doc, List<String> fields) {
        IndexData view = new IndexData();
        for (String key : doc.keySet()) {
            IndexForm form = target.forms.get(key);
            boolean storedField = form == null || form.getStore() != IndexForm.Store.NO;
            if (storedField && (fields == null || fields.contains(key))) {
                view.put(key, doc.get(key));
            }
        }
        return view;
    }
}

package com.hihonor.smartsearch.dev.index;

/**
 * Stand-in for a field form of the search engine SDK (outside library, not built here): the name
 * of a document field, whether its value is stored (returned in hits) and whether it is searched.
 */
public abstract class IndexForm {
    public enum Store {
        YES, NO
    }

    public enum Search {
        YES, NO
    }

    private final String name;

    private final Store store;

    private final Search search;

    protected IndexForm(String name, Store store, Search search) {
        this.name = name;
        this.store = store;
        this.search = search;
    }

    public String getName() {
        return name;
    }

    public Store getStore() {
        return store;
    }

    public Search getSearch() {
        return search;
    }
}

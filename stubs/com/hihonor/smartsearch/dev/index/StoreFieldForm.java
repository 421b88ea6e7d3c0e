package com.hihonor.smartsearch.dev.index;

/**
 * Stand-in for the search engine SDK's form of a field that is only stored, never searched
 * (outside library, not built here).
 */
public class StoreFieldForm extends IndexForm {
    public StoreFieldForm(String name) {
        super(name, Store.YES, Search.NO);
    }
}

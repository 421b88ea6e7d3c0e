package com.hihonor.smartsearch.dev.index;

/**
 * Stand-in for the search engine SDK's form of a string field (outside library, not built here),
 * matched as a whole value.
 */
public class StringFieldForm extends IndexForm {
    public StringFieldForm(String name, Store store, Search search) {
        super(name, store, search);
    }
}

package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;

import java.util.ArrayList;
import java.util.List;

/**
 * The field forms that the documents of every app share.
 */
public class CommonItem {
    public static final String IDENTIFIER = "identifier";
    public static final String DESCRIPTION = "description";
    public static final String DATE_CREATE = "dateCreate";
    public static final String EXTENSION_FIELD_FIRST = "extensionFieldFirst";

    /**
     * A searched short text field, returned in hits when stored. The engine matches text as it is
     * given, so the analyzer and the boost only name how a ranking engine would treat it.
     */
    public static IndexForm setShortTextIndexForm(String name, String analyzer, boolean isStored, float boost) {
        return new StringFieldForm(name, isStored ? IndexForm.Store.YES : IndexForm.Store.NO, IndexForm.Search.YES);
    }

    public static List<IndexForm> getCommonSchema() {
        List<IndexForm> schema = new ArrayList<>();
        schema.add(new StringFieldForm(IDENTIFIER, IndexForm.Store.YES, IndexForm.Search.YES));
        schema.add(new StringFieldForm(DESCRIPTION, IndexForm.Store.YES, IndexForm.Search.YES));
        schema.add(new StoreFieldForm(DATE_CREATE));
        schema.add(new StoreFieldForm(EXTENSION_FIELD_FIRST));
        return schema;
    }
}

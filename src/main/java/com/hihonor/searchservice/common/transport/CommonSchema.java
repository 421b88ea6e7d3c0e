package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;

/**
 * A document of the search service whose setters return its own type.
 *
 * @param <T> the document type
 */
public abstract class CommonSchema<T extends CommonSchema<T>> extends IndexData {
    private static final long serialVersionUID = 0L;

    protected CommonSchema() {
    }

    protected CommonSchema(IndexData data) {
        super(data);
    }

    public abstract T self();
}

/*
 * Application index document with one extra store-only field for the service type. Its schema is
 * the app schema plus that field, and it registers the same IndexData serializer with GsonEx for
 * its own class.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.List;

public class AppServiceItem extends AppItem {
    public static final String SERVICE_TYPE = "service_type";

    public static final String SERVICE_TYPE_DEFAULT = "1";

    private static final long serialVersionUID = 0L;

    static {
        GsonEx.registerTypeAdapter(AppServiceItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * getAppSchema
     *
     * @return list
     */
    public static List<IndexForm> getAppSchema() {
        // Appending here leaves other callers' schemas unchanged, because AppItem.getAppSchema
        // returns a freshly built list.
        List<IndexForm> appSchema = AppItem.getAppSchema();
        appSchema.add(new StoreFieldForm(SERVICE_TYPE));
        return appSchema;
    }

    public AppServiceItem() {
    }

    public AppServiceItem(IndexData source) {
        super(source);
    }

    @Override
    public AppServiceItem self() {
        return this;
    }

    /**
     * Declared to return AppItem, so a chain continued after this call is typed as AppItem, not
     * AppServiceItem.
     */
    public AppItem setServiceType(String serviceType) {
        super.put(SERVICE_TYPE, serviceType);
        return this;
    }
}

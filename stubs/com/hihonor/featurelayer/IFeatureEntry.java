// Stand-in for the vendor feature layer's com.hihonor.featurelayer.IFeatureEntry: the entry class of a
// feature package, created with a Context, that hands out features by name.
package com.hihonor.featurelayer;

import android.content.Context;

public abstract class IFeatureEntry {
    protected final Context mContext;

    public IFeatureEntry(Context context) {
        mContext = context;
    }

    public abstract IFeature loadFeature(String featureId);

    public abstract int releaseFeature(IFeature feature);
}

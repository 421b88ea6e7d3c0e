// Stand-in for the vendor UI kit's com.hihonor.uikit.hwsearchview.widget.HwSearchView: the appcompat
// SearchView, whose search bar carries the kit's id hwsearchview_search_bar. As the kit's search bar,
// it always shows its field, with the "Search" hint until the caller gives another.
package com.hihonor.uikit.hwsearchview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.hihonor.mms.R;

public class HwSearchView extends SearchView {
    public HwSearchView(Context context) {
        this(context, null);
    }

    public HwSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public HwSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View searchBar = findViewById(androidx.appcompat.R.id.search_bar);
        if (searchBar != null) {
            searchBar.setId(R.id.hwsearchview_search_bar);
        }
        setIconifiedByDefault(false);
        if (getQueryHint() == null) {
            setQueryHint(context.getString(R.string.search_hint));
        }
    }
}

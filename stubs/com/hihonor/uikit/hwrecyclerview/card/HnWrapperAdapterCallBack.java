// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.card.HnWrapperAdapterCallBack: an
// adapter that wraps another one hands out the wrapped adapter.
package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

public interface HnWrapperAdapterCallBack {
    RecyclerView.Adapter getAdapter();
}

/*
 * Binds a cursor of RCS groups to RecyclerView rows inflated from rcs_group_list_item, whose root
 * view must be an RcsGroupListItem for binding to happen. bindView shows the divider on every row
 * except the last. It then passes the row its name text view, the cursor, a ContactCache and the
 * current selectable flag. The cache is created once per adapter, shared by all its rows and
 * returned by getGroupInfo.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import rcs.group.ContactCache;

public class RcsGroupListAdapter extends CursorRecyclerAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ContactCache groupInfo = null;
    /**
     * Read only in bindView, so a change takes effect on rows as they are next bound.
     */
    private boolean selectable = false;

    public RcsGroupListAdapter(@NonNull Context context,
            Cursor tempCursor) {
        super(context, tempCursor);
        groupInfo = new ContactCache();
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        this.context = context;
    }

    @Override
    protected void onContentChanged() {

    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor tempcursor) {
        if (holder == null || tempcursor == null) {
            Log.i("RcsGroupListAdapter", "[bindViewHolder] holder or cursor is null");
            return;
        }

        View view = holder.itemView;
        // Rows whose root view is not an RcsGroupListItem are left unbound rather than cast.
        if (!(view instanceof RcsGroupListItem)) {
            Log.i("RcsGroupListAdapter", "[bindViewHolder] itemView is error");
            return;
        }

        RcsGroupListItem rcsGroupListItem = (RcsGroupListItem) view;
        SafeInsetsUtils.applyDefaultPadding(rcsGroupListItem, true, true);
        HwImageView imgDivider = rcsGroupListItem.findViewById(R.id.rcsGroupItemDivider);
        // The last item in the list has no divider
        if (getCursor() != null && getCursor().getPosition() == getCursor().getCount() - 1) {
            imgDivider.setVisibility(View.GONE);
        } else {
            imgDivider.setVisibility(View.VISIBLE);
        }
        HwTextView desc = rcsGroupListItem.findViewById(R.id.group_name_show);
        // The row gets the context, the name view found above, the cursor, the shared cache and
        // the selectable flag in one call.
        rcsGroupListItem.bind(context, desc, tempcursor, groupInfo, selectable);
    }

    public ContactCache getGroupInfo() {
        return groupInfo;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View item = inflater.inflate(R.layout.rcs_group_list_item, parent, false);
        GroupItemHolder holder = null;
        if (item != null) {
            holder = new GroupItemHolder(item);
        }
        return holder;
    }

    /**
     * Plain holder; bindView uses nothing from it but itemView.
     */
    private class GroupItemHolder extends RecyclerView.ViewHolder {
        GroupItemHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Turns a cursor of group chat members into RecyclerView rows for searching and selecting members.
 * Each view holder keeps one search list item, and bindView hands it this adapter, the host
 * fragment, the shared RemoveMembersHelper instance and the search bar controller passed to
 * setSearchWrapper. Helpers that take a position move the cursor to that row before reading its
 * id, checked state or address. A map of regex patterns is exposed through getPatternCache and
 * emptied whenever the cursor content changes.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.data.Contact;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;

import java.util.HashMap;
import java.util.regex.Pattern;

public class MemberSearchAdapter extends CursorRecyclerAdapter {
    /**
     * Keyed by string; onContentChanged clears it, so entries never outlive the cursor content
     * they were built for.
     */
    HashMap<String,Pattern> patternCache = new HashMap<>();
    private SearchBarController searchWrapper;
    private RcsGroupChatMemberListFragment searchHost;
    private int mode;

    RcsGroupChatMemberListFragment.RemoveMembersHelper contactManager;

    @Override
    public long getItemId(int position) {
        return readItemId(this.getCursor(),position);
    }

    private long readItemId(Cursor cursor, int position) {
        // Falls back to 0 when there is no cursor or the position is out of range, e.g. position 5
        // on a three-row cursor.
        return cursor != null && cursor.moveToPosition(position) ? CursorReader.getId(cursor) : 0;
    }

    public MemberSearchAdapter(@NonNull Context context, Cursor cursor, RcsGroupChatMemberListFragment host, int mode) {
        super(context, cursor,2);
        this.searchHost = host;
        this.mode = mode;
        // Read once here; setContactChecked calls getInstance again instead of using this field.
        this.contactManager = RcsGroupChatMemberListFragment.RemoveMembersHelper.getInstance();
    }

    public int getMode() {
        return this.mode;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Holders of any other type are skipped and left unbound.
        if (holder instanceof  MemberViewHolder) {
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            RcsGroupMemberSearchListItem item = viewHolder.item;
            item.setTag(viewHolder);
            item.setSearchWrapper(this.searchWrapper);
            item.bindWithAdapter(viewHolder, cursor, contactManager, this, this.searchHost);
        }
    }

    @Override
    protected void onContentChanged() {
        patternCache.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcs_groupchat_member_search_list_item, parent, false);
        return new MemberViewHolder(view);
    }

    public String getAddress(int position) {
        Cursor cursor = this.getCursor();
        if(cursor != null && cursor.moveToPosition(position)) {
            // Spaces are stripped before the contact lookup, so "123 456" is looked up as
            // "123456".
            String address = CursorReader.getAddress(cursor).replace(" ", "");
            Contact contact = Contact.get(address,false);
            // Prefer the contact's RCS group address when one is set
            address = !TextUtils.isEmpty(contact.getRcsGroupAddr())?contact.getRcsGroupAddr():address;
            return address;
        } else {
            return null;
        }
    }

    public HashMap<String, Pattern> getPatternCache() {
        return patternCache;
    }

    public boolean isChecked(int position) {
        Cursor cursor = this.getCursor();
        // True only when the checked column equals exactly 1; a missing cursor or a bad position
        // gives false.
        return cursor != null && cursor.moveToPosition(position) ? CursorReader.getCheckedState(cursor) == 1 : false;
    }

    public void refreshSelection() {
        if(searchHost != null) {
            searchHost.refreshMenuState();
        }
    }

    public void setSearchWrapper(SearchBarController searchWrapper) {
        this.searchWrapper = searchWrapper;
    }


    public void setContactChecked(boolean selected, int position) {
        // Rows already checked in the cursor return early, so neither selecting nor deselecting
        // reaches the helper for them.
        if(isChecked(position)) {
            return;
        }
        String address = this.getAddress(position);
        // getAddress returns null for a missing cursor or an out-of-range position, so such rows
        // are ignored.
        if(address != null) {
            RcsGroupChatMemberListFragment.RemoveMembersHelper.getInstance().setSelected(address, selected);
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public RcsGroupMemberSearchListItem item;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind reuses the same item view.
            item = itemView.findViewById(R.id.rcs_member_search_list_item);
        }
    }
}

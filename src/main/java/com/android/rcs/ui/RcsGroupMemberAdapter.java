/*
 * Displays group chat members, each held as a map of fields, as items inflated from a layout, and
 * builds a section index from each member's "sort" string. The constructor stores the list and
 * builds that index once, so later changes to the list are not reflected in the sections. Binding
 * gives each item the shared recycler view, remove-members helper, fragment and listener, then
 * routes the item's click to the list view's click listener. A separate onClick, for the head icon
 * view only, opens a multiple-pick contact chooser for result through the fragment.
 */
package com.android.rcs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.IntentFilterMatchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class RcsGroupMemberAdapter extends RecyclerViewEx.Adapter<RcsGroupMemberAdapter.MemberViewHolder> implements View.OnClickListener, SectionIndexer {
    private Context context;
    private RcsGroupChatMemberListFragment fragment;
    private List<? extends Map<String, Object>> members;
    private LayoutInflater inflater;
    private RcsGroupChatMemberListFragment.RemoveMembersHelper removeMembersHelper;
    private ConversationRecycleView recyclerView;
    private SectionIndexer sectionIndexer;

    public class MemberViewHolder extends RecyclerView.ViewHolder{

        private RcsGroupChatMemberItem item;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.member_list_item);
        }
    }

    public RcsGroupMemberAdapter(Context context, List<? extends Map<String, Object>> members, ConversationRecycleView recycleView, RcsGroupChatMemberListFragment fragment){
        this.context = context;
        this.fragment = fragment;
        // With a null context the constructor stops here, so members, inflater and the index all
        // stay null: the adapter reports zero items and a single blank section.
        if(context == null)
            return;

        this.members = members;
        inflater = LayoutInflater.from(context);
        removeMembersHelper = RcsGroupChatMemberListFragment.RemoveMembersHelper.getInstance();
        recyclerView = recycleView;
        buildSectionIndex();
    }

    public interface OnItemActionListener {
        void onItemAction(int position);
    }
    /**
     * Stays null until setListener is called; it is passed to each item as is.
     */
    private OnItemActionListener listener = null;

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return members == null ? 0 : members.size();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndexer == null) {
            // Without an index every lookup answers -1.
            return -1;
        }
        return sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer == null) {
            return -1;
        }
        return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        if (sectionIndexer == null) {
            // A one-entry array holding a space stands in for the sections when no index exists.
            return new String[] {" "};
        } else {
            return sectionIndexer.getSections();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        if(holder == null)
            return;

        //bind other information
        RcsGroupChatMemberItem item = holder.item;
        item.setRecyclerView(recyclerView);
        item.setRemoveMembersHelper(removeMembersHelper);
        // The item receives the whole list and the total count, not just its own row, so it can
        // read its row by position.
        item.bindItem(members, fragment, position, getItemCount(), listener);

        //bind click listener
        bindClickListener(holder, position);
    }

    /**
     * The position and id are forwarded so the list view's shared click listener handles adapter
     * items as it would its own rows.
     */
    private void dispatchItemClick(int pos, View view) {
        recyclerView
                .getListView()
                .getClickListener()
                .onItemClick(view, pos, getItemId(pos));
    }

    // remove duplicate data
    private List<String> removeDuplicates(List<String> list) {
        // A LinkedHashSet keeps first-seen order, so [B, A, B] becomes [B, A].
        LinkedHashSet<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }

    private void bindClickListener(MemberViewHolder viewHolder, int itemPos) {
        // Without a recycler view there is no click listener to forward to, so no handler is set.
        if (viewHolder == null || recyclerView == null)
            return;

        View root = viewHolder.item;
        // The position is captured at bind time and is replaced only when the holder is bound
        // again.
        root.setOnClickListener(v -> dispatchItemClick(itemPos, v));
    }

    private void buildSectionIndex() {
        if (members == null) {
            sectionIndexer = null;
            return;
        }
        List<String> sorts = new ArrayList<>();
        int indexSize = 0;
        for (int i = 0; i < members.size(); i++) {
            // Members whose "sort" value is missing or not a String are left out of every section
            // count.
            if (members.get(i).get("sort") instanceof String) {
                sorts.add((String) members.get(i).get("sort"));
            }
        }
        List<String> dsList = removeDuplicates(sorts);
        indexSize = dsList.size();
        String[] indexlist = new String[indexSize];
        int[] indexcount = new int[indexSize];
        for (int i = 0; i < indexSize; i++) {
            indexlist[i] = dsList.get(i);
            // Each distinct key is counted across all keys: sorts [A, A, B] gives indexlist [A, B]
            // and indexcount [2, 1].
            indexcount[i] = Collections.frequency(sorts, dsList.get(i));
        }
        sectionIndexer = new com.android.rcs.ui.SectionIndex(indexlist, indexcount);
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view to the parent itself.
        View root = inflater.inflate(R.layout.rcs_groupchat_member_list_item, parent, false);
        return new MemberViewHolder(root);
    }

    public void setListener(final OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Any view other than the head icon is ignored.
        if (v.getId() != R.id.head_icon) {
            return;
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.item/rcs_contacts_for_message");
        intent.putExtra("com.hihonor.community.action.MULTIPLE_PICK", true);
        intent.putExtra("from_activity_key", 3);
        // The implicit pick intent is made explicit against the contacts package.
        Intent explicitIntent = ActivityLauncher.getExplicitIntent(context, intent, RcsUtils.PackageNames.getContactsPackage());
        try {
            IntentFilterMatchLogger.logActivityMatch(fragment.getActivity(), explicitIntent);
            // Request code 1 means the result arrives in the fragment's onActivityResult.
            fragment.startActivityForResult(explicitIntent, 1);
        } catch (ActivityNotFoundException e) {
            // A missing picker is only logged, so the click quietly does nothing.
            CspLog.d("RcsGroupMemberRecyclerViewAdapter", "ActivityNotFoundException when show contact detail");
        }
    }
}

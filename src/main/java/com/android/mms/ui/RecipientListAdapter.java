/*
 * Lists each entry of a Recipients collection in a RecyclerView. Every row inflates
 * recipient_list_item and hands its RecipientListItem the position, the total count, the contact
 * and the ECID lookup.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.data.Recipients;
import com.android.mms.util.HwCustEcidLookup;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.MessagingManager;

/**
 * recipient list adapter.
 */
public class RecipientListAdapter
        extends RecyclerViewEx.RecyclerViewAdapter<RecipientListAdapter.RecipientViewHolder> {
    private HwCustEcidLookup ecidLookup;

    /**
     * Null gives an empty list, and binding then does nothing.
     */
    private Recipients recipients;

    /**
     * Taken from the singleton when the adapter is created. It is exposed through getManager and
     * not used in binding.
     */
    private MessagingManager manager = MessagingManager.getInstance();

    private Context context;

    public class RecipientViewHolder extends RecyclerView.ViewHolder {

        private RecipientListItem listItem;

        public RecipientViewHolder(@NonNull View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.recipient_item);
        }
    }

    public RecipientListAdapter(@NonNull Context context, Recipients recipients,
                                HwCustEcidLookup ecidLookup) {
        this.context = context;
        this.recipients = recipients;
        this.ecidLookup = ecidLookup;
    }

    @Override
    public int getItemCount() {
        if (recipients == null) {
            return 0;
        }
        return recipients.size();
    }

    public MessagingManager getManager() {
        return manager;
    }

    @Override
    public void onBindViewHolder(@NonNull RecipientViewHolder holder, int position) {
        if (recipients == null) {
            return;
        }
        // The total count is passed so each row knows where it stands in the list.
        holder.listItem.bindContact(position, getItemCount(), recipients.get(position),
                ecidLookup);
    }

    @NonNull
    @Override
    public RecipientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The third argument is false so the RecyclerView attaches the view itself.
        View view = context.getSystemService(LayoutInflater.class)
                .inflate(R.layout.recipient_list_item, parent, false);
        return new RecipientViewHolder(view);
    }
}

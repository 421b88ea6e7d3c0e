package com.android.mms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;

import java.util.Arrays;
import java.util.Collections;

/**
 * The members of a conversation with several recipients, one row each (name, number, avatar),
 * from the numbers its intent holds in the "recipients" extra, or of the thread its "thread_id" names.
 */
public class RecipientListFragment extends BaseComposeFragment {
    private RecyclerViewEx listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipient_list_fragment, container, false);
        listView = view.findViewById(R.id.recipient_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(new RecipientListAdapter(getActivity(), getRecipients(), null));
        return view;
    }

    /** The recipients named by the intent, or those of the thread its "thread_id" names; none without either. */
    private Recipients getRecipients() {
        String[] numbers = getIntent() == null ? null : getIntent().getStringArrayExtra("recipients");
        long threadId = getIntent() == null ? 0 : getIntent().getLongExtra("thread_id", 0);
        Conversation conversation = numbers == null && threadId > 0 ? Conversation.get(getActivity(), threadId, true) : null;
        if (conversation != null) {
            return conversation.getRecipients();
        }
        return Recipients.fromNumbers(numbers == null ? Collections.emptyList() : Arrays.asList(numbers), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists a contact's phone numbers in a RecyclerView so one can be picked. Each row is inflated
 * from a fixed layout and filled by ContactPhoneNumberSelectionItem from its entry. A tap passes
 * that entry to the listener set through setItemClickListener. The list is supplied once, at
 * construction, and this class never changes it afterwards.
 */
package com.android.mms.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.List;

/** 联系人号码选择框的adapter
 */
public class NumberSelectionAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so a rejected constructor argument leaves zero rows rather than a
     * null list.
     */
    private List<ContactPhoneInfo.PhoneNumberEntry> numbers = new ArrayList<>();

    private OnNumberSelectedListener listener;

    /** 联系人号码选择框的adapter构造
     * @param numberEntries 联系人号码数据
     */
    public NumberSelectionAdapter(
            @NonNull List<ContactPhoneInfo.PhoneNumberEntry> numberEntries) {
        // A null or empty argument is logged and ignored, which keeps the empty default.
        if (numberEntries == null || numberEntries.size() < 1) {
            CspLog.r("NumberSelectionAdapter", "[NumberSelectionAdapter] "
                    + "parameter error");
            return;
        }
        // The caller's list is kept by reference, not copied, so later changes to it show up here
        // once the adapter is refreshed.
        numbers = numberEntries;
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ContactPhoneInfo.PhoneNumberEntry phoneNumberEntry = numbers.get(position);
        // A null entry or a holder of another type leaves the row unbound and without a click
        // handler.
        if (phoneNumberEntry == null || !(holder instanceof NumberViewHolder)) {
            CspLog.r("NumberSelectionAdapter", "number info is null or holder is not ViewHolder!");
            return;
        }
        View itemView = holder.itemView;
        if (itemView instanceof ContactPhoneNumberSelectionItem) {
            ContactPhoneNumberSelectionItem selectionItem =
                    (ContactPhoneNumberSelectionItem) itemView;
            selectionItem.bindPhoneNumber(phoneNumberEntry);
        }
        // The handler captures the entry itself, so a tap reports the entry bound here rather than
        // re-reading the list by position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) {
                    return;
                }
                listener.onNumberSelected(phoneNumberEntry);
            }
        });
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_phone_number_selection_item, parent, false);
        return new NumberViewHolder(itemView);
    }

    /**
     * Tap handlers read this field at click time, so setting a new listener also affects rows that
     * are already bound.
     */
    public void setItemClickListener(OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    private class NumberViewHolder extends RecyclerView.ViewHolder {
        NumberViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** 号码选择回调
     */
    public interface OnNumberSelectedListener {
        /** 号码选择的回调
         * @param entry 被选中的号码
         */
        void onNumberSelected(ContactPhoneInfo.PhoneNumberEntry entry);
    }
}

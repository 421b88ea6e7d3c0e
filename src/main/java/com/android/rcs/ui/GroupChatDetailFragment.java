package com.android.rcs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.android.mms.data.Contact;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

import safe.util.SafeInterfaceUtils;

/**
 * The details of a group chat (opened with the extras bundle_group_id and bundle_thread_id): its
 * name, which the user can change, its members, which open the member list, the user's name in
 * the group, whether its messages notify, and leaving it (the owner dismisses it).
 */
public class GroupChatDetailFragment extends BaseComposeFragment {
    private static final String TAG = "GroupChatDetailFragment";

    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    /** How many members the page lists; the member list has them all. */
    private static final int MAX_SHOWN_MEMBERS = 10;

    private String groupId;

    private long threadId;

    private String groupName;

    private String nickname;

    private String owner;

    private boolean silent;

    private final List<String> members = new ArrayList<>();

    private HwTextView nameView;

    private HwTextView countView;

    private HwTextView nicknameView;

    private LinearLayout membersView;

    private Switch muteSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rcs_group_chat_detail_fragment, container, false);
        nameView = root.findViewById(R.id.rcs_group_detail_name);
        countView = root.findViewById(R.id.rcs_group_detail_members_count);
        nicknameView = root.findViewById(R.id.rcs_group_detail_nickname);
        membersView = root.findViewById(R.id.rcs_group_detail_members);
        muteSwitch = root.findViewById(R.id.rcs_group_detail_mute);
        root.findViewById(R.id.rcs_group_detail_name_row).setOnClickListener(v -> showRenameDialog());
        root.findViewById(R.id.rcs_group_detail_members_row).setOnClickListener(v -> openMemberList());
        root.findViewById(R.id.rcs_group_detail_nickname_row).setOnClickListener(v -> showNicknameDialog());
        root.findViewById(R.id.rcs_group_detail_exit).setOnClickListener(v -> showExitDialog());
        muteSwitch.setOnCheckedChangeListener((button, checked) -> setSilent(checked));
        Intent intent = getIntent();
        groupId = SafeInterfaceUtils.getIntentStringExtra(intent, "bundle_group_id");
        threadId = SafeInterfaceUtils.getIntentLongExtra(intent, "bundle_thread_id", 0L);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
        show();
    }

    /** Reads the group's row and members; the thread is taken from the group when not given. */
    private void load() {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(GROUPS_URI, null, "name = ?",
                new String[] {groupId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = threadId != 0L ? threadId : getLong(cursor, "thread_id");
                groupName = getString(cursor, "subject");
                nickname = getString(cursor, "my_display_name");
                owner = getString(cursor, "owner_addr");
                silent = getLong(cursor, "is_groupchat_notify_silent") == 1;
            }
        }
        members.clear();
        try (Cursor cursor = context.getContentResolver().query(MEMBERS_URI, new String[] {"rcs_id"},
                "thread_id = ?", new String[] {String.valueOf(threadId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                members.add(cursor.getString(0));
            }
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private void show() {
        nameView.setText(TextUtils.isEmpty(groupName) ? getString(R.string.chat_topic_default) : groupName);
        countView.setText(getResources().getQuantityString(R.plurals.appbar_groupmember, members.size(),
                members.size()));
        nicknameView.setText(nickname);
        muteSwitch.setChecked(silent);
        membersView.removeAllViews();
        for (int i = 0; i < members.size() && i < MAX_SHOWN_MEMBERS; i++) {
            HwTextView member = new HwTextView(getContext());
            Contact contact = Contact.get(members.get(i), false);
            member.setText(contact == null || TextUtils.isEmpty(contact.getName()) ? members.get(i)
                    : contact.getName());
            member.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
            membersView.addView(member);
        }
    }

    /** Whether the user owns the group: its owner address is the user's number. */
    private boolean isOwner() {
        String login = FeatureManager.getBackgroundRcsTransaction().getCurrentLoginUserNumber();
        return FeatureManager.getBackgroundRcsTransaction().isGroupOwner(groupId, owner)
                || (!TextUtils.isEmpty(owner) && TextUtils.equals(owner, login));
    }

    private void updateGroup(ContentValues values) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().update(GROUPS_URI, values, "name = ?", new String[] {groupId});
        }
    }

    private void inputDialog(int title, String text, InputHandler handler) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.edit_dialog_with_error_tips, null);
        EditText edit = view.findViewById(R.id.common_modify);
        edit.setText(text);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> handler.onInput(edit.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private interface InputHandler {
        void onInput(String text);
    }

    /** Renames the group on the network and in the group's row. */
    private void showRenameDialog() {
        inputDialog(R.string.chat_topic_hint, groupName, text -> {
            if (TextUtils.isEmpty(text) || text.equals(groupName)) {
                return;
            }
            FeatureManager.getBackgroundRcsTransaction().updateGroupTopic(groupId, text);
            ContentValues values = new ContentValues();
            values.put("subject", text);
            updateGroup(values);
            groupName = text;
            show();
        });
    }

    /** Sets the name the user has in this group. */
    private void showNicknameDialog() {
        inputDialog(R.string.rcs_group_my_nickname, nickname, text -> {
            if (TextUtils.equals(text, nickname)) {
                return;
            }
            FeatureManager.getBackgroundRcsTransaction().groupModifyDisplayName(groupId, text);
            ContentValues values = new ContentValues();
            values.put("my_display_name", text);
            updateGroup(values);
            nickname = text;
            show();
        });
    }

    /** Whether the group's new messages stay silent. */
    private void setSilent(boolean checked) {
        if (checked == silent) {
            return;
        }
        silent = checked;
        ContentValues values = new ContentValues();
        values.put("is_groupchat_notify_silent", checked ? 1 : 0);
        updateGroup(values);
    }

    private void openMemberList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.android.rcs.ui.RcsGroupChatMemberList");
        intent.putExtra("bundle_thread_id", threadId);
        intent.putExtra("bundle_group_id", groupId);
        startActivity(intent);
    }

    /** Leaves the group after asking; its owner dismisses it for everyone. */
    private void showExitDialog() {
        boolean owner = isOwner();
        new AlertDialog.Builder(getContext())
                .setMessage(owner ? R.string.rcs_group_dismiss_confirm : R.string.rcs_group_exit_confirm)
                .setPositiveButton(owner ? R.string.rcs_group_dismiss : R.string.rcs_group_exit, (dialog, which) -> {
                    CspLog.i(TAG, "leave group, owner " + owner);
                    if (owner) {
                        FeatureManager.getBackgroundRcsTransaction().dismissGroup(groupId, false);
                    } else {
                        FeatureManager.getBackgroundRcsTransaction().exitGroup(groupId, false);
                    }
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

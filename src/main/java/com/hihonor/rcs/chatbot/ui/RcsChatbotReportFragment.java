/*
 * Shows a form for reporting a chatbot as spam, with the chatbot's name and avatar, a text box for
 * the reason and a submit button. The launching intent's extras supply the chatbot, a report type
 * and, for single-message reports, a message id. onCreateView binds the views before
 * onActivityCreated fills them, restores any saved reason and, in portrait, starts resizing the
 * scroll container whenever the soft keyboard appears or hides. A text watcher enables the submit
 * button and shows a length counter near the limit. onClick checks the input, chatbot and network
 * before sending either a whole-chatbot report or a report tied to one stored message.
 */
package com.hihonor.rcs.chatbot.ui;

import localsearch.QueryUtils;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.mms.ui.AvatarView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarHelper;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.EditTextWithSmiley;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import chatbot.ChatbotInfo;

import app.rcs2.RcsServiceCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.SafeExtrasUtils;

import app.file.NetworkUtils;

public class RcsChatbotReportFragment extends BaseComposeFragment
        implements View.OnClickListener, View.OnTouchListener {
    /**
     * Extras key under which the launching intent passes the ChatbotInfo parcelable.
     */
    public static final String CHATBOT_KEY = "Chatbot_key";

    /**
     * Remaining-character count at or below which the counter becomes visible.
     */
    private static final int LENGTH_LOW_LIMIT = 20;

    /**
     * Length the counter measures against; at exactly this length the counter turns the error
     * color.
     */
    public static final int REPORT_CONTENT_LENTH = 200;

    private static final String TAG = "RcsChatbotReportFragment";

    private static final String KEY_REPORT_REASON = "report_reason";

    private ChatbotInfo mChatbot;

    private EditTextWithSmiley mReportContent;

    private HwButton mReportContentSubmit;

    private HwTextView mServiceName;

    private AvatarView mAvatarView;

    private ActionBarHelper mActionBar;

    private Bundle mBundle;

    private ViewGroup contentParent;

    private int mReportType;

    private String mReportReason = "";

    private ViewGroup mButtonLayout; //按钮的整体布局

    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes; after
     * that it only changes when the keyboard changes the visible frame.
     */
    private int mUsableHeightPrevious; //上一次计算的可用布局高度

    private HwScrollView mScrollContainer;

    private HwTextView mCounterView;

    /**
     * Scroll range is the laid-out text height minus the text area inside the compound padding;
     * e.g. layout 500, view 300, paddings 20 and 20 gives 500 - 260 = 240. A range of 0, or
     * negative when the text fits, makes both offset tests false, so no scrolling is possible.
     */
    private boolean canVerticalScroll(EditTextWithSmiley editText) {
        int offset = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() -
                (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return ((offset > 0) || (offset < (scrollRange - 1)));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null && event != null) {
            int id = v.getId();
            if (id == R.id.reportContent) {
                if (canVerticalScroll(mReportContent)) {
                    // Stops the enclosing scroll view from taking the gesture so the text box
                    // scrolls its own content; the hold is released on ACTION_UP.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
        return false;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mScrollContainer.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system bars or the keyboard.
        return (r.bottom - r.top);
    }

    /**
     * Runs on every global layout in portrait; requestLayout triggers another pass, and the
     * previous-height check stops that from resizing again until the visible height changes.
     */
    private void possiblyResizeContent() {
        // 判断软键盘是否弹出
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mScrollContainer.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 根据软键盘是否弹出设置内容占用高度，如未弹出，填充父布局高度
            ViewGroup.LayoutParams layoutParams = mScrollContainer.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            // A gap over a quarter of the root height counts as an open keyboard; e.g. root 2400
            // and usable 1400 give 1000 > 600, so the container shrinks to 1400 minus status bar
            // minus button padding.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 软键盘弹出，可用高度减去状态栏高度，再减去按钮布局的底部内边距
                layoutParams.height = usableHeightNow - (int) ThemeDrawableCache.
                        getOrCreate(this.getActivity()).getStatusBarHeight() - mButtonLayout.getPaddingBottom();
            } else {
                layoutParams.height = usableHeightSansKeyboard;
            }
            mScrollContainer.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
         }
        // Runs even when the height is unchanged, keeping the input and button in view at the
        // bottom.
        mScrollContainer.scrollTo(0, mScrollContainer.getBottom());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any non-empty text enables submit; clearing the text hides the counter and disables
            // submit.
            if (TextUtils.isEmpty(charSequence) == false) {
                mReportContentSubmit.setEnabled(true);
            } else {
                mCounterView.setVisibility(View.INVISIBLE);
                mReportContentSubmit.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(charSequence)) {
                mCounterView.setVisibility(View.INVISIBLE);
            } else {
                // The trimmed text is what gets counted and saved on rotation.
                mReportReason = charSequence.toString().trim();
                int weventLength = mReportReason.length();
                int current = REPORT_CONTENT_LENTH - weventLength;
                // E.g. 185 characters leave 15 remaining, at or below 20, so "185/200" is shown;
                // 150 characters leave 50 and the counter stays hidden.
                if (current > LENGTH_LOW_LIMIT) {
                    mCounterView.setVisibility(View.INVISIBLE);
                    return;
                }
                mCounterView.setVisibility(View.VISIBLE);
                mCounterView.setText(String.format(Locale.ROOT, "%d/%d",
                        weventLength, REPORT_CONTENT_LENTH));
                if (weventLength == REPORT_CONTENT_LENTH) {
                    mCounterView.setTextColor(getResources().getColor(
                            R.color.color_error, getContext().getTheme()));
                } else {
                    mCounterView.setTextColor(getResources().getColor(
                            R.color.text_color_tertiary, getContext().getTheme()));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void initActionBarTitle() {
        if (mActionBar == null) {
            return;
        }
        mActionBar.setShowCustomEnabled(false);
        mActionBar.setHomeAsUpEnabled(true);
        mActionBar.setTitleText(getContext().getResources().getString(R.string.rcs_chatbot_report));
    }

    private void initView(View view) {
        mScrollContainer = view.findViewById(R.id.scroll_container);
        contentParent = view.findViewById(R.id.content_parent);
        mReportContent = view.findViewById(R.id.reportContent);
        mReportContentSubmit = view.findViewById(R.id.reportContentSubmit);
        mServiceName = view.findViewById(R.id.serviceName);
        mAvatarView = view.findViewById(R.id.originPhoto);
        mButtonLayout = view.findViewById(R.id.button_layout);
        mCounterView = view.findViewById(R.id.text_counter);
        mReportContent.setFocusable(true);
        mReportContent.setFocusableInTouchMode(true);
        mReportContent.requestFocus();
        mReportContent.addTextChangedListener(mTextWatcher);
        mReportContent.setOnTouchListener(this);
        mReportContentSubmit.setOnClickListener(this);

    }

    /**
     * Returns true when the caller should stop without a success toast (no valid "_id" extra);
     * returns false once the lookup has been posted.
     */
    private boolean reportMessage(String reason) {
        long id = SafeExtrasUtils.getBundleLong(mBundle, "_id", -1);
        if (id == -1) {
            CspLog.error(TAG, "msg id invalid");
            Toast.makeText(getContext(), R.string.chatbot_report_result_fail, Toast.LENGTH_SHORT).show();
            return true;
        }
        // The query and report run later on the main thread's handler queue, so onClick continues
        // before they execute.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String idStr = String.valueOf(id);
                Uri uri = Uri.parse("content://rcsim/chat");
                String[] projection = new String[]{"sdk_sms_id"};
                String selection = "_id = ?";
                String[] selectionArgs = new String[]{idStr};
                try (Cursor cursor = QueryUtils.query(getContext(), uri, projection,
                        selection, selectionArgs, null)) {
                    // The report is sent only if the message row exists; its sdk_sms_id becomes
                    // the single id in the list passed to reportChatbotSpam.
                    if (cursor != null && cursor.moveToFirst()) {
                        long index = cursor.getLong(0);
                        List<Long> smsIds = new ArrayList<>();
                        smsIds.add(index);
                        RcsServiceCaller.getInstance().reportChatbotSpam(mChatbot.getKey(), smsIds, null, reason);
                    }
                }
            }
        });
        return false;
    }

    private void setReportChatbotData() {
        if (mChatbot == null) {
            return;
        }
        mServiceName.setText(mChatbot.getLabel());

        mAvatarView.bindChatbotAvatar(mChatbot.getKey(), mChatbot, false);
    }

    public void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm == null) {
            CspLog.d(TAG, "hideKeyboard can't get inputMethodManager.");
            return;
        }
        if (getActivity() == null) {
            CspLog.d(TAG, "hideKeyboard getActivity return null.");
            return;
        }

        // Hiding needs a window token, so nothing happens before the text box is attached to a
        // window.
        if (mReportContent != null && mReportContent.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mReportContent.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS); // 回收键盘
        }
        else {
            CspLog.d(TAG, "can not hide keyboard cause no window token could be used.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Leaving edit mode through the action bar restores the report title and home-as-up setup.
        mActionBar = new ActionBarHelper(getActivity(), new ActionBarHelper.ExitEditModeListener() {
            @Override
            public void onExitEditMode() {
                mActionBar.setEditMode(false);
                initActionBarTitle();
            }
        });

        initActionBarTitle();

        //从intent extras获取内容:chatbot key ,获取成功后，将数据填充到UI上
        mBundle = getIntent().getExtras();
        mChatbot = (ChatbotInfo) SafeExtrasUtils.getBundleParcelable(mBundle, CHATBOT_KEY);
        // 100 is the default when the extra is absent; only type 101 takes the single-message path
        // in onClick.
        mReportType = SafeExtrasUtils.getBundleInt(mBundle, "reportType", 100);
        // Keeps the keyboard open when the screen shows, alongside the focus requested in
        // initView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setReportChatbotData();

        String reportReason = SafeExtrasUtils.getBundleStringNoDefault(savedInstanceState, KEY_REPORT_REASON);
        // This can be null when no reason was saved. onSaveInstanceState treats null like empty.
        mReportReason = reportReason;
        if (mReportContent != null && !TextUtils.isEmpty(reportReason)) {
            mReportContent.setText(mReportReason);
        }
        // 判断是否为竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentParent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeContent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            CspLog.i(TAG, "onClick view is null");
            return;
        }
        if (view.getId() != R.id.reportContentSubmit) {
            return;
        }
        // Reads the untrimmed text, unlike the watcher, so the reason sent here keeps surrounding
        // whitespace.
        mReportReason = mReportContent.getText().toString();
        if (TextUtils.isEmpty(mReportReason)) {
            return;
        }

        if (mChatbot == null) {
            CspLog.error(TAG, "chatbot is null");
            Toast.makeText(getContext(), R.string.chatbot_report_result_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getContext(), R.string.popupwindow_nonetworkconnection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The order of checks matters: empty text, missing chatbot and no network each return
        // before anything is sent.
        if (mReportType == 101) {
            if (reportMessage(mReportReason)) {
                return;
            }
        } else {
            // A whole-chatbot report passes no message ids.
            RcsServiceCaller.getInstance().reportChatbotSpam(mChatbot.getKey(), null, null,
                    mReportContent.getText().toString());
        }
        Toast.makeText(getContext(), R.string.chatbot_report_result_success, Toast.LENGTH_SHORT).show();
        // Clearing the box also fires the watcher, which disables submit and hides the counter.
        mReportContent.setText("");
        mCounterView.setVisibility(View.INVISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        }
        View view = inflater.inflate(R.layout.rcs_chatbot_report_fragment, container, false);
        // Views must be bound here because onActivityCreated uses mReportContent and contentParent
        // afterwards.
        initView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only a non-empty reason, so a null or empty reason adds nothing to the bundle.
        if (TextUtils.isEmpty(mReportReason) || outState == null) {
            return;
        }
        outState.putString(KEY_REPORT_REASON, mReportReason);
    }
}

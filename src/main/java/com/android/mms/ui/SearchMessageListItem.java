/*
 * A row in the message search results that is either a message result or a hint or title row, and
 * that can show a selection checkbox in edit mode. bindItem hands message rows to the adapter's
 * bindMessageView and the rest to bindHintView, then for messages moves the date into a separate
 * view under huge font and shows or hides the checkbox. onFinishInflate caches the date views,
 * sets text sizes for type 3 items and looks up the checkbox; setChecked retries that lookup when
 * checking. Checked and editable state are read back from the checkbox itself, not kept in fields.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsConfig;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.text.DateFormat;
import java.util.Optional;

import app.conversation2.SearchCursorAdapter;

public class SearchMessageListItem
        extends AvatarWidget
        implements MultiModeRecycleView.EditableCheckable {
    private HwTextView dateTimeView;
    private HwTextView extraDateTimeView;
    private HwCheckBox checkBox;
    /**
     * Passed to the checkbox on every setChecked; set through setIsCheckBoxNeedAnimation.
     */
    private boolean checkBoxNeedAnimation = false;

    public SearchMessageListItem(Context context) {
        super(context);
    }

    public SearchMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentResId() {
        // Item type 3 uses the search item content, type 2 the title layout, and any other type
        // returns -1.
        if (getItemType() == 3) {
            return com.hihonor.mms.R.id.search_item;
        } else if (getItemType() == 2) {
            return com.hihonor.mms.R.id.search_title_layout;
        } else {
            return -1;
        }
    }

    /** The time of a result: the hour today, the date before. */
    public String buildTime(long time) {
        // The current clock is read at each call, so the same timestamp shows as a time until the
        // day changes and as a date afterwards.
        return DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
                .toString();
    }

    /** A result saved in the favorites, which belongs to no conversation, shows the favorites icon. */
    public void updateFavoritesInSearchAvatarIcon() {
        setEntranceIcon(com.hihonor.mms.R.drawable.ic_favorites_avatar);
    }

    @Override
    public boolean isChecked() {
        // Reports false when no checkbox was found.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public boolean isEditAble() {
        // Editable means only that the checkbox is visible.
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE;
    }

    public void bindItem(
            SearchCursorAdapter adapter,
            Context context,
            Cursor cursor,
            int type,
            RecyclerView.ViewHolder holder,
            boolean isEditMode,
            boolean isChecked) {
        if (adapter == null) {
            return;
        }
        // Stores the given context in the base class field before the adapter binds this view.
        this.mSplitContext = context;

        // Types 2 and 0 are bound as hint rows; any other type, for example 1 or 3, is bound as a
        // message.
        if (type != 2 && type != 0) {
            adapter.bindMessageView(this, context, cursor, holder);
            // Runs after bindMessageView so the extra view copies the date text the adapter just
            // set.
            if (MmsConfig.isHugeFont()) {
                dateTimeView.setVisibility(View.GONE);
                extraDateTimeView.setText(dateTimeView.getText());
                extraDateTimeView.setVisibility(View.VISIBLE);
            } else {
                dateTimeView.setVisibility(View.VISIBLE);
                extraDateTimeView.setVisibility(View.GONE);
            }

            // 编辑状态
            if (checkBox != null) {
                // Outside edit mode the checkbox is hidden and its checked state is left as it
                // was.
                if (isEditMode) {
                    checkBox.setVisibility(VISIBLE);
                    checkBox.setChecked(isChecked);
                } else {
                    checkBox.setVisibility(GONE);
                }
            }
        } else {
            adapter.bindHintView(this, cursor, type, holder);
        }
    }

    private void updateTextSizes() {
        // Huge font resizes title, subtitle, date and extra date; large font resizes only subtitle
        // and date; otherwise sizes stay as inflated. requestLayout lets the new sizes take
        // effect.
        if (MmsConfig.isHugeFont()) {
            setTextSizeOf(findViewById(R.id.title),
                    21.5F,
                    TypedValue.COMPLEX_UNIT_SP);
            setTextSizeOf(findViewById(com.hihonor.mms.R.id.subtitle),
                    20.300001F,
                    TypedValue.COMPLEX_UNIT_SP);
            setTextSizeOf(findViewById(com.hihonor.mms.R.id.date_time),
                    20.300001F,
                    TypedValue.COMPLEX_UNIT_SP);
            setTextSizeOf(extraDateTimeView,
                    20.300001F,
                    TypedValue.COMPLEX_UNIT_SP);
            requestLayout();
        } else if (MmsConfig.isLargeFont()) {
            setTextSizeOf(findViewById(com.hihonor.mms.R.id.subtitle),
                    14.0F,
                    TypedValue.COMPLEX_UNIT_SP);
            setTextSizeOf(findViewById(com.hihonor.mms.R.id.date_time),
                    14.0F,
                    TypedValue.COMPLEX_UNIT_SP);
            requestLayout();
        }
    }

    private void setTextSizeOf(View view, float textSize, int unit) {
        // Views that are null or not HwTextView are skipped, so a missing view in the layout is
        // ignored.
        if (view instanceof HwTextView) {
            ((HwTextView) view).setTextSize(unit, textSize);
        }
    }

    private Optional<HwCheckBox> findCheckBox() {
        // Empty when the layout has no checkbox with this id.
        return Optional.ofNullable((HwCheckBox) findViewById(com.hihonor.mms.R.id.conversation_checkbox));
    }

    private void ensureCheckBox() {
        // Once found, the checkbox is not looked up again.
        if (checkBox == null) {
            checkBox = findCheckBox().orElse(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateTimeView = (HwTextView) findViewById(com.hihonor.mms.R.id.date_time);
        extraDateTimeView = (HwTextView) findViewById(com.hihonor.mms.R.id.extra_huge_date_time);

        // Text sizes are only adjusted for type 3 items.
        if (this.getItemType() == 3) {
            updateTextSizes();
        }
        if (checkBox == null) {
            ensureCheckBox();
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The lookup is retried only when checking; unchecking with no checkbox does nothing.
        if (checkBox == null && isChecked) {
            ensureCheckBox();
        }
        if (checkBox != null) {
            checkBox.setChecked(isChecked, checkBoxNeedAnimation);
            // Refreshes drawable state so any checked-state drawables of this row update.
            refreshDrawableState();
        }
    }

    @Override
    public void setEditAble(boolean editAble, boolean isChecked) {
        // A row is checked only when editable: editAble false with isChecked true calls
        // setChecked(false), then hides the checkbox.
        setChecked(editAble && isChecked);
        setEditAble(editAble);
    }

    @Override
    public void setEditAble(boolean editAble) {
        if (checkBox == null) {
            // Unlike setChecked, no lookup is tried here, so with no checkbox the call has no
            // effect.
            return;
        }
        checkBox.setVisibility(editAble ? VISIBLE : GONE);
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean flag) {
        checkBoxNeedAnimation = flag;
    }

    @Override
    public long getItemId() {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public void toggle() {
        // With no checkbox isChecked is false, so toggle calls setChecked(true), which triggers
        // the checkbox lookup.
        setChecked(!isChecked());
    }
}

/*
 * Adapts a list of strings into SIM selection rows. Each row shows the SIM name for its position
 * from MultiSimManager, the list string as a summary with a SIM icon, and a check mark on the
 * selected row. The selected index is held here, and setSelectedIndex redraws all rows. Position 0
 * gets the first SIM icon, and every other position gets the second.
 */
package ui.sim;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mms.R;
import com.hihonor.mms.util.MultiSimManager;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * sim卡列表选择适配器
 *
 */
public class SimCardSelectAdapter extends ArrayAdapter<String> {

    private final List<String> items;

    private int selectedIndex;

    public SimCardSelectAdapter(@NonNull Context context, @NonNull List<String> objects, int selected) {
        super(context, 0, objects);
        // This is the same list passed to super, so items.get(position) matches getItem(position).
        this.items = objects;
        this.selectedIndex = selected;
    }

    private int getIconSize() {
        // Converts 14dp to pixels, rounding to the nearest pixel. With density 3.0, 14*3+0.5 is
        // 42.5, which truncates to 42.
        return (int) (14F * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Triggers getView again so the check mark moves to the new row.
        notifyDataSetChanged();
    }

    /**
     * 当前显示的sim卡
     * @param position 位置
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        View view;
        // A recycled view is reused only when its tag is itself a View. Otherwise a fresh row is
        // inflated.
        if (tag instanceof View) {
            view = (View) tag;
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sim_card_select_item, null);
        }
        Drawable drawable;
        if (position == 0) {
            drawable = getContext().getResources().getDrawable(R.drawable.ic_sim_card1);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.ic_sim_card2);
        }
        int iconSize = getIconSize();
        // setCompoundDrawables uses the drawable's current bounds, so without this line the icon
        // would have zero size.
        drawable.setBounds(0, 0, iconSize, iconSize);
        HwTextView mainText = view.findViewById(R.id.main_text);
        if (mainText != null) {
            mainText.setText(MultiSimManager.getInstance().getSimCardName(position));
        }
        HwTextView summaryText = view.findViewById(R.id.summary_text);
        if (summaryText != null) {
            summaryText.setCompoundDrawables(drawable, null, null, null);
            summaryText.setText(items.get(position));
        }
        CheckedTextView textView = view.findViewById(R.id.text1);
        if (textView != null) {
            // Only the row at selectedIndex is checked. An index outside the list, such as -1,
            // checks no row.
            textView.setChecked(position == selectedIndex);
        }
        return view;
    }


}

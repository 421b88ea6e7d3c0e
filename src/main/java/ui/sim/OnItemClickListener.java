/*
 * Click callback that passes the clicked view, its position and a long id.
 */
package ui.sim;

import android.view.View;

public interface OnItemClickListener {
    /**
     * 点击回调
     */
    void onItemClick(View view, int position, long id);
}

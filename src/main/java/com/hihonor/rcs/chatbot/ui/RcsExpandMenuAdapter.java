/*
 * Flattens a chatbot menu into a list of rows. Top-level entries become level-1 rows, and the
 * submenu entries of an expanded row are inserted right after it as level-2 rows. The row list is
 * the shared state: the constructor fills it, notifyDataSetChanged rebuilds it from each row's
 * expand flag, and getView binds each row to an RcsExpandMenuView along with the click listener.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.SubMenuEntry;
import com.hihonor.rcs.chatbot.menu.Entry;
import com.hihonor.rcs.chatbot.menu.Menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RcsExpandMenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Flat rows in display order. Level-1 rows come from the menu, and level-2 rows exist only
     * while their parent is expanded.
     */
    private List<SubMenuEntry> mMenuEntryList;
    private RcsExpandMenuView.OnEntryClickListener mMenuClickListener;

    public RcsExpandMenuAdapter(Context context, Menu menu) {
        mContext = context;
        mMenuEntryList = new ArrayList<>();
        List<Entry> entries = menu != null ? menu.getEntries() : null;
        if (entries != null) {
            for (Entry entry : entries) {
                // Rows start collapsed at level 1. A null menu or a null entry list leaves the
                // adapter empty.
                mMenuEntryList.add(new SubMenuEntry(false, 1, entry));
            }
        }
    }

    @Override
    public int getCount() {
        return mMenuEntryList.size();
    }

    @Override
    public Optional<SubMenuEntry> getItem(int position) {
        // Positions past the end give an empty Optional rather than an exception.
        if (position >= mMenuEntryList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mMenuEntryList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rcs_expand_menu, null, false);
        }
        // A view inflated from some other layout is returned unbound.
        if (!(convertView instanceof RcsExpandMenuView)) {
            return convertView;
        }
        if (position >= mMenuEntryList.size()) {
            return convertView;
        }
        RcsExpandMenuView view = (RcsExpandMenuView) convertView;
        view.setEntry(position, mMenuEntryList.get(position));
        view.setEntryClickListener(mMenuClickListener);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: [A expanded with submenu x,y; B] becomes [A, x, y, B]. Once A is collapsed, x
        // and y are skipped because they follow A, so the result is [A, B]. Level-2 rows are
        // always built anew and collapsed, and null rows are dropped.
        List<SubMenuEntry> tempList = new ArrayList<>();
        // Set after every level-1 parent; old level-2 entries are skipped while it holds
        boolean hideSubMenu = false;
        for (SubMenuEntry subMenuEntry : mMenuEntryList) {
            if (subMenuEntry == null) {
                continue;
            }
            if (hideSubMenu && subMenuEntry.getLevel() == 2) {
                continue;
            }
            tempList.add(subMenuEntry);
            if (subMenuEntry.getLevel() == 1) {
                if (subMenuEntry.isExpand() && subMenuEntry.getEntry().getMenu() != null) {
                    Menu menu = subMenuEntry.getEntry().getMenu();
                    List<Entry> entries = menu.getEntries();
                    for (Entry entry : entries) {
                        tempList.add(new SubMenuEntry(false, 2, entry));
                    }
                    hideSubMenu = true;
                } else {
                    hideSubMenu = true;
                }
            } else {
                hideSubMenu = false;
            }
        }
        mMenuEntryList.clear();
        mMenuEntryList.addAll(tempList);
        super.notifyDataSetChanged();
    }

    public void setMenuClickListener(RcsExpandMenuView.OnEntryClickListener menuClickListener) {
        // The listener is only handed to views in getView, so rows that are already bound keep the
        // old listener until they are bound again.
        mMenuClickListener = menuClickListener;
    }
}

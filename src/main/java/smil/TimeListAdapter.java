/*
 * Presents a list of SMIL Time values through the DOM TimeList interface. It uses the given list
 * directly rather than a copy.
 */
package smil;

import java.util.ArrayList;

import org.w3c.dom.smil.Time;
import org.w3c.dom.smil.TimeList;

public class TimeListAdapter implements TimeList {
    private final ArrayList<Time> mList;

    TimeListAdapter(ArrayList<Time> list) {
        mList = list;
    }

    @Override
    public int getLength() {
        return mList.size();
    }

    @Override
    public Time item(int index) {
        try {
            // Negative or too-large indexes return null instead of throwing.
            if ((index >= 0) && (index < mList.size())) {
                return mList.get(index);
            } else {
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}

/*
 * Mutable holder for one parsed thumbnail config: the group, item and color counts, the directory
 * the config came from, and two lists of path lists that the loader fills through the getters. The
 * getters expose the live lists rather than copies. reset returns every field to its empty state.
 */
package contact.photo;

import java.util.ArrayList;

public class PhotoConfigStore {
    private int group;

    private int item;

    private int color;

    private ArrayList<ArrayList<String>> thumbnails = new ArrayList<>();

    private ArrayList<ArrayList<String>> meThumbnails = new ArrayList<>();

    /**
     * A null path means no config directory was found; NaturalPhotoUtils treats a null or empty
     * path as resource mode.
     */
    private String configPath = null;

    public int getColor() {
        return color;
    }

    /**
     * Get the config path.
     *
     * @return path
     */
    public String getConfigPath() {
        return configPath;
    }

    public int getGroup() {
        return group;
    }

    public int getItem() {
        return item;
    }

    public void setConfig(int group, int item, int color) {
        this.group = group;
        this.item = item;
        this.color = color;
    }

    public ArrayList<ArrayList<String>> getThumbnails() {
        return thumbnails;
    }

    public ArrayList<ArrayList<String>> getMeThumbnails() {
        return meThumbnails;
    }

    /**
     * 释放资源
     */
    public void reset() {
        group = 0;
        item = 0;
        color = 0;
        configPath = null;
        clearList(thumbnails);
        clearList(meThumbnails);
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    /**
     * Inner lists are cleared before the outer one, so any caller still holding an inner list sees
     * it empty as well.
     */
    private void clearList(ArrayList<ArrayList<String>> lists) {
        if (lists != null) {
            int tempListSize = lists.size();
            for (int i = 0; i < tempListSize; ++i) {
                ArrayList<String> tempInner = lists.get(i);
                tempInner.clear();
            }
            lists.clear();
        }
    }
}

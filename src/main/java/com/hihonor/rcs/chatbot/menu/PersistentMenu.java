/*
 * Gson wrapper that places one root Menu under the JSON key menu.
 */
package com.hihonor.rcs.chatbot.menu;

import com.google.gson.annotations.SerializedName;

public class PersistentMenu {
    @SerializedName("menu")
    private Menu mMenu;

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }
}

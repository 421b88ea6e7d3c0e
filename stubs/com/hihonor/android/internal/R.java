// Stand-in for the vendor framework's resource class com.hihonor.android.internal.R: the ids of the
// framework's message menu items (used as menu item ids), in the framework package's id range.
package com.hihonor.android.internal;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int hwsms_menu_lock = 0x02100001;
        public static final int hwsms_menu_unlock = 0x02100002;
        public static final int hwsms_menu_view_details = 0x02100003;

        private id() {
        }
    }
}

/*
 * Gathers the column names and a URI for contact and data searches as constants. Two protected
 * interfaces hold the column names. The public nested classes ContactsSearch and DataSearch
 * combine them with the framework's BaseColumns constants. Their private constructors keep them
 * from being instantiated outside SearchContract.
 */
package com.hihonor.cspcommon.util;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

public class SearchContract {
    public static final String SEARCH_TYPE = "search_type";

    protected interface ContactSearchColumns {
        public static final String ADDRESS = "address";
        public static final String DISPLAY_NAME = "display_name";
        public static final String EMAIL = "email";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String PINYIN_NAME = "pinyin_name";
    }

    protected interface DataSearchColumns {
        public static final String DISPLAY_NAME = "display_name";
        public static final String NUMBER = "number";
    }

    public static class ContactsSearch implements BaseColumns, ContactSearchColumns {
        private ContactsSearch() {
        }
    }

    public static class DataSearch implements BaseColumns, DataSearchColumns {
        public static final String SEARCH_CONTACTS_MMS = "search_contacts_mms";
        /**
         * Reuses the platform's phone filter URI from ContactsContract instead of defining a new
         * one.
         */
        public static final Uri PHONE_CONTENT_FILTER_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;

        private DataSearch() {
        }
    }
}

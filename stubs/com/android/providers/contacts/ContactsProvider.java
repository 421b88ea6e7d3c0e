package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.providers.telephony.DynamicSchema;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the phone's contacts provider (another program on a phone, not built here): the
 * authority com.android.contacts in one SQLite database with contacts, raw_contacts and data. A
 * raw contact inserted makes its contact; a name row (vnd.android.cursor.item/name) gives the
 * contact its display_name and a photo row (vnd.android.cursor.item/photo) its photo_id. Handled:
 * contacts[/#], contacts/#/photo, contacts/lookup/KEY[/#], raw_contacts[/#], data[/#],
 * data/phones[/filter/NUMBER] (phone rows with number, type, label, normalized_number),
 * phone_lookup/NUMBER (the contacts with that number: _id is the contact's),
 * data/emails[/filter/TEXT | /lookup/ADDRESS]. Numbers match as PhoneNumberUtils.compare says.
 * Columns beyond the core ones are added as callers use them. Other paths answer null or 0.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";

    private static final String EMAIL = "vnd.android.cursor.item/email_v2";

    private static final String NAME = "vnd.android.cursor.item/name";

    private static final String PHOTO = "vnd.android.cursor.item/photo";

    private SQLiteOpenHelper helper;

    private DynamicSchema schema;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "contacts2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " lookup TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0, send_to_voicemail INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                    + " data15 BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        schema = new DynamicSchema(helper.getWritableDatabase());
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static boolean isNumber(String segment) {
        return segment != null && segment.matches("\\d+");
    }

    private static String and(String selection, String condition) {
        if (TextUtils.isEmpty(selection)) {
            return condition;
        }
        return condition == null ? selection : "(" + selection + ") AND (" + condition + ")";
    }

    /**
     * The data rows with their contact's columns: contact_id, and each contacts column that data
     * lacks; {@code idColumn} gives the view's _id (data._id, or the contact's for phone lookups).
     */
    private String dataView(String idColumn) {
        StringBuilder sql = new StringBuilder("SELECT ").append(idColumn).append(" AS _id, d._id AS data_id,"
                + " r.contact_id AS contact_id, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
                + " d.data4 AS normalized_number");
        Set<String> taken = new LinkedHashSet<>(List.of("_id", "data_id", "contact_id", "number", "type", "label",
                "normalized_number"));
        for (String column : schema.columns("data")) {
            if (taken.add(column)) {
                sql.append(", d.").append(column);
            }
        }
        for (String column : schema.columns("contacts")) {
            if (taken.add(column)) {
                sql.append(", c.").append(column);
            }
        }
        return "(" + sql + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " JOIN contacts c ON r.contact_id = c._id WHERE r.deleted = 0)";
    }

    private Cursor queryView(String idColumn, String[] projection, String selection, String[] args, String sortOrder) {
        return schema.run(() -> db().query(dataView(idColumn), projection, selection, args, null, null, sortOrder),
                "contacts");
    }

    /** The rows of the mime type whose value matches: numbers by PhoneNumberUtils.compare, text by containing. */
    private String matching(String mimetype, String value, boolean exact) {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db().query("data", new String[] {"_id", "data1"}, "mimetype = ?",
                new String[] {mimetype}, null, null, null)) {
            while (cursor.moveToNext()) {
                String stored = cursor.getString(1);
                boolean match;
                if (stored == null || value == null) {
                    match = false;
                } else if (PHONE.equals(mimetype)) {
                    match = PhoneNumberUtils.compare(stored, value);
                } else {
                    String lower = stored.toLowerCase(Locale.ROOT);
                    match = exact ? lower.equals(value.toLowerCase(Locale.ROOT))
                            : lower.contains(value.toLowerCase(Locale.ROOT));
                }
                if (match) {
                    ids.add(cursor.getString(0));
                }
            }
        }
        return "data_id IN (" + TextUtils.join(",", ids) + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = doQuery(uri, projection, selection, args, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private Cursor doQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : null;
        String third = segments.size() > 2 ? segments.get(2) : null;
        switch (first) {
            case "contacts":
                if (isNumber(second) && "photo".equals(third)) {
                    return schema.run(() -> db().query("data", projection, and(selection,
                            "_id = (SELECT photo_id FROM contacts WHERE _id = " + second + ")"), args, null, null,
                            sortOrder), "data");
                }
                if ("lookup".equals(second) && third != null) {
                    String where = and(selection, "lookup = " + android.database.DatabaseUtils.sqlEscapeString(third));
                    return schema.run(() -> db().query("contacts", projection, where, args, null, null, sortOrder),
                            "contacts");
                }
                if (second != null && !isNumber(second)) {
                    return null;
                }
                String contactWhere = isNumber(second) ? and(selection, "_id = " + second) : selection;
                return schema.run(() -> db().query("contacts", projection, contactWhere, args, null, null, sortOrder),
                        "contacts");
            case "raw_contacts":
                String rawWhere = isNumber(second) ? and(selection, "_id = " + second) : selection;
                return schema.run(() -> db().query("raw_contacts", projection, rawWhere, args, null, null, sortOrder),
                        "raw_contacts");
            case "phone_lookup":
                if (second == null) {
                    return null;
                }
                return queryView("r.contact_id", projection, and(selection, matching(PHONE, second, true)), args,
                        sortOrder);
            case "data":
                if (isNumber(second) || second == null) {
                    return queryView("d._id", projection, isNumber(second) ? and(selection, "data_id = " + second)
                            : selection, args, sortOrder);
                }
                String mimetype = "phones".equals(second) ? PHONE : "emails".equals(second) ? EMAIL : null;
                if (mimetype == null) {
                    return null;
                }
                String where = and(selection, "mimetype = '" + mimetype + "'");
                if (("filter".equals(third) || "lookup".equals(third)) && segments.size() > 3) {
                    where = and(where, matching(mimetype, segments.get(3), "lookup".equals(third)));
                } else if (third != null) {
                    return null;
                }
                return queryView("d._id", projection, where, args, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        List<String> segments = uri.getPathSegments();
        String first = segments.size() == 1 ? segments.get(0) : "";
        long id;
        if ("raw_contacts".equals(first)) {
            if (values.getAsLong("contact_id") == null) {
                ContentValues contact = new ContentValues();
                long contactId = db().insert("contacts", "display_name", contact);
                contact.put("lookup", "0r" + contactId);
                db().update("contacts", contact, "_id = " + contactId, null);
                values.put("contact_id", contactId);
            }
            schema.ensure("raw_contacts", values);
            id = db().insert("raw_contacts", null, values);
        } else if ("data".equals(first)) {
            if (PHONE.equals(values.getAsString("mimetype")) && values.getAsString("data4") == null
                    && values.getAsString("data1") != null) {
                values.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
            }
            schema.ensure("data", values);
            id = db().insert("data", null, values);
            updateContact(values.getAsString("mimetype"), values.getAsLong("raw_contact_id"), id, values);
        } else if ("contacts".equals(first)) {
            schema.ensure("contacts", values);
            id = db().insert("contacts", null, values);
        } else {
            return null;
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private void updateContact(String mimetype, Long rawContactId, long dataId, ContentValues values) {
        if (rawContactId == null) {
            return;
        }
        ContentValues contact = new ContentValues();
        if (NAME.equals(mimetype) && values.getAsString("data1") != null) {
            contact.put("display_name", values.getAsString("data1"));
        } else if (PHOTO.equals(mimetype)) {
            contact.put("photo_id", dataId);
        } else {
            return;
        }
        db().update("contacts", contact, "_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                new String[] {String.valueOf(rawContactId)});
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || segments.size() > 2 || (segments.size() == 2 && !isNumber(segments.get(1)))) {
            return null;
        }
        String first = segments.get(0);
        return "contacts".equals(first) || "raw_contacts".equals(first) || "data".equals(first) ? first : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        if (table == null || values == null || values.size() == 0) {
            return 0;
        }
        String where = uri.getPathSegments().size() == 2 ? and(selection, "_id = " + uri.getLastPathSegment()) : selection;
        schema.ensure(table, values);
        int count = schema.run(() -> db().update(table, values, where, args), table);
        if ("data".equals(table) && values.containsKey("data1")) {
            try (Cursor cursor = db().query("data", new String[] {"_id", "mimetype", "raw_contact_id"}, where, args,
                    null, null, null)) {
                while (cursor.moveToNext()) {
                    updateContact(cursor.getString(1), cursor.getLong(2), cursor.getLong(0), values);
                }
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        String where = uri.getPathSegments().size() == 2 ? and(selection, "_id = " + uri.getLastPathSegment()) : selection;
        int count = schema.run(() -> db().delete(table, where, args), table);
        db().delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        db().delete("raw_contacts", "contact_id NOT IN (SELECT _id FROM contacts)", null);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

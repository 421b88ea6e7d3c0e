/*
 * Defines and opens the SQLite file messaging.db through one process-wide SQLiteOpenHelper.
 * getInstance builds that helper once, and getWrapper opens the writable database on first use and
 * hands out one shared DatabaseWrapper. When SQLiteOpenHelper finds the file new, onCreate runs
 * createSchema, which executes the table, index, trigger, view and seed statements in that order.
 * The schema version is fixed at 1, and the upgrade and downgrade hooks leave an existing file
 * unchanged.
 */
package app.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.MainThread;

public class MessagingDatabase extends SQLiteOpenHelper {

    /**
     * Kept only to pass to the DatabaseWrapper; under getInstance it is the Context from the first
     * call.
     */
    private final Context context;

    /**
     * Set once under instanceLock and never cleared, so later getInstance calls return this object
     * whatever Context they pass.
     */
    private static MessagingDatabase sharedInstance;
    private static final Object instanceLock = new Object();

    /**
     * The first call runs getWritableDatabase, which may create the file and run onCreate, so it
     * can be slow and can throw; later calls return the same wrapper without touching the
     * database.
     */
    @MainThread
    public DatabaseWrapper getWrapper() {
        synchronized (wrapperLock) {
            if (wrapper == null) {
                wrapper = new DatabaseWrapper(context, getWritableDatabase());
            }
            return wrapper;
        }
    }

    /**
     * Null until the first getWrapper call; read and written only under wrapperLock.
     */
    private DatabaseWrapper wrapper;

    /**
     * Per-instance, but since getInstance keeps one instance it guards a single wrapper for the
     * process.
     */
    private final Object wrapperLock = new Object();

    /**
     * messages_tb and pdu_tb use plain INTEGER PRIMARY KEY, so SQLite assigns max(_id)+1 and can
     * reuse an id freed at the top; the other tables use AUTOINCREMENT, whose ids never go back
     * below the highest ever used.
     */
    private static final String[] createTableStatements = new String[]{

            "CREATE TABLE threads_tb(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived  INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment  INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, network_type INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0, has_metioned_people INTEGER DEFAULT 0, privacy_mode INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, number_type INTEGER DEFAULT 0, is_secret  INTEGER DEFAULT 0, visible_count INTEGER DEFAULT 0, for_mark  INTEGER DEFAULT -1, satellite_type INTEGER DEFAULT 0, undelivered_status INTEGER DEFAULT 0, file_type INTEGER DEFAULT 0, thread_type INTEGER DEFAULT 0);",

            "CREATE TABLE messages_tb (_id INTEGER PRIMARY KEY, thread_id INTEGER DEFAULT 0, address TEXT, person INTEGER DEFAULT 0, date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 0, reply_path_present INTEGER DEFAULT 0, subject TEXT, body TEXT DEFAULT 0, service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, network_type  INTEGER DEFAULT 0,error_code  INTEGER DEFAULT -1,creator  TEXT,seen  INTEGER DEFAULT 0,privacy_mode  INTEGER DEFAULT 0,group_id  INTEGER DEFAULT 0,addr_body  TEXT,time_body  TEXT,risk_url_body  TEXT,is_secret  INTEGER DEFAULT 0,resent_im  INTEGER DEFAULT 0,for_mark  INTEGER DEFAULT -1, delete_time  INTEGER DEFAULT 0, service_kind  TEXT, file_type  INTEGER DEFAULT 0, sdk_sms_id  INTEGER DEFAULT 0, enriched_calling_type  INTEGER DEFAULT 0, owner_addr  TEXT, global_group_id  TEXT);",

            "CREATE TABLE pdu_tb ( _id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, network_type INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0, privacy_mode INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, is_secret INTEGER DEFAULT 0, address TEXT);",

            "CREATE TABLE parts_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT, sub_id INTEGER DEFAULT -1);",

            "CREATE TABLE files_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, thread_id INTEGER, global_trans_id TEXT, transfer_id TEXT, date INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_content TEXT, file_icon TEXT, transfer_status INTEGER, trans_size INTEGER, chat_type INTEGER, latitude double, longitude double, title TEXT, subTitle TEXT, height INTEGER, width INTEGER, need_compress INTEGER);",

            "CREATE TABLE address_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT,address TEXT, recent INTEGER, sub_id INTEGER DEFAULT -1,  cid INTEGER default 0,  name TEXT, is_secret INTEGER default 0, country_iso TEXT, formatted_address TEXT, peer_name TEXT);",

            "CREATE TABLE auto_message_id_tb ( _id INTEGER PRIMARY KEY AUTOINCREMENT, insert_tag INTEGER DEFAULT NULL )",

            "CREATE TABLE IF NOT EXISTS rcs_threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, network_type INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0, privacy_mode INTEGER DEFAULT 0, visible_count INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, number_type INTEGER DEFAULT 0, undelivered_status INTEGER DEFAULT 0, file_type INTEGER DEFAULT 0, has_metioned_people INTEGER DEFAULT 0);",

            "CREATE TABLE IF NOT EXISTS rcs_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, sc_group_id INTEGER, global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT, is_saved_to_contact INTEGER DEFAULT 0, is_disp_in_chat_list INTEGER DEFAULT 1, is_groupchat_notify_silent INTEGER DEFAULT 0, my_display_name TEXT, chair_man TEXT, server_subject TEXT, conversation_id TEXT);",

            "CREATE TABLE IF NOT EXISTS rcs_group_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, groupmanagetype INTEGER DEFAULT 0);",

            "CREATE TABLE IF NOT EXISTS rcs_group_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, type INTEGER DEFAULT 0, address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 1, status INTEGER DEFAULT 0, file_mode INTEGER DEFAULT 0, global_date INTEGER DEFAULT 0, body TEXT, global_id TEXT, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, seen INTEGER DEFAULT 0, service_kind INTEGER DEFAULT 0, file_type INTEGER DEFAULT 0, sdk_rcs_group_message_id TEXT, mention_list TEXT,delete_time INTEGER DEFAULT 0);",

            "CREATE TABLE IF NOT EXISTS thread_id_auto_increment ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  insert_tag INTEGER DEFAULT NULL );",
    };

    /**
     * SQLite uses a composite index only for filters on its leading column, so (thread_id, person,
     * protocol) serves thread_id filters and (person, status) serves person filters.
     */
    private static final String[] createIndexStatements = new String[]{

            "CREATE INDEX index_threads_tb_archived ON threads_tb(archived)",

            "CREATE INDEX index_messages_tb_sort ON messages_tb(thread_id, person, protocol)",

            "CREATE INDEX index_messages_tb_status_seen ON messages_tb(person, status)",

            "CREATE INDEX idx_rcs_groups_thread_id ON rcs_groups (thread_id);",

            "CREATE INDEX idx_rcs_groups_global_group_id ON rcs_groups (global_group_id);",

            "CREATE INDEX idx_rcs_groups_name ON rcs_groups (name);",

            "CREATE INDEX idx_rcs_group_members_thread_id ON rcs_group_members (thread_id);",

            "CREATE INDEX idx_rcs_group_members_rcs_id ON rcs_group_members (rcs_id);",

            "CREATE INDEX idx_rcs_group_message_thread_id ON rcs_group_message (thread_id);",

            "CREATE INDEX idx_rcs_group_message_date ON rcs_group_message (date);",

            "CREATE INDEX idx_rcs_group_message_sdk_rcs_group_message_id ON rcs_group_message (sdk_rcs_group_message_id);",
    };

    /**
     * The clean_up triggers delete child rows with their parent: deleting messages_tb row 7
     * removes every files_tb row with msg_id 7, and deleting a pdu_tb row removes its parts_tb
     * rows by mid. The two insert triggers on rcs_group_message find the summary row by matching
     * thread_id to rcs_groups.thread_id and that group's name to rcs_threads.recipient_ids; with
     * no such group or thread row they update nothing.
     */
    private static final String[] createTriggerStatements = new String[]{

            "CREATE TRIGGER files_clean_up DELETE ON messages_tb BEGIN DELETE FROM files_tb WHERE msg_id = OLD._id; END;",

            "CREATE TRIGGER part_clean_up DELETE ON pdu_tb BEGIN DELETE FROM parts_tb WHERE mid = OLD._id; END;",

            "CREATE TRIGGER rcs_group_message_update_rcs_thread_file_type_on_insert AFTER INSERT ON rcs_group_message BEGIN UPDATE rcs_threads SET file_type = NEW.file_type WHERE rcs_threads.recipient_ids = (select name from rcs_groups where thread_id = new.thread_id) AND new.type NOT IN (30,50,51,53,60,256); END;",

            "CREATE TRIGGER rcs_group_message_update_rcs_threads_on_insert AFTER INSERT ON rcs_group_message BEGIN UPDATE rcs_threads SET date = (strftime('%s','now') * 1000), snippet = new.body, snippet_cs = 0 where rcs_threads.recipient_ids = (SELECT name from rcs_groups where rcs_groups.thread_id = new.thread_id AND new.type NOT IN (30,50,51,53,60,256)); UPDATE rcs_threads SET message_count = (SELECT COUNT(rcs_group_message._id) FROM rcs_group_message LEFT JOIN rcs_threads ON rcs_threads._id = (SELECT _id from rcs_threads where recipient_ids = (SELECT name from rcs_groups where thread_id = rcs_group_message.thread_id) ) WHERE thread_id = new.thread_id AND  rcs_group_message.type in (100,4,101,1)), read  = CASE ( SELECT COUNT(*) FROM rcs_group_message WHERE read = 0 AND thread_id = new.thread_id ) WHEN 0 THEN 1 ELSE 0 END WHERE rcs_threads.recipient_ids = (SELECT name from rcs_groups where rcs_groups.thread_id = new.thread_id); UPDATE rcs_threads SET unread_count = (SELECT COUNT(*) FROM rcs_group_message WHERE read = 0 AND(type = 1 OR type = 101 )  AND thread_id = new.thread_id) WHERE rcs_threads.recipient_ids = (SELECT name from rcs_groups where rcs_groups.thread_id = new.thread_id); END;"
    };

    /**
     * UNION ALL lines columns up by position, so a column added to one branch must sit at the same
     * place in the other two. The 'sms' branch takes messages_tb rows outside the four listed
     * service_center values and groups them by group_id, giving one row per group with its latest
     * date, group_all as its row count and group_sent and group_fail as counts of type '2' and
     * '5'; as group_id defaults to 0, all rows left at 0 collapse into one view row. 'chat' rows,
     * with those service_center values, stay one per message.
     */
    private static final String[] createViewStatements = new String[]{
            "CREATE VIEW IF NOT EXISTS all_messages AS  SELECT 'sms' AS transport_type,messages_tb._id AS _id,thread_id,messages_tb.address,body,messages_tb.sub_id AS sub_id, MAX(messages_tb.date) AS date_sms, MAX(date_sent) AS date_sent,messages_tb.read AS read,messages_tb.type AS type,status,locked,error_code,resent_im,NULL AS sub,NULL AS sub_cs,NULL AS date_mms,NULL AS date_sent_mms,NULL AS read_mms,NULL AS m_type,NULL AS msg_box,NULL AS d_rpt,NULL AS rr,NULL AS err_type,NULL AS locked,NULL AS st,messages_tb.network_type AS network_type,NULL AS text_only,NULL AS date_favadd,NULL AS origin_id,subject,service_center,addr_body,time_body,messages_tb.is_secret AS is_secret,risk_url_body,service_kind,enriched_calling_type,owner_addr,protocol,group_id,COUNT(group_id) AS group_all,SUM(CASE messages_tb.type WHEN '2' THEN 1 ELSE 0 END) AS group_sent,SUM(CASE messages_tb.type WHEN '5' THEN 1 ELSE 0 END) AS group_fail,messages_tb.for_mark AS for_mark FROM messages_tb WHERE service_center IS NULL OR service_center NOT IN ('rcs.im', 'rcs.file', 'ipmessage.a2p', 'rcs.card.file') GROUP BY group_id UNION ALL  SELECT 'chat' AS transport_type,messages_tb._id AS _id,thread_id,messages_tb.address,body,messages_tb.sub_id AS sub_id,messages_tb.date AS date_sms,date_sent,messages_tb.read AS read,messages_tb.type AS type,status,locked,error_code,resent_im,NULL AS sub,NULL AS sub_cs,NULL AS date_mms,NULL AS date_sent_mms,NULL AS read_mms,NULL AS m_type,NULL AS msg_box,NULL AS d_rpt,NULL AS rr,NULL AS err_type,NULL AS locked,NULL AS st,messages_tb.network_type AS network_type,NULL AS text_only,NULL AS date_favadd,NULL AS origin_id,subject,service_center,addr_body,time_body,messages_tb.is_secret AS is_secret,risk_url_body,service_kind,enriched_calling_type,owner_addr,protocol,group_id, NULL AS group_all, NULL AS group_sent, NULL AS group_fail,messages_tb.for_mark AS for_mark FROM messages_tb WHERE service_center IS NOT NULL AND service_center IN ('rcs.im', 'rcs.file', 'ipmessage.a2p', 'rcs.card.file') UNION ALL  SELECT 'mms' AS transport_type,pdu_tb._id AS _id ,thread_id,address,pdu_tb.sub AS body,pdu_tb.sub_id AS sub_id,pdu_tb.date AS date_sms,pdu_tb.date_sent AS date_sent,NULL AS read,NULL as type,NULL as status,NULL AS locked,NULL AS error_code,NULL AS recent_im,sub,sub_cs,pdu_tb.date AS date_mms,pdu_tb.date_sent AS date_sent_mms,pdu_tb.read AS read_mms,m_type,msg_box,d_rpt,rr,NULL AS err_type,locked,st,pdu_tb.network_type AS network_type,text_only,NULL AS date_favadd,NULL AS origin_id,NULL AS subject,NULL AS service_center,NULL AS addr_body,NULL AS time_body,pdu_tb.is_secret AS is_secret,NULL AS risk_url_body,NULL AS service_kind,NULL AS enriched_calling_type,NULL AS owner_addr,NULL AS protocol,NULL AS group_id,NULL AS group_all,NULL AS group_sent,NULL AS group_fail,NULL AS for_mark FROM pdu_tb WHERE (msg_box != 3 AND (m_type = 128 OR m_type = 132 OR m_type = 130))"
    };

    // Inserting and deleting a row at 1000000 makes AUTOINCREMENT continue above that id.
    private static final String[] seedStatements = new String [] {
            "INSERT INTO address_tb (_id) VALUES (1000000);",
            "DELETE FROM address_tb WHERE _id = 1000000;",
            "INSERT INTO thread_id_auto_increment (_id) VALUES (1000000);",
            "DELETE FROM thread_id_auto_increment WHERE _id = 1000000;"
    };

    /**
     * Runs inside the transaction SQLiteOpenHelper opens around onCreate, so an exception from any
     * statement rolls back every earlier one and opening the database fails.
     */
    private static void createSchema(SQLiteDatabase db) {
        // Tables come first because indexes and triggers are created on them.
        for(String sql : createTableStatements) {
            db.execSQL(sql);
        }
        for (String sql: createIndexStatements) {
            db.execSQL(sql);
        }
        // After each rcs_group_message insert, the thread row gets date set to now in milliseconds
        // (strftime seconds times 1000), snippet set to the new body, message_count set to the
        // group's rows of type 100, 4, 101 or 1, read set to 1 only when no group row has read =
        // 0, and unread_count set to rows with read = 0 and type 1 or 101. Example: unread rows of
        // types 1, 1 and 4 give read 0 and unread_count 2. A new row of an excluded type leaves
        // date, snippet and file_type unchanged.
        for (String sql: createTriggerStatements) {
            db.execSQL(sql);
        }
        // The view's 'mms' branch keeps only pdu_tb rows with msg_box other than 3 and m_type 128,
        // 130 or 132, and copies pdu_tb.date into both date_sms and date_mms, so date_sms is
        // filled in every branch.
        for (String sql: createViewStatements) {
            db.execSQL(sql);
        }
        // Seeds run last on empty tables: inserting _id 1000000 records 1000000 in
        // sqlite_sequence, and deleting the row keeps that record, so the next automatic _id in
        // address_tb and thread_id_auto_increment is 1000001.
        for (String sql: seedStatements) {
            db.execSQL(sql);
        }
    }

    /**
     * The constructor does not open the file, so building the helper here does no disk work; only
     * the first caller's Context is kept.
     */
    public static MessagingDatabase getInstance(Context context) {
        synchronized (instanceLock) {
            if (sharedInstance == null) {
                sharedInstance = new MessagingDatabase(context);
            }
            return sharedInstance;
        }
    }

    private MessagingDatabase(Context context) {
        // The file is opened lazily by the first getWritableDatabase or getReadableDatabase call;
        // the null arguments select the default cursor factory and the default corruption handler.
        super(context, "messaging.db", null, getSchemaVersion(context), null);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file reports version 0, that is, on a new
        // database.
        MessagingDatabase.createSchema(db);
    }

    /**
     * Empty body: an existing file keeps its tables as they are, and SQLiteOpenHelper records
     * newVersion after this returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws when the stored version is
     * higher; here such a file opens with its schema unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int getSchemaVersion(Context context) {
        // The Context is not read; SQLiteOpenHelper compares this value with the file's stored
        // version to choose onCreate, onUpgrade or onDowngrade.
        return 1;
    }
}

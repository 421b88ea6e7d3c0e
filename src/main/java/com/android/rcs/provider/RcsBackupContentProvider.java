/*
 * Serves RCS, favorites, recycle-bin and satellite message data to a backup client and writes it
 * back on restore. A backup starts with call("backup_query"), whose Bundle lists the URIs to
 * query, to count and to open. query() then turns each registered URI into a filtered cursor on
 * the owning provider, and openFile() streams zipped draft images and recycle files. A restore
 * runs call("backup_recover_start") to clear the id maps, then one insert() per row. Each insert
 * rewrites old _id, thread_id and msg_id values through maps filled by earlier inserts, so parent
 * rows must arrive before dependent ones; call("backup_recover_complete") then unzips archives,
 * pins threads and refreshes recycle threads.
 */
package com.android.rcs.provider;

import localsearch.QueryUtils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.ZipException;

import javax.annotation.Nullable;

import rcs.RcsUris;

import app.message.MessageUris;
import app.file.FileUtils;
import app.rcs3.FeatureFlags;
import app.recycle.data.ConversationManager;
import safe.util.SafeInterfaceUtils;

/**
 * RCS backup custom content provider
 */
public class RcsBackupContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.rcs.backup";

    public static final String SCHEME = "content://";

    /**
     * Recover-start result key holding a nested Bundle built by getRestoreCopyFilePath, in which
     * each copy-file path from the caller's extras maps to itself.
     */
    public static final String KEY_BACKUP_COPY_FILE_RESTORE_PATH = "copyfile_restore_path";

    /**
     * Recover-start result key whose list holds the single restore directory obtained from the
     * rcsim provider through getTpBackupRestorePath.
     */
    private static final String KEY_BACKUP_RESULT_BACKUP_TO_OPENFILE_URI_LIST = "restore_sd_path";

    /**
     * Used in both directions: backupQuery puts the restore path under this key when arg is
     * exactly "backup", and backupRecoverStart reads the same key back from the caller's extras.
     */
    public static final String KEY_BACKUP_RESULT_NEED_BACKUP_COPYFILE_PATH_LIST =
            "copyfile_path_list";

    /**
     * Recover-start result flag; its value comes straight from FeatureFlags.isEnabled().
     */
    public static final String KEY_RECOVERY_RESULT_PERMITTED = "permit";

    /**
     * Preference key that setNeedSyncGroupToSdk sets to true at the end of every completed
     * restore.
     */
    public static final String KEY_NEED_TO_SYNC_TO_SDK = "sync_data_to_sdk";

    public static final String LOCATION_LATITUDE = "latitude";

    public static final String LOCATION_LONGTITUDE = "longitude";

    /**
     * Path segment of the draft-image zip; it is matched as DRAFT_BACKUP_CODE and reaches openFile
     * only, never query or insert.
     */
    public static final String BACKUP_DRAFT_PATH = "draft";

    /**
     * File name of the draft archive, created inside the DRAFT_ZIP_DIR folder under the app cache
     * directory.
     */
    public static final String DRAFT_BACKUP_ZIP_NAME = "draft_backup.zip";

    /**
     * Sub-folder of the cache directory that holds the draft archive on both backup and restore.
     */
    public static final String DRAFT_ZIP_DIR = "draft_backup";

    /**
     * File name of the recycle-file archive, created inside the RECYCLE_ZIP_DIR folder under the
     * cache directory.
     */
    public static final String RECYCLE_BACKUP_ZIP_NAME = "recycle_backup.zip";

    /**
     * Sub-folder of the cache directory that holds the recycle archive on both backup and restore.
     */
    public static final String RECYCLE_ZIP_DIR = "recycle_backup";

    /**
     * call() method that answers with the list of URIs to back up; it is handled by backupQuery.
     */
    public static final String METHOD_NAME_BACKUP_QUERY = "backup_query";

    /**
     * call() method that prepares a restore: it reports the restore lists and clears all id maps
     * before rows are inserted.
     */
    public static final String METHOD_NAME_BACKUP_RECOVER_START = "backup_recover_start";

    /**
     * call() method issued after the last insert; it runs backupRecoverComplete to unzip archives,
     * pin threads and request a group sync.
     */
    public static final String METHOD_NAME_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    /**
     * Mode letters tested with contains() in getOpenFileMode, so a combined mode such as "rw" sets
     * both the read and the write bit.
     */
    public static final String MODE_READ = "r";

    public static final String MODE_WRITE = "w";

    public static final String MODE_APPEND = "+";

    private static final String TAG = "Rcs.Backup";

    /**
     * openFile path for the zip of the recycle directory; it is listed by
     * getBackupOpenFileUriList.
     */
    private static final String PATH_BACK_FILES = "backup_files";

    /**
     * Path segments of the recycle tables; query exports each one in full and insert remaps its
     * ids on restore.
     */
    private static final String PATH_QUERY_FILES = "recycle_files";

    private static final String PATH_QUERY_MESSAGE = "recycle_messages";

    private static final String PATH_QUERY_PARTS = "recycle_parts";

    private static final String PATH_QUERY_PDU = "recycle_pdu";

    /**
     * Path segments the backup client receives in getBackupUriList; MATCHER maps each one to its
     * code below.
     */
    private static final String RCS_CHAT_URI_MAP = "rcs_chat";

    private static final String RCS_GROUPS_URI_MAP = "rcs_groups";

    private static final String RCS_GROUP_MESSAGE_DELIVERY_URI_MAP = "rcs_group_message_delivery";

    private static final String RCS_GROUP_MEMBERS_URI_MAP = "rcs_group_members";

    private static final String RCS_GROUP_MESSAGES_URI_MAP = "rcs_group_messages";

    private static final String RECYCLE_RCS_GROUPS_URI_MAP = "recycle_rcs_groups";

    private static final String RECYCLE_RCS_GROUP_MEMBERS_URI_MAP = "recycle_rcs_group_members";

    private static final String RECYCLE_RCS_GROUP_MESSAGES_URI_MAP = "recycle_rcs_group_messages";

    private static final String FILE_TRANS_URI_MAP = "file_trans";

    private static final String FAV_SMS_URI_MAP = "fav_sms";

    private static final String PINED_UP_CHAT_THREADS_MAP = "pined_up_chat_threads";

    private static final String PINED_UP_GROUP_THREADS_MAP = "pined_up_group_threads";

    private static final String MARK_INFO_URI_MAP = "mark_info_verification";

    /**
     * arg value meaning a real backup: an empty result is returned when no table has data, and the
     * restore path is added to the copy list.
     */
    private static final String BACKUP_QUERY_BACKUP = "backup";

    /**
     * Only top-level cache files ending in this suffix are packed into the draft archive by
     * backupDraft.
     */
    private static final String BACKUP_DRAFT_FILE_SUFFIX = ".jpg";

    /**
     * The rcsim tables read during backup and written during restore; the table URIs below are
     * used directly in QueryUtils calls.
     */
    private static final Uri RCS_CHAT_TABLE_URI = Uri.parse("content://rcsim/chat");

    private static final Uri RCS_GROUPS_TABLE_URI = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri RCS_GROUP_MESSAGES_TABLE_URI =
            Uri.parse("content://rcsim/rcs_group_message");

    private static final Uri RCS_GROUP_MEMBERS_TABLE_URI = Uri.parse(
            "content://rcsim/rcs_group_members");

    private static final Uri FILE_TRANS_TABLE_URI = Uri.parse("content://rcsim/file_trans");

    private static final String RCS_CONVERSATIONS = "content://rcsim/rcs_conversations";

    /**
     * Restored file_trans rows are inserted and updated through this clone URI, while duplicates
     * are looked up on FILE_TRANS_TABLE_URI.
     */
    private static final Uri FILE_TRANS_TABLE_CLONE_URI = Uri.parse(
            "content://rcsim/file_trans_clone");

    /**
     * Used both as the mark-info backup source and as the insert target on restore, so mark-info
     * rows pass through unchanged.
     */
    private static final Uri MARK_INFO_VERIFICATION_CLONE_URI = Uri.parse(
            "content://rcsim/mark_info_verification");

    private static final Uri SATELLITE_MESSAGES_URI = Uri.parse(
            "content://hnsatellite/satellite_messages");

    public static final Uri SATELLITE_FILES_URI = Uri.parse(
            "content://hnsatellite/satellite_files");

    /**
     * Restored satellite file rows are inserted through this clone URI; duplicates are searched on
     * SATELLITE_FILES_URI.
     */
    public static final Uri SATELLITE_FILES__CLONE_URI= Uri.parse(
            "content://hnsatellite/satellite_files_clone");

    /**
     * URI prefix; preparePinedThreads appends a contact address to it to look up that address's
     * rcs_thread_id.
     */
    private static final String GET_RCS_THREAD = "content://rcsim/get_rcs_thread/";

    /**
     * Queried with a sub-select on rcs_threads to turn pinned conversation ids into contact
     * addresses for backup.
     */
    private static final String GET_CONTACT_ADDRESS_BY_THREADS =
            "content://rcsim/get_contact_address_by_threads";

    /**
     * Delivery reports are read for backup through the "_all" URI but written on restore through
     * RCS_GROUP_MESSAGE_DELIVERY_INSERT_URI.
     */
    private static final Uri RCS_GROUP_MESSAGE_DELIVERY_TABLE_URI =
            Uri.parse("content://rcsim/rcs_group_message_delivery_report_all");

    private static final Uri RCS_GROUP_MESSAGE_DELIVERY_INSERT_URI =
            Uri.parse("content://rcsim/rcs_group_message_delivery_report");

    private static final Uri FAV_SMS_URI = Uri.parse("content://fav-mms/sms");

    /**
     * fav_sms rows are inserted through this URI on restore; duplicates and the smallest origin_id
     * are read from FAV_SMS_URI.
     */
    private static final Uri FAV_SMS_NO_ORIGINAL_URI = Uri.parse(
            "content://fav-mms/fav_sms_no_original");

    /**
     * Target of the provider calls made here: pin-up, unzip of clone files and the restore-path
     * lookup.
     */
    private static final Uri RCS_IM_URI = Uri.parse("content://rcsim/");

    /**
     * Base URI for the row URIs returned by queryDuplicateGroupMessage; an update on such a URI
     * touches that group message.
     */
    private static final Uri RCS_GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    /**
     * Maps a backup thread_id to the thread_id on this device. Chat inserts and group inserts fill
     * it, including groups that already exist here. File_trans, delivery, group member and group
     * message inserts read it and drop rows whose thread has no entry. It is cleared on recover
     * start.
     */
    private final HashMap<Long, Long> mThreadMap = new HashMap<>();

    /**
     * call() accepts this method but does no work for it and returns null.
     */
    public static final String METHOD_BACKUP_COMPLETE = "backup_complete";

    /**
     * Match codes; they only need to be distinct within MATCHER, and insertOptional, queryOptional
     * and openFile switch on them.
     */
    private static final int DRAFT_BACKUP_CODE = 10;

    private static final int RCS_CHAT_TABLE_BACKUP_CODE = 1;

    private static final int RCS_GROUPS_TABLE_BACKUP_CODE = 2;

    private static final int RCS_GROUP_MESSAGE_DELIVERY_BACKUP_CODE = 7;

    private static final int RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE = 3;

    private static final int RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE = 4;

    private static final int FILE_TRANS_BACKUP_CODE = 5;

    private static final int FAV_SMS_TABLE_BACKUP_CODE = 6;

    private static final int PINED_UP_GROUP_THREADS_BACKUP_CODE = 9;

    private static final int PINED_UP_CHAT_THREADS_BACKUP_CODE = 8;

    private static final int RECYCLE_RCS_GROUPS_TABLE_BACKUP_CODE = 17;

    private static final int RECYCLE_RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE = 18;

    private static final int RECYCLE_RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE = 19;

    private static final int MARK_INFO_BACKUP_CODE = 11;

    private static final int SATELLITE_MESSAGES_TABLE_BACKUP_CODE = 20;

    private static final int SATELLITE_FILES_TABLE_BACKUP_CODE = 21;

    /**
     * Built once in the static block; a URI whose path is not registered matches NO_MATCH and
     * falls to the default branch of each switch.
     */
    private static final UriMatcher MATCHER;

    /**
     * When false, inserts for groups, group members, group messages, delivery reports, recycle
     * groups and pinned groups return null without writing. File_trans backup and restore also
     * leave out group and mass rows.
     */
    private static final boolean IS_CHINA_VERSION = Contact.IS_CHINA_REGION;

    /**
     * chat_type values used by file_trans rows and by getChatTypeFromServiceCenter; MASS_CHAT_TYPE
     * below is 3.
     */
    private static final int GROUP_CHAT_TYPE = 2;

    /**
     * Suffixes added to old message ids to form map keys, so ids from single chat (_1), group chat
     * (_2) and recycle tables (_3) cannot collide; for example old id 57 from chat becomes "57_1".
     */
    private static final String GROUP_CHAT_TYPE_SUFFIX = "_2";

    private static final String SINGLE_CHAT_TYPE_SUFFIX = "_1";

    private static final String RECYCLE_MESSAGE_TYPE_SUFFIX = "_3";

    private static final int SINGLE_CHAT_TYPE = 1;

    private static final int GROUP_MESSAGE_NOTICE_TYPE = -1;

    private static final String GROUP_MESSAGE_CHAT_TYPE = "(2,3)";

    private static final int MASS_CHAT_TYPE = 3;

    private static final int SELF_MESSAGE_STATUS = -1;

    private static final int FILE_TRANS_LOCATION_TYPE = 1;

    /**
     * A file_trans chat_type of 100 or more marks a favorite; genMsgIdKey subtracts 99, so 100
     * maps to 1 (single) and 101 to 2 (group).
     */
    private static final int FAV_SINGLE_CHAT_TYPE_NUMBER = 100;

    private static final int FAV_FILE_TRANS_CHAT_TYPE_DIFF = 99;

    /**
     * Chat rows to back up: rows whose _id is the msg_id of a file_trans entry with chat_type 1 in
     * a listed transfer status, or rows with file_type 0 or 106, a listed status, type other than
     * 4 and a service_center other than the a2p one.
     */
    private static final String CHAT_QUERY_SELECTION =
            "_id IN (select msg_id from file_trans where transfer_status IN('1015','1016','1005','1002','1003','1004','1020') AND chat_type = 1) OR (file_type IN(0,106) AND status IN ('16','4','0','8','-1') AND type <> 4 AND service_center != 'ipmessage.a2p')";

    /**
     * Three alternatives: file favorites whose origin_id is a listed file transfer, single-chat IM
     * favorites with a listed status, and group or mass IM favorites with another status set.
     */
    private static final String FAV_QUERY_SELECTION_ALL =
            "(origin_id IN (select msg_id from file_trans where transfer_status IN('1015','1016','1005','1002','1003','1004','1020')) AND service_center IN ('rcs.file','rcs.groupchat.file','rcs.mass.file')) OR (service_center = 'rcs.im' AND status IN('16','4','0','8','-1')) OR (service_center IN ('rcs.groupchat','rcs.mass') AND status IN('2','6','1','101'))";

    /**
     * Group messages to back up: only threads whose group name is still a recipient in
     * rcs_threads, either as listed file transfers with chat_type 2 or 3 or as messages with a
     * matching file_type/status or status 0. Type 112 is always excluded.
     */
    private static final String GROUP_MESSAGE_QUERY_SELECTION =
            "thread_id IN (select thread_id from rcs_groups where name IN (select recipient_ids from rcs_threads)) AND (_id IN (select msg_id from file_trans where transfer_status IN('1015','1016','1005','1002','1003','1004','1020') AND chat_type IN(2,3)) OR (file_type IN(0,106) AND status IN('6','2','1','101','-1')) OR (status = 0 AND type NOT IN (100,4))) AND type <> 112";

    /**
     * file_trans rows to back up: not file_type 1 and in a listed transfer status; non-China
     * builds narrow it further with FILE_TRANS_SELECTION_EXCLUDE_GROUP.
     */
    private static final String FILE_TRANS_SELECTION_ALL = "file_type <> 1 AND transfer_status IN "
            + "('1015','1016','1005','1002','1003','1004','1020')";

    /**
     * Adds a chat_type filter of 100, 1, 101 or 102, which leaves out the group (2) and mass (3)
     * chat types.
     */
    private static final String FILE_TRANS_SELECTION_EXCLUDE_GROUP =
            FILE_TRANS_SELECTION_ALL + " AND (chat_type IN(100,1,101,102))";

    private static final String NEED_BAKUP_CHAT_MESSAGE_STATUS = "('16','4','0','8','-1')";

    private static final String NEED_BAKCUP_GROUP_MESSAGE_STATUS = "('6','2','1','101','-1')";

    private static final String NEED_BAKCUP_GROUP_STATUS_FOR_FAV = "('2','6','1','101')";

    private static final String NEED_BACKUP_FILE_STATUS =
            "('1015','1016','1005','1002','1003','1004','1020')";

    /**
     * generateGroupName keeps this prefix for names that start with it and gives every other name
     * MASS_CHAT_PREFIX; the Group_ prefix also decides whether status is forced on insert.
     */
    private static final String GROUP_NAME_PREFIX = "Group_";

    /**
     * A name starting with this prefix makes the existing-group lookup match on conversation_id
     * alone.
     */
    private static final String MASS_CHAT_PREFIX = "Mass_";

    /**
     * Service centers that getChatTypeFromServiceCenter and genNewMsgIdForFavSms branch on;
     * "rcs.im" and "rcs.file" count as single chat, the rest as group.
     */
    private static final String RCS_CHAT_IM_SERVICE_CENTER = "rcs.im";

    private static final String RCS_GROUP_IM_SERVICE_CENTER = "rcs.groupchat";

    private static final String RCS_MASS_IM_SERVICE_CENTER = "rcs.mass";

    private static final String RCS_CHAT_FT_SERVICE_CENTER = "rcs.file";

    private static final String RCS_GROUP_FT_SERVICE_CENTER = "rcs.groupchat.file";

    private static final String RCS_MASS_FT_SERVICE_CENTER = "rcs.mass.file";

    private static final boolean SUPPORT_IP_MESSAGE = false;

    private static final int RECYCLE_TABLE_MESSAGES_BACKUP = 12;

    private static final int RECYCLE_TABLE_PDU_BACKUP = 14;

    private static final int RECYCLE_TABLE_PARTS_BACKUP = 15;

    private static final int RECYCLE_TABLE_FILES_BACKUP = 13;

    private static final int RECYCLE_BACKUP_FILES = 16;

    private static final String SATELLITE_FILES = "satellite_files";

    private static final String SATELLITE_MESSAGES = "satellite_messages";

    /**
     * nextInt(1000000) + 1000000 lies in 1000000..1999999, so every generated name carries exactly
     * seven digits, for example Group_1482306.
     */
    private static final int GROUPNAME_RANDOM_BASE = 1000000;

    private static final String MARK_INFO_QUERY_SELECTION = "select * from mark_info";

    /**
     * Key read from the recover-start extras; when it is absent DATA_VERSION (2) is used.
     */
    private static final String KEY_RECOVERY_EXTRAS_VERSION = "version";

    /**
     * Path of a preloaded audio file. A file_trans row whose file_content equals it is restored by
     * copying this file into the new row, not by remapping the path into the restore directory.
     */
    private static final String DEFAULT_HONOR_SONG = "/hw_product/region_comm/china/media/Pre-loaded/Music/Honor.mp3";

    /**
     * Prefixes that isFileInTpStorage accepts, but only when no restore directory could be
     * obtained.
     */
    private static final String EXTERNAL_RCS_FILE_DIR_PREFIX =
            "/storage/emulated/0/Android/data/com.android.providers.telephony";

    private static final String EXTERNAL_RCS_MEDIA_DIR_PREFIX =
            "/storage/emulated/0/Android/media/com.android.providers.telephony";

    /**
     * Result key for the backup data version: the stored version plus one.
     */
    private static final String KEY_BACKUP_RESULT_VERSION = "version";

    /**
     * Preference holding the backup version; it is read on each backup query and written back by
     * it.
     */
    public static final String MMS_PREFERENCE_BACKUP_VERSION
            = "pref_key_mms_preference_backup_version";

    /**
     * Result key for every table URI the client should query on backup and insert into on restore.
     */
    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST = "uri_list";

    /**
     * Default version used when none is stored in preferences or sent in the recover-start extras.
     */
    public static final int DATA_VERSION = 2;

    private static final String DOT = ".";

    /**
     * Result key for the subset of URIs returned by getNeedCountUriList.
     */
    private static final String KEY_NEED_COUNT_URI_LIST = "uri_list_need_count";

    /**
     * Result key for the URIs that go through openFile; backupRecoverStart sends an empty list
     * under it.
     */
    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_OPENFILE_URI_LIST
            = "openfile_uri_list";

    /**
     * Maps "oldId_1" (chat) or "oldId_2" (group message) to the new row id; genMsgIdForFileTrans
     * and genNewMsgIdForFavSms read it to remap msg_id and origin_id.
     */
    private final HashMap<String, Long> mRCSMsgIdMap = new HashMap<>();

    /**
     * Filled by genMsgIdForFileTrans for favorite chat types (100 and up), so that file favorites
     * in fav_sms can find the msg_id their file_trans row received.
     */
    private final HashMap<String, Long> mFavFtMsgIdMap = new HashMap<>();

    /**
     * Maps "oldId_3" from recycle pdu, recycle messages and recycle group messages to the new id;
     * recycle parts and recycle files read it.
     */
    private final HashMap<String, Long> mRecycleMsgIdMap = new HashMap<>();

    /**
     * Maps backup recycle thread ids to new ones; recycle child rows read it, and
     * updateThreadsTable refreshes every value at recover complete.
     */
    private final HashMap<Long, Long> mRecycleThreadIdMap = new HashMap<>();

    /**
     * Thread ids gathered by preparePinedThreads during inserts and pinned all together by
     * pinupThreads at recover complete.
     */
    private final ArrayList<Long> mNeedToPinThreads = new ArrayList<>();

    /**
     * Records old group name to generated name for both live and recycle groups; no other shown
     * code reads it.
     */
    private final HashMap<String, String> mGroupNameMap = new HashMap<>();

    private HashMap<String, Long> recordMap = new HashMap<>(100);

    /**
     * Cache of the first non-empty restore path; once set it is reused for the provider's lifetime
     * and never cleared here.
     */
    private String mBackupPath = null;

    /**
     * Set from preferences by backupQuery and from the extras by backupRecoverStart; backupQuery
     * writes it back to preferences.
     */
    private int mCurrentBackupVersion;

    /**
     * Maps an old satellite message id to its new id; satellite file inserts read it to remap
     * msg_id.
     */
    private final HashMap<Long,Long> mSatelliteMsgIdMap = new HashMap<>();

    /**
     * Maps an old satellite thread id to the thread of the restored message, read back through
     * updateThreadIdMapping.
     */
    private final HashMap<Long,Long> mSatelliteThreadIdMap = new HashMap<>();

    static {
        // Every path gets its own code; an unregistered path matches NO_MATCH, so insert, query
        // and openFile return null for it.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI(AUTHORITY, RCS_CHAT_URI_MAP, RCS_CHAT_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RCS_GROUPS_URI_MAP, RCS_GROUPS_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RCS_GROUP_MEMBERS_URI_MAP,
                RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RCS_GROUP_MESSAGES_URI_MAP,
                RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, FAV_SMS_URI_MAP, FAV_SMS_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, FILE_TRANS_URI_MAP, FILE_TRANS_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RCS_GROUP_MESSAGE_DELIVERY_URI_MAP,
                RCS_GROUP_MESSAGE_DELIVERY_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, MARK_INFO_URI_MAP, MARK_INFO_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, PINED_UP_CHAT_THREADS_MAP, PINED_UP_CHAT_THREADS_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, PINED_UP_GROUP_THREADS_MAP, PINED_UP_GROUP_THREADS_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, BACKUP_DRAFT_PATH, DRAFT_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, PATH_QUERY_MESSAGE, RECYCLE_TABLE_MESSAGES_BACKUP);
        MATCHER.addURI(AUTHORITY, PATH_QUERY_FILES, RECYCLE_TABLE_FILES_BACKUP);
        MATCHER.addURI(AUTHORITY, PATH_QUERY_PDU, RECYCLE_TABLE_PDU_BACKUP);
        MATCHER.addURI(AUTHORITY, PATH_QUERY_PARTS, RECYCLE_TABLE_PARTS_BACKUP);
        MATCHER.addURI(AUTHORITY, PATH_BACK_FILES, RECYCLE_BACKUP_FILES);
        MATCHER.addURI(AUTHORITY, RECYCLE_RCS_GROUPS_URI_MAP, RECYCLE_RCS_GROUPS_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RECYCLE_RCS_GROUP_MEMBERS_URI_MAP, RECYCLE_RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, RECYCLE_RCS_GROUP_MESSAGES_URI_MAP, RECYCLE_RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, SATELLITE_MESSAGES, SATELLITE_MESSAGES_TABLE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, SATELLITE_FILES, SATELLITE_FILES_TABLE_BACKUP_CODE);
    }

    /**
     * No setup is needed: maps start empty, and the restore path is fetched lazily on first use.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns null when either argument is null, when the URI is unknown, when a group URI arrives
     * on a non-China build, or when the row could not be mapped.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertOptional(uri, values).orElse(null);
    }

    /**
     * Updates are not supported through this provider; the values are ignored and 0 rows are
     * reported.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented delete");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented getType");
    }

    /**
     * Returns null when arg is empty, or when arg is "backup" (matched case-insensitively) and
     * isHaveDataToBackup finds nothing. Otherwise it reads the stored version, reports version +
     * 1, lists all table, count and openFile URIs, and stores the unincremented version back.
     */
    private Optional<Bundle> backupQueryOptional(String arg, Bundle extras) {
        if (TextUtils.isEmpty(arg) || (BACKUP_QUERY_BACKUP.equalsIgnoreCase(arg)
                && !isHaveDataToBackup())) {
            return Optional.ofNullable(null);
        }
        CspLog.debug(TAG, "Rcs.Backup backupQuery ");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int version = prefs.getInt(MMS_PREFERENCE_BACKUP_VERSION, DATA_VERSION);
        // Example: with nothing stored, version is 2, the bundle reports 3, and 2 is written back.
        int current = version + 1;
        mCurrentBackupVersion = version;

        // This check is case-sensitive, unlike the early-exit check, so an arg such as "BACKUP"
        // passes the data check but gets an empty copy-file list.
        boolean isBackup = BACKUP_QUERY_BACKUP.equals(arg);
        ArrayList<String> list = new ArrayList<>();
        // The restore directory comes from the rcsim provider; it is null when that call fails,
        // and the list then holds a null entry.
        if (isBackup) {
            list.add(getTpBackupRestorePath(getContext()));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_COPYFILE_PATH_LIST, list);
        bundle.putInt(KEY_BACKUP_RESULT_VERSION, current);
        bundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, getBackupUriList());
        bundle.putStringArrayList(KEY_NEED_COUNT_URI_LIST, getNeedCountUriList());
        bundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_OPENFILE_URI_LIST,
                getBackupOpenFileUriList());
        CspLog.debug(TAG, "Rcs.Backup backupOpenFileUriList " + getBackupOpenFileUriList());
        // commit() writes synchronously before the bundle is returned to the backup client.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(MMS_PREFERENCE_BACKUP_VERSION, mCurrentBackupVersion).commit();
        return Optional.ofNullable(bundle);
    }

    /**
     * Adapter that turns the Optional into the plain nullable Bundle that call() returns.
     */
    private Bundle backupQuery(String arg, Bundle extras) {
        return backupQueryOptional(arg, extras).orElse(null);
    }

    /**
     * Runs after every row has been inserted. It asks rcsim to unzip its clone files, extracts
     * drafts into the cache, pins the threads collected during inserts, refreshes recycle threads
     * and extracts recycle files. It then flags the group sync and starts it right away only when
     * the background RCS service is bound.
     */
    private void backupRecoverComplete () {
        CspLog.debug(TAG, "Rcs.Backup backupRecoverComplete ");
        informTpUnZipRcsCloneFiles(getContext());
        unZipFilesForDraftRecovery();

        // Must come after the pinned-thread inserts have filled mNeedToPinThreads and before a new
        // recover start clears it.
        pinupThreads();
        updateThreadsTable();
        unZipFilesForRecycleRecovery();

        setNeedSyncGroupToSdk();
        // When the service is not bound, only the preference flag set just above records that a
        // sync is pending.
        if (FeatureManager.getBackgroundRcsProfile().isRcsServiceBound()) {
            FeatureManager.getBackgroundRcsProfile().syncGroupsToSdk();
        }
    }

    /**
     * Returns null without clearing any state when extras is null. Otherwise it records the backup
     * version and returns the table and count lists, the copy-file map, the restore path and the
     * permit flag, then empties every id map.
     */
    private Optional<Bundle> backupRecoverStartOptional(String arg, Bundle extras) {
        CspLog.debug(TAG, "Rcs.Backup backupRecoverStart ");
        if (extras == null) {
            CspLog.warn(TAG, "Caller intent to recover notes' data," +
                " while the extas send is null");
            return Optional.ofNullable(null);
        }
        Bundle bundle = new Bundle();
        // getBundleInt falls back to DATA_VERSION (2) when the key is missing.
        mCurrentBackupVersion = SafeInterfaceUtils.getBundleInt(extras,
                KEY_RECOVERY_EXTRAS_VERSION, DATA_VERSION);
        bundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, getBackupUriList());
        bundle.putStringArrayList(KEY_NEED_COUNT_URI_LIST, getNeedCountUriList());
        String backupPath = getTpBackupRestorePath(getContext());
        // A missing copy-file list gives an empty nested Bundle, and null entries are skipped.
        bundle.putBundle(KEY_BACKUP_COPY_FILE_RESTORE_PATH,
                getRestoreCopyFilePath(extras.getStringArrayList(
                    KEY_BACKUP_RESULT_NEED_BACKUP_COPYFILE_PATH_LIST)));
        bundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_OPENFILE_URI_LIST,
                new ArrayList<>());
        ArrayList<String> list = new ArrayList<>();
        list.add(backupPath);
        bundle.putStringArrayList(KEY_BACKUP_RESULT_BACKUP_TO_OPENFILE_URI_LIST, list);
        // Tells the client whether restore is permitted; this provider itself still accepts
        // inserts either way.
        bundle.putBoolean(KEY_RECOVERY_RESULT_PERMITTED, FeatureFlags.isEnabled());
        // Clearing here keeps mappings from an earlier restore in the same process out of this
        // one, so this call has to come before the first insert of a restore.
        mThreadMap.clear();
        mRCSMsgIdMap.clear();
        mFavFtMsgIdMap.clear();
        mNeedToPinThreads.clear();
        mGroupNameMap.clear();
        mRecycleThreadIdMap.clear();
        mRecycleMsgIdMap.clear();
        mSatelliteMsgIdMap.clear();
        mSatelliteThreadIdMap.clear();
        return Optional.ofNullable(bundle);
    }

    private Bundle backupRecoverStart(String arg, Bundle extras) {
        return backupRecoverStartOptional(arg, extras).orElse(null);
    }

    /**
     * A null or empty method returns null before any permission check. Every other method,
     * including unknown ones, is first checked against the read permission and then dispatched.
     */
    private Optional<Bundle> callOptional(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(method)) {
            return Optional.ofNullable(null);
        }
        CspLog.debug(TAG, "Rcs.Backup call " + method);
        // Runs before dispatch, so a caller without the declared read permission gets a
        // SecurityException from enforcePermission and no work is done.
        check();
        // The base implementation's result is discarded; only the dispatch below decides what is
        // returned.
        super.call(method, arg, extras);
        if (METHOD_NAME_BACKUP_QUERY.equals(method)) {
            return Optional.ofNullable(backupQuery(arg, extras));
        } else if (METHOD_BACKUP_COMPLETE.equals(method)) {
            return Optional.ofNullable(null);
        } else if (METHOD_NAME_BACKUP_RECOVER_START.equals(method)) {
            return Optional.ofNullable(backupRecoverStart(arg, extras));
        } else if (METHOD_NAME_BACKUP_RECOVER_COMPLETE.equals(method)) {
            backupRecoverComplete();
            return Optional.ofNullable(null);
        } else {
            return Optional.ofNullable(null);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return callOptional(method, arg, extras).orElse(null);
    }

    /**
     * The caller uid and pid come from Binder, so this only has meaning inside a binder call such
     * as call().
     */
    private void check() {
        // Enforce the provider's read permission on the caller, if one is declared.
        int uid = Binder.getCallingUid();
        Context context = getContext();
        String permission = getReadPermission();
        int pid = Binder.getCallingPid();
        // With no read permission declared in the manifest, every caller passes.
        if (permission == null) {
            return;
        }
        context.enforcePermission(permission, pid, uid, "Permission Denial: reading "
                + getClass().getName() + " from pid=" + Binder.getCallingPid()
                + ", uid=" + Binder.getCallingUid()
                + " requires " + permission);
    }

    /**
     * Batch inserts are rejected with an exception, so a restore has to call insert() once per
     * row, and that is how the id maps get filled in order.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Serves only the draft and recycle archive paths; any other URI gives null. A read mode
     * builds and opens the backup zip, a write mode hands back an empty file to receive it, and a
     * combined mode matches neither branch and gives null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        CspLog.debug(TAG, "Rcs.Backup openFile  mode " + mode);
        int uriMatchCode = MATCHER.match(uri);
        CspLog.info(TAG, "open file match:" + uriMatchCode);
        ParcelFileDescriptor result = null;
        switch (uriMatchCode) {
            case DRAFT_BACKUP_CODE:
                // Example: "r" yields exactly MODE_READ_ONLY and "w" exactly MODE_WRITE_ONLY, but
                // "rw" yields both bits, which equals neither constant.
                int openMode = getOpenFileMode(mode);
                if (openMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                    CspLog.debug(TAG, "Rcs.Backup" + "ParcelFileDescriptor.MODE_READ_ONLY");
                    result = backupDraft().orElse(null);
                } else if (openMode == ParcelFileDescriptor.MODE_WRITE_ONLY) {
                    CspLog.debug(TAG, "Rcs.Backup" + "ParcelFileDescriptor.MODE_WRITE_ONLY");
                    result = restoreDraft().orElse(null);
                } else {
                    CspLog.debug(TAG, "Rcs.Backup" + "not supported openFileMode");
                }
                break;
            case RECYCLE_BACKUP_FILES:
                int recycleMode = getOpenFileMode(mode);
                if (recycleMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                    CspLog.debug(TAG, "Rcs.Backup" + "ParcelFileDescriptor.MODE_READ_ONLY");
                    result = backupRecycleFiles();
                } else if (recycleMode == ParcelFileDescriptor.MODE_WRITE_ONLY) {
                    CspLog.debug(TAG, "Rcs.Backup" + "ParcelFileDescriptor.MODE_WRITE_ONLY");
                    result = restoreRecycleFiles();
                } else {
                    CspLog.debug(TAG, "Rcs.Backup" + "not supported openFileMode");
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The caller's projection, selection and sortOrder are ignored; queryOptional applies its own
     * filter for each URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return queryOptional(uri, projection, selection, selectionArgs, sortOrder).orElse(null);
    }

    /**
     * Zips every entry listed directly in the recycle directory into
     * cache/recycle_backup/recycle_backup.zip and returns a read-only descriptor on it. A missing
     * or unlistable directory, a failed mkdir, or any failure while zipping or opening gives null.
     */
    private ParcelFileDescriptor backupRecycleFiles() {
        File recycleDir = new File(FileUtils.recyclePath);
        if (!recycleDir.exists()) {
            CspLog.error(TAG, "backupRecycleFiles recycleDir not exists");
            return null;
        }

        File[] fileList = recycleDir.listFiles();
        if (fileList == null) {
            CspLog.error(TAG, "backupRecycleFiles fileList is null");
            return null;
        }
        // The array is copied into a mutable list because ZipUtils.zipFiles takes a list.
        ArrayList<File> files = new ArrayList<>(Arrays.asList(fileList));
        File zipDir = new File(getRecycleFileZipDir(getContext()));
        // mkdir creates only the last folder, which is enough because the cache directory is its
        // parent.
        if (!zipDir.exists() && !zipDir.mkdir()) {
            CspLog.error(TAG, "backupRecycleFiles mkdir failed");
            return null;
        }
        File zipFile = new File(zipDir, RECYCLE_BACKUP_ZIP_NAME);
        ParcelFileDescriptor fileDescriptor = null;
        try {
            ZipUtils.zipFiles(files, zipFile);
            fileDescriptor = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            CspLog.error(TAG, "backupSharedPreference : the file not found");
        } catch (IOException e) {
            CspLog.error(TAG, "backupSharedPreference : open the file failed");
        } catch (Exception e) {
            CspLog.error(TAG, "backupRecycleFiles exception");
        }
        return fileDescriptor;
    }

    /**
     * Removes any earlier archive, creates an empty one and returns a write-only descriptor on it,
     * so the client can stream the recycle zip in. unZipFilesForRecycleRecovery extracts it at
     * recover complete.
     */
    private ParcelFileDescriptor restoreRecycleFiles() {
        File zipDir = new File(getRecycleFileZipDir(getContext()));
        if (!zipDir.exists() && !zipDir.mkdir()) {
            CspLog.error(TAG, "backupRecycleFiles mkdir failed");
            return null;
        }
        File zipFile = new File(zipDir, RECYCLE_BACKUP_ZIP_NAME);
        // The old file has to go first: createNewFile returns false for an existing file, and no
        // descriptor would be opened.
        if (zipFile.exists() && !zipFile.delete()) {
            CspLog.error(TAG, "restoreRecycleFiles delete old zip failed");
            return null;
        }
        ParcelFileDescriptor fileDescriptor = null;
        try {
            // If the file still could not be created, the descriptor stays null and the caller
            // gets null.
            if (zipFile.createNewFile()) {
                fileDescriptor = ParcelFileDescriptor.open(zipFile,
                        ParcelFileDescriptor.MODE_WRITE_ONLY);
            }
        } catch (FileNotFoundException e) {
            CspLog.error(TAG, "restoreRecycleFiles FileNotFoundException");
        } catch (IOException e) {
            CspLog.error(TAG, "restoreRecycleFiles ioException");
        } catch (Exception e) {
            CspLog.error(TAG, "restoreRecycleFiles exception");
        }
        return fileDescriptor;
    }

    /**
     * Routes each restored row to its table handler by match code. Group-related codes write only
     * on China builds, and any other code returns null. The handlers change the passed
     * ContentValues in place.
     */
    private Optional<Uri> insertOptional(Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            CspLog.debug(TAG, "empty values, return.");
            return Optional.ofNullable(null);
        }
        Uri result = null;
        int uriMatchCode = MATCHER.match(uri);
        CspLog.debug(TAG, "insert match = " + uriMatchCode);
        // Each case returns the inserted or updated row URI, a table URI meaning the row was
        // skipped because it already exists, or null when it was dropped.
        switch (uriMatchCode) {
            case RCS_CHAT_TABLE_BACKUP_CODE:
                result = insertIntoChatTable(values);
                break;
            case RCS_GROUPS_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRcsGroupsTable(values);
                }
                break;
            case RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRcsGroupMemberTable(values);
                }
                break;
            case RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRcsGroupMessagesTable(values);
                }
                break;
            case FILE_TRANS_BACKUP_CODE:
                result = insertIntoFileTransTable(values);
                break;
            case FAV_SMS_TABLE_BACKUP_CODE:
                result = insertIntoFavSmsTable(values);
                break;
            case RCS_GROUP_MESSAGE_DELIVERY_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRcsGroupMessageDeliveryTable(values);
                }
                break;
            case PINED_UP_CHAT_THREADS_BACKUP_CODE:
                result = preparePinedThreads(values, true);
                break;
            case PINED_UP_GROUP_THREADS_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = preparePinedThreads(values, false);
                }
                break;
            case MARK_INFO_BACKUP_CODE:
                result = insertIntoMarkInfoTable(values);
                break;
            case RECYCLE_TABLE_MESSAGES_BACKUP:
                result = insertIntoRecycleMessages(values);
                break;
            case RECYCLE_TABLE_PDU_BACKUP:
                result = insertIntoRecyclePdu(values);
                break;
            case RECYCLE_TABLE_PARTS_BACKUP:
                result = insertIntoRecycleParts(values);
                break;
            case RECYCLE_TABLE_FILES_BACKUP:
                result = insertIntoRecycleFiles(values);
                break;
            case RECYCLE_RCS_GROUPS_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRecycleRcsGroupsTable(values);
                }
                break;
            case RECYCLE_RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRecycleRcsGroupMemberTable(values);
                }
                break;
            case RECYCLE_RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE:
                if (IS_CHINA_VERSION) {
                    result = insertIntoRecycleRcsGroupMessagesTable(values);
                }
                break;
            case SATELLITE_MESSAGES_TABLE_BACKUP_CODE:
                result = insertIntoSatelliteMessagesTable(values);
                break;
            case SATELLITE_FILES_TABLE_BACKUP_CODE:
                result = insertIntoSatelliteFileTable(values);
                break;
            default:
                break;
        }
        return Optional.ofNullable(result);
    }

    /**
     * Collects the top-level cache files ending in .jpg into cache/draft_backup/draft_backup.zip
     * and returns a read-only descriptor. It returns empty when the cache cannot be listed; zip or
     * open failures are logged and also give empty.
     */
    private Optional<ParcelFileDescriptor> backupDraft() {
        File cache = getContext().getCacheDir();
        File zipDir = new File(getDraftRestoreZipDir(getContext()));
        if (!zipDir.exists()) {
            zipDir.mkdir();
        }
        File zipFile = new File(zipDir, DRAFT_BACKUP_ZIP_NAME);
        // listFiles is not recursive, so images in sub-folders of the cache are not included.
        File[] fileList = cache.listFiles();
        ArrayList<File> files = new ArrayList<>();
        if (fileList != null) {
            for (File temp : fileList) {
                if (temp.getName().endsWith(BACKUP_DRAFT_FILE_SUFFIX)) {
                    files.add(temp);
                }
            }
        } else {
            return Optional.empty();
        }
        ParcelFileDescriptor fileDescriptor = null;
        try {
            ZipUtils.zipFiles(files, zipFile);
            fileDescriptor = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            CspLog.error(TAG, "backupSharedPreference : the file not found");
        } catch (IOException e) {
            CspLog.error(TAG, "backupSharedPreference : open the file failed");
        }
        return Optional.ofNullable(fileDescriptor);
    }

    /**
     * Deletes a previous draft archive and returns a write-only descriptor on a newly created
     * empty file for the client to fill. It returns empty when the old file cannot be deleted or
     * the new one is not created.
     */
    private Optional<ParcelFileDescriptor> restoreDraft() {
        File zipDir = new File(getDraftRestoreZipDir(getContext()));
        if (!zipDir.exists()) {
            zipDir.mkdir();
        }
        File zipFile = new File(zipDir, DRAFT_BACKUP_ZIP_NAME);
        if (zipFile.exists() && !zipFile.delete()) {
            return Optional.empty();
        }
        ParcelFileDescriptor fileDescriptor = null;
        try {
            if (zipFile.createNewFile()) {
                fileDescriptor = ParcelFileDescriptor.open(zipFile,
                        ParcelFileDescriptor.MODE_WRITE_ONLY);
            }
        } catch (FileNotFoundException e) {
            CspLog.error(TAG, "error : not fonund the file");
        } catch (IOException e) {
            CspLog.error(TAG, "error : open the file failed");
        }
        return Optional.ofNullable(fileDescriptor);
    }

    /**
     * Extracts the recycle archive received through restoreRecycleFiles into the recycle
     * directory, creating that directory first. Nothing happens when no archive was received, and
     * failures are only logged. The archive itself stays in the cache.
     */
    private void unZipFilesForRecycleRecovery() {
        CspLog.info(TAG, "unZipFilesForRecycleRecovery");
        File recycleDir = new File(FileUtils.recyclePath);
        if (!recycleDir.exists() && !recycleDir.mkdir()) {
            CspLog.error(TAG, "unZipFilesForRecycleRecovery mkdir failed");
            return;
        }
        File zipFile = new File(getRecycleFileZipDir(getContext())
                + File.separator + RECYCLE_BACKUP_ZIP_NAME);
        if (!recycleDir.exists() || !zipFile.exists()) {
            return;
        }
        try {
            ZipUtils.unzipFile(zipFile, recycleDir.getCanonicalPath());
        } catch (ZipException e) {
            CspLog.error(TAG, "unZipFilesForRecycleRecovery ZipException");
        } catch (IOException e) {
            CspLog.error(TAG, "unZipFilesForRecycleRecovery IOException");
        } catch (Exception e) {
            CspLog.error(TAG, "unZipFilesForRecycleRecovery exception");
        }
    }

    /**
     * Builds <canonical cache dir>/recycle_backup. It returns "" for a null context, and also when
     * the canonical path throws, because that happens before anything is appended.
     */
    private String getRecycleFileZipDir(Context context) {
        if (context == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        try {
            path.append(context.getCacheDir().getCanonicalPath());
            path.append(File.separator);
            path.append(RECYCLE_ZIP_DIR);
        } catch (IOException e) {
            CspLog.error(TAG, "get canonical path failed");
        }
        return path.toString();
    }

    /**
     * Extracts the draft archive straight into the cache directory, the same place backupDraft
     * collected the images from; it does nothing when no archive was received.
     */
    private void unZipFilesForDraftRecovery() {
        CspLog.info(TAG, "Rcs.Backup" + "unZipFilesForDraftRecovery");
        File zipFile = new File(getDraftRestoreZipDir(getContext())
                + File.separator + DRAFT_BACKUP_ZIP_NAME);
        File cache = getContext().getCacheDir();
        if (!cache.exists() || !zipFile.exists()) {
            return;
        }
        try {
            ZipUtils.unzipFile(zipFile, cache.getCanonicalPath());
        } catch (ZipException e) {
            CspLog.error(TAG, "unZipFilesForDraftRecovery ZipException");
        } catch (IOException e) {
            CspLog.error(TAG, "unZipFilesForDraftRecovery IOException");
        }
    }

    /**
     * Builds <canonical cache dir>/draft_backup the same way as getRecycleFileZipDir, with "" for
     * a null context or a failed canonical path.
     */
    private String getDraftRestoreZipDir(Context context) {
        if (context == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        try {
            path.append(context.getCacheDir().getCanonicalPath());
            path.append(File.separator);
            path.append(DRAFT_ZIP_DIR);
        } catch (IOException e) {
            CspLog.error(TAG, "get canonical path failed");
        }
        return path.toString();
    }

    /**
     * Adapter returning the inserted URI or null.
     */
    private Uri insertIntoMarkInfoTable(ContentValues values) {
        return insertIntoMarkInfoTableOptional(values).orElse(null);
    }

    /**
     * Mark-info rows are inserted unchanged: no id is remapped and no duplicate check is made.
     */
    private Optional<Uri> insertIntoMarkInfoTableOptional(ContentValues values) {
        Uri uri = QueryUtils.insert(getContext(), MARK_INFO_VERIFICATION_CLONE_URI, values);
        return Optional.ofNullable(uri);
    }

    private Uri insertIntoChatTable(ContentValues values) {
        return insertIntoChatTableOptional(values).orElse(null);
    }

    /**
     * Strips _id, thread_id and sdk_sms_id so the destination assigns new ones, then updates a row
     * with the same address, date and date_sent or inserts a new one. It re-reads the row to
     * record oldId_1 -> new _id and old thread -> new thread. Both _id and thread_id must be
     * present, because getAsLong returns null for a missing key and unboxing it throws.
     */
    private Optional<Uri> insertIntoChatTableOptional(ContentValues values) {
        filterIpMsg(values);
        long msgId = values.getAsLong("_id");
        long tid = values.getAsLong("thread_id");
        CspLog.debug(TAG, "insertIntoChatTableOptional old id : " + msgId + " oldTid: " + tid);
        values.remove("_id");
        values.remove("thread_id");
        values.remove("sdk_sms_id");
        // The duplicate match leaves out body, so a second restore of the same message updates the
        // earlier row and inserts nothing.
        Uri resultUri = queryDuplicateChatMessage(values);
        if (resultUri == null) {
            resultUri = QueryUtils.insert(getContext(), RCS_CHAT_TABLE_URI, values);
        } else {
            QueryUtils.update(getContext(), resultUri, values, null, null);
        }
        // Nothing is recorded in the maps when the write fails, so dependent file_trans and
        // fav_sms rows for this message are dropped later.
        if (resultUri == null) {
            return Optional.ofNullable(null);
        }
        // Body is added here to narrow the re-query; if no row matches, both new ids stay 0 and
        // are still recorded.
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("date_sent"),
                values.getAsString("body")};
        String[] projection = {"thread_id", "_id"};
        long thread_id = 0;
        long _id = 0;
        String selectId =
                "address = ? AND date= ? AND date_sent = ?" + " AND body = ?";
        try (Cursor cursor = QueryUtils.query(getContext(), RCS_CHAT_TABLE_URI, projection,
                selectId, selArgs, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    thread_id = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    _id = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        }
        // Example: old _id 57 and old thread 3 become key "57_1" -> new _id, and 3 -> new
        // thread_id.
        String key = msgId + SINGLE_CHAT_TYPE_SUFFIX;
        mRCSMsgIdMap.put(key, _id);
        mThreadMap.put(tid, thread_id);
        return Optional.ofNullable(resultUri);
    }

    /**
     * Only logs; the values pass through unchanged.
     */
    private void filterIpMsg(ContentValues values) {
        CspLog.warn(TAG, "filterIpMsg not support... ");
    }

    /**
     * Inserts the row into the main file_trans table, then copies the preloaded audio file into
     * the file URI of the new id under RcsUris.fileTransContentUri. A failed copy is only logged,
     * and the inserted row's URI is still returned.
     */
    private Uri restoreDefaultHonorSong(ContentValues values) {
        Uri uri = QueryUtils.insert(getContext(), FILE_TRANS_TABLE_URI, values);
        if (uri == null) {
            CspLog.error(TAG, "insert default honor song record failed.");
            return null;
        }
        // parseId takes the trailing numeric segment of the returned URI; the file is copied to
        // that same id under the file-content URI.
        long id = ContentUris.parseId(uri);
        Uri honorUrl = ContentUris.withAppendedId(RcsUris.fileTransContentUri, id);
        // The copy reads DEFAULT_HONOR_SONG; the next line records that file access.
        if(!FileUtils.copyFileToUri(getContext(), DEFAULT_HONOR_SONG, honorUrl)) {
            CspLog.error(TAG, "copy default honor song failed.");
        }
        CspLog.recordFileAccess("restoreDefaultHonorSong", R.string.permission_file_query, DEFAULT_HONOR_SONG);
        return uri;
    }

    private Uri insertIntoFileTransTable(ContentValues values) {
        return insertIntoFileTransTableOptional(values).orElse(null);
    }

    /**
     * Remaps thread_id through mThreadMap and msg_id through genMsgIdForFileTrans, then restores
     * the row. The preloaded audio file is copied; any other row has its file paths moved into the
     * restore directory and is updated or inserted on the clone URI.
     */
    private Optional<Uri> insertIntoFileTransTableOptional(ContentValues values) {
        long tid = values.getAsLong("thread_id");
        Long newTid = mThreadMap.get(tid);
        int type = values.getAsInteger("chat_type");
        // Non-China builds skip group and mass transfers but still return the table URI, so the
        // row is reported as written without an insert.
        if(!IS_CHINA_VERSION && (type == MASS_CHAT_TYPE || type == GROUP_CHAT_TYPE)){
            return Optional.ofNullable(FILE_TRANS_TABLE_URI);
        }
        // Example: chat_type 1 whose thread was never restored is dropped; chat_type 101 (a
        // favorite) is kept with thread_id 0.
        if (newTid == null && type < FAV_SINGLE_CHAT_TYPE_NUMBER) {
            CspLog.debug(TAG, "not fav type return null");
            return Optional.ofNullable(null);
        }
        if (newTid == null){
            newTid = 0L;
        }
        values.remove("thread_id");
        values.put("thread_id", newTid);
        values.remove("_id");
        // Takes msg_id and chat_type from values before both are rewritten; chat_type must be
        // present because getAsInteger is unboxed.
        Long newMsgId = genMsgIdForFileTrans(values);
        values.remove("msg_id");
        values.put("msg_id", newMsgId);
        Uri resultUri;
        // This check has to run before updateFileNameForFileTrans, because rewriting file_content
        // into the restore directory would keep it from matching the preloaded path.
        if(isDefaultHonorSong(values)) {
            resultUri = restoreDefaultHonorSong(values);
        } else {
            // The duplicate lookup uses the rewritten file_content together with chat_type and
            // date, so a row restored earlier with the same rewritten path is updated, not
            // inserted again.
            updateFileNameForFileTrans(values);
            long oldFileId= queryDuplicateFileRecord(values);
            CspLog.info(TAG, "insertIntoFileTransTableOptional old fileId: " + oldFileId);
            // queryDuplicateFileRecord returns -1 when nothing matches, so only a real _id leads
            // to an update.
            if(oldFileId > 0) {
                String selection = "_id = ?";
                String[] selectionArgs = new String[]{String.valueOf(oldFileId)};
                QueryUtils.update(getContext(),FILE_TRANS_TABLE_CLONE_URI, values, selection,
                        selectionArgs);
                resultUri = ContentUris.withAppendedId(FILE_TRANS_TABLE_URI, oldFileId);
            } else {
                resultUri = QueryUtils.insert(getContext(), FILE_TRANS_TABLE_CLONE_URI, values);
            }
        }
        return Optional.ofNullable(resultUri);
    }

    /**
     * False when file_content is absent; otherwise an exact string match against the preloaded
     * path.
     */
    private boolean isDefaultHonorSong(ContentValues values) {
        if(values.containsKey("file_content")) {
            return DEFAULT_HONOR_SONG.equals(values.getAsString("file_content"));
        }
        return false;
    }

    /**
     * Finds the new origin_id from the service center and the old origin_id, for example
     * ("rcs.im", 57) -> "57_1" or ("rcs.groupchat.file", 9) -> "9_2". Rows that cannot be resolved
     * are dropped with null; the rest are updated on an address/date/body match or inserted
     * through the no-original URI.
     */
    private Uri insertIntoFavSmsTable(ContentValues values) {
        String key = genMsgIdKey(getChatTypeFromServiceCenter(values.getAsString("service_center")),
                values.getAsLong("origin_id"));
        Long msgId = genNewMsgIdForFavSms(values.getAsString("service_center"),key);
        Uri resultUri = null;
        // A null id comes from a file favorite whose file_trans row was never restored; an IM
        // favorite always gets at least a new negative id.
        if (msgId != null) {
            values.remove("_id");
            values.remove("origin_id");
            values.put("origin_id", msgId);
            // The duplicate check runs after origin_id is replaced, but it matches only on
            // address, date and body.
            resultUri = queryDuplicateFavSms(values);
            if (resultUri == null) {
                resultUri = QueryUtils.insert(getContext(), FAV_SMS_NO_ORIGINAL_URI, values);
            } else {
                QueryUtils.update(getContext(), resultUri, values, null, null);
            }
        }
        return resultUri;
    }

    private Uri insertIntoRcsGroupMessageDeliveryTable(ContentValues values) {
        return insertIntoRcsGroupMessageDeliveryTableOptional(values).orElse(null);
    }

    /**
     * Delivery reports depend on their group having been restored first: with no mapping for the
     * backup thread the row is dropped. It has no duplicate check, so each call inserts a new row.
     */
    private Optional<Uri> insertIntoRcsGroupMessageDeliveryTableOptional(ContentValues values) {
        // thread_id is read through getAsInteger and widened to long for the map lookup, which
        // uses Long keys.
        long oldThreadId = values.getAsInteger("thread_id");
        if (mThreadMap.get(oldThreadId) == null) {
            return Optional.ofNullable(null);
        }
        values.remove("_id");
        values.remove("thread_id");
        values.put("thread_id", mThreadMap.get(oldThreadId));
        Uri resultUri = QueryUtils.insert(getContext(), RCS_GROUP_MESSAGE_DELIVERY_INSERT_URI,
                values);
        return Optional.ofNullable(resultUri);
    }

    private Uri insertIntoRcsGroupMemberTable(ContentValues values) {
        return insertIntoRcsGroupMemberTableOptional(values).orElse(null);
    }

    /**
     * Drops members whose group thread was not restored. A member with the same rcs_id already in
     * the new thread returns the table URI without inserting, so a repeated restore adds no
     * copies.
     */
    private Optional<Uri> insertIntoRcsGroupMemberTableOptional(ContentValues values) {
        values.remove("_id");
        long tid = values.getAsLong("thread_id");
        Long newTid = mThreadMap.get(tid);
        if (newTid == null) {
            CspLog.debug(TAG, "exception case, should check.");
            return Optional.ofNullable(null);
        }
        // The check runs with the new thread id but before values is rewritten; rcs_id is the only
        // other column matched.
        if (isAlreadyRecoveredMembers(newTid, values)) {
            return Optional.ofNullable(RCS_GROUP_MEMBERS_TABLE_URI);
        }
        values.remove("thread_id");
        values.put("thread_id", newTid);
        Uri resultUri = QueryUtils.insert(getContext(), RCS_GROUP_MEMBERS_TABLE_URI, values);
        return Optional.ofNullable(resultUri);
    }

    /**
     * If the group already exists here it only records old thread -> existing thread. Otherwise it
     * gives the group a new random name, sets status 34 for Group_ names unless status is 3, fills
     * a missing conversation_id with a random UUID, inserts without thread_id and records the
     * thread the provider assigned.
     */
    private Uri insertIntoRcsGroupsTable(ContentValues values) {
        CspLog.debug(TAG, "inserting rcs_groups table");
        // Mass groups match on conversation_id alone; other groups also need the same owner_addr.
        if (handleIfRecoveredRcsGroup(values)) {
            return RCS_GROUPS_TABLE_URI;
        }
        values.remove("_id");
        String oldGroupName = values.getAsString("name");
        // The name must be present: generateGroupName calls startsWith on it.
        String newGroupName = generateGroupName(values.getAsString("name"));
        mGroupNameMap.put(oldGroupName, newGroupName);
        values.remove("name");
        values.put("name", newGroupName);
        int status = values.getAsInteger("status");
        // status must be present because getAsInteger is unboxed; mass names are never changed
        // here.
        if (newGroupName.startsWith(GROUP_NAME_PREFIX) && status != 3) {
            values.remove("status");
            values.put("status", 34);
        }
        // A conversation_id is required, since getGroupThreadId finds the new row by it.
        String selectionId = values.getAsString("conversation_id");
        if (selectionId == null || selectionId.isEmpty()) {
            String uniqueValue = UUID.randomUUID().toString();
            values.put("conversation_id", uniqueValue);
        }
        // thread_id is removed before the insert so the groups provider assigns its own thread.
        long oldThreadId =  values.getAsLong("thread_id");
        values.remove("thread_id");
        Uri uri = QueryUtils.insert(getContext(), RCS_GROUPS_TABLE_URI, values);
        if (uri != null) {
            // getGroupThreadId returns 1 when no row matches, so that fallback ends up in
            // mThreadMap.
            long newThreadId = getGroupThreadId(values.getAsString("owner_addr"),
                    values.getAsString("conversation_id"));
            mThreadMap.put(oldThreadId, newThreadId);
        } else {
            CspLog.debug(TAG, "inserting into rcs_groups failed");
        }
        return uri;
    }

    /**
     * Example: "Group_abc" -> "Group_1482306", while "Mass_12" or any name without the Group_
     * prefix -> "Mass_" plus seven digits; the digits come from SecureRandom on each call.
     */
    private String generateGroupName(String oldName) {
        SecureRandom random = new SecureRandom();
        // nextInt(1000000) is 0..999999, and adding the base lifts it to 1000000..1999999.
        int number = random.nextInt(GROUPNAME_RANDOM_BASE) + GROUPNAME_RANDOM_BASE;
        if (oldName.startsWith(GROUP_NAME_PREFIX)) {
            return GROUP_NAME_PREFIX + number;
        } else {
            return MASS_CHAT_PREFIX + number;
        }
    }

    private Uri insertIntoRcsGroupMessagesTable(ContentValues values) {
        return insertIntoRcsGroupMessagesTableOptional(values).orElse(null);
    }

    /**
     * Drops type 112 rows and rows whose thread was not restored. Survivors get the new thread_id,
     * lose sdk_rcs_group_message_id, and are updated when a message with the same thread and date
     * exists, otherwise inserted. The new id is recorded as oldId_2.
     */
    private Optional<Uri> insertIntoRcsGroupMessagesTableOptional(ContentValues values) {
        // type must be present, since the Integer is unboxed for the comparison.
        if (values.getAsInteger("type") == 112) {
            return Optional.ofNullable(null);
        }
        long oldMsgId = values.getAsInteger("_id");
        values.remove("_id");
        long oldThreadId = values.getAsLong("thread_id");
        Long newThreadId = mThreadMap.get(oldThreadId);
        if (newThreadId == null) {
            CspLog.debug(TAG, "this is wrong situation, should check");
            return Optional.ofNullable(null);
        }
        values.remove("thread_id");
        values.put("thread_id", newThreadId);
        values.remove("sdk_rcs_group_message_id");
        // A match needs only the same new thread and date, so two different messages with equal
        // timestamps in one group merge into one row.
        Uri uri = queryDuplicateGroupMessage(values, newThreadId);
        if (uri == null) {
            uri = QueryUtils.insert(getContext(), RCS_GROUP_MESSAGES_TABLE_URI, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri != null) {
            // The new id is the last path segment; a segment that is not numeric gives -1, which
            // is stored as the mapping.
            long newMsgId = SafeNumberParser.safeParseLong(uri.getLastPathSegment(), -1L,
                    TAG, "insertInto");
            String key = oldMsgId + GROUP_CHAT_TYPE_SUFFIX;
            mRCSMsgIdMap.put(key, newMsgId);
        }
        return Optional.ofNullable(uri);
    }

    /**
     * Remaps msg_id and thread_id using the satellite maps filled by satellite message inserts. An
     * unmapped msg_id keeps its backup value, while an unmapped thread_id is dropped. The row is
     * updated on a file_content + date match, otherwise inserted through the clone URI.
     */
    @Nullable
    private Uri insertIntoSatelliteFileTable(ContentValues values) {
        if (values == null) {
            return null;
        }
        values.getAsLong("_id");
        Long oldThreadId = values.getAsLong("thread_id");
        Long oldMsgId = values.getAsLong("msg_id");
        values.remove("_id");
        values.remove("thread_id");
        // Map lookups with a null key simply return null, so a row without msg_id or thread_id
        // just stays unmapped.
        Long newMsgId = mSatelliteMsgIdMap.get(oldMsgId);
        Long newTid = mSatelliteThreadIdMap.get(oldThreadId);
        if (newMsgId != null) {
            values.put("msg_id",newMsgId);
        }
        if (newTid != null) {
            values.put("thread_id",newTid);
        }
        // The duplicate check runs on the main satellite files table, while a new row goes through
        // the clone URI.
        Uri uri = queryDuplicateSatelliteFile(values);
        if (uri == null) {
            uri = QueryUtils.insert(getContext(), SATELLITE_FILES__CLONE_URI, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }

        return uri;
    }

    /**
     * Strips _id and thread_id, then updates a message with the same address, date and date_sent
     * or inserts one. It parses the new id from the returned URI, reads back the thread the row
     * landed in, and records oldId -> newId (-1 when the id cannot be parsed).
     */
    @Nullable
    private Uri insertIntoSatelliteMessagesTable(ContentValues values) {
        if ( values == null) {
            return null;
        }
        // Both are read before removal so the maps can key on the backup values.
        Long oldId = values.getAsLong("_id");
        Long oldThreadId = values.getAsLong("thread_id");
        values.remove("_id");
        values.remove("thread_id");
        long newId = -1L;
        Uri uri = queryDuplicateSatelliteMessage(values);
        if (uri == null) {
            uri = QueryUtils.insert(getContext(), SATELLITE_MESSAGES_URI, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        // An update returns the matched row URI, so its last segment is the existing row's id.
        if ( uri != null ) {
            String newMsgId = uri.getLastPathSegment();
            newId = parseLongSafely(newMsgId);
        }
        // oldThreadId is unboxed into the long parameter, so a row without thread_id throws here.
        updateThreadIdMapping(uri,oldThreadId);
        if (oldId != null) {
            mSatelliteMsgIdMap.put(oldId, newId);
        }

        return uri;
    }

    /**
     * Queries the row URI itself for thread_id and maps oldThreadId to it; a null URI or a missing
     * column leaves the map unchanged.
     */
    private void updateThreadIdMapping(Uri uri, long oldThreadId) {
        if (uri == null ) {
            return;
        }
        String[] proj = {"thread_id"};
        try (Cursor cursor = QueryUtils.query(getContext(), uri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("thread_id");
                if (index >= 0 ) {
                    long newTid = cursor.getLong(index);
                    mSatelliteThreadIdMap.put(oldThreadId,newTid);
                }
            }
        }
    }

    /**
     * Example: "42" -> 42, while "", null or "abc" -> -1 with an error logged.
     */
    private Long parseLongSafely(String str) {
        if (TextUtils.isEmpty(str)) {
            CspLog.error(TAG,"parseLongSafely: value is null");
            return -1L;
        }
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            CspLog.errorWithCause(TAG, "parseLongSafely: invalid number format", e);
        } catch (Exception e) {
            CspLog.errorWithCause(TAG, "parseLongSafely: unexpected exception", e);
        }
        return -1L;
    }

    /**
     * Needs both the message mapping (oldMsgId_3) and the thread mapping, so the recycle pdu,
     * message or group message row must have been restored first; otherwise it returns null. It
     * updates a duplicate or inserts a new row.
     */
    private Uri insertIntoRecycleFiles(ContentValues values) {
        Long oldMsgId = values.getAsLong("msg_id");
        Long oldThreadId = values.getAsLong("thread_id");
        Long newMsgId = mRecycleMsgIdMap.get(oldMsgId + RECYCLE_MESSAGE_TYPE_SUFFIX);
        Long newThreadId = mRecycleThreadIdMap.get(oldThreadId);
        if (newMsgId == null || newThreadId == null) {
            CspLog.error(TAG, "insertIntoRecycleFiles newMsgId or newThreadId is null");
            return null;
        }
        // The duplicate check uses file_content, chat_type and date, which the remapping below
        // does not touch, so it can run before the ids are replaced.
        Uri uri = queryDuplicateRecycleFileData(values);
        // The insert uses the application context, while the update goes through getContext().
        Context context = MmsApp.getApplication().getApplicationContext();
        values.remove("_id");
        values.put("msg_id", newMsgId);
        values.put("thread_id", newThreadId);
        if (uri == null) {
            uri = QueryUtils.insert(context, MessageUris.recycleFilesUri, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri == null) {
            CspLog.error(TAG, "insertIntoRecycleFiles result is null");
        }
        return uri;
    }

    /**
     * Requires an address. It strips the ids, updates a pdu with the same m_id, date and date_sent
     * or inserts one, then re-reads it to record oldId_3 -> new _id and old thread -> new thread
     * (0 when the re-read finds nothing).
     */
    private Uri insertIntoRecyclePdu(ContentValues values) {
        if (values.getAsString("address") == null) {
            CspLog.error(TAG, "insertIntoRecyclePdu address is null");
            return null;
        }
        long oldId = values.getAsLong("_id");
        long oldThreadId = values.getAsLong("thread_id");
        values.remove("_id");
        values.remove("thread_id");
        long newThreadId = 0;
        long newId = 0;
        // _id and thread_id are both read with getAsLong and unboxed above, so both must be
        // present.
        Uri uri = queryDuplicateRecyclePdu(values);
        Context context = MmsApp.getApplication().getApplicationContext();
        if (uri == null) {
            uri = QueryUtils.insert(context, MessageUris.recyclePduUri, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri == null) {
            CspLog.error(TAG, "insertIntoRecyclePdu result is null");
            return null;
        }
        // The re-query uses the same three columns as the duplicate check, so it finds the row
        // just written or updated.
        String[] selArgs = {
                values.getAsString("m_id"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String[] projection = {"thread_id", "_id"};
        String selectId = "m_id = ? AND date= ? AND date_sent = ?";
        try (Cursor cursor = QueryUtils.query(getContext(), MessageUris.recyclePduUri, projection,
                selectId, selArgs, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    newThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    newId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        }
        // Recycle parts and files look up this "oldId_3" key, so a pdu has to be restored before
        // them.
        String key = oldId + RECYCLE_MESSAGE_TYPE_SUFFIX;
        mRecycleMsgIdMap.put(key, newId);
        mRecycleThreadIdMap.put(oldThreadId, newThreadId);
        return uri;
    }

    /**
     * Replaces mid with the restored parent's new id and drops the part when that parent was never
     * restored. It then updates a part with the same mid, name, cid and cl or inserts one.
     */
    private Uri insertIntoRecycleParts(ContentValues values) {
        values.remove("_id");
        String oldMsgId = values.getAsString("mid");
        if (oldMsgId == null) {
            CspLog.error(TAG, "insertIntoRecycleParts mid is null");
            return null;
        }
        Long newMsgId = mRecycleMsgIdMap.get(oldMsgId + RECYCLE_MESSAGE_TYPE_SUFFIX);
        if (newMsgId == null) {
            CspLog.error(TAG, "insertIntoRecycleParts newMid is null");
            return null;
        }
        // The duplicate check runs after this, so it compares against parts already attached to
        // the new parent id.
        values.put("mid", newMsgId);
        Uri uri = queryDuplicateRecycleParts(values);
        Context context = MmsApp.getApplication().getApplicationContext();
        if (uri == null) {
            uri = QueryUtils.insert(context, MessageUris.recyclePartsUri, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri == null) {
            CspLog.error(TAG, "insertIntoRecycleParts result is null");
        }
        return uri;
    }

    /**
     * Rows addressed to more than one recipient go to insertIntoRecycleGroupMessages. Others are
     * upserted by address, date and date_sent and re-read to record oldId_3 -> new _id and old
     * thread -> new thread.
     */
    private Uri insertIntoRecycleMessages(ContentValues values) {
        // Example: "123,456" splits into 2 parts and takes the group path, while "123" stays here.
        // A null address throws on split.
        if (values.getAsString("address").split(",").length > 1) {
            return insertIntoRecycleGroupMessages(values);
        }
        Long oldId = values.getAsLong("_id");
        Long oldThreadId = values.getAsLong("thread_id");
        values.remove("_id");
        values.remove("thread_id");
        long newId = 0;
        long newThreadId = 0;
        Uri uri = queryDuplicateRecycleMessage(values);
        Context context = MmsApp.getApplication().getApplicationContext();
        if (uri == null) {
            uri = QueryUtils.insert(context, MessageUris.recycleMessagesUri, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri == null) {
            CspLog.error(TAG, "insertIntoRecycleMessages result is null");
            return null;
        }
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String[] projection = {"_id", "thread_id", "group_id"};
        String selectId = "address = ? AND date= ? AND date_sent = ?";
        // group_id is in the projection but only _id and thread_id are read.
        try (Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleMessagesUri,
                projection, selectId, selArgs, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    newId = cursor.getLong(cursor.getColumnIndex("_id"));
                    newThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                }
            }
        }
        String key = oldId + RECYCLE_MESSAGE_TYPE_SUFFIX;
        mRecycleMsgIdMap.put(key, newId);
        mRecycleThreadIdMap.put(oldThreadId, newThreadId);
        return uri;
    }

    /**
     * Inserts without a duplicate check and records only the thread mapping; no message-id mapping
     * is stored. The thread is read back from the recycle messages table using the first address,
     * for example "123,456" -> "123".
     */
    private Uri insertIntoRecycleGroupMessages(ContentValues values) {
        Long oldThreadId = values.getAsLong("thread_id");
        values.remove("_id");
        values.remove("thread_id");
        Uri uri = QueryUtils.insert(getContext(), MessageUris.recycleGroupMessagesUri, values);
        if (uri == null) {
            CspLog.error(TAG, "insertIntoRecycleGroupMessages result is null");
            return null;
        }
        long newThreadId = 0;
        String address = values.getAsString("address");
        // address cannot be null here, because insertIntoRecycleMessages already split it.
        String[] addressArray = address.split(",");
        String[] selArgs = {
                addressArray[0],
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String[] projection = {"thread_id"};
        String selectId = "address = ? AND date= ? AND date_sent = ?";
        try (Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleMessagesUri,
                projection, selectId, selArgs, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    newThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                }
            }
        }
        mRecycleThreadIdMap.put(oldThreadId, newThreadId);
        return uri;
    }

    /**
     * Same steps as insertIntoRcsGroupsTable, applied to the recycle groups table with
     * mRecycleThreadIdMap in place of mThreadMap. An existing group only records its thread; a new
     * one gets a random name, the forced status, a UUID conversation_id when missing, and a thread
     * looked up after the insert.
     */
    private Uri insertIntoRecycleRcsGroupsTable(ContentValues values) {
        CspLog.debug(TAG, "inserting recycler rcs_groups table");
        if (handleIfRecoveredRecycleRcsGroup(values)) {
            return MessageUris.recycleRcsGroupsUri;
        }
        values.remove("_id");
        String oldGroupName = values.getAsString("name");
        String newGroupName = generateGroupName(values.getAsString("name"));
        mGroupNameMap.put(oldGroupName, newGroupName);
        values.remove("name");
        values.put("name", newGroupName);
        int status = values.getAsInteger("status");
        if (newGroupName.startsWith(GROUP_NAME_PREFIX) && status != 3) {
            values.remove("status");
            values.put("status", 34);
        }
        String selectionId = values.getAsString("conversation_id");
        if (selectionId == null || selectionId.isEmpty()) {
            String uniqueValue = UUID.randomUUID().toString();
            values.put("conversation_id", uniqueValue);
        }
        long oldThreadId =  values.getAsLong("thread_id");
        values.remove("thread_id");
        Uri uri = QueryUtils.insert(getContext(), MessageUris.recycleRcsGroupsUri, values);
        if (uri != null) {
            // getGroupThreadId searches the rcs_groups table, not the recycle groups table, and
            // returns 1 when nothing matches.
            long newThreadId = getGroupThreadId(values.getAsString("owner_addr"),
                    values.getAsString("conversation_id"));
            mRecycleThreadIdMap.put(oldThreadId, newThreadId);
        } else {
            CspLog.debug(TAG, "inserting into recycle rcs_groups failed");
        }
        return uri;
    }

    private Uri insertIntoRecycleRcsGroupMemberTable(ContentValues values) {
        return insertIntoRecycleRcsGroupMemberTableOptional(values).orElse(null);
    }

    /**
     * Drops recycle members whose thread was not mapped and skips members already present under
     * the new thread and rcs_id, returning the table URI for those.
     */
    private Optional<Uri> insertIntoRecycleRcsGroupMemberTableOptional(ContentValues values) {
        values.remove("_id");
        long tid = values.getAsLong("thread_id");
        Long newTid = mRecycleThreadIdMap.get(tid);
        if (newTid == null) {
            CspLog.debug(TAG, "insertIntoRecycleRcsGroupMemberTableOptional exception case, should check.");
            return Optional.ofNullable(null);
        }
        if (isAlreadyRecoveredRecycleMembers(newTid, values)) {
            return Optional.ofNullable(MessageUris.recycleRcsGroupMembersUri);
        }
        values.remove("thread_id");
        values.put("thread_id", newTid);
        Uri resultUri = QueryUtils.insert(getContext(), MessageUris.recycleRcsGroupMembersUri, values);
        return Optional.ofNullable(resultUri);
    }

    private Uri insertIntoRecycleRcsGroupMessagesTable(ContentValues values) {
        return insertIntoRecycleRcsGroupMessagesTableOptional(values).orElse(null);
    }

    /**
     * The recycle counterpart of insertIntoRcsGroupMessagesTableOptional: it drops type 112 and
     * unmapped threads, matches duplicates on new thread and date, and records "oldId_3" so
     * recycle files can find the new id.
     */
    private Optional<Uri> insertIntoRecycleRcsGroupMessagesTableOptional(ContentValues values) {
        if (values.getAsInteger("type") == 112) {
            return Optional.ofNullable(null);
        }
        long oldMsgId = values.getAsInteger("_id");
        values.remove("_id");
        long oldThreadId = values.getAsLong("thread_id");
        Long newThreadId = mRecycleThreadIdMap.get(oldThreadId);
        if (newThreadId == null) {
            CspLog.debug(TAG, "insertIntoRecycleRcsGroupMessagesTableOptional this is wrong situation, should check");
            return Optional.ofNullable(null);
        }
        values.remove("thread_id");
        values.put("thread_id", newThreadId);
        values.remove("sdk_rcs_group_message_id");
        Uri uri = queryDuplicateRecycleGroupMessage(values, newThreadId);
        if (uri == null) {
            uri = QueryUtils.insert(getContext(), MessageUris.recycleRcsGroupMessagesUri, values);
        } else {
            QueryUtils.update(getContext(), uri, values, null, null);
        }
        if (uri != null) {
            long newMsgId = SafeNumberParser.safeParseLong(uri.getLastPathSegment(), -1L, TAG,
                    "insertInto");
            String key = oldMsgId + RECYCLE_MESSAGE_TYPE_SUFFIX;
            mRecycleMsgIdMap.put(key, newMsgId);
        }
        return Optional.ofNullable(uri);
    }

    /**
     * Looks for a group already on this device and, when one is found, maps the backup thread to
     * the existing thread so its members and messages attach to it. It returns true in that case
     * so the caller skips the insert.
     */
    private boolean handleIfRecoveredRcsGroup(ContentValues values) {
        boolean result = false;
        // name must be present; a null name throws here.
        boolean isMassChat = values.getAsString("name").startsWith(MASS_CHAT_PREFIX);
        String selection;
        String[] selArgs;
        if (isMassChat) {
            selArgs = new String[]{values.getAsString("conversation_id")};
            selection = "conversation_id = ?";
        } else {
            selArgs = new String[]{
                    values.getAsString("conversation_id"),
                    values.getAsString("owner_addr")
            };
            selection = "conversation_id = ? and owner_addr = ?";
        }
        String[] projection = {"thread_id", "name"};
        try (Cursor cursor = QueryUtils.query(getContext(), RCS_GROUPS_TABLE_URI, projection,
                selection, selArgs, null)) {
            // Only the first match is used when several groups share the conversation_id.
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
                long existThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                Long backupThreadId = values.getAsLong("thread_id");
                mThreadMap.put(backupThreadId, existThreadId);
            }
        }
        return result;
    }

    /**
     * The recycle-table version of handleIfRecoveredRcsGroup; it writes the mapping into
     * mRecycleThreadIdMap.
     */
    private boolean handleIfRecoveredRecycleRcsGroup(ContentValues values) {
        boolean result = false;
        boolean isMassChat = values.getAsString("name").startsWith(MASS_CHAT_PREFIX);
        String selection;
        String[] selArgs;
        if (isMassChat) {
            selArgs = new String[]{values.getAsString("conversation_id")};
            selection = "conversation_id = ?";
        } else {
            selArgs = new String[]{
                values.getAsString("conversation_id"),
                values.getAsString("owner_addr")
            };
            selection = "conversation_id = ? and owner_addr = ?";
        }
        String[] projection = {"thread_id", "name"};
        try (Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleRcsGroupsUri,
                projection, selection, selArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
                long existThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                Long backupThreadId = values.getAsLong("thread_id");
                mRecycleThreadIdMap.put(backupThreadId, existThreadId);
            }
        }
        return result;
    }

    /**
     * True when the new thread already has a member with this rcs_id in the group members table.
     */
    private boolean isAlreadyRecoveredMembers(long threadId, ContentValues values) {
        String[] selArgs = {String.valueOf(threadId), values.getAsString("rcs_id")};
        String selection = "thread_id = ? AND rcs_id = ?";
        return isExistsInTable(RCS_GROUP_MEMBERS_TABLE_URI, null, selection, selArgs, null);
    }

    /**
     * True when the new recycle thread already has a member with this rcs_id in the recycle group
     * members table.
     */
    private boolean isAlreadyRecoveredRecycleMembers(long threadId, ContentValues values) {
        String[] selArgs = {String.valueOf(threadId), values.getAsString("rcs_id")};
        String selection = "thread_id = ? AND rcs_id = ?";
        return isExistsInTable(MessageUris.recycleRcsGroupMembersUri, null, selection, selArgs,
                null);
    }

    /**
     * True only for a non-null cursor with at least one row; the try-with-resources closes the
     * cursor on every path.
     */
    private boolean isExistsInTable(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        boolean result = false;
        try (Cursor cursor = QueryUtils.query(getContext(), uri, projection, selection,
                selectionArgs, sortOrder)) {
            if (cursor != null && cursor.getCount() != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Finds the thread of a group by conversation_id, narrowed by owner_addr when one is given; a
     * null or empty owner_addr matches on conversation_id alone.
     */
    private long getGroupThreadId(String ownerAddr, String conversationId) {
        // 1 is returned when no row matches or the cursor is null.
        long threadId = 1;
        String selection;
        String[] selArgs;
        if (ownerAddr == null || ownerAddr.isEmpty()) {
            selection = "conversation_id = ?";
            selArgs = new String[]{conversationId};
        } else {
            selection = "owner_addr = ? AND conversation_id = ?";
            selArgs = new String[]{ownerAddr, conversationId};
        }
        String[] projection = {"thread_id"};
        try (Cursor cursor = QueryUtils.query(getContext(), RCS_GROUPS_TABLE_URI,
                projection, selection, selArgs, null)) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            }
        }
        return threadId;
    }

    /**
     * Decides whether a stored file path already points into telephony-provider storage, so
     * updateContentValues leaves it unchanged.
     */
    public boolean isFileInTpStorage(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // When a restore directory is known it is the only test: a path under either external
        // prefix but outside this directory returns false.
        String restoreDir = getTpBackupRestorePath(getContext());
        if (!TextUtils.isEmpty(restoreDir)) {
            return value.startsWith(restoreDir);
        }
        // The two prefixes are consulted only when no restore directory could be obtained.
        if (value.startsWith(EXTERNAL_RCS_FILE_DIR_PREFIX)) {
            return true;
        }
        if (value.startsWith(EXTERNAL_RCS_MEDIA_DIR_PREFIX)) {
            return true;
        }
        return false;
    }

    private Long genNewMsgIdForFavSms(String serviceCenter, String originId) {
        return genNewMsgIdForFavSmsOptional(serviceCenter, originId).orElse(null);
    }

    /**
     * Tries the restored chat and group message map first. For file service centers it then tries
     * the favorite file-transfer map and gives null when that misses. For IM service centers with
     * no mapping it allocates a negative id below the smallest origin_id already in fav_sms.
     */
    private Optional<Long> genNewMsgIdForFavSmsOptional(String serviceCenter,
            String originId) {
        // originId here is the key built by genMsgIdKey, for example "57_1", not the raw
        // origin_id.
        Long msgId = mRCSMsgIdMap.get(originId);
        if (msgId != null) {
            return Optional.ofNullable(msgId);
        }
        msgId = -1L;
        // The "rcs.file", "rcs.groupchat.file" and "rcs.mass.file" service centers take this
        // branch, as do any unknown or null service centers.
        if (!RCS_CHAT_IM_SERVICE_CENTER.equals(serviceCenter)
                && !RCS_GROUP_IM_SERVICE_CENTER.equals(serviceCenter)
                && !RCS_MASS_IM_SERVICE_CENTER.equals(serviceCenter)) {
            msgId = mFavFtMsgIdMap.get(originId);
            if (msgId == null) {
                CspLog.debug(TAG, "cannot find new origin_id from mFavFtMsgIdMap");
                return Optional.ofNullable(null);
            }
            return Optional.ofNullable(msgId);
        }
        // No selection and ascending order, so the first row holds the smallest origin_id in the
        // whole table.
        String[] projection = {"origin_id"};
        try (Cursor cursor = QueryUtils.query(getContext(), FAV_SMS_URI,
                projection, null, null, "origin_id ASC")) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                long minMsgId = cursor.getLong(cursor.getColumnIndex("origin_id"));
                // Example: smallest -5 gives -6; smallest 3 gives 2, which is not negative and so
                // becomes -1; an empty table keeps -1.
                msgId = minMsgId - 1L;
                if (msgId >= 0) {
                    msgId = -1L;
                }
            } else {
                CspLog.debug(TAG, "no record in fav_sms table.");
            }
        }
        return Optional.ofNullable(msgId);
    }

    /**
     * Returns the new msg_id for a file_trans row: the restored message id for its chat-type key,
     * or a fresh negative id below the smallest msg_id in file_trans. It removes msg_id from
     * values, and it records the result in mFavFtMsgIdMap when the row is a favorite.
     */
    private long genMsgIdForFileTrans(ContentValues values) {
        int chatType = values.getAsInteger("chat_type");
        long oldMsgId = values.getAsLong("msg_id");
        String key = genMsgIdKey(chatType, oldMsgId);
        values.remove("msg_id");
        Long newMsgId = mRCSMsgIdMap.get(key);
        if (newMsgId == null) {
            // New ids are negative and below the smallest existing one to avoid collisions.
            String[] projection = {"msg_id"};
            try (Cursor cursor = QueryUtils.query(getContext(), FILE_TRANS_TABLE_URI,
                    projection, null, null, "msg_id ASC")) {
                newMsgId = -1L;
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    long minMsgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    newMsgId = minMsgId - 1L;
                    if (newMsgId >= 0) {
                        newMsgId = -1L;
                    }
                } else {
                    CspLog.debug(TAG, "there is no record in file_trans table");
                }
            }
        }
        // Only favorites (chat_type 100 and up) are recorded, under the same key fav_sms later
        // builds from its service center and origin_id.
        if (chatType >= FAV_SINGLE_CHAT_TYPE_NUMBER) {
            mFavFtMsgIdMap.put(key, newMsgId);
        }
        return newMsgId;
    }

    /**
     * Builds the map key from the old id and a suffix chosen by chat type. Examples: (1, 57) ->
     * "57_1", (3, 57) -> "57_2", (100, 57) -> "57_1" because 100 - 99 = 1, (101, 57) -> "57_2",
     * and 0 or negative types -> "_1".
     */
    private String genMsgIdKey(int chatType, long oldMsgId) {
        String typeSuffix;
        // Favorite chat types are offset from the plain chat types.
        if (chatType >= FAV_SINGLE_CHAT_TYPE_NUMBER) {
            chatType = chatType - FAV_FILE_TRANS_CHAT_TYPE_DIFF;
        }
        // Every type above 1, including mass chat 3, shares the group suffix, which matches the
        // "_2" keys written by group message inserts.
        if (chatType > 1) {
            typeSuffix = GROUP_CHAT_TYPE_SUFFIX;
        } else {
            typeSuffix = SINGLE_CHAT_TYPE_SUFFIX;
        }
        return oldMsgId + typeSuffix;
    }

    /**
     * Exports every mark-info row through the clone URI, which is also the URI restore inserts
     * into.
     */
    private Cursor queryMarkInfoTableBackUp() {
        return QueryUtils.query(getContext(), MARK_INFO_VERIFICATION_CLONE_URI, null, null, null,
                null);
    }

    /**
     * Uses FAV_QUERY_SELECTION_ALL, the same filter isHaveDataToBackup checks.
     */
    private Cursor queryFavMessageTableWithSelectionAll() {
        return QueryUtils.query(getContext(), FAV_SMS_URI, null, FAV_QUERY_SELECTION_ALL,
                null, null);
    }

    /**
     * Exports all delivery reports with no filter.
     */
    private Cursor queryGroupMessageDeliveryTable() {
        return QueryUtils.query(getContext(), RCS_GROUP_MESSAGE_DELIVERY_TABLE_URI, null, null,
                null, null);
    }

    /**
     * Turns a cursor of pinned conversation ids into a cursor of their contact addresses, for
     * example ids 4 and 9 -> "_id IN (select recipient_ids from rcs_threads where _id IN(4,9))".
     * It closes the input cursor on every path and returns null when the input is null or empty.
     */
    private Cursor getChatPinedUpConvAddr(Cursor envelopeCursor) {
        Cursor convAddrCursor = null;
        try {
            if (envelopeCursor != null && envelopeCursor.moveToFirst()) {
                StringBuilder idString = new StringBuilder();
                idString.append("(");
                int position = envelopeCursor.getColumnIndex("_id");
                long id = envelopeCursor.getLong(position);
                idString.append(id);
                // The first id is appended before the loop so the separators come out right: 4
                // then 9 produce "(4,9)".
                while (envelopeCursor.moveToNext()) {
                    idString.append(",").append(envelopeCursor.getLong(position));
                }
                idString.append(")");
                StringBuilder rcsSelection = new StringBuilder();
                rcsSelection.append("_id IN (");
                rcsSelection.append("select recipient_ids from rcs_threads where _id IN");
                rcsSelection.append(idString);
                rcsSelection.append(")");

                String rcsSel = rcsSelection.toString();
                String[] projection = {"address"};
                convAddrCursor = QueryUtils.query(getContext(),
                        Uri.parse(GET_CONTACT_ADDRESS_BY_THREADS), projection, rcsSel, null, null);
            }
        } finally {
            // The input cursor is owned and closed here, so the caller must not close it again.
            if (envelopeCursor != null) {
                envelopeCursor.close();
            }
        }
        return convAddrCursor;
    }

    /**
     * Keeps members only of groups whose name is still a recipient in rcs_threads, the same rule
     * the groups backup uses.
     */
    private String getSelectionForGroupMemberBackUp() {
        StringBuilder sb = new StringBuilder();
        sb.append("thread_id");
        sb.append(" IN (");
        sb.append("select thread_id from rcs_groups where name IN ");
        sb.append("(select recipient_ids from rcs_threads)");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Selects groups whose name is a pinned (priority 2) thread recipient starting with "Mass" or
     * "Group".
     */
    private String getSelectionForPinedUpThread() {
        StringBuilder sb = new StringBuilder();
        sb.append("name IN");
        sb.append("(");
        sb.append("select recipient_ids from rcs_threads where priority = 2");
        sb.append(" AND (recipient_ids LIKE 'Mass%' OR recipient_ids LIKE 'Group%')");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only owner_addr and conversation_id are exported, which are the two values
     * preparePinedThreads reads on restore to find the group again.
     */
    private Cursor queryGroupTAbleWithSelection(String selection) {
        String[] projections = {"owner_addr", "conversation_id"};
        return QueryUtils.query(getContext(), RCS_GROUPS_TABLE_URI, projections, selection,
                null, null);
    }

    /**
     * True when the query on table with selection returns at least one row; a null cursor counts
     * as no data.
     */
    private boolean isTableHasMessageDataToBackup(Uri table, String selection) {
        boolean result = false;
        try (Cursor cursor = QueryUtils.query(getContext(), table, null,
                selection, null, null)) {
            if (cursor != null && cursor.getCount() != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks the sources in order and stops at the first that has rows. Group messages count only
     * on China builds, and the other sources have no region check.
     */
    private boolean isHaveDataToBackup() {
        if (isTableHasMessageDataToBackup(RCS_CHAT_TABLE_URI, CHAT_QUERY_SELECTION)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(FAV_SMS_URI, FAV_QUERY_SELECTION_ALL)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(MARK_INFO_VERIFICATION_CLONE_URI,
                MARK_INFO_QUERY_SELECTION)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(MessageUris.recycleMessagesUri, null)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(MessageUris.recyclePduUri, null)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(MessageUris.recycleRcsGroupMessagesUri, null)) {
            return true;
        }
        if (isTableHasMessageDataToBackup(SatelliteUris.messages, null)) {
            return true;
        }
        // The group-message filter is the same one queryOptional uses for the backup.
        if (IS_CHINA_VERSION && isTableHasMessageDataToBackup(RCS_GROUP_MESSAGES_TABLE_URI,
                GROUP_MESSAGE_QUERY_SELECTION)) {
            return true;
        }
        return false;
    }

    /**
     * Lists every table URI the client should back up and later restore. In this list chat comes
     * before file_trans and fav_sms, groups before their members, messages and pinned entries,
     * recycle messages before recycle parts, and satellite messages before satellite files,
     * matching the maps those inserts read.
     */
    private ArrayList<String> getBackupUriList() {
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(SCHEME + AUTHORITY + "/" + RCS_CHAT_URI_MAP);
        if (IS_CHINA_VERSION) {
            CspLog.debug(TAG, "is china region, need to backup rcs group data");
            uriList.add(SCHEME + AUTHORITY + "/" + RCS_GROUPS_URI_MAP);
            uriList.add(SCHEME + AUTHORITY + "/" + RCS_GROUP_MEMBERS_URI_MAP);
            uriList.add(SCHEME + AUTHORITY + "/" + RCS_GROUP_MESSAGES_URI_MAP);
            uriList.add(SCHEME + AUTHORITY + "/" + PINED_UP_GROUP_THREADS_MAP);
            uriList.add(SCHEME + AUTHORITY + "/" + RCS_GROUP_MESSAGE_DELIVERY_URI_MAP);
            uriList.add(SCHEME + AUTHORITY + "/" + BACKUP_DRAFT_PATH);
            uriList.add(SCHEME + AUTHORITY + "/" + MARK_INFO_URI_MAP);
        }
        uriList.add(SCHEME + AUTHORITY + "/" + FILE_TRANS_URI_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + FAV_SMS_URI_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + PINED_UP_CHAT_THREADS_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_MESSAGE);
        uriList.add(SCHEME + AUTHORITY + "/" + RECYCLE_RCS_GROUPS_URI_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + RECYCLE_RCS_GROUP_MEMBERS_URI_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + RECYCLE_RCS_GROUP_MESSAGES_URI_MAP);
        uriList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_FILES);
        uriList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_PDU);
        uriList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_PARTS);
        uriList.add(SCHEME + AUTHORITY + "/" + SATELLITE_MESSAGES);
        uriList.add(SCHEME + AUTHORITY + "/" + SATELLITE_FILES);
        return uriList;
    }

    /**
     * Both archive paths are listed on every backup query, regardless of region.
     */
    private ArrayList<String> getBackupOpenFileUriList() {
        ArrayList<String> openFileUriList = new ArrayList<>();
        openFileUriList.add(SCHEME + AUTHORITY + "/" + BACKUP_DRAFT_PATH);
        openFileUriList.add(SCHEME + AUTHORITY + "/" + PATH_BACK_FILES);
        return openFileUriList;
    }

    /**
     * Sent under KEY_NEED_COUNT_URI_LIST; it names the message-bearing tables, which is a subset
     * of the backup list.
     */
    private ArrayList<String> getNeedCountUriList() {
        ArrayList<String> countList = new ArrayList<>();
        countList.add(SCHEME + AUTHORITY + "/" + RCS_CHAT_URI_MAP);
        countList.add(SCHEME + AUTHORITY + "/" + RCS_GROUP_MESSAGES_URI_MAP);
        countList.add(SCHEME + AUTHORITY + "/" + FAV_SMS_URI_MAP);
        countList.add(SCHEME + AUTHORITY + "/" + MARK_INFO_URI_MAP);
        countList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_MESSAGE);
        countList.add(SCHEME + AUTHORITY + "/" + PATH_QUERY_PDU);
        countList.add(SCHEME + AUTHORITY + "/" + RECYCLE_RCS_GROUP_MESSAGES_URI_MAP);
        countList.add(SCHEME + AUTHORITY + "/" + SATELLITE_MESSAGES);
        countList.add(SCHEME + AUTHORITY + "/" + SATELLITE_FILES);
        return countList;
    }

    /**
     * Returns a cursor for the table behind each code, with a selection fixed here. The caller's
     * projection, selection and sortOrder are not used, and selectionArgs is passed on only for
     * file_trans. An unknown code or a null URI gives null.
     */
    private Optional<Cursor> queryOptional(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            return Optional.ofNullable(null);
        }
        int uriMatchCode = MATCHER.match(uri);
        CspLog.info(TAG, "queryOptional match:" + uriMatchCode);
        Cursor cursor = null;
        switch (uriMatchCode) {
            case RCS_CHAT_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), RCS_CHAT_TABLE_URI, null,
                        CHAT_QUERY_SELECTION, null, null);
                break;
            case RCS_GROUPS_TABLE_BACKUP_CODE:
                // Exports only groups whose name still appears as a recipient in rcs_threads.
                StringBuilder sb = new StringBuilder();
                sb.append("name IN (");
                sb.append("select recipient_ids from rcs_threads");
                sb.append(")");
                String selectionGroupTable = sb.toString();
                cursor = QueryUtils.query(getContext(), RCS_GROUPS_TABLE_URI, null,
                        selectionGroupTable, null, null);
                break;
            case RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), RCS_GROUP_MESSAGES_TABLE_URI, null,
                        GROUP_MESSAGE_QUERY_SELECTION, null, null);
                break;
            case RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE:
                String selectionGroupMembers = getSelectionForGroupMemberBackUp();
                cursor = QueryUtils.query(getContext(), RCS_GROUP_MEMBERS_TABLE_URI, null,
                        selectionGroupMembers, null, null);
                break;
            case FILE_TRANS_BACKUP_CODE:
                // China builds export all eligible transfers; other builds exclude group and mass
                // chat types.
                String fileTransSelection;
                if (IS_CHINA_VERSION) {
                    fileTransSelection = FILE_TRANS_SELECTION_ALL;
                } else{
                    fileTransSelection = FILE_TRANS_SELECTION_EXCLUDE_GROUP;
                }
                cursor = QueryUtils.query(getContext(), FILE_TRANS_TABLE_URI, null,
                        fileTransSelection, selectionArgs, null);
                break;
            case RCS_GROUP_MESSAGE_DELIVERY_BACKUP_CODE:
                cursor = queryGroupMessageDeliveryTable();
                break;
            case FAV_SMS_TABLE_BACKUP_CODE:
                cursor = queryFavMessageTableWithSelectionAll();
                break;
            // The conversation cursor is closed inside getChatPinedUpConvAddr, which returns a
            // separate cursor of addresses.
            case PINED_UP_CHAT_THREADS_BACKUP_CODE:
                cursor = getChatPinedUpConvAddr(QueryUtils.query(getContext(),
                        Uri.parse(RCS_CONVERSATIONS), null, "priority = 2", null, null));
                break;
            // Pinned groups are exported as owner_addr and conversation_id pairs, not as thread
            // ids, because thread ids and names change on restore.
            case PINED_UP_GROUP_THREADS_BACKUP_CODE:
                String pinedUpGroupSelection = getSelectionForPinedUpThread();
                cursor = queryGroupTAbleWithSelection(pinedUpGroupSelection);
                break;
            case MARK_INFO_BACKUP_CODE:
                cursor = queryMarkInfoTableBackUp();
                break;
            case RECYCLE_TABLE_MESSAGES_BACKUP:
                cursor = QueryUtils.query(getContext(), MessageUris.recycleMessagesTableUri, null,
                        null, null, null);
                break;
            case RECYCLE_TABLE_PDU_BACKUP:
                cursor = QueryUtils.query(getContext(), MessageUris.recyclePduUri, null,
                        null, null, null);
                break;
            case RECYCLE_TABLE_PARTS_BACKUP:
                cursor = QueryUtils.query(getContext(), MessageUris.recyclePartsUri, null,
                        null, null, null);
                break;
            case RECYCLE_TABLE_FILES_BACKUP:
                cursor = QueryUtils.query(getContext(), MessageUris.recycleFilesUri, null,
                        null, null, null);
                break;
            case RECYCLE_RCS_GROUPS_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), MessageUris.recycleRcsGroupsUri, null,
                        null, null, null);
                break;
            case RECYCLE_RCS_GROUP_MEMBERS_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), MessageUris.recycleRcsGroupMembersUri, null,
                        null, null, null);
                break;
            case RECYCLE_RCS_GROUP_MESSAGES_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), MessageUris.recycleRcsGroupMessagesUri, null,
                        null, null, null);
                break;
            case SATELLITE_MESSAGES_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), SATELLITE_MESSAGES_URI,
                        null, null, null, null);
                break;
            case SATELLITE_FILES_TABLE_BACKUP_CODE:
                cursor = QueryUtils.query(getContext(), SATELLITE_FILES_URI,
                        null, null, null, null);
                break;
            default:
                break;
        }
        return Optional.ofNullable(cursor);
    }

    /**
     * commit() writes the flag synchronously before the sync is attempted in
     * backupRecoverComplete.
     */
    private void setNeedSyncGroupToSdk() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NEED_TO_SYNC_TO_SDK, true);
        editor.commit();
    }

    /**
     * Builds a ParcelFileDescriptor mode from the mode letters; an unknown string gives 0, and a
     * null mode throws on contains().
     */
    private int getOpenFileMode(String mode) {
        int openMode = 0;
        if (mode.contains(MODE_WRITE)) {
            openMode |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains(MODE_READ)) {
            openMode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains(MODE_APPEND)) {
            openMode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return openMode;
    }

    /**
     * Records a thread to pin at recover complete. For a chat it looks up the rcs_thread_id of the
     * restored address; for a group it finds the conversation whose recipient_ids is the name of
     * the matching group. Nothing is added when no row matches.
     */
    private Uri preparePinedThreads(ContentValues values, boolean isChat) {
        Cursor rcsThreadCursor = null;
        try {
            if (isChat) {
                rcsThreadCursor = QueryUtils.query(getContext(), Uri.parse(GET_RCS_THREAD
                        + values.getAsString("address")), null, null, null, null);
                if (rcsThreadCursor != null && rcsThreadCursor.moveToFirst()) {
                    long rcsThreadId = rcsThreadCursor.getLong(
                            rcsThreadCursor.getColumnIndex("rcs_thread_id"));
                    mNeedToPinThreads.add(rcsThreadId);
                }
            } else {
                String ownerAddr = values.getAsString("owner_addr");
                String conversationId = values.getAsString("conversation_id");
                String selection;
                String[] selArgs;
                if (ownerAddr != null && !ownerAddr.isEmpty()) {
                    selection = "recipient_ids IN" + "(select name from rcs_groups where owner_addr = ?"
                            + " and conversation_id = ?)";
                    selArgs = new String[]{ownerAddr, conversationId};
                } else {
                    selection = "recipient_ids IN(select name from rcs_groups where conversation_id = ?)";
                    selArgs = new String[]{conversationId};
                }
                rcsThreadCursor = QueryUtils.query(getContext(), Uri.parse(RCS_CONVERSATIONS),
                        new String[]{"_id"}, selection, selArgs, null);
                if (rcsThreadCursor != null && rcsThreadCursor.moveToFirst()) {
                    long rcsThreadId = rcsThreadCursor.getLong(
                            rcsThreadCursor.getColumnIndex("_id"));
                    mNeedToPinThreads.add(rcsThreadId);
                }
            }
        } finally {
            if (rcsThreadCursor != null) {
                rcsThreadCursor.close();
            }
        }
        // The same fixed URI is returned whether or not a thread was found, so the client cannot
        // tell a miss from a hit.
        return Uri.parse("content://rcsim/chat");
    }

    /**
     * Copies the collected ids into a long array and asks rcsim to pin them in one call with
     * autoPin off; it does nothing when the list is empty.
     */
    private void pinupThreads() {
        if (mNeedToPinThreads == null || mNeedToPinThreads.isEmpty()) {
            return;
        }
        int count = mNeedToPinThreads.size();
        long[] threads = new long[count];
        for (int i = 0; i < count; i++) {
            threads[i] = mNeedToPinThreads.get(i);
        }
        Bundle pinupBundle = new Bundle();
        // Only RCS threads are pinned here, so the other thread-id array is sent as null.
        pinupBundle.putLongArray("xms_thread_ids", null);
        pinupBundle.putLongArray("rcs_thread_ids", threads);
        pinupBundle.putBoolean("pin_up", true);
        pinupBundle.putBoolean("autoPin", false);
        QueryUtils.call(getContext(), RCS_IM_URI, "method_pin_up_rcs", null, pinupBundle);
    }

    /**
     * Refreshes each thread that received recycle rows, once per map entry; several old threads
     * may map to the same new one, and 0 from a failed re-read is included.
     */
    private void updateThreadsTable() {
        for (Long threadId : mRecycleThreadIdMap.values()) {
            if (threadId != null) {
                ConversationManager.getInstance().updateThread(threadId);
            }
        }
    }

    /**
     * Asks the rcsim provider to unzip its own clone files; nothing is passed and the result is
     * ignored.
     */
    private void informTpUnZipRcsCloneFiles(Context context) {
        if (context == null) {
            return;
        }
        QueryUtils.call(context, RCS_IM_URI, "unZipRcsCloneFiles", null, null);
    }

    /**
     * Fetches the restore directory from rcsim once and caches it. A null context, a null result
     * or a missing "PATH" returns null without caching, so a later call tries again.
     */
    @Nullable
    private String getTpBackupRestorePath(Context context) {
        if (context == null) {
            return null;
        }
        // An empty cached value counts as absent, so the provider is asked again.
        if (!TextUtils.isEmpty(mBackupPath)) {
            return mBackupPath;
        }
        String methodName = "getTpBackupRestorePath";
        BaseBundle result = QueryUtils.call(context, RCS_IM_URI, methodName, null, null);
        // A null result means the provider call gave nothing back; mBackupPath keeps its old
        // value.
        if (result == null) {
            return null;
        }
        String path = result.getString("PATH");
        mBackupPath = path;
        return path;
    }

    /**
     * Keeps the last folder and file name of a path, for example "/a/b/c.jpg" -> "b/c.jpg". A path
     * without a separator is returned whole, and "/c.jpg" comes back unchanged because preIndex is
     * -1.
     */
    private String getFileNameAndFolder(String filePath) {
        if(!filePath.contains(File.separator)) {
            return filePath;
        }
        String subPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        int preIndex = subPath.lastIndexOf(File.separator);
        return filePath.substring(preIndex + 1);
    }

    /**
     * Builds a Bundle that maps each non-null path to itself; a null list gives an empty Bundle.
     */
    private Bundle getRestoreCopyFilePath(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        if (list == null) {
            return bundle;
        }
        for (String value : list) {
            if (value == null) {
                continue;
            }
            bundle.putString(value, value);
        }
        return bundle;
    }

    /**
     * A name counts as valid when it is non-empty and contains a dot anywhere, including in the
     * folder part.
     */
    private boolean isFileNameValid(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        if (fileName.contains(DOT)) {
            return true;
        }
        return false;
    }

    /**
     * Moves a stored file path into the restore directory, keeping its last folder and name. For
     * example "/x/files/abc/pic.jpg" becomes "<restore>/abc/pic.jpg". Empty values and paths
     * already in telephony-provider storage are left as they are.
     */
    private void updateContentValues(ContentValues values, String key) {
        String oldValue = values.getAsString(key);
        if (TextUtils.isEmpty(oldValue) || isFileInTpStorage(oldValue)) {
            CspLog.debug(TAG, "oldValue is in tp storage, no need to update");
            return;
        }
        String fileNameAndFolder = getFileNameAndFolder(oldValue);
        // An invalid name is only logged; the rewrite below still happens.
        if (TextUtils.isEmpty(fileNameAndFolder) || !isFileNameValid(fileNameAndFolder)) {
            CspLog.warn(TAG, "file name is invalid");
        }
        // The restore directory comes from the cached rcsim lookup used by isFileInTpStorage just
        // above.
        String newValue = getTpBackupRestorePath(getContext()) + File.separator
                + fileNameAndFolder;
        values.remove(key);
        values.put(key, newValue);
    }

    /**
     * Rewrites only the file path columns present in values; file_content and file_icon are
     * handled independently.
     */
    private void updateFileNameForFileTrans(ContentValues values) {
        if (values.containsKey("file_content")) {
            updateContentValues(values, "file_content");
        }

        if (values.containsKey("file_icon")) {
            updateContentValues(values, "file_icon");
        }
    }

    /**
     * Returns the _id of a file_trans row with the same file_content, chat_type and date, or -1
     * when there is none.
     */
    private long queryDuplicateFileRecord(ContentValues values) {
        String sel =
                "file_content = ? AND chat_type = ? AND date = ?";
        String[] selArgs = {
                values.getAsString("file_content"),
                values.getAsString("chat_type"),
                values.getAsString("date")};
        String[] projection = {"_id"};
        String sqlId = "_id";
        Cursor cursor = QueryUtils.query(getContext(), FILE_TRANS_TABLE_URI, projection, sel,
                selArgs, null);

        // The cursor is bound in the resource clause only so that it is closed when the block
        // exits, including after the early return.
        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(sqlId));
            }
        }
        return -1L;
    }

    /**
     * Returns the URI of a chat row with the same address, date and date_sent, or null; that URI
     * is then used for the update.
     */
    private Uri queryDuplicateChatMessage(ContentValues values) {
        String sel = "address = ? AND date= ? AND date_sent = ?";
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), RCS_CHAT_TABLE_URI,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = RCS_CHAT_TABLE_URI;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Returns the fav_sms row with the same address, date and body, or null; origin_id is not
     * compared.
     */
    private Uri queryDuplicateFavSms(ContentValues values) {
        String sel = "address = ? AND date = ? AND body = ?";
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("body")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), FAV_SMS_URI,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = FAV_SMS_URI;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Returns the group message in the new thread with the same date, or null; the caller then
     * updates that row.
     */
    private Uri queryDuplicateGroupMessage(ContentValues values, long tid) {
        String sel = "thread_id = ? AND date = ?";
        String[] selArgs = {
                String.valueOf(tid),
                values.getAsString("date")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), RCS_GROUP_MESSAGES_TABLE_URI,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = RCS_GROUP_MESSAGE_URI;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Matches recycle files on file_content, chat_type and date, the same columns
     * queryDuplicateFileRecord uses for file_trans.
     */
    private Uri queryDuplicateRecycleFileData(ContentValues values) {
        String sel = "file_content = ? AND chat_type = ? AND date = ?";
        String[] selArgs = {
                values.getAsString("file_content"),
                values.getAsString("chat_type"),
                values.getAsString("date")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleFilesUri,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = MessageUris.recycleFilesUri;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Returns the recycle pdu with the same m_id, date and date_sent, or null. Query errors are
     * caught and logged, so a failed lookup leads to an insert.
     */
    private Uri queryDuplicateRecyclePdu(ContentValues values) {
        String sel = "m_id = ? AND date = ? AND date_sent = ?";
        String[] selArgs = {
                values.getAsString("m_id"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        try {
            Cursor cursor = QueryUtils.query(getContext(), MessageUris.recyclePduUri,
                    projection, sel, selArgs, null);
            try (Cursor ignored = cursor) {
                if (cursor != null && cursor.moveToFirst()) {
                    Uri tempUri = MessageUris.recyclePduUri;
                    long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                    return ContentUris.withAppendedId(tempUri, id);
                }
            }
        } catch (SQLiteException exception) {
            CspLog.error(TAG, "queryDuplicateRecyclePdu SQLiteException");
        } catch (Exception exception) {
            CspLog.error(TAG, "queryDuplicateRecyclePdu exception");
        }
        return null;
    }

    /**
     * Matches a recycle part on mid, name, cid and cl; query errors are logged and treated as no
     * match.
     */
    private Uri queryDuplicateRecycleParts(ContentValues values) {
        String sel = "mid = ? AND name = ? AND cid = ? AND cl = ?";
        String[] selArgs = {
                values.getAsString("mid"),
                values.getAsString("name"),
                values.getAsString("cid"),
                values.getAsString("cl")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        try {
            Cursor cursor = QueryUtils.query(getContext(), MessageUris.recyclePartsUri,
                    projection, sel, selArgs, null);
            try (Cursor ignored = cursor) {
                if (cursor != null && cursor.moveToFirst()) {
                    Uri tempUri = MessageUris.recyclePartsUri;
                    long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                    return ContentUris.withAppendedId(tempUri, id);
                }
            }
        } catch (SQLiteException exception) {
            CspLog.error(TAG, "queryDuplicateRecycleParts SQLiteException");
        } catch (Exception exception) {
            CspLog.error(TAG, "queryDuplicateRecycleParts exception");
        }
        return null;
    }

    /**
     * Returns the recycle message with the same address, date and date_sent, or null.
     */
    private Uri queryDuplicateRecycleMessage(ContentValues values) {
        String sel = "address = ? AND date= ? AND date_sent = ?";
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleMessagesUri,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = MessageUris.recycleMessagesUri;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Returns the recycle group message in the new thread with the same date, or null.
     */
    private Uri queryDuplicateRecycleGroupMessage(ContentValues values, long tid) {
        String sel = "thread_id = ? AND date = ?";
        String[] selArgs = {
                String.valueOf(tid),
                values.getAsString("date")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), MessageUris.recycleRcsGroupMessagesUri,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = MessageUris.recycleRcsGroupMessagesUri;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Matches satellite files on file_content and date; when no duplicate is found, the caller
     * inserts through the clone URI.
     */
    @Nullable
    private Uri queryDuplicateSatelliteFile(ContentValues values) {
        String sel = "file_content = ? AND date = ?";
        String[] selArgs = {
                values.getAsString("file_content"),
                values.getAsString("date"),};
        String sqlId = "_id";
        String[] projection = {sqlId};
        Cursor cursor = QueryUtils.query(getContext(), SATELLITE_FILES_URI,
                projection, sel, selArgs, null);

        try (Cursor ignored = cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri tempUri = SATELLITE_FILES_URI;
                long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                return ContentUris.withAppendedId(tempUri, id);
            }
        }
        return null;
    }

    /**
     * Matches satellite messages on address, date and date_sent; any exception is logged and
     * treated as no match, which leads to an insert.
     */
    @Nullable
    private Uri queryDuplicateSatelliteMessage(ContentValues values) {
        String sel = "address = ? AND date= ? AND date_sent = ?";
        String[] selArgs = {
                values.getAsString("address"),
                values.getAsString("date"),
                values.getAsString("date_sent")};
        String sqlId = "_id";
        String[] projection = {sqlId};
        try {
            Cursor cursor = QueryUtils.query(getContext(), SATELLITE_MESSAGES_URI,
                projection, sel, selArgs, null);

            try (Cursor ignored = cursor) {
                if (cursor != null && cursor.moveToFirst()) {
                    Uri tempUri = SATELLITE_MESSAGES_URI;
                    long id = cursor.getLong(cursor.getColumnIndex(sqlId));
                    return ContentUris.withAppendedId(tempUri, id);
                }
            }
        } catch (Exception e) {
            CspLog.error(TAG,"queryDuplicateSatelliteMessage has Exception");
        }

        return null;
    }

    /**
     * "rcs.im" and "rcs.file" map to single chat (1); every other value, including null and the
     * mass service centers, maps to group chat (2), which gives the "_2" key suffix.
     */
    private int getChatTypeFromServiceCenter(String serviceCenter) {
        if (RCS_CHAT_IM_SERVICE_CENTER.equals(serviceCenter)
                || RCS_CHAT_FT_SERVICE_CENTER.equals(serviceCenter)) {
            return SINGLE_CHAT_TYPE;
        }
        return GROUP_CHAT_TYPE;
    }
}

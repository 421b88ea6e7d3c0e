package com.android.mms.ui.satellitemessage;

import android.net.Uri;

/**
 * the uri file for satellite table
 */
public class SatelliteUris {
    // outbox
    public static final Uri outbox = Uri.parse("content://hnsatellite/satellite_outbox");
    // inbox
    public static final Uri inbox = Uri.parse("content://hnsatellite/satellite_inbox");
    // draft
    public static final Uri draft = Uri.parse("content://hnsatellite/satellite_draft");
    // threads
    public static final Uri threads = Uri.parse("content://hnsatellite/satellite_threads");
    // messages
    public static final Uri messages = Uri.parse("content://hnsatellite/satellite_messages");
    // files
    public static final Uri files = Uri.parse("content://hnsatellite/satellite_files");
    // compressed files
    public static final Uri compressedFiles = Uri.parse("content://hnsatellite/satellite_compressed_files");
    // lockedMessage
    public static final Uri lockedMessage = Uri.parse("content://hnsatellite/satellite_locked_message");
}

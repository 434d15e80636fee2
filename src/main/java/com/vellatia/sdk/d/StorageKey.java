package com.vellatia.sdk.d;

/**
 * Keys of the values kept in KeyValueStore.
 */
public enum StorageKey {
    SESSION_TOKEN,
    USER_ID,
    USER_ENV,
    USER_INFO,
    /** The summary of the local archive copy. */
    SUMMARY,
    /** false while the local archive copy waits to be uploaded. */
    ARCHIVE_SYNCED
}

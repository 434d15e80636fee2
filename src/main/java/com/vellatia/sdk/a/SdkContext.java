package com.vellatia.sdk.a;

import android.content.Context;

import com.vellatia.sdk.c.ArchiveService;
import com.vellatia.sdk.c.MailService;
import com.vellatia.sdk.c.UserInfoService;
import com.vellatia.sdk.d.ArchiveCache;
import com.vellatia.sdk.d.KeyValueStore;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the SDK's state: settings, local storage, the background executor and the services.
 */
public class SdkContext {
    /** The archive cache key under which the local copy of the archive content is kept. */
    public static final String ARCHIVE_KEY = "archive";

    public SdkConfig config;
    public KeyValueStore store;
    public ArchiveCache archiveCache;
    /** One background thread, so requests run in the order they were queued. */
    public ExecutorService executor;
    public UserInfoService userService;
    public ArchiveService archiveService;
    public MailService mailService;

    public void init(Context context) {
        config = new SdkConfig();
        store = new KeyValueStore(context.getSharedPreferences("tk_user_service", Context.MODE_PRIVATE));
        archiveCache = new ArchiveCache(new File(context.getFilesDir(), "tk_user_service"));
        executor = Executors.newSingleThreadExecutor();
        userService = new UserInfoService(this);
        archiveService = new ArchiveService(this);
        mailService = new MailService(this);
    }
}

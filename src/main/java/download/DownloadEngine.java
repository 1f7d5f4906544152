/*
 * A lazily created singleton keeps the download list in memory, newest first, and one DownloadTask
 * per listed item, made on demand by getTask. All tasks share one HTTP client and a three-thread
 * pool. Tasks report back through the Listener callbacks: start and progress refresh the
 * notification, with progress refreshing it at most every half second. Status changes save the
 * list, refresh the notification, tell the download service when nothing runs any more and post an
 * event on finish. The list is written as a JSON array on one background thread, and save does
 * nothing until start has read the stored list.
 */
package download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.explore.web.browser.R;
import com.android.webviewlib.service.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import event.DownloadingEvent;
import event.FileDownloadedEvent;
import hashing.UrlFingerprint;
import okhttp3.OkHttpClient;
import s2.DownloadTaskManager;
import storage.DownloadTask;
import storage.StorageConfig;
import util.AppContext;

/**
 * The download engine: the list of downloads (kept in downloads.json), the tasks that fetch them
 * over HTTP, and their progress notifications with pause / resume actions.
 */
public class DownloadEngine implements DownloadTask.Listener {

    /**
     * Builds the intents of a download's notification; tag is the item's taskKey.
     */
    public interface PendingIntentFactory {
        /**
         * The action that resumes a paused or failed download.
         */
        PendingIntent createRestoreIntent(String tag);

        /**
         * The action shown while a download waits or loads.
         */
        PendingIntent createPauseIntent(String tag);

        /**
         * Fired when the notification itself is tapped.
         */
        PendingIntent createContentIntent(String tag);
    }

    /**
     * Used for the channel and for every notification, so they all land in that channel.
     */
    public static final String CHANNEL_ID = "download";
    // At most one progress notification per task in this many milliseconds.
    private static final long NOTIFY_INTERVAL = 500;

    private static volatile DownloadEngine instance;

    /**
     * Newest first, since addTask inserts at index 0. Like tasks, it is guarded by this engine's
     * monitor.
     */
    private final List<DownloadItem> items = new ArrayList<>();
    /**
     * One task per taskKey, made lazily by getTask and dropped by removeDownload.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Elapsed-realtime of the last progress notification per taskKey. It has its own lock, so
     * progress callbacks do not wait on the list lock.
     */
    private final Map<String, Long> lastNotified = new HashMap<>();
    /**
     * Shared by every task; a fixed pool runs at most three jobs at once and queues the rest.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    // Loads and saves the list, one write after another.
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client for every task, so connections are pooled; a connect or read that stays silent
     * for 20 seconds fails.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Used for every notification until setSmallIcon changes it.
     */
    private int smallIcon = android.R.drawable.stat_sys_download;
    private PendingIntentFactory intentFactory;
    /**
     * Makes start run only once per process.
     */
    private boolean started;
    // Saving waits until the stored list was read, so it never overwrites it with a partial one.
    private boolean loaded;

    public static DownloadEngine getInstance() {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new DownloadEngine();
                }
            }
        }
        return instance;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setIntentFactory(PendingIntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    /**
     * Creates the notification channel and reads the stored list in the background. Downloads that
     * were running when the app stopped come back paused.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Channels exist only from Android 8.0; low importance shows progress without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context().getString(R.string.download), NotificationManager.IMPORTANCE_LOW);
            context().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> stored = readList();
                // Merged under the lock because addTask may have listed items while the file was
                // being read. Stored entries go after those items, as older ones.
                synchronized (DownloadEngine.this) {
                    for (DownloadItem item : stored) {
                        // Keys already in memory win over the stored copy.
                        if (findByKey(item.taskKey) == null) {
                            // Nothing is fetching these after a restart, so they show as paused
                            // until resumed.
                            if (item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING) {
                                item.status = DownloadItem.STATUS_PAUSE;
                            }
                            items.add(item);
                        }
                    }
                    loaded = true;
                }
                // The first save allowed; it writes the merged list, including items added before
                // loading finished.
                save();
            }
        });
    }

    // ---- the list ----

    /**
     * Adds a download to the top of the list. One not finished yet starts at once, unless storage
     * cannot be written yet: it then waits paused while the permission is asked for.
     */
    public void addTask(DownloadItem item) {
        if (item.taskKey == null) {
            // Example: URL u added at millis t gets the key u + "_" + t.
            item.taskKey = item.sourceName + "_" + System.currentTimeMillis();
        }
        if (item.folderPath == null) {
            // Missing folder, path, fingerprint and date are filled from StorageConfig, the file
            // name, the URL and the clock; values already set are kept.
            item.folderPath = StorageConfig.getInstance().getDownloadPath();
        }
        if (item.filePath == null) {
            item.filePath = new File(item.folderPath, item.fileName).getPath();
        }
        if (item.fingerprint == null) {
            item.fingerprint = UrlFingerprint.compute(item.sourceName);
        }
        if (item.date == 0) {
            item.date = System.currentTimeMillis();
        }
        synchronized (this) {
            // Index 0 keeps the list newest first.
            items.add(0, item);
        }
        save();
        // A finished item is only listed; no task is made for it.
        if (item.status == DownloadItem.STATUS_FINISH) {
            return;
        }
        if (DownloadTaskManager.getInstance().checkStorage(context())) {
            // getTask finds the item just listed and builds its task.
            getTask(item.taskKey).resume();
        } else {
            item.status = DownloadItem.STATUS_PAUSE;
            // Called by hand, so the pause is saved and shown with a resume action like any other
            // status change.
            onStatusChanged(getTask(item.taskKey));
        }
    }

    /**
     * Adds downloads found elsewhere (the old version's), skipping ones already listed.
     */
    public void restore(List<DownloadItem> restored) {
        synchronized (this) {
            for (DownloadItem item : restored) {
                if (findByKey(item.taskKey) == null) {
                    // Appended at the end as older entries, with their status as given.
                    items.add(item);
                }
            }
        }
        save();
    }

    /**
     * The task of a listed download, or null when no download has this key.
     */
    public synchronized DownloadTask getTask(String key) {
        DownloadTask task = tasks.get(key);
        if (task == null) {
            DownloadItem item = findByKey(key);
            if (item == null) {
                return null;
            }
            // Created once per key and cached. Returning null for unknown keys keeps tasks from
            // being made for removed items.
            task = new DownloadTask(item, client, downloadExecutor, this);
            tasks.put(key, task);
        }
        return task;
    }

    // A copy of the download list, newest first.
    public synchronized List<DownloadItem> getAllItems() {
        return new ArrayList<>(items);
    }

    // The latest download of this URL, or null.
    public synchronized DownloadItem findByUrl(String url) {
        // The first match from the top is the newest.
        for (DownloadItem item : items) {
            if (item.sourceName != null && item.sourceName.equals(url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Callers hold the engine's lock.
     */
    private DownloadItem findByKey(String key) {
        for (DownloadItem item : items) {
            if (item.taskKey != null && item.taskKey.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Stops the download and takes it off the list; the file stays.
     */
    public void removeDownload(DownloadItem item) {
        DownloadTask task;
        synchronized (this) {
            // The item leaves the list before the task is paused outside the lock. The pause's
            // status callback then finds it gone, and neither saves nor notifies again.
            items.remove(item);
            task = tasks.remove(item.taskKey);
        }
        if (task != null) {
            task.pause();
        }
        // The same tag, and id 0, that notify uses.
        NotificationManagerCompat.from(context()).cancel(item.taskKey, 0);
        save();
    }

    // Stores a changed item (renamed, for instance).
    public void update(DownloadItem item) {
        // The caller changes the item in place, so saving the whole list stores the change.
        save();
    }

    /**
     * Stops every download and empties the list; the files stay.
     */
    public void clearAll() {
        List<DownloadItem> removed;
        synchronized (this) {
            // A copy, since removeDownload edits the list while this loop runs.
            removed = new ArrayList<>(items);
        }
        for (DownloadItem item : removed) {
            removeDownload(item);
        }
    }

    public void clearRecords() {
        clearAll();
    }

    // ---- task callbacks ----

    @Override
    public void onStart(DownloadTask task) {
        // Starts the download service with its progress action and tells subscribers that a
        // download is running.
        DownloadService.start(context(), DownloadService.actionUpdateProgress);
        EventBus.getDefault().post(new DownloadingEvent());
        notify(task.item);
    }

    @Override
    public void onProgress(DownloadTask task) {
        // Example: callbacks at 100, 300 and 700 ms notify at 100, skip 300 (200 < 500) and notify
        // at 700 (600 since the last).
        long now = SystemClock.elapsedRealtime();
        synchronized (lastNotified) {
            Long last = lastNotified.get(task.item.taskKey);
            if (last != null && now - last < NOTIFY_INTERVAL) {
                return;
            }
            lastNotified.put(task.item.taskKey, now);
        }
        notify(task.item);
    }

    @Override
    public void onStatusChanged(DownloadTask task) {
        DownloadItem item = task.item;
        // Checks list membership, not the tasks map.
        synchronized (this) {
            // A removed download says nothing more.
            if (!items.contains(item)) {
                return;
            }
        }
        // Every status change is saved, so the file follows pauses, errors and finishes.
        save();
        notify(item);
        // The service is told the work is done only when this task has stopped, the service exists
        // and no other task runs.
        if (!task.isRunning() && DownloadService.isCreated() && !hasRunningTask()) {
            DownloadService.start(context(), DownloadService.actionTaskDone);
        }
        if (item.status == DownloadItem.STATUS_FINISH) {
            String message = item.fileName + ": " + context().getString(R.string.downloaded);
            // The message is the file name, a colon and the localized downloaded text; the event
            // also carries the file path.
            EventBus.getDefault().post(new FileDownloadedEvent(message, item.filePath));
        }
    }

    private synchronized boolean hasRunningTask() {
        for (DownloadTask task : tasks.values()) {
            if (task.isRunning()) {
                return true;
            }
        }
        return false;
    }

    private void notify(DownloadItem item) {
        // setOnlyAlertOnce keeps later updates of the same notification silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(item.fileName)
                .setOnlyAlertOnce(true);
        // Read once, so the null check and the uses see the same factory.
        PendingIntentFactory factory = intentFactory;
        if (factory != null) {
            builder.setContentIntent(factory.createContentIntent(item.taskKey));
        }
        switch (item.status) {
            case DownloadItem.STATUS_WAITING:
            case DownloadItem.STATUS_LOADING:
                // Ongoing, so the notification cannot be swiped away while the download runs.
                builder.setOngoing(true)
                        .setContentText(context().getString(R.string.downloading2))
                        .setProgress(100, (int) (item.progress * 100), item.totalLength <= 0);
                if (factory != null) {
                    builder.addAction(0, context().getString(R.string.download_pause), factory.createPauseIntent(item.taskKey));
                }
                break;
            case DownloadItem.STATUS_FINISH:
                // Auto-cancel removes the notification when it is tapped.
                builder.setAutoCancel(true).setContentText(context().getString(R.string.downloaded));
                break;
            default:
                // Any other status, error or paused, gets the resume action.
                builder.setContentText(context().getString(item.status == DownloadItem.STATUS_ERROR
                        ? R.string.download_failed : R.string.download_paused));
                if (factory != null) {
                    builder.addAction(0, context().getString(R.string.download_resume), factory.createRestoreIntent(item.taskKey));
                }
                break;
        }
        try {
            // Tag taskKey with id 0, so each download has one notification, replaced on every
            // update.
            NotificationManagerCompat.from(context()).notify(item.taskKey, 0, builder.build());
        } catch (SecurityException e) {
            // Notifications are not allowed (POST_NOTIFICATIONS refused); the download goes on.
        }
    }

    // ---- downloads.json ----

    private static Context context() {
        // Every notification, string and file path here comes from AppContext's context.
        return AppContext.getInstance().getContext();
    }

    private static File listFile() {
        return new File(context().getFilesDir(), "downloads.json");
    }

    private void save() {
        final String json;
        synchronized (this) {
            // Nothing is written before start has read the file; the save after that read covers
            // these changes.
            if (!loaded) {
                return;
            }
            JSONArray array = new JSONArray();
            for (DownloadItem item : items) {
                array.put(toJson(item));
            }
            // Built under the lock as a consistent snapshot; the slow write happens outside the
            // lock.
            json = array.toString();
        }
        // The single-thread executor writes snapshots in the order they were taken, so the newest
        // list is written last.
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // FileOutputStream overwrites the previous file from the start.
                try (OutputStream out = new FileOutputStream(listFile())) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // The list is written again on the next change.
                }
            }
        });
    }

    private static List<DownloadItem> readList() {
        List<DownloadItem> list = new ArrayList<>();
        File file = listFile();
        if (!file.exists()) {
            return list;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file length. read may return fewer bytes than asked, so it loops
            // until the buffer is full or the stream ends, and offset trims the buffer if the file
            // got shorter.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            // A malformed array gives an empty list. A bad entry stops the loop and keeps the
            // entries read before it.
            JSONArray array = new JSONArray(new String(data, 0, offset, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // An unreadable list starts empty.
        }
        return list;
    }

    private static JSONObject toJson(DownloadItem item) {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are simply absent
            // and fromJson reads them back as null.
            object.put("sourceName", item.sourceName);
            object.put("taskKey", item.taskKey);
            object.put("folderPath", item.folderPath);
            object.put("fileName", item.fileName);
            object.put("filePath", item.filePath);
            object.put("totalLength", item.totalLength);
            object.put("downloadedLength", item.downloadedLength);
            // The old version's restored rows can carry NaN (0 of 0 bytes), which JSON refuses.
            object.put("progress", Float.isNaN(item.progress) || Float.isInfinite(item.progress) ? 0d : item.progress);
            object.put("status", item.status);
            object.put("date", item.date);
            object.put("fingerprint", item.fingerprint);
            // Only a DownloadExtra's three fields are stored; any other extra is not written.
            if (item.extra instanceof DownloadExtra) {
                DownloadExtra extra = (DownloadExtra) item.extra;
                object.put("mimeType", extra.mMimeType);
                object.put("folderAbsolutePath", extra.mFolderAbsolutePath);
                object.put("folderContentUri", extra.mFolderContentUri);
            }
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and progress is written finite.
        }
        return object;
    }

    private static DownloadItem fromJson(JSONObject object) {
        DownloadItem item = new DownloadItem();
        // optString with a null fallback turns an absent key back into null.
        item.sourceName = object.optString("sourceName", null);
        item.taskKey = object.optString("taskKey", null);
        item.folderPath = object.optString("folderPath", null);
        item.fileName = object.optString("fileName", null);
        item.filePath = object.optString("filePath", null);
        // Absent numbers read as 0.
        item.totalLength = object.optLong("totalLength");
        item.downloadedLength = object.optLong("downloadedLength");
        item.progress = (float) object.optDouble("progress", 0);
        item.status = object.optInt("status");
        item.date = object.optLong("date");
        item.fingerprint = object.optString("fingerprint", null);
        // Every loaded item gets a DownloadExtra tied to its key, even when no extra fields were
        // saved.
        DownloadExtra extra = new DownloadExtra(item.taskKey);
        extra.mMimeType = object.optString("mimeType", null);
        extra.mFolderAbsolutePath = object.optString("folderAbsolutePath", null);
        extra.mFolderContentUri = object.optString("folderContentUri", null);
        item.extra = extra;
        return item;
    }
}

/*
 * Plays a sound given by URL and reports when it has finished. The first play of a URL downloads
 * the file into the app files directory through AsyncLoader, unless it is already there.
 * loadAndPlay then loads it into a SoundPool and records its duration. onLoadComplete plays it,
 * and internalPlay calls onSuccess once that duration has passed. Later plays of the same URL
 * reuse its SoundPool sample. soundIds, loadingIds and soundDurations are shared between play and
 * the load callback, and are changed under loadingMonitor.
 */
package ru.mellelia.android.client.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class SoundManager {

    private static final int PRIORITY = 0;
    private static final int LOOP_COUNT = 0;
    private static final float VOLUME = 1f;
    private static final float SPEED = 1f;
    /**
     * At most five streams play at once.
     */
    private static final int MAX_STREAMS = 5;
    /**
     * Used when the duration metadata cannot be read.
     */
    private static final int DURATION_DEFAULT = 3000;
    /**
     * Added to the track length before onSuccess fires; a 2400 ms track reports after 3400 ms.
     */
    private static final int DURATION_ACCURACY = 1000;

    private final File filesDir;

    private final Object loadingMonitor = new Object();

    private SoundPool spool;

    /**
     * Sample ids whose SoundPool load has not completed yet.
     */
    private HashSet<Integer> loadingIds = new HashSet<>();
    private SparseIntArray soundDurations = new SparseIntArray();
    private HashMap<String, Integer> soundIds = new HashMap<>();

    /**
     * Replaced on each play, so outcomes of earlier plays that are still pending go to the newest
     * listener.
     */
    private ResultListener resultListener;

    public SoundManager(Context context) {
        filesDir = context.getFilesDir();
        // The third argument is the sample-rate converter quality, passed as 0.
        spool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, PRIORITY);
        spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A non-zero status means the load failed. The sample is forgotten, so a later play
                // of that URL loads it again and reports again.
                if (status != 0) {
                    String error = String.valueOf(status);
                    synchronized (loadingMonitor) {
                        loadingIds.remove(sampleId);
                        soundIds.values().remove(sampleId);
                    }
                    resultListener.onFailure(error);
                } else {
                    synchronized (loadingMonitor) {
                        // Playing and clearing the loading mark under the lock keeps a concurrent
                        // play from starting the same sample a second time.
                        internalPlay(sampleId);
                        loadingIds.remove(sampleId);
                    }
                }
            }
        });
    }

    public void play(final String absoluteUrl, @NonNull ResultListener resultListener) {
        this.resultListener = resultListener;
        if (soundIds.containsKey(absoluteUrl)) { //смотрим в заготовках
            synchronized (loadingMonitor) {
                int soundId = soundIds.get(absoluteUrl);
                // A sample still loading is skipped here because onLoadComplete plays it when
                // ready.
                if (!loadingIds.contains(soundId)) {
                    internalPlay(soundId);
                }
            }
        } else { //смотрим в каталоге
            // The cache file name is the decimal hashCode of the URL, possibly with a leading
            // minus sign.
            final String fileName = String.valueOf(absoluteUrl.hashCode());
            // Opened only to test whether the file exists; null means it must be downloaded.
            FileInputStream is = getFileInputStream(fileName);
            if (is == null) { //качаем
                try {
                    // Creates or truncates the target file before the download starts.
                    FileOutputStream fos = new FileOutputStream(getStreamPath(fileName));
                    new AsyncLoader(absoluteUrl, fos, new AsyncLoader.OnLoadCallback() {
                        @Override
                        public void onSuccess() {
                            loadAndPlay(absoluteUrl, fileName);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A failed download leaves no file, so the next play downloads again.
                            new File(getStreamPath(fileName)).delete();
                            resultListener.onFailure(t.getMessage());
                        }
                    }).execute();
                } catch (Throwable t) {
                    resultListener.onFailure(t.getMessage());
                }
            } else {
                IOUtils.closeQuietly(is);
                loadAndPlay(absoluteUrl, fileName);
            }
        }
    }

    private int getDuration(String fileName) {
        int duration = DURATION_DEFAULT;
        // Any failure, including a missing duration key that makes parseInt fail, leaves the 3000
        // ms default.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getStreamPath(fileName));
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            duration = Integer.parseInt(durationStr) + DURATION_ACCURACY; //Можно задавать точность отработки вконце трека
        } catch (Exception e) {}
        return duration;
    }

    private FileInputStream getFileInputStream(String name) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getStreamPath(name));
        } catch (FileNotFoundException e) {
        }
        return fis;
    }

    private String getStreamPath(String fileName) {
        return new File(filesDir, fileName).getAbsolutePath();
    }

    private void internalPlay(int soundId) {
        spool.play(soundId, VOLUME, VOLUME, PRIORITY, LOOP_COUNT, SPEED);
        // Handler() binds to the calling thread's looper, so internalPlay must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resultListener.onSuccess();
            }
        }, soundDurations.get(soundId));
    }

    private void loadAndPlay(String absoluteUrl, String fileName) {
        synchronized (loadingMonitor) {
            // load returns the sample id at once; completion arrives later through the
            // OnLoadCompleteListener.
            int soundId = spool.load(getStreamPath(fileName), 1);
            // Recording the id under the same lock as onLoadComplete means completion is handled
            // only after loadingIds and soundDurations hold this sample.
            loadingIds.add(soundId);
            soundIds.put(absoluteUrl, soundId);
            soundDurations.put(soundId, getDuration(fileName));
        }
    }

    public interface ResultListener {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * Downloads a URL into the given stream on a background thread, then reports to the callback
     * on the UI thread via onPostExecute.
     */
    private static class AsyncLoader extends AsyncTask<Void, Integer, Throwable> {

        private String url;
        private FileOutputStream fos;
        private OnLoadCallback callback;

        AsyncLoader(String url, FileOutputStream fos, OnLoadCallback onLoadCallback) {
            this.url = url;
            this.fos = fos;
            this.callback = onLoadCallback;
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            // Failures are returned instead of thrown so onPostExecute can choose the callback.
            Throwable err = null;
            InputStream is = null;
            Response response = null;
            try {
                // A fresh client, without the app's cookies or User-Agent.
                OkHttpClient httpClient = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                response = httpClient.newCall(request).execute();
                // An error status is a failed download, not a sound.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                is = response.body().byteStream();
                IOUtils.copy(is, fos);
            } catch (Exception e) {
                err = e;
            } finally {
                // The response and both streams are closed on every path, so the file is complete
                // and closed before the callback loads or deletes it.
                if (response != null) {
                    response.body().close();
                }
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(fos);
            }
            return err;
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            if (throwable != null) {
                callback.onFailure(throwable);
            } else {
                callback.onSuccess();
            }
        }

        private interface OnLoadCallback {
            void onSuccess();
            void onFailure(Throwable t);
        }
    }

}

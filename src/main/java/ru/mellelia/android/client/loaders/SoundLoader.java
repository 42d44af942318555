/*
 * Downloads a list of sound URLs into app-private files on an AsyncTask background thread. Files
 * already stored are skipped. The public execute overload stores a weak callback and base URL,
 * then starts the task. Before each download, a progress step reports the file's last path segment
 * on the UI thread. The first failed download stops the whole batch with CODE_ERROR, otherwise
 * CODE_OK is delivered to the callback.
 */
package ru.mellelia.android.client.loaders;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public class SoundLoader extends AsyncTask<String, String, Integer> {

    public interface Callback {

        void onSoundLoadComplete(int result);

        void onProgress(String fileName);

    }

    static final int CODE_OK = 0;
    static final int CODE_ERROR = -1;

    private static final String TAG = SoundLoader.class.getSimpleName();

    private Context context;
    private DriverLogger logger;

    private NTAsyncHttpClient httpClient;

    /**
     * Starts as an empty reference, so if the task is started through the inherited
     * execute(String...), no callback is ever reached.
     */
    private WeakReference<Callback> weakCallback = new WeakReference<>(null);
    private String baseUrl;

    @Inject
    public SoundLoader(Context context, NTAsyncHttpClient httpClient, DriverLogger driverLogger) {
        this.context = context;
        this.httpClient = httpClient;
        this.logger = driverLogger;
    }

    @Override
    protected Integer doInBackground(String... sounds) {
        logger.info(TAG, "Load sounds start");
        for (String soundUrl : sounds) {
            // Relative entries are resolved against baseUrl, which execute must set before the
            // task runs.
            soundUrl = ru.mellelia.android.client.utils.System.makeAbsoluteURL(soundUrl, baseUrl);
            // The file name is the decimal hashCode of the absolute URL and may be negative, such
            // as "-123456". The same URL always maps to the same file.
            String fileName = String.valueOf(soundUrl.hashCode());
            File file = context.getFileStreamPath(fileName);
            // An existing file counts as already downloaded; a partial file left by a failure is
            // deleted below, so a later run retries it.
            if (!file.exists()) {
                publishProgress(soundUrl);

                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    inputStream = httpClient.get(soundUrl);
                    outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    IOUtils.copy(inputStream, outputStream);
                } catch (Exception ex) {
                    logger.error(TAG, ex);
                    // Only the file that failed is removed. Files saved earlier in this batch
                    // stay, and any later URLs are not attempted.
                    deleteFile(context, fileName);
                    return CODE_ERROR;
                } finally {
                    // Close failures are only printed, so they do not change the result code.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return CODE_OK;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        Callback callback = weakCallback.get();
        if (callback != null) {
            callback.onSoundLoadComplete(resultCode);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        Callback callback = weakCallback.get();
        if (callback != null) {
            for (String url : values) {
                if (url == null) {
                    return;
                }

                String fileName = url.contains("/")
                        ? url.substring(url.lastIndexOf("/"), url.length()).replaceAll("/", "")
                        : url;
                callback.onProgress(fileName);
            }
        }
    }

    /**
     * AsyncTask allows only one execute per instance, so a new SoundLoader is needed for each
     * batch.
     */
    public void execute(Callback callback, ArrayList<String> sounds, String baseUrl) {
        weakCallback = new WeakReference<>(callback);
        this.baseUrl = baseUrl;
        execute(sounds.toArray(new String[sounds.size()]));
    }

    private void deleteFile(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        if (file.exists() && !file.delete()) {
            logger.error("TAG", String.format("Could not delete the file: %s", file.getAbsolutePath()));
        }
    }

}

/*
 * Device stand-in for Robolectric: the SoundPool of a device. Robolectric never reports a load as
 * complete; a device does once it has read the file, once for each load, and reports a failure
 * where the file is missing, empty or not a sound file. Everything else is Robolectric's.
 */
package ru.mellelia.android.client.host;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

    @RealObject
    private SoundPool soundPool;
    private SoundPool.OnLoadCompleteListener listener;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        this.listener = listener;
    }

    @Implementation
    @Override
    protected int load(final String path, int priority) {
        final int soundId = super.load(path, priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the first bytes decide the status here. A device decodes the whole file, so
                // a file with a sound header but broken data would fail there and load here.
                if (listener != null) listener.onLoadComplete(soundPool, soundId, isSound(path) ? 0 : 1);
            }
        });
        return soundId;
    }

    /** The file begins as a sound file does: RIFF, Ogg, ID3, FLAC, an MPEG audio frame or MP4. */
    private static boolean isSound(String path) {
        byte[] head = new byte[8];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) n += r;
        } catch (IOException e) {
            return false;
        }
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        return text.startsWith("RIFF") || text.startsWith("OggS") || text.startsWith("ID3")
                || text.startsWith("fLaC") || (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)
                || (n >= 8 && text.substring(4, 8).equals("ftyp"));
    }
}

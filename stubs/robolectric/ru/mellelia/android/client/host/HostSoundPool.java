/*
 * Device stand-in for Robolectric: the SoundPool of a device. Robolectric never reports a load as
 * complete; a device does once it has read the file, and reports a failure where the file is
 * missing or empty. Everything else is Robolectric's.
 */
package ru.mellelia.android.client.host;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

    @Implementation
    @Override
    protected int load(final String path, int priority) {
        int soundId = super.load(path, priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyPathLoaded(path, new File(path).length() > 0);
            }
        });
        return soundId;
    }
}

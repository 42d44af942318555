package ru.mellelia.android.client;

import android.view.View;

import org.junit.Test;

import ru.mellelia.android.client.managers.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppRunner {

    @Test
    public void loadsConfigThenPage() throws Exception {
        launch();

        assertEquals(service.url("/page"), loadedUrl());
        LocalService.Request request = service.last("/config");
        assertTrue(request.query, request.query.matches("_=\\d+"));
        assertTrue(request.header("User-Agent"), request.header("User-Agent").startsWith("TaxiClient/1.7.be103db/213007 Android-Mozilla/"));
        assertEquals("cabservice", prefs.getString(PrefManager.KEY_NAMESPACE));
        assertEquals("/page", prefs.getWebUrl());
        assertTrue(shows(R.id.loader));

        pageFinished(loadedUrl());
        assertFalse(shows(R.id.loader));
        assertFalse(shows(R.id.bg_webview));
        assertEquals(View.VISIBLE, webView.getVisibility());
        advance(500);
        assertEquals("init", pageFeedback().getString("signal"));
    }
}

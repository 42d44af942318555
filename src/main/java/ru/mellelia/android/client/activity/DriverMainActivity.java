/*
 * Main screen that loads a remote configuration, caches its sounds, then opens the configured web
 * page in the DriverView, showing a loader or a reconnect layer along the way. onCreate injects
 * dependencies, binds views and calls loadConfig; onConfigLoadSuccess saves namespace and URL to
 * prefs and calls loadSounds, whose completion, or an empty sound list, leads to startWebView.
 * Page-load events from the view drive the loader through a listener that holds weak references.
 * Key presses and foreground or background changes are reported through FeedbackSender, and menu
 * actions edit prefs and restart the activity.
 */
package ru.mellelia.android.client.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dagger.Lazy;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import ru.mellelia.android.client.ClientApp;
import ru.mellelia.android.client.R;
import ru.mellelia.android.client.beans.Config;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.handler.FeedbackHandler;
import ru.mellelia.android.client.handler.SignalHandler;
import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.loaders.SoundLoader;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.receivers.FeedbackReceiver;
import ru.mellelia.android.client.receivers.SignalReceiver;
import ru.mellelia.android.client.view.DriverView;
import ru.mellelia.android.client.view.LoaderView;
import ru.mellelia.android.client.view.OnWebViewStateListener;
import ru.mellelia.android.client.view.PromptDialog;

public class DriverMainActivity extends DriverBaseActivity implements ConfigLoader.Callback, SoundLoader.Callback, SignalHandler {
    
    /**
     * Progress shown while sounds download, and the value onProgress reports for each file.
     */
    private static final int LOAD_CONFIG_PROGRESS_VALUE = 10;
    /**
     * Base for page-load progress: the page's 0 to 100 is scaled by 0.7 on top of 30, so a
     * half-loaded page shows 30 + 50*0.7 = 65 and a finished one 100.
     */
    private static final int LOAD_SOUNDS_PROGRESS_VALUE = 30;
    @BindView(R.id.bg_webview)
    ImageView bgView;
    /**
     * Null until the first successful config load.
     */
    private Config config;
    @BindView(R.id.loader)
    LoaderView loaderView;
    @Inject
    PrefManager prefManager;
    /**
     * Lazy, so a loader is only created on first use; the sound loader is not built when the
     * config lists no sounds.
     */
    @Inject
    Lazy<ConfigLoader> configLoader;
    @Inject
    Lazy<SoundLoader> soundLoader;
    @BindView(R.id.bad_connection_layer)
    RelativeLayout reconnectLayer;
    private FeedbackReceiver feedbackReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);
        
        // Injection must precede loadConfig below, which uses prefManager and configLoader;
        // binding must follow setContentView so the views exist.
        ClientApp.getInstance().getAppComponent().inject(this);
        ButterKnife.bind(this);
        
        // The listener and receivers need the bound views, so they are created only after binding.
        webView.setOnWebViewStateListener(new DriverOnWebViewStateListener(loaderView, webView, bgView));
        webView.setSignalReceiver(new SignalReceiver(this));
        
        feedbackReceiver = new FeedbackReceiver(webView);
        
        loadConfig();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so feedbackReceiver gets ACTION_FEEDBACK
        // broadcasts only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(feedbackReceiver, new IntentFilter(FeedbackHandler.ACTION_FEEDBACK));
        // Skipped until a config has loaded.
        if (null != config) new FeedbackSender(Signal.WINDOW, "window", "foreground").send(FeedbackSender.STATUS_OK);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        new FeedbackSender(Signal.WINDOW, "window", "background").send(FeedbackSender.STATUS_OK);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackReceiver);
    }
    
    public void closeActivity() {
        webView.loadUrl(DriverView.BLANK_URL);
        webView.exit();
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Left empty so the back key does not close the activity; onKeyDown still reports the press.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu and search keys are sent as BUTTON feedback, and every key then goes on to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) new FeedbackSender(Signal.BUTTON, "key", "back").send(FeedbackSender.STATUS_OK);
        else if (KeyEvent.KEYCODE_MENU == keyCode) new FeedbackSender(Signal.BUTTON, "key", "menu").send(FeedbackSender.STATUS_OK);
        else if (KeyEvent.KEYCODE_SEARCH == keyCode) new FeedbackSender(Signal.BUTTON, "key", "search").send(FeedbackSender.STATUS_OK);
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_without_edit, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Stays true for the four handled items; any other id returns the superclass result.
        boolean result = true;
        
        switch (item.getItemId()) {
            case R.id.menu_config:
                changeConfigUrl();
                break;
            case R.id.menu_exit:
                exit();
                break;
            case R.id.menu_refresh:
                refresh();
                break;
            case R.id.menu_reset:
                reset();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    @Override
    public void exit() {
        prefManager.reset(PrefManager.KEY_CONFIG_URL);
        closeActivity();
    }

    /**
     * The web URL is saved before the sounds load because startWebView and refresh read it back
     * from prefs.
     */
    @Override
    public void onConfigLoadSuccess(Config config) {
        this.config = config;
        
        prefManager.put(PrefManager.KEY_NAMESPACE, config.getNamespace());
        prefManager.put(PrefManager.KEY_WEB_URL, config.getUrl());
        
        webView.setFuncName(config.getFeedback());
        webView.setNamespace(config.getNamespace());

        loadSounds();
    }

    /**
     * Swaps the loader for the reconnect layer, whose buttons retry through loadConfig or exit.
     */
    @Override
    public void onConfigLoadFail() {
        loaderView.setVisibility(View.GONE);
        reconnectLayer.setVisibility(View.VISIBLE);
    }
    
    /**
     * The status is ignored: the page opens whether or not the sounds loaded.
     */
    @Override
    public void onSoundLoadComplete(int status) {
        startWebView();
    }

    @Override
    public void onProgress(String filename) {
        loaderView.setProgress(
                String.format("%s: %s",
                        getString(R.string.cacheUpdateMessage),
                        filename
                ),
                LOAD_CONFIG_PROGRESS_VALUE
        );
    }

    /**
     * Closes this instance and starts a new one, whose onCreate reloads the config from the
     * current prefs.
     */
    @Override
    public void restartActivity() {
        closeActivity();
        Intent intent = new Intent(this, DriverMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows a prompt filled with the saved config URL; confirming stores the input unchanged and
     * restarts to apply it.
     */
    protected void changeConfigUrl() {
        PromptDialog dlg = new PromptDialog(
                this,
                getString(R.string.changeConfigURL),
                prefManager.getString(PrefManager.KEY_CONFIG_URL)
        ) {
            @Override
            public void onOkClicked(String input) {
                prefManager.put(PrefManager.KEY_CONFIG_URL, input);
                restartActivity();
            }
        };
        dlg.show();
    }

    protected void refresh() {
        // Builds the page address from the saved web and config URLs the same way startWebView
        // does.
        String url = ru.mellelia.android.client.utils.System.makeAbsoluteURL(prefManager.getWebUrl(), prefManager.getConfigUrl());
        webView.refresh(url);
    }
    
    protected void reset() {
        prefManager.reset(PrefManager.KEY_CONFIG_URL);
        restartActivity();
    }
    
    @OnClick(R.id.reconnect)
    void onClickReconnect() {
        loadConfig();
    }
    
    @OnClick(R.id.bad_connection_exit)
    void onClickExit() {
        exit();
    }
    
    private void loadConfig() {
        // Hiding the reconnect layer lets a retry from it show the loader again at zero progress.
        reconnectLayer.setVisibility(View.GONE);
        loaderView.setProgress(getString(R.string.initializationMessage), 0);
        loaderView.setVisibility(View.VISIBLE);
        configLoader.get().execute(prefManager.getConfigUrl(), this);
    }
    
    private void loadSounds() {
        // A null or empty sound list skips the sound loader and goes straight to the page.
        if (null != config.getSounds() && config.getSounds().size() > 0) {
            loaderView.setProgress(getString(R.string.cacheUpdateMessage), LOAD_CONFIG_PROGRESS_VALUE);
            soundLoader.get().execute(this, config.getSounds(), prefManager.getConfigUrl());

        } else {
            startWebView();
        }
    }
    
    private void startWebView() {
        loaderView.setTitle(getString(R.string.downloadURLMessage));
        webView.loadUrl(ru.mellelia.android.client.utils.System.makeAbsoluteURL(prefManager.getWebUrl(), prefManager.getConfigUrl()));
    }
    
    /**
     * Static, with weak references, so page callbacks do not keep the activity's views alive after
     * it is destroyed.
     */
    private static class DriverOnWebViewStateListener implements OnWebViewStateListener {

        private WeakReference<LoaderView> refLoaderView;
        private WeakReference<DriverView> refWebView;
        private WeakReference<ImageView> refBgView;

        DriverOnWebViewStateListener(LoaderView loaderView, DriverView webView, ImageView bgView) {
            this.refLoaderView = new WeakReference<>(loaderView);
            this.refWebView = new WeakReference<>(webView);
            this.refBgView = new WeakReference<>(bgView);
        }

        @Override
        public void onPageLoadProgressChanged(int newProgress) {
            LoaderView loaderView = refLoaderView.get();
            if (null != loaderView)
                loaderView.setProgress((int) (LOAD_SOUNDS_PROGRESS_VALUE + newProgress * 0.7));
        }

        @Override
        public void onPageLoadStart() {
            LoaderView loaderView = refLoaderView.get();
            DriverView webView = refWebView.get();
            ImageView bgView = refBgView.get();

            // Page start hides the web view behind the loader and background, and only when all
            // three views are still alive.
            if (null != loaderView && null != webView && null != bgView) {
                ((View) webView).setVisibility(View.GONE);
                loaderView.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageLoadFinished() {
            LoaderView loaderView = refLoaderView.get();
            DriverView webView = refWebView.get();
            ImageView bgView = refBgView.get();

            // Reverses onPageLoadStart once the page finishes, under the same all-alive condition.
            if (null != loaderView && null != webView && null != bgView) {
                loaderView.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                ((View) webView).setVisibility(View.VISIBLE);
            }
        }
    }
}

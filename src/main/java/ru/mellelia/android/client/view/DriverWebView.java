/*
 * Hosts the client's page in a WebView and bridges it to native code both ways. MyWebClient
 * screens each navigation: tel: links go to the dialer, URLs whose scheme matches namespace go to
 * the SignalReceiver without loading, and other URLs load with a freshly set user agent. When a
 * page other than about:blank finishes, cookies are synced and an INIT cycle is armed on the
 * DriverViewHandler. sendFeedback calls a page function through an escaped javascript: URL, using
 * reflected WebView internals when initReflection found them and loadUrl otherwise. init() must
 * run first, as it injects dependencies and creates the handler.
 */
package ru.mellelia.android.client.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.inject.Inject;

import ru.mellelia.android.client.ClientApp;
import ru.mellelia.android.client.ClientContext;
import ru.mellelia.android.client.R;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.handler.DriverViewHandler;
import ru.mellelia.android.client.receivers.SignalReceiver;
import ru.mellelia.android.client.utils.DriverLogger;

public class DriverWebView extends WebView implements DriverView {

    private static final int MESSAGE_LOAD_URL = 100;
    /**
     * Page function that sendFeedback calls while funcName is null.
     */
    private static final String DEFAULT_FUNC_NAME = "application_feedback";
    private static final String DEFAULT_NAMESPACE = "mellelia";

    public static final String ARCH = "android";

    @Inject
    ClientContext clientContext;
    @Inject
    DriverLogger logger;

    private final String TAG = DriverWebView.class.getSimpleName();

    /**
     * URLs whose scheme equals this, ignoring case, are signals for the SignalReceiver rather than
     * pages to load.
     */
    private String namespace = DEFAULT_NAMESPACE;
    private OnWebViewStateListener webViewStateListener;
    private SignalReceiver signalReceiver;
    /**
     * INIT cycle state: onPageFinished sets the flag and zeroes the counter, while a namespace URL
     * or a counter above 25 clears the flag.
     */
    private boolean shouldSendInit = false;
    private int sendInitCounter;
    /**
     * Null until init() and again after exit(); onPageFinished and syncCookie check it before
     * posting.
     */
    private Handler handler;
    private String funcName;

    /**
     * Filled only by initReflection, which assigns sendMessageMethod last, so a non-null
     * sendMessageMethod means the other three are set. getUrlData is one shared object whose mUrl
     * is overwritten on every send.
     */
    private Object webViewCore;
    private Method sendMessageMethod;
    private Field mUrlField;
    private Object getUrlData;

    private final class MyWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            logger.info(TAG, String.format(
                    "shouldOverrideUrlLoading: %s", url));

            // Returning true cancels the WebView's own load. Because load starts true, tel: links,
            // namespace URLs and URLs that fail to parse are never loaded in the page; only the
            // ordinary-URL branch lets the load proceed.
            boolean load = true;
            try {
                // Only a "tel:" scheme dials. The resolveActivity check shows a toast instead of
                // starting an intent no app can handle.
                if (url.startsWith("tel:")) {
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (dial.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(dial);
                    } else {
                        Toast.makeText(getContext(),
                                getContext().getString(R.string.dial_not_supported),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A malformed URL makes new URI throw; the exception goes to the logger and
                    // load stays true.
                    URI uri = new URI(url);
                    if (namespace.equalsIgnoreCase(uri.getScheme())) {
                        // A namespace URL stops further INIT sends for the current page.
                        shouldSendInit = false;
                        if (signalReceiver != null) {
                            signalReceiver.onReceive(getContext(), url);
                        }
                    } else {
                        // The user agent is rebuilt before each ordinary navigation, so the "
                        // fakeGPS" suffix follows what isAllowMockLocation returns at that moment.
                        getSettings().setUserAgentString(String.format("%s%s",
                                clientContext.getClientUA(),
                                ru.mellelia.android.client.utils.System.isAllowMockLocation(getContext())
                                        ? " fakeGPS" : ""));
                        load = false;
                    }
                }
            } catch (Exception ex) {
                logger.postException(ex);
            }

            return load;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logger.info(TAG, String.format(
                            "onPageFinished: %s", url)
            );

            // Reflection is retried on each page finish while sendMessageMethod is null, including
            // after sendFeedback has reset it.
            if (sendMessageMethod == null) {
                initReflection();
            }

            if (webViewStateListener != null) {
                webViewStateListener.onPageLoadFinished();
            }

            syncCookie();

            // The blank page never starts the INIT cycle, nor does a page after exit(). Any other
            // page restarts it with the counter at zero, replacing a cycle still pending.
            if (!BLANK_URL.equalsIgnoreCase(url) && handler != null) {
                shouldSendInit = true;
                sendInitCounter = 0;
                handler.removeMessages(DriverViewHandler.MSG_SEND_INIT);
                // With the counter at zero, getMsgInitTimeout gives a first delay of 500 ms.
                handler.sendEmptyMessageDelayed(DriverViewHandler.MSG_SEND_INIT, getMsgInitTimeout());
            }
        }
    }

    private final class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (webViewStateListener != null) {
                webViewStateListener.onPageLoadProgressChanged(newProgress);
            }
        }
    }

    public DriverWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // Injection comes first because clientContext and logger are used below and in every
        // callback.
        ClientApp.getInstance().getAppComponent().inject(this);

        // createInstance must precede CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise; syncCookie catches that case.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().setAcceptCookie(true);

        // The stock user agent is handed to clientContext before the settings below replace it
        // with getClientUA.
        clientContext.addOriginalUA(WebSettings.getDefaultUserAgent(getContext()));

        setWebViewClient(new MyWebClient());
        setWebChromeClient(new MyWebChromeClient());

        setKeepScreenOn(true);
        setBackgroundColor(0);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        getSettings().setUserAgentString(clientContext.getClientUA());

        getSettings().setSupportMultipleWindows(false);
        getSettings().setSaveFormData(false);

        logger.info(TAG, "User-Agent: " + clientContext.getClientUA());
        // The handler is created last; until then syncCookie and onPageFinished skip their handler
        // work.
        handler = new DriverViewHandler(this);

        setVerticalScrollbarOverlay(true);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        onPageLoadStart(url);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        onPageLoadStart(url);
    }

    /**
     * Only http and https loads notify the listener and cancel pending messages. javascript: URLs,
     * such as the sendFeedback fallback, return early, so a feedback call does not cut an INIT
     * cycle short. A URL with no scheme makes getScheme() null; the resulting exception is caught
     * and treated the same way.
     */
    private void onPageLoadStart(String url) {
        try {
            URI uri = new URI(url);
            if (!uri.getScheme().equalsIgnoreCase("http") &&
                !uri.getScheme().equalsIgnoreCase("https")) {
                return;
            }
        } catch (Exception ex) {
            return;
        }

        if (webViewStateListener != null) {
            webViewStateListener.onPageLoadStart();
        }
        closeAllTasks();
    }

    public void setSignalReceiver(SignalReceiver signalReceiver) {
        this.signalReceiver = signalReceiver;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void syncCookie() {
        String url = getUrl();

        if (!BLANK_URL.equals(url) && handler != null) {
            try {
                CookieSyncManager.getInstance().sync();
                // Each sync posts MSG_SYNC_COOKIE after SYNC_COOKIE_DELAY; closeAllTasks removes
                // it along with every other pending message.
                handler.sendEmptyMessageDelayed(DriverViewHandler.MSG_SYNC_COOKIE, DriverViewHandler.SYNC_COOKIE_DELAY);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void closeAllTasks() {
        handler.removeCallbacksAndMessages(null);
    }

    public void exit() {
        // Messages are cleared before handler is nulled, since closeAllTasks dereferences it.
        closeAllTasks();
        handler = null;
        webViewStateListener = null;
    }

    /**
     * While the flag is set, each call sends INIT, increments the counter and reposts
     * MSG_SEND_INIT. The 26th send raises the counter to 26, which ends the cycle, so one page
     * gets at most 26 INIT signals.
     */
    public void sendInitFeedback() {
        if (shouldSendInit) {
            if (signalReceiver != null) {
                signalReceiver.onReceive(getContext(), Signal.INIT);
            }

            sendInitCounter++;

            if (sendInitCounter > 25) {
                shouldSendInit = false;
            } else {
                handler.sendEmptyMessageDelayed(DriverViewHandler.MSG_SEND_INIT, getMsgInitTimeout());
            }
        }
    }

    public void setOnWebViewStateListener(OnWebViewStateListener webViewStateListener) {
        this.webViewStateListener = webViewStateListener;
    }

    public void refresh(String url) {
        closeAllTasks();
        clearCache(true);
        clearHistory();
        loadUrl(url);
    }

    @Override
    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    @Override
    public void onActivityResume(Activity activity) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if (cookieSyncManager != null) {
            cookieSyncManager.startSync();
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if (cookieSyncManager != null) {
            cookieSyncManager.stopSync();
        }
    }

    /**
     * Delay by sends so far: 0 to 5 gives 500 ms, 6 to 10 gives 2000 ms, and 11 or more gives 5000
     * ms. A full cycle waits 500 + 5×500 + 5×2000 + 15×5000 = 88000 ms before its 26th send.
     */
    private int getMsgInitTimeout() {
        return sendInitCounter <= 5 ? 500 :
                sendInitCounter <= 10 ? 2000 : 5000;
    }

    @Override
    public void sendFeedback(String obj) {
        // For obj {"a":"it's"} with no funcName, send is
        // javascript:application_feedback('{\"a\":\"it\'s\"}'). A null obj yields the text null
        // inside the quotes.
        final String send = String.format(Locale.ENGLISH, "javascript:%1$s('%2$s')",
                funcName == null ? DEFAULT_FUNC_NAME : funcName, escapeJsString(obj));

        if (sendMessageMethod == null) {
            logger.info(TAG, String.format(
                    "sendFeedback: %s (loadUrl)", send
            ));

            loadUrl(send);
        } else {
            try {
                logger.info(TAG, String.format(
                        "sendFeedback: %s (sendMessageMethod)", send));

                // The shared getUrlData takes the new URL and is passed to sendMessage with
                // MESSAGE_LOAD_URL.
                mUrlField.set(getUrlData, send);

                sendMessageMethod.invoke(webViewCore, MESSAGE_LOAD_URL, getUrlData);
            } catch (Exception e) {

                logger.error(TAG, String.format(
                        "(ERROR) sendFeedback: %s (sendMessageMethod)", e.getMessage()
                ));

                // Clearing sendMessageMethod routes this and later feedback through loadUrl until
                // initReflection succeeds after a later page finish.
                sendMessageMethod = null;
                loadUrl(send);
            }
        }
    }

    /**
     * Escapes a value for a single-quoted JavaScript literal. U+2028 and U+2029 are escaped
     * because older JavaScript engines treat them as line breaks inside string literals. Null
     * comes back as null.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        // Other characters below 0x20 become four-hex-digit escapes; a tab (0x09)
                        // is written as backslash, u, 0009.
                        sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Looks up internals by name: mProvider, mWebViewCore, an inner class whose simple name
     * contains GetUrlData with an mUrl field, and sendMessage(int, Object). A null webViewCore
     * leaves sendMessageMethod null, and any Throwable nulls both, so sendFeedback uses loadUrl.
     */
    private void initReflection() {
        try {

            Object targetWebView = this;
            Class<?> targetWebViewClass = WebView.class;

            try {
                // When mProvider exists, the remaining lookups target the provider object; any
                // failure here falls back to this WebView.
                Field mProviderField = targetWebViewClass.getDeclaredField("mProvider");
                mProviderField.setAccessible(true);
                Object provider = getFieldValue(mProviderField, this);
                targetWebViewClass = provider.getClass();
                targetWebView = provider;
            } catch (Throwable e) {
                targetWebView = this;
                targetWebViewClass = WebView.class;
            }

            Field wVC = targetWebViewClass.getDeclaredField("mWebViewCore");
            webViewCore = getFieldValue(wVC, targetWebView);
            if (webViewCore != null) {
                Class<?> wVCClazz = webViewCore.getClass();

                // try to get access to the mUrl field in the GetUrlData
                // inner class from the WebViewCore class
                Class<?> getUrlDataClazz = null;
                Class<?>[] wVCClasses = wVCClazz.getDeclaredClasses();
                for (Class<?> tryClazz : wVCClasses) {
                    if (tryClazz.getSimpleName().contains("GetUrlData")) {
                        getUrlDataClazz = tryClazz;
                        break;
                    }
                }
                if (getUrlDataClazz == null) {
                    throw new NoSuchElementException();
                }
                Constructor<?> datac = getUrlDataClazz.getDeclaredConstructor();
                datac.setAccessible(true);
                getUrlData = datac.newInstance();
                mUrlField = getUrlData.getClass().getDeclaredField("mUrl");
                mUrlField.setAccessible(true);

                // uncover the sendMessage method of the WebViewCore class
                sendMessageMethod = wVCClazz.getDeclaredMethod(
                        "sendMessage", int.class, Object.class);
                sendMessageMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            webViewCore = null;
            sendMessageMethod = null;
        }
    }

    private Object getFieldValue(Field field, Object classInstance)
            throws IllegalArgumentException, IllegalAccessException {
        field.setAccessible(true);
        return field.get(classInstance);
    }
}

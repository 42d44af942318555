/*
 * Wraps one OkHttpClient for the app's HTTP traffic. The asynchronous get and the form post
 * enqueue a request carrying the User-Agent from ClientContext. ResponseCallback then hands the
 * outcome to an OnRequestListener on the main thread. The synchronous get blocks and returns the
 * body stream. Cookies from every response are copied into a java.net.CookieManager store, and the
 * CookieJar bridge copies them back out for each request. Every request overwrites the shared call
 * field with its own Call.
 */
package ru.mellelia.android.client.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.mellelia.android.client.ClientContext;

public class NTAsyncHttpClient {

    private static final String TAG = NTAsyncHttpClient.class.getSimpleName();

    private OkHttpClient httpClient;

    /**
     * Most recent Call from any request method; only the last one is reachable here.
     */
    private Call call;

    private ClientContext clientContext;

    @Inject
    public NTAsyncHttpClient(ClientContext clientContext) {
        this.clientContext = clientContext;
        final CookieManager cm = new CookieManager();
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Sets a 30 second connect timeout; read and write timeouts stay at OkHttp defaults.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        for (Cookie cookie : cookies) {
                            HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
                            httpCookie.setSecure(cookie.secure());
                            // expiresAt is a moment in milliseconds; maxAge is the seconds left from
                            // now, 0 for a cookie that the server deletes.
                            httpCookie.setMaxAge(Math.max(0, cookie.expiresAt() / 1000 - System.currentTimeMillis() / 1000));
                            // Stored under the response URI, so the store returns the cookie for
                            // later requests whose URI matches.
                            cm.getCookieStore().add(url.uri(), httpCookie);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = new ArrayList<>();
                        for (HttpCookie httpCookie : cm.getCookieStore().get(url.uri())) {
                            // Each stored cookie is rebuilt from its name and value, with the
                            // request host as its domain.
                            Cookie cookie = new Cookie.Builder()
                                    .name(httpCookie.getName())
                                    .value(httpCookie.getValue())
                                    .domain(url.host())
                                    .expiresAt(httpCookie.getMaxAge())
                                    .build();
                            cookies.add(cookie);
                        }
                        return cookies;
                    }
                })
                .build();
    }

    /**
     * Returns at once; the listener is called later on the main thread.
     */
    public void get(String url, OnRequestListener listener) {
        Request request = new Request.Builder().url(url).addHeader("User-Agent", clientContext.getClientUA()).build();
        call = httpClient.newCall(request);
        call.enqueue(new ResponseCallback(listener));
    }

    /**
     * Synchronous: blocks the calling thread and sends no User-Agent. The caller must close the
     * returned stream. An error status throws, so its body is never taken for the resource.
     */
    public InputStream get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        call = httpClient.newCall(request);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body().byteStream();
    }

    /**
     * Each map entry becomes one URL-encoded form field, added in the map's key iteration order.
     */
    public void post(String url, Headers headers, Map<String, String> params, OnRequestListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        RequestBody body = builder.build();
        post(url, headers, body, listener);
    }

    private void post(String url, Headers headers, RequestBody body, OnRequestListener listener) {
        // headers replaces every header set so far, so User-Agent must be added after it or it
        // would be wiped.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .addHeader("User-Agent", clientContext.getClientUA());
        call = httpClient.newCall(builder.build());
        call.enqueue(new ResponseCallback(listener));
    }

    public interface OnRequestListener {

        void onSuccess(int code, String message, Headers headers, String responseBody);

        void onFailure(Exception e);

    }

    /**
     * OkHttp invokes these methods on its own background thread; each result is reposted to the
     * main looper before the listener sees it.
     */
    private static class ResponseCallback implements Callback {

        private OnRequestListener listener;

        /**
         * Bound to the main looper, whichever thread creates the callback.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        ResponseCallback(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            Log.e(TAG, e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                Log.i(TAG, response.toString());
                final int code = response.code();
                final String message = response.message();
                final Headers headers = response.headers();
                // The whole body is read into a String here, off the main thread and before the
                // finally block closes it.
                final String responseBody = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(code, message, headers, responseBody);
                    }
                });
            } catch (final IOException e) {
                Log.e(TAG, e.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            } finally {
                // Runs on both the success path and the read-failure path.
                response.body().close();
            }
        }

    }

}

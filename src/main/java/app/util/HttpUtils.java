/*
 * Builds and caches OkHttp clients and offers POST helpers on top of them. A base client is built
 * once, with a user-agent interceptor, an offline-cache interceptor, a logging interceptor, a
 * cookie jar and a 20 MiB disk cache. getClient derives clients from that base for each set of
 * timeouts, redirect mode, credentials and certificate mode, and keeps each in clientCache so
 * equal arguments return the same instance. fetch and fetchText POST through the 30-second default
 * client.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import ava.ringtone.kpop.MyApplication;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;

import timber.log.Timber;

public abstract class HttpUtils {

    /**
     * Clients are keyed by all their options. The empty key holds the base client that every other
     * client is derived from.
     */
    private static final Map<List<Object>, OkHttpClient> clientCache = new ConcurrentHashMap<>();
    private static final String defaultTag = null;

    private static OkHttpClient buildClient() {
        CookieManager cookieManager = new CookieManager();
        // Cookies are accepted only from the server the request was sent to.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        // The interceptors run in the order added: the user agent is set first, then the offline
        // max-stale rule, then logging. The cache holds 20 × 1024 × 1024 = 20,971,520 bytes in the
        // app's cache directory.
        return
                new OkHttpClient.Builder()
                        .addInterceptor(chain -> userAgentInterceptor(chain)).addInterceptor(cacheControlInterceptor())
                        .addInterceptor(loggingInterceptor()).cookieJar(new JavaNetCookieJar(cookieManager))
                        .cache(new Cache(MyApplication.getInstance().getCacheDir(), 20 * 1024 * 1024))
                        .followRedirects(true)
                        .build();
    }

    private static OkHttpClient buildClientWithOptions(int connectTimeout,
                                              int readTimeout,
                                              boolean followRedirects,
                                              String username,
                                              String password,
                                              boolean paidRelease) {

        // Double-checked creation of the base client under the class lock. Collections.emptyList()
        // equals every other empty list, so this lookup always finds the same entry.
        if (clientCache.get(Collections.emptyList()) == null) {
            synchronized (HttpUtils.class) {
                if (clientCache.get(Collections.emptyList()) == null)
                    clientCache.put(Collections.emptyList(), buildClient());
            }
        }

        // newBuilder keeps the base client's interceptors, cookie jar and cache, so each derived
        // client adds to them. Timeouts are in milliseconds, and the write timeout reuses
        // readTimeout.
        OkHttpClient.Builder clientBuilder =
                clientCache.get(Collections.emptyList())
                        .newBuilder()
                        .followRedirects(followRedirects)
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(readTimeout, TimeUnit.MILLISECONDS);

        // username must not be null, since isEmpty is called on it. An empty username adds no auth
        // interceptor, whatever the password is.
        if (!username.isEmpty())
            clientBuilder.addInterceptor(new BasicAuthInterceptor(username, password));

        // The socket factory trusts only the certificates from buildTrustedCertificates in place
        // of the platform defaults.
        if (paidRelease) {
            HandshakeCertificates certificates = buildTrustedCertificates();
            clientBuilder.sslSocketFactory(certificates.sslSocketFactory(), certificates.trustManager());
        }

        return clientBuilder.build();
    }

    /**
     * Build our own Certificates for SSL
     */
    public static HandshakeCertificates buildTrustedCertificates() {
        // Each resource is read as PEM text through readRawResource and parsed into a certificate.
        X509Certificate cert_gts_1p5 = Certificates.decodeCertificatePem(readRawResource(MyApplication.getInstance(), R.raw.gts_ca_1p5));
        X509Certificate cert_gts_root_r1 = Certificates.decodeCertificatePem(readRawResource(MyApplication.getInstance(), R.raw.gts_root_r1));

        // No platform roots are added, so a handshake succeeds only when the server's chain leads
        // to one of these two certificates.
        return new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert_gts_1p5)
                .addTrustedCertificate(cert_gts_root_r1)
                .build();
    }

    /**
     * Returns the client with 30 second timeouts that follows redirects.
     */
    public static OkHttpClient defaultClient() {
        // Its cache key is [30000, 30000, true, "", "", false]; every call returns the same
        // instance.
        return getClient(30000, 30000, true, "", "", false);
    }


    public static OkHttpClient getClient(int connectTimeout,
                                int readTimeout,
                                boolean followRedirects,
                                String username,
                                String password,
                                boolean paidRelease) {
        // The key holds every option, the credentials' values included.
        List<Object> cacheKey =
                Arrays.asList(connectTimeout, readTimeout, followRedirects, username, password, paidRelease);

        // The same double-checked pattern as for the base client: the map gives lock-free reads,
        // and the lock makes sure one client is built per key. Arguments that differ only in
        // timeout, say 30000 against 15000, give separate clients.
        if (clientCache.get(cacheKey) == null) {
            synchronized (HttpUtils.class) {
                if (clientCache.get(cacheKey) == null)
                    clientCache.put(cacheKey,
                            buildClientWithOptions(connectTimeout, readTimeout, followRedirects, username, password, paidRelease));
            }
        }

        return clientCache.get(cacheKey);
    }


    static Response fetch(String url, RequestBody body) {
        try {
            // The explicit User-Agent makes userAgentInterceptor leave the request unchanged.
            Request request = new Request.Builder().addHeader("User-Agent", userAgent())

                    .url(url)
                    .post(body)
                    .build();
            // The caller owns the returned response and must close it. Failures from execute are
            // logged here and turn into null.
            return defaultClient().newCall(request).execute();
        } catch (IOException e) {
            Timber.tag("okhttpUtils").e(Log.getStackTraceString(e));

        }
        return null;
    }

    public static String userAgent() {
        StringBuilder ua = new StringBuilder(64);
        // For example, VM version 2.1.0, release 13, model M1 and build id ABC give "Dalvik/2.1.0
        // (Linux; U; Android 13; M1 Build/ABC)".
        ua.append("Dalvik/");
        ua.append(System.getProperty("java.vm.version"));
        ua.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE;
        // An empty release string is replaced by "1.0".
        ua.append(version.isEmpty() ? "1.0" : version);

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (!model.isEmpty()) {
                ua.append("; ");
                ua.append(model);
            }
        }
        String id = Build.ID;
        if (!id.isEmpty()) {
            ua.append(" Build/");
            ua.append(id);
        }
        ua.append(")");
        return ua.toString();
    }

    private static void logHttp(String message) {
        Timber.tag("HttpLoggingInterceptor").e(message);
    }

    /**
     * Fetch the text from the provided url.
     *
     * @return text or an empty string
     */
    public static String fetchText(String url, RequestBody body) {
        try {

            Response httpResponse = fetch(url, body);

            // A null response means fetch already logged a failed call. string() reads the whole
            // body and closes it.
            if (null != httpResponse) {
                ResponseBody responseBody = Objects.requireNonNull(httpResponse.body());
                return responseBody.string();
            }

        } catch (SSLHandshakeException er) {
            Timber.w(er, "web server pref_webserver_state_running_not_installed.");
        } catch (ConnectException e) {
            Timber.w(e, "web server not_running.");
        } catch (IOException e) {
            Timber.w(e, "Failed to test web server.");
        }
        return "";
    }

    /**
     * Logging interceptor that writes to logHttp; its level is NONE.
     */
    public static HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> logHttp(message));

        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    public static Interceptor cacheControlInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain)
                    throws IOException {
                Request request = chain.request();
                // Online requests go through unchanged. Offline, max-stale of 30 days lets the
                // cache answer with a response up to 30 days past its expiry instead of going to
                // the network.
                if (!RingtoneHelper.isOnline(MyApplication.getInstance())) { // if there is no internet connection, get it from the cache
                    CacheControl cacheControl =
                            new CacheControl.Builder()
                                    .maxStale(30, TimeUnit.DAYS)
                                    .build();

                    request =
                            request.newBuilder()
                                    .cacheControl(cacheControl)
                                    .build();
                }
                return chain.proceed(request);
            }
        };
    }


    public static String readRawResource(Context ctx, int resourceId) {
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int bytesRead;
        try {
            // Copies in 1 KiB chunks until read returns -1. toString decodes with the platform
            // default charset. On an IOException, whatever was read so far is returned.
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException ignored) {
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Adds the default user-agent when the request has none.
     */
    private static Response userAgentInterceptor(Interceptor.Chain chain)
            throws IOException {
        Request.Builder request = chain.request().newBuilder();

        // Set the default user-agent only if the request has no user-agent header
        if (chain.request().header("User-Agent") == null
                && chain.request().header("user-agent") == null) {
            String ua = userAgent();
            request.header("User-Agent", ua);
        }
        return chain.proceed(request.build());
    }
}

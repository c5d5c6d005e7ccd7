package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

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
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import jb.b0_2;
import jb.c0_2;
import jb.c_2;
import jb.d0_2;
import jb.d_2;
import jb.e0_2;
import jb.v_2;
import jb.w_2;
import jb.z_2;

import yb.b_2;

public abstract class HttpUtils {

    /**
     * Clients are keyed by an int. Key 0 holds the base client that every other client is derived
     * from.
     */
    private static final SparseArray<z_2> clientCache = new SparseArray<>();
    private static final String defaultTag = null;

    private static z_2 buildClient() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        z_2 client =
                new z_2.a_2()
                        .a(chain -> userAgentInterceptor(chain)).a(cacheControlInterceptor())
                        .a(loggingInterceptor()).f(new w_2(cookieManager))
                        .c(new c_2(MyApplication.getInstance().getCacheDir(), 20 * 1024 * 1024))
                        .g(true)
                        .b();
        return client;
    }

    private static z_2 buildClientWithOptions(int connectTimeout,
                                              int readTimeout,
                                              boolean followRedirects,
                                              String username,
                                              String password,
                                              boolean paidRelease) {

        if (clientCache.get(0) == null) {
            synchronized (HttpUtils.class) {
                // The base client is built once, under the class lock.
                if (clientCache.get(0) == null)
                    clientCache.put(0, buildClient());
            }
        }

        z_2.a_2 clientBuilder =
                clientCache.get(0)
                        .A()
                        .g(followRedirects)
                        .e(connectTimeout, TimeUnit.MILLISECONDS)
                        .L(readTimeout, TimeUnit.MILLISECONDS)
                        .N(readTimeout, TimeUnit.MILLISECONDS);

        // username must not be null. An empty username adds no auth interceptor, even when a
        // password is given.
        if (!username.isEmpty())
            clientBuilder.a(new BasicAuthInterceptor(username, password));

        if (paidRelease) {
            // Adds the two certificates read from raw resources, only for paidRelease.
            b_2 certificates = buildTrustedCertificates();
            clientBuilder.M(certificates.b(), certificates.c());
        }

        z_2 client = clientBuilder.b();

        return client;
    }

    /**
     * Build our own Certificates for SSL
     */
    public static b_2 buildTrustedCertificates() {
        X509Certificate cert_gts_1p5 = yb.a_2.a(readRawResource(MyApplication.getInstance(), R.raw.gts_ca_1p5));
        X509Certificate cert_gts_root_r1 = yb.a_2.a(readRawResource(MyApplication.getInstance(), R.raw.gts_root_r1));

        return new b_2.a_2()
                .a(cert_gts_1p5)
                .a(cert_gts_root_r1)
                .b();
    }

    /**
     * Returns the client with 30 second timeouts that follows redirects.
     */
    public static z_2 defaultClient() {
        return getClient(30000, 30000, true, "", "", false);
    }


    public static z_2 getClient(int connectTimeout,
                                int readTimeout,
                                boolean followRedirects,
                                String username,
                                String password,
                                boolean paidRelease) {
        // The key records only whether username and password are empty, not their values. With the
        // defaults, 30000 * 100 + 30000 + 1 = 3,030,001.
        int caheInt =
                (connectTimeout * 100) + readTimeout + (followRedirects ? 1 : 0) + (username.isEmpty() ? 0 : 1) + (password.isEmpty() ? 0 : 1) + (paidRelease ? 1 : 0);

        if (clientCache.get(caheInt) == null) {
            synchronized (HttpUtils.class) {
                if (clientCache.get(caheInt) == null)
                    clientCache.put(caheInt,
                            buildClientWithOptions(connectTimeout, readTimeout, followRedirects, username, password, paidRelease));
            }
        }

        return clientCache.get(caheInt);
    }


    static d0_2 fetch(String url, c0_2 callback) {
        try {
            b0_2 request = new b0_2.a_2().a("User-Agent", userAgent())

                    .l(url)
                    .h(callback)
                    .b();
            // An IOException is logged and null is returned, so callers must check for null.
            return defaultClient().a(request).j();
        } catch (IOException e) {
            hc.a_2.e("okhttpUtils").c(Log.getStackTraceString(e));

        }
        return null;
    }

    public static String userAgent() {
        // Builds "Dalvik/<vm> (Linux; U; Android <release>; <model> Build/<id>)"; the model
        // appears only on release builds.
        StringBuilder ua = new StringBuilder(64);
        ua.append("Dalvik/");
        ua.append(System.getProperty("java.vm.version"));
        ua.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE;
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
        hc.a_2.e("HttpLoggingInterceptor").c(message);
    }

    /**
     * Fetch the text from the provided url.
     *
     * @return text or an empty string
     */
    public static String fetchText(String url, c0_2 cacheControl) {
        String textOut = "";
        try {

            d0_2 httpResponse = fetch(url, cacheControl);

            if (null != httpResponse) {
                // A response without a body throws NullPointerException here, which the catch
                // blocks below do not handle.
                e0_2 responseBody = Objects.requireNonNull(httpResponse.a());
                return responseBody.t();
            }

        } catch (SSLHandshakeException er) {
            // SSLHandshakeException and ConnectException are subclasses of IOException, so they
            // must be caught before it.
            hc.a_2.f(er, "web server pref_webserver_state_running_not_installed.");
        } catch (ConnectException e) {
            hc.a_2.f(e, "web server not_running.");
        } catch (IOException e) {
            hc.a_2.f(e, "Failed to test web server.");
        }
        // Returns "" when there is no response or the request fails.
        return textOut;
    }

    /**
     * Logging interceptor that writes to logHttp; its level is NONE.
     */
    public static xb.a_2 loggingInterceptor() {
        xb.a_2 loggingInterceptor =
                new xb.a_2(message -> logHttp(message));

        // With the level at NONE, nothing reaches logHttp until the level is raised.
        loggingInterceptor.d(xb.a_2.a_3.NONE);
        return loggingInterceptor;
    }

    public static v_2 cacheControlInterceptor() {

        v_2 cacheControlInterceptor = new v_2() {
            @Override
            public d0_2 a(v_2.a_2 chain)
                    throws IOException {
                b0_2 request = chain.e();
                // Only offline requests are rewritten, using a 30-day value; online requests pass
                // through unchanged.
                if (!RingtoneHelper.isOnline(MyApplication.getInstance())) { // if there is no internet connection, get it from the cache
                    d_2 cacheControl =
                            new d_2.a_2()
                                    .c(30, TimeUnit.DAYS)
                                    .a();

                    request =
                            request.i()
                                    .c(cacheControl)
                                    .b();
                }
                return chain.b(request);
            }
        };

        return cacheControlInterceptor;
    }


    public static String readRawResource(Context ctx, int resourceId) {
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int ctr;
        try {
            byte[] buffer = new byte[1024];
            // Reads to the end in 1024-byte chunks. On an IOException the bytes read so far are
            // still returned. toString() decodes with the platform default charset.
            while ((ctr = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, ctr);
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
    private static d0_2 userAgentInterceptor(v_2.a_2 chain)
            throws IOException {
        b0_2.a_2 request = chain.e().i();

        // Set the default user-agent only if the request has no user-agent header
        if (chain.e().d("User-Agent") == null
                && chain.e().d("user-agent") == null) {
            String ua = userAgent();
            request.e("User-Agent", ua);
        }
        return chain.b(request.b());
    }
}

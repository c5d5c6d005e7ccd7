/*
 * Stamps a fixed Authorization header on each outgoing OkHttp request. The header text is built
 * once in the constructor and reused for every call.
 */
package app.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds an HTTP Basic "Authorization" header, built from the user and password, to every request.
 */
public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        this.credentials = BasicAuth.buildHeader(user, password, "UTF-8");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any Authorization value the request already had instead of adding a
        // second one. newBuilder leaves the original request unchanged.
        Request authenticatedRequest = request.newBuilder()
                .header("Authorization", credentials).build();
        return chain.proceed(authenticatedRequest);
    }
}

package okhttp3;

import java.io.IOException;

/** Stand-in for OkHttp's Interceptor. */
public interface Interceptor {

    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}

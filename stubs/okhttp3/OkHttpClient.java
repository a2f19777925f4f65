package okhttp3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for OkHttp's client with the obfuscated builder names the tree calls (rtLVY adds an
 * interceptor; the timeouts it, ETYjS and VcSAj take are not kept). It opens no connection: a call
 * runs the interceptors and then fails with an IOException.
 */
public class OkHttpClient {

    final List<Interceptor> interceptors;

    OkHttpClient(Builder builder) {
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public static class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();

        public Builder rtLVY(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder rtLVY(long timeout, TimeUnit unit) {
            return this;
        }

        public Builder ETYjS(long timeout, TimeUnit unit) {
            return this;
        }

        public Builder VcSAj(long timeout, TimeUnit unit) {
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}

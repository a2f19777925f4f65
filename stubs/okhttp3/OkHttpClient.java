package okhttp3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for OkHttp's client with the obfuscated builder names the tree calls (rtLVY adds an
 * interceptor or sets the connect timeout, ETYjS the read and VcSAj the write timeout). It opens no
 * connection: a call runs the interceptors and then fails with an IOException.
 */
public class OkHttpClient {

    final List<Interceptor> interceptors;
    final long connectTimeoutMillis;
    final long readTimeoutMillis;
    final long writeTimeoutMillis;

    OkHttpClient(Builder builder) {
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        connectTimeoutMillis = builder.connectTimeoutMillis;
        readTimeoutMillis = builder.readTimeoutMillis;
        writeTimeoutMillis = builder.writeTimeoutMillis;
    }

    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public static class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();
        long connectTimeoutMillis = 10000;
        long readTimeoutMillis = 10000;
        long writeTimeoutMillis = 10000;

        public Builder rtLVY(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder rtLVY(long timeout, TimeUnit unit) {
            connectTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder ETYjS(long timeout, TimeUnit unit) {
            readTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder VcSAj(long timeout, TimeUnit unit) {
            writeTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}

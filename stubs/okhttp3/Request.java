package okhttp3;

/**
 * Stand-in for OkHttp's Request with the obfuscated builder names the tree calls (VcSAj sets a
 * header, rtLVY makes it a POST of the body).
 */
public final class Request {

    private final String url;

    Request(Builder builder) {
        url = builder.url;
    }

    public String url() {
        return url;
    }

    public static class Builder {
        String url;
        String method = "GET";
        Headers.Builder headers = new Headers.Builder();
        RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder VcSAj(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder headers(Headers headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder rtLVY(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}

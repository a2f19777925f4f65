package okhttp3;

import java.io.IOException;

/** The stand-in client's call: interceptors run in order, and the network step always fails. */
final class RealCall implements Call {

    private final OkHttpClient client;
    private final Request request;

    RealCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void enqueue(Callback callback) {
        Response response;
        try {
            response = new Chain(0, request).proceed(request);
        } catch (IOException e) {
            callback.onFailure(this, e);
            return;
        }
        try {
            callback.onResponse(this, response);
        } catch (IOException e) {
            callback.onFailure(this, e);
        }
    }

    private final class Chain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            if (index < client.interceptors.size()) {
                return client.interceptors.get(index).intercept(new Chain(index + 1, request));
            }
            throw new IOException("No network access for " + request.url());
        }
    }
}

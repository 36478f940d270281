/*
 * Stand-in for the Fast Android Networking library's request: sends it with OkHttp and delivers
 * the parsed answer, or an ANError carrying the HTTP status (0 when no answer came), on the main
 * thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(JSONObject::new, listener::onResponse, listener::onError);
    }

    public <T> void getAsObject(Class<T> type, ParsedRequestListener<T> listener) {
        send(body -> new Gson().fromJson(body, type), listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private <T> void send(Parser<T> parser, Consumer<T> onResponse, Consumer<ANError> onError) {
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> onError.accept(new ANError(0, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        MAIN.post(() -> onError.accept(new ANError(code, body)));
                        return;
                    }
                    T value = parser.parse(body);
                    MAIN.post(() -> onResponse.accept(value));
                } catch (Exception e) {
                    MAIN.post(() -> onError.accept(new ANError(0, e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class Builder {
        private final String method;
        private final Request.Builder request;
        private FormBody.Builder form;

        Builder(String method, String url) {
            this.method = method;
            this.request = new Request.Builder().url(url);
        }

        public Builder addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public Builder addBodyParameter(String name, String value) {
            if (form == null) {
                form = new FormBody.Builder();
            }
            form.add(name, value);
            return this;
        }

        /**
         * The priority is ignored here. The library uses it to order its own request queue, while
         * here every call goes straight to OkHttp's dispatcher.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            if (method.equals("POST")) {
                request.post(form != null ? form.build() : new FormBody.Builder().build());
            }
            return new ANRequest(request.build());
        }
    }
}

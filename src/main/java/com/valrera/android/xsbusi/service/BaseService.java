/*
 * Gives each service a config of type T that is loaded from SharedPreferences when the service is
 * built, refreshed by checkConfigUpdate and saved again after a successful fetch. Requests go
 * through post: the body is built on the caller's thread, sent and parsed on a shared pool thread,
 * and every handler callback is posted to the main thread. An answer counts as success only when
 * its code is "0"; other codes go to onPostRequestServerError, and transport or parsing failures
 * go to onPostRequestFail. XSBusi.context must be set before any service is built.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service with a config fetched from the game server (action getRequestAction()) and kept on
 * the device, and the way every service talks to that server.
 */
public abstract class BaseService<T> {
    /**
     * The storage key is this prefix plus the subclass's simple name, for example
     * config_InitConfigService, so each service class has its own entry.
     */
    private static final String KEY_CONFIG_PREFIX = "config_";
    /**
     * One cached pool serves all services: each request runs on a free or new thread, so requests
     * do not wait for one another and callbacks arrive in the order requests finish, not the order
     * they were made.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Gson gson = new Gson();

    /**
     * T is read from the direct superclass's type argument, so a subclass must extend BaseService
     * itself with a concrete type, as InitConfigService does with BaseBean<InitConfig>. Field
     * initializers run before the constructor body, which needs this value.
     */
    private final Type configType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    /**
     * Bound to the main looper, so callbacks run on the main thread no matter which thread built
     * the service.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected T config;

    public BaseService() {
        String json = DataCenter.getString(KEY_CONFIG_PREFIX + getClass().getSimpleName(), null);
        // With no stored entry, config stays null, so isExpired returns true until a fetch
        // succeeds.
        if (json != null) {
            config = gson.fromJson(json, configType);
        }
    }

    protected abstract String getRequestAction();

    protected abstract Map<String, Object> getRequestParams();

    /**
     * Stores the current config on the device.
     */
    protected void restoreConfig() {
        DataCenter.putString(KEY_CONFIG_PREFIX + getClass().getSimpleName(), gson.toJson(config, configType));
    }

    public boolean isExpired() {
        return config == null;
    }

    protected void onUpdateConfigSuccess() {
    }

    protected void onUpdateConfigFailOver() {
    }

    public void checkConfigUpdate() {
        // The whole answer, including code and msg, is parsed as T. On any failure, config keeps
        // its earlier or stored value and only onUpdateConfigFailOver runs.
        post(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String tag, T bean, String code) {
                config = bean;
                // The config is saved on the main thread straight after it is assigned, so the
                // next app start loads this fetch.
                restoreConfig();
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String tag, int code, String msg) {
                onUpdateConfigFailOver();
            }

            @Override
            public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                onUpdateConfigFailOver();
            }
        });
    }

    /**
     * Posts params as JSON to the server's action. The answer is parsed into the handler's type
     * argument; every callback comes on the main thread.
     */
    protected <X> void postRequest(String action, Map<String, Object> params, RequestHandler<X> handler) {
        // X is read from the handler's class, which must be a class (usually anonymous) whose
        // first implemented interface is RequestHandler with a concrete argument, such as new
        // RequestHandler<WithdrawBeanV3>() {...}.
        Type type = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        post(action, params, type, handler);
    }

    private <X> void post(String action, Map<String, Object> params, Type type, RequestHandler<X> handler) {
        // The URL and JSON body are built here on the calling thread, so changes made to params
        // after this call do not reach the request.
        String url = XSBusi.context.getString(R.string.xs_server_url) + action;
        byte[] body = gson.toJson(params).getBytes(StandardCharsets.UTF_8);
        executor.execute(() -> {
            // Stays -1 when the failure happens before a response code is read, for example on a
            // connect timeout.
            int httpCode = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                httpCode = conn.getResponseCode();
                // A non-200 reply is thrown into the catch below and reported through
                // onPostRequestFail with its code, for example 502.
                if (httpCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + httpCode);
                }
                JsonObject answer = JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // An answer with no code field makes get return null and this line throw, which
                // ends in onPostRequestFail with httpCode 200.
                String code = answer.get("code").getAsString();
                if ("0".equals(code)) {
                    // The whole answer object is parsed into the given type, not only its data
                    // field.
                    X bean = gson.fromJson(answer, type);
                    mainHandler.post(() -> handler.onPostRequestSuccess(action, bean, code));
                } else {
                    String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                    mainHandler.post(() -> handler.onPostRequestServerError(action, code, msg));
                }
            } catch (Exception e) {
                // httpCode is reassigned in the try block, and a lambda may capture only an
                // effectively final local, so it is copied here.
                int failCode = httpCode;
                mainHandler.post(() -> handler.onPostRequestFail(action, failCode, e.getMessage()));
            }
        });
    }

    public interface RequestHandler<X> {
        void onPostRequestSuccess(String tag, X bean, String code);

        /**
         * No answer, an HTTP error (code, else -1) or an answer that could not be read.
         */
        void onPostRequestFail(String tag, int code, String msg);

        void onPostRequestServerError(String tag, String respCode, String respMsg);
    }
}

/*
 * Subclasses build a URL with buildUrl, then call fetchResult, requestJson, postJson or
 * uploadFile. All four go through execute, which derives a client with the requested timeout from
 * the shared CLIENT, reads the body, rejects failed statuses and parses the JSON with the shared
 * Gson. The logger and the user and phone settings are resolved from the container when each
 * instance is constructed, so the container must be filled before any service is created.
 */
package com.music.shared.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.coupons.ResponseType;
import com.music.shared.model.service.feed.ActivityInfoObject;
import com.music.shared.model.service.malaysiasony.MalaysiaSonyResponseType;
import com.music.shared.services.deserialization.ActivityInfoDeserializer;
import com.music.shared.services.deserialization.DateTimeDeserializer;
import com.music.shared.services.deserialization.MalaysiaSonyResponseTypeDeserializer;
import com.music.shared.services.deserialization.ResponseTypeDeserializer;
import com.music.shared.services.serialization.DateTimeSerializer;
import com.music.shared.settings.ApplicationSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the services that talk to the backend: builds the URLs from the base URL in
 * ApplicationSettings, calls them over OkHttp and reads the JSON answer into an AjaxResult.
 * I/O failures are rethrown as UncheckedIOException, with the IOException as cause.
 */
public class BaseService {
    /**
     * In milliseconds; fetchResult applies it to connect, read and write alike.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** One connection pool and dispatcher for every call; each call only sets its timeouts. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * If ILoggerFactory was never registered, Factory.resolve returns null and this initializer
     * throws NullPointerException during construction.
     */
    protected ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(getClass());
    protected IUserSettings Settings = Factory.resolve(IUserSettings.class);
    protected IPhoneSettings PhoneSettings = Factory.resolve(IPhoneSettings.class);

    public BaseService() {
    }

    protected String buildUrl(String pathAndQuery) {
        // The base URL is read on every call, so a changed setting applies to the next request.
        // trim touches only the appended part, for example " /a?x=1 " becomes "/a?x=1".
        return Factory.resolve(ApplicationSettings.class).getBaseUrl() + pathAndQuery.trim();
    }

    protected AjaxResult fetchResult(String url, Type type) {
        return requestJson(url, DEFAULT_TIMEOUT, type);
    }

    protected AjaxResult requestJson(String url, int timeoutMs, Type type) {
        return execute(new Request.Builder().url(url).get().build(), timeoutMs, type);
    }

    protected AjaxResult postJson(String url, String jsonBody, Type type, int timeoutMs) {
        // jsonBody must already be serialized JSON; it is sent as application/json in UTF-8.
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)).build(), timeoutMs, type);
    }

    protected AjaxResult<String> uploadFile(String url, File file, int timeoutMs) {
        // Sends the file as one multipart form part named "file", with the file's own name and a
        // generic binary type. The answer is always read as AjaxResult<String>.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return execute(new Request.Builder().url(url).post(body).build(), timeoutMs,
                new TypeToken<AjaxResult<String>>() {
                }.getType());
    }

    /**
     * Derived from CLIENT, so the connection pool and dispatcher stay shared. All three timeouts
     * get the same value, for example 30000 gives 30 seconds each.
     */
    public static OkHttpClient createHttpClient(int timeoutMs) {
        return CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Custom adapters handle dates, activity entries and response-type values. Because the field
     * is static, one Gson serves every service.
     */
    private static final Gson GSON = new GsonBuilder()
                .registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer())
                .registerTypeAdapter(TimeUtils.class, new DateTimeSerializer())
                .registerTypeAdapter(ActivityInfoObject.class, new ActivityInfoDeserializer())
                .registerTypeAdapter(ResponseType.class, new ResponseTypeDeserializer())
                .registerTypeAdapter(MalaysiaSonyResponseType.class, new MalaysiaSonyResponseTypeDeserializer())
                .create();

    private AjaxResult execute(Request request, int timeoutMs, Type type) {
        log.debug("request " + request.url());
        // try-with-resources closes the response and its body on every path, including the status
        // error thrown below.
        try (Response response = createHttpClient(timeoutMs).newCall(request).execute()) {
            // The body is read before the status check, so a failed call's body is consumed and
            // then dropped.
            String json = response.body().string();
            // Any status outside 200–299 becomes an IOException, so callers see it the same way as
            // a network failure.
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            // An empty body or a JSON null yields null instead of an AjaxResult.
            return GSON.fromJson(json, type);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}

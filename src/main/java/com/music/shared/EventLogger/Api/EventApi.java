package com.music.shared.EventLogger.Api;

import com.google.gson.Gson;
import com.music.shared.EventLogger.Event;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts analytics events as JSON to the tracking endpoint set with setBasePath. A failed post
 * throws, so the caller can keep the event for later.
 */
public class EventApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private String basePath;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void postEvent(Event event) throws IOException {
        Request request = new Request.Builder()
                .url(basePath)
                .post(RequestBody.create(JSON, new Gson().toJson(event)))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Event post failed with HTTP " + response.code());
            }
        }
    }
}

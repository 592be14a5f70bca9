package com.company.project.server;

import com.company.project.global.ResultJson;
import com.company.project.global.ResultListJson;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking calls to the tracker server at the address of the setting server.url. The server
 * answers {"code":0,"message":"...","data":...}; data is read as the given class, or a list of it.
 */
public class RequestManager {

    private static final Gson GSON = new Gson();

    public ResultJson getResultSync(String path, Class<?> type) throws IOException {
        JsonObject json = send(path, null);
        return new ResultJson(json.get("code").getAsInt(), json.get("message").getAsString(), GSON.fromJson(json.get("data"), type));
    }

    public ResultListJson getResultListSync(String path, Class<?> type) throws IOException {
        return toList(send(path, null), type);
    }

    public ResultListJson postResultListSync(String path, String body, Class<?> type) throws IOException {
        return toList(send(path, body), type);
    }

    private ResultListJson toList(JsonObject json, Class<?> type) {
        List<?> data = GSON.fromJson(json.get("data"), TypeToken.getParameterized(List.class, type).getType());
        return new ResultListJson(json.get("code").getAsInt(), json.get("message").getAsString(), data);
    }

    /** Sends a GET, or a POST of the JSON body when there is one; any answer but 200 throws. */
    private JsonObject send(String path, String body) throws IOException {
        String server = System.getProperty("server.url", "http://www.tracker.example/");
        // Percent-encodes what a URL can't hold as it is, such as Chinese text.
        StringBuilder url = new StringBuilder();
        for (byte b : (server + path).getBytes("UTF-8")) {
            url.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}

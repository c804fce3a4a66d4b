package com.example.dinosoft.resposgarson.util;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class JSONHttpClient {

    // GET url?params and parse the JSON reply into type. No reply, an HTTP error (getInputStream
    // throws) or a reply that does not parse gives null. A param with a null value is sent as its
    // name alone.
    public <T> T Get(String url, List<? extends NameValuePair> params, Class<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?"
                    + URLEncodedUtils.format(params, "UTF-8")).openConnection();
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            T result = new Gson().fromJson(reader, type);
            reader.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

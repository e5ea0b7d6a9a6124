// Stand-in for the content review SDK (com.netease.environment), which is not served: a small
// working replacement. initSDK loads the word list (one word a line) from the URL it is given, on
// a thread of its own; a review answers {"code": 0 when no listed word is found, else 1,
// "hits": [the words found], "text": the text with them masked}.
package com.netease.environment;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class EnvManager {
    private static volatile List<String> sWords = new ArrayList<>();

    public static void initSDK(Context context, String gameId, String key, final String host) {
        new Thread(() -> {
            List<String> words = new ArrayList<>();
            try (InputStream in = new URL(host).openStream(); Scanner lines = new Scanner(in, "UTF-8")) {
                while (lines.hasNextLine()) {
                    String word = lines.nextLine().trim();
                    if (!word.isEmpty()) words.add(word);
                }
                sWords = words;
            } catch (Exception e) {
                Log.e("EnvManager", "initSDK " + gameId + ": " + e);
            }
        }).start();
    }

    public static String reviewNickname(String name) {
        return review(name);
    }

    public static String reviewWords(String words, String name, String roleId) {
        return review(words);
    }

    private static String review(String text) {
        JSONArray hits = new JSONArray();
        String masked = text;
        for (String word : sWords) {
            if (text.contains(word)) {
                hits.put(word);
                masked = masked.replace(word, "*".repeat(word.length()));
            }
        }
        try {
            return new JSONObject().put("code", hits.length() == 0 ? 0 : 1).put("hits", hits).put("text", masked).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}

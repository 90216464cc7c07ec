/*
 * Keeps progress in two private SharedPreferences files, history and completed, under keys that
 * join the source and the comic id with '#'. saveProgress rewrites a comic's whole record each
 * time, so only its latest position is kept. Reads and clears for a source work by matching that
 * key prefix. Every write uses apply, which returns before the data reaches disk.
 */
package com.obletia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletia.activity.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reading progress on the device. One history record per source and comic, as JSON under the key
 * source + "#" + comic id, so the sources keep theirs apart. Completed comics are kept the same
 * way in a file of their own, so clearing history leaves the finished marks.
 */
public class ReadProgressManager {

    /**
     * Example: source s and comic 42 give s#42. Called with an empty id, it gives the prefix s#
     * that the per-source methods match.
     */
    private static String key(String source, String comicID) {
        return source + "#" + comicID;
    }

    private static SharedPreferences history(Context context) {
        return context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    private static SharedPreferences completed(Context context) {
        return context.getSharedPreferences("completed", Context.MODE_PRIVATE);
    }

    public static void saveProgress(Context context, String comicID, String comicTitle, String comicCover, int chapterIndex,
                                    String chapterID, String chapterName, int imagePosition, String source) {
        long now = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            // lastReadTime is stored in milliseconds for sorting. lastReadTimeStr is formatted
            // once, at save time, in the device's locale and time zone.
            obj.put("comicID", comicID).put("comicTitle", comicTitle).put("comicCover", comicCover)
                    .put("chapterIndex", chapterIndex).put("chapterID", chapterID).put("chapterName", chapterName)
                    .put("imagePosition", imagePosition).put("lastReadTime", now)
                    .put("lastReadTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(now)))
                    .put("source", source);
        } catch (JSONException ignored) {
        }
        // The same key overwrites the previous record, so a comic never has two history entries
        // within one source.
        history(context).edit().putString(key(source, comicID), obj.toString()).apply();
    }

    /**
     * The records of one source, newest first.
     */
    public static List<JSONObject> getAllHistory(Context context, String source) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : history(context).getAll().entrySet()) {
            // The trailing '#' in the prefix keeps source a from matching the keys of a source
            // named ab.
            if (!entry.getKey().startsWith(key(source, ""))) continue;
            try {
                // A stored value that no longer parses as JSON is skipped instead of failing the
                // whole list.
                list.add(new JSONObject((String) entry.getValue()));
            } catch (JSONException ignored) {
            }
        }
        // Comparing b to a sorts newest first. A record without lastReadTime counts as 0 and sorts
        // last.
        Collections.sort(list, (a, b) -> Long.compare(b.optLong("lastReadTime"), a.optLong("lastReadTime")));
        return list;
    }

    public static void deleteHistory(Context context, String comicID, String source) {
        history(context).edit().remove(key(source, comicID)).apply();
    }

    public static void clearHistoryBySource(Context context, String source) {
        // All removals are collected in one editor and committed by a single apply after the loop.
        SharedPreferences.Editor editor = history(context).edit();
        for (String name : history(context).getAll().keySet()) {
            if (name.startsWith(key(source, ""))) editor.remove(name);
        }
        editor.apply();
    }

    public static void markCompleted(Context context, String comicID, String source) {
        // Kept in the completed file, which deleteHistory and clearHistoryBySource never touch.
        completed(context).edit().putBoolean(key(source, comicID), true).apply();
    }

    public static boolean isCompleted(Context context, String comicID, String source) {
        // A missing key reads as false.
        return completed(context).getBoolean(key(source, comicID), false);
    }

    // For the current source.
    public static boolean isCompleted(Context context, String comicID) {
        // Reads main.API at call time, so the answer follows the currently chosen source.
        return isCompleted(context, comicID, main.API);
    }
}

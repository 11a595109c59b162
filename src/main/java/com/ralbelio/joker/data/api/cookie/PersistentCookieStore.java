/*
 * Keeps okhttp cookies in a LinkedHashMap mirrored to a SharedPreferences file, one entry per
 * cookie keyed by name, domain and path. The constructor loads and parses the saved entries, then
 * drops the expired ones. add stores or deletes one cookie in both places, and get and getCookies
 * purge expired cookies before answering. The public methods are synchronized on the store.
 */
package com.ralbelio.joker.data.api.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in SharedPreferences, so that a session survives a restart. Each is stored as the
 * url it came from and its Set-Cookie form.
 */
public class PersistentCookieStore {
    private static final String PREFS_NAME = "cookies";

    private final SharedPreferences mPrefs;
    /**
     * Insertion order, so getCookies lists cookies in the order first stored; replacing a key
     * keeps its place.
     */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // Splits at the first newline only, into the url and the cookie text; any later
            // newline stays in the second part.
            String[] parts = String.valueOf(entry.getValue()).split("\n", 2);
            HttpUrl url = HttpUrl.parse(parts[0]);
            // An entry whose url or cookie fails to parse is skipped in memory, while its saved
            // copy stays in the file.
            Cookie cookie = (url == null || parts.length < 2) ? null : Cookie.parse(url, parts[1]);
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
        removeExpired();
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        String key = cookie.name() + "@" + cookie.domain() + cookie.path();
        // An expiry at or before now deletes the cookie; okhttp gives session cookies a far-future
        // expiry, so they are kept too.
        if (cookie.expiresAt() <= System.currentTimeMillis()) {
            mCookies.remove(key);
            mPrefs.edit().remove(key).apply();
        } else {
            mCookies.put(key, cookie);
            // Saved as url, newline, then the cookie in okhttp's Set-Cookie form, which the
            // constructor parses back.
            mPrefs.edit().putString(key, url + "\n" + cookie).apply();
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            // okhttp's matches checks domain, path and the secure flag against the url.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getCookies() {
        removeExpired();
        return new ArrayList<>(mCookies.values());
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Cookie>> iterator = mCookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            if (entry.getValue().expiresAt() <= now) {
                // Each expired cookie gets its own asynchronous edit, so the file may lag the map
                // briefly.
                mPrefs.edit().remove(entry.getKey()).apply();
                iterator.remove();
            }
        }
    }
}

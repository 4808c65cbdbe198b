/*
 * Wraps named SharedPreferences files, called nodes, and caches each opened file in a map owned by
 * the instance. Each typed getter and setter looks up its node through getNode, so any node name
 * opens on first use. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.tormeno.romaradiostreaming.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class servicePreferences {

    private final Context context;
    /**
     * The cache belongs to one instance; a new servicePreferences, as made on each ad check,
     * starts with only the default node.
     */
    private final Map<String, SharedPreferences> nodes;
    private static final String DEFAULT_NODE = "app_preferences";

    public servicePreferences(Context context) {
        this.context = context;
        this.nodes = new HashMap<>();
        // The default node is opened at once; any other node opens when it is first named.
        getNode(DEFAULT_NODE);
    }

    /**
     * Files are private to the app; asking for the same name again returns the cached object
     * without reopening it.
     */
    public SharedPreferences getNode(String nodeName) {
        if (!nodes.containsKey(nodeName)) {
            nodes.put(nodeName, context.getSharedPreferences(nodeName, Context.MODE_PRIVATE));
        }
        return nodes.get(nodeName);
    }

    public void savePreference(String node, String key, String value) {
        getNode(node).edit().putString(key, value).apply();
    }

    /**
     * The default comes back only when the key is missing; a key stored as another type makes
     * getString throw.
     */
    public String getPreference(String node, String key, String defaultValue) {
        return getNode(node).getString(key, defaultValue);
    }

    public void saveIntPreference(String node, String key, int value) {
        getNode(node).edit().putInt(key, value).apply();
    }

    public int getIntPreference(String node, String key, int defaultValue) {
        return getNode(node).getInt(key, defaultValue);
    }

    public void saveBooleanPreference(String node, String key, boolean value) {
        getNode(node).edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreference(String node, String key, boolean defaultValue) {
        return getNode(node).getBoolean(key, defaultValue);
    }

    public void saveLongPreference(String node, String key, long value) {
        getNode(node).edit().putLong(key, value).apply();
    }

    public long getLongPreference(String node, String key, long defaultValue) {
        return getNode(node).getLong(key, defaultValue);
    }

    public void removePreference(String node, String key) {
        getNode(node).edit().remove(key).apply();
    }

    /**
     * Only the keys in this one node are removed; other nodes are left as they are.
     */
    public void clearNode(String node) {
        getNode(node).edit().clear().apply();
    }
}

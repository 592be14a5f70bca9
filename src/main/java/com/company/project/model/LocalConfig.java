/*
 * Stores app settings as name-value rows through Sugar, reading and writing a single setting at a
 * time.
 */
package com.company.project.model;

import com.orm.SugarRecord;

import java.util.List;

/** One setting of the app, saved with Sugar as a NAME and a VALUE. */
public class LocalConfig extends SugarRecord {

    private String name;
    private String value;

    public String getValue() {
        return value;
    }

    /** The value of the setting, "" when it has none. */
    public static String get(String name) {
        List<LocalConfig> configs = find(LocalConfig.class, "NAME = ?", name);
        // Returns "" when the name is missing, never null, so callers can compare without a null
        // check.
        return configs.isEmpty() ? "" : configs.get(0).value;
    }

    public static void set(String name, String value) {
        List<LocalConfig> configs = find(LocalConfig.class, "NAME = ?", name);
        // Updates the first row with this name, or creates a new row when none exists. For
        // example, setting "声音" to "1" twice leaves one row holding "1". If duplicate rows ever
        // exist, only the first is changed.
        LocalConfig config = configs.isEmpty() ? new LocalConfig() : configs.get(0);
        config.name = name;
        config.value = value;
        config.save();
    }
}

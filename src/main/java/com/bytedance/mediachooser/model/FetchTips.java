package com.bytedance.mediachooser.model;

/**
 * The author tips shown over the chooser: day and night icons, a text and a schema to open.
 */
public class FetchTips {
    private String icon_day_url;
    private String icon_night_url;
    private String text;
    private String schema;

    public FetchTips(String iconDayUrl, String iconNightUrl, String text, String schema) {
        icon_day_url = iconDayUrl;
        icon_night_url = iconNightUrl;
        this.text = text;
        this.schema = schema;
    }

    public String getIconDayUrl() {
        return icon_day_url;
    }

    public String getIconNightUrl() {
        return icon_night_url;
    }

    public String getText() {
        return text;
    }

    public String getSchema() {
        return schema;
    }
}

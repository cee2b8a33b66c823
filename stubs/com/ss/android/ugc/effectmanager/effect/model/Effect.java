// Stands in for the effect manager's Effect: one effect of a panel, as the effect server lists it
// (effectId, name, iconUrl, fileUrl: the zip package); unzipPath is where the manager unpacks it.
package com.ss.android.ugc.effectmanager.effect.model;

public class Effect {
    String effectId;
    String name;
    UrlModel iconUrl = new UrlModel();
    String fileUrl;
    String unzipPath;

    public String getEffectId() {
        return effectId;
    }

    public String getName() {
        return name;
    }

    public UrlModel getIconUrl() {
        return iconUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }
}

package com.company.project.model.jimimodel;

/** A release of the app. */
public class VersionInfo {

    private String releaseVersion;
    private String forceFlag;
    private String remarks;
    private String releaseDate;
    private String releaseContent;

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getForceFlag() {
        return forceFlag;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getReleaseContent() {
        return releaseContent;
    }
}

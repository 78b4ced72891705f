/*
 * Read-only. versionNumber is a String, so compare versions by parsing their parts, not by string
 * order: "1.10" sorts before "1.9" as text.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The newest app version: its number, download link, release notes and whether it is forced.
 */
public class UpdateBean {
    private String versionNumber;
    private String downloadUrl;
    private String content;
    private boolean forceUpdate;

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}

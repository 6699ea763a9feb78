package com.dravomex.dynamicpdf;

/**
 * A time-stamp server (RFC 3161) that a signature's time stamp is requested from over HTTP,
 * with the user name and password of its basic authentication if it needs them.
 */
public class TimestampServer {
    private final String url;
    private final String userName;
    private final String password;

    public TimestampServer(String url) {
        this(url, "", "");
    }

    public TimestampServer(String url, String userName, String password) {
        // A null turns into an empty string, so the getters never return null. The one-argument
        // constructor leaves both user name and password empty.
        this.url = url == null ? "" : url;
        this.userName = userName == null ? "" : userName;
        this.password = password == null ? "" : password;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}

package com.evvivia.picup;

/**
 * A username and password pair. The persisted format joins them with a newline, so a stored
 * value such as "foo\nbar" gives username "foo" and password "bar".
 */
public class Credentials {

    private static final String SEPARATOR = "\n";

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Parses the persisted format. A missing part becomes "", and null gives two empty strings.
     */
    public Credentials(String persistedFormat) {
        String value = (persistedFormat == null) ? "" : persistedFormat;
        int separator = value.indexOf(SEPARATOR);
        if (separator > -1) {
            username = value.substring(0, separator);
            password = value.substring(separator + SEPARATOR.length());
        } else {
            username = value;
            password = "";
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPersistedFormat() {
        return username + SEPARATOR + password;
    }
}

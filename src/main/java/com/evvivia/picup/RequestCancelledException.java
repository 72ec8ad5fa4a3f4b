/*
 * Checked exception with no-argument and message constructors.
 */
package com.evvivia.picup;

public class RequestCancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestCancelledException() {
        super();
    }

    public RequestCancelledException(String message) {
        super(message);
    }
}

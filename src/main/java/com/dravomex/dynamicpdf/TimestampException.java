package com.dravomex.dynamicpdf;

/**
 * The exception thrown when a time-stamp server does not give a valid time stamp.
 */
public class TimestampException extends GeneratorException {
    /**
     * Only a message is kept; no cause is attached.
     */
    public TimestampException(String message) {
        super(message);
    }
}

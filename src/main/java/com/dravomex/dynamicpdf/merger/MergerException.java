package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

/**
 * The exception thrown when an existing PDF document cannot be read, decrypted or merged.
 */
public class MergerException extends GeneratorException {

    /**
     * Carries only a message; there is no cause argument.
     */
    public MergerException(String message) {
        super(message);
    }
}

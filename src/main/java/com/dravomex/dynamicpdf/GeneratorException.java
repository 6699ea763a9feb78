package com.dravomex.dynamicpdf;

/**
 * The exception thrown when a document cannot be generated.
 */
public class GeneratorException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public GeneratorException(String message) {
        super(message);
    }
}

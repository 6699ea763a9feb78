package com.dravomex.dynamicpdf;

/**
 * The exception thrown when a certificate cannot be loaded or used for signing.
 */
public class GeneratorCertificateException extends GeneratorException {
    /**
     * A GeneratorException, so handlers catching that also catch certificate failures.
     */
    public GeneratorCertificateException(String message) {
        super(message);
    }
}

package com.dravomex.dynamicpdf;

/**
 * Stand-in for the verifier of licence signatures. The product maker's public
 * keys are not part of this tree, so no licence signature verifies: every
 * licence is refused and documents stay unlicensed (they get the watermark).
 */
class SignatureVerifier {

    /**
     * All three getters return this one instance, and verify returns false for any input, so no
     * signature is ever accepted.
     */
    private static final SignatureVerifier refusing = new SignatureVerifier();

    private SignatureVerifier() {
    }

    static SignatureVerifier getEnterpriseVerifier() {
        return refusing;
    }

    static SignatureVerifier getStandardVerifier() {
        return refusing;
    }

    static SignatureVerifier getDynamicVerifier() {
        return refusing;
    }

    /** @return false: no key to verify the signature with. */
    boolean verify(byte[] data, byte[] signature) {
        return false;
    }
}

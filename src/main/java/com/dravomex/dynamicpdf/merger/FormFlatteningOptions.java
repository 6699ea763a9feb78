package com.dravomex.dynamicpdf.merger;

/**
 * Says how the form fields of a document are flattened into its pages when it is drawn.
 */
public class FormFlatteningOptions {
    /**
     * RETAIN unless a constructor or setter says otherwise. Null is stored as given; nothing here
     * checks for it.
     */
    private SignatureFieldFlatteningOptions digitalSignatures = SignatureFieldFlatteningOptions.RETAIN;

    public FormFlatteningOptions() {
    }

    public FormFlatteningOptions(SignatureFieldFlatteningOptions digitalSignatures) {
        this.digitalSignatures = digitalSignatures;
    }

    /** How the signature fields are flattened: flattened, removed or retained as fields. */
    public SignatureFieldFlatteningOptions getDigitalSignatures() {
        return digitalSignatures;
    }

    /**
     * Replaces the setting in place, so a change affects every later draw that reads these
     * options.
     */
    public void setDigitalSignatures(SignatureFieldFlatteningOptions digitalSignatures) {
        this.digitalSignatures = digitalSignatures;
    }
}

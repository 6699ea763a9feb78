package com.dravomex.dynamicpdf.forms;

import java.util.EventObject;

/**
 * The event that a {@link Form} sends to its {@link FormFieldsAddedEventListener}s.
 */
public class FormEventObject extends EventObject {

    public FormEventObject(Form source) {
        // The form becomes the event's source; EventObject rejects a null source with
        // IllegalArgumentException.
        super(source);
    }
}

package com.dravomex.dynamicpdf.forms;

import java.util.EventListener;

/**
 * Listens for the fields of a {@link Form} being added, before the form is written.
 */
public interface FormFieldsAddedEventListener extends EventListener {

    /**
     * The event's source is the form whose fields were added.
     */
    void actionPerformed(FormEventObject event);
}

/*
 * Writes an imported destination as a Dest key followed by the referenced destination value, so it
 * can be used wherever an Action is expected.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.ValueReference;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Allows you to define an imported destination.
 */
public class ImportedDestination extends Action {   
    protected static byte[] text_Dest = {'D', 'e', 's', 't'};

    private ValueReference destination;


    /**
     * The reference is stored as given; draw throws NullPointerException if it is null.
     */
    public ImportedDestination(ValueReference dest){
        this.destination = dest;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeName(text_Dest);
        this.destination.writeTo(writer, 0);
    }
    

}

package com.dravomex.dynamicpdf.merger;

/**
 * The base class for a source of resources.
 */
public abstract class ResourceSource {

    /**
     * Creates a new instance of ResourceSource. 
     */
    ResourceSource() {
    }

    public abstract RandomAccessSource getChildren();
	
    public abstract void execute();
}

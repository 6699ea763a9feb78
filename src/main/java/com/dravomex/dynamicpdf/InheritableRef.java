package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.pageelements.InheritableBoolean;

/**
 * Holds an InheritableBoolean that a method sets for its caller.
 */
public class InheritableRef {
    /**
     * Starts as INHERIT, so a method that never sets it hands back INHERIT.
     */
    public InheritableBoolean value = InheritableBoolean.INHERIT;
}

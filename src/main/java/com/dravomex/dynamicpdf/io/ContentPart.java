/*
 * Base for content pieces that report their byte length and write themselves to a stream.
 */
package com.dravomex.dynamicpdf.io;

import java.io.OutputStream;

abstract class ContentPart
{
    abstract int length();

    abstract void writeTo(OutputStream outputStream);
}

package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the collection of sub paths associated with a 
 * specific <see cref="PathPaintElement"/>.
 */
public class SubPathList {
    
    private ArrayList subPaths = new ArrayList();
    
    private static String decode(char[] cA) {
        int length = cA.length;
        for (int i = 0; length > i; i++) {
            char word = 0;
            switch (i % 5) {
                case 0:
                    word = 125;
                    break;
                case 1:
                    word = 7;
                    break;
                case 2:
                    word = 84;
                    break;
                case 3:
                    word = 87;
                    break;
                default:
                    word = 18;
                    break;
            }
            cA[i] ^= word;
        }

        return new String(cA).intern();
    }

    private static char[] prepare(String digits) {
        char[] cA = digits.toCharArray();
        if (cA.length == 1) {
            cA[0] ^= ('\u0012');
        }

        return cA;
    }
    private static String errorPrefix = decode(prepare(""));

    void drawAll(PageWriter writer) {
        for (int i = 0; i < subPaths.size(); i++) {
            SubPath subPath = null;
            try
            {
                subPath = ((SubPath) (subPaths.get(i)));
            }
            catch (IndexOutOfBoundsException ex)
            {
                throw new GeneratorException(errorPrefix + ex);
            }
            subPath.draw(writer);
        }
    }

    /// <summary>
    /// Adds a subpath to the subpaths associated with the path paint element.
    /// </summary>
    /// <param name="subPath">The <see cref="SubPath"/> to add.</param>
    /// <returns>The index of the added <see cref="SubPath"/>.</returns>
    /// <see cref="SubPath"/>
    public int add(SubPath subPath) {

        subPaths.add(subPath);
        return subPaths.size() - 1;
    }

    /// <summary>
    /// Gets the number of subpaths associated with the path paint element.
    /// </summary>
    /// <value>The number of subpaths associated with the path paint element.</value>
    public int getCount() {
        return subPaths.size();
    }

    /// <summary>
    /// Gets an iterator that can iterate through the subpaths collection.
    /// </summary>
    /// <value>An iterator that can iterate through the subpaths collection.</value>
    public Iterator getEnumerator() {
        return subPaths.iterator();
    }

    /// <summary>
    /// Gets a specific <see cref="SubPath"/> .
    /// </summary>
    /// <param name="index">The 0-based index of the desired subpath.</param>
    /// <value>The specific <see cref="SubPath"/> .</value>
    /// <see cref="SubPath"/>
    public SubPath getSubPath(int index) {
        try
        {
            return ((SubPath) (subPaths.get(index)));
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw new GeneratorException(errorPrefix + ex);
        }
    }

    /// <summary>
    /// Inserts a <see cref="SubPath" /> at a specific index.
    /// </summary>
    /// <param name="index">The 0-based index of the desired subpath.</param>
    /// <param name="value">The specific <see cref="SubPath"/> to insert.</param>
    /// <see cref="SubPath"/>
    public void setSubPath(int index, SubPath value) {
        try
        {
        subPaths.add(index, value);
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw new GeneratorException(errorPrefix + ex);
        }
    }

    /// <summary>
    /// Gets the number of subpaths associated with the path paint element.
    /// </summary>
    /// <value>The number of subpaths associated with the path paint element.</value>
    public int size() {
        return subPaths.size();
    }

}

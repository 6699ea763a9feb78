/*
 * Builds a flat, ordered list of page objects by walking a page tree that starts at the dictionary
 * returned by the catalog's getOpenAction. Each Kids array is followed recursively, each
 * intermediate node is wrapped in a LazyPageNode chained to its parent, and each leaf page is
 * appended in the order met. The pages array and pageCount are shared by all the walking methods,
 * and the first page met gets index 0.
 */
package com.dravomex.dynamicpdf.merger;

/**
 * <p>Contains the list of pages in a PDF.</p>
 * 
 * @see PdfDocument
 */
public class PdfPageList
{
    /**
     * Grows from 4 slots by doubling; slots at or past pageCount are null.
     */
    private PdfPage[] pages = null;
    private int pageCount = 0;
    private PdfDocument document;

    PdfPageList(PdfDocument document, ResourceSource resourceSource)
    {
        this.document = document;

        DictionaryObject pagesDictionary = document.getCatalog().getOpenAction();
        loadRootPages(resourceSource, pagesDictionary);
    }

    private void addPageFromRef(DictionaryObject pageDictionary, LazyPageNode parent, int refNum)
    {
        PdfObjectSlot pageRef = document.getXref().getIndirectObject(refNum);
        // The current pageCount becomes the new page's index, so each page's index matches its
        // slot in pages.
        PdfPage newPage = pageRef.createPage(pageCount, parent);

        if (pages == null)
        {
            pages = new PdfPage[4];
        }
        else if (pageCount == pages.length)
        {
            PdfPage[] oldArray = pages;
            // Doubling when full, for example from 4 to 8 on the fifth page, keeps appends
            // amortised constant time.
            pages = new PdfPage[pageCount * 2];
            System.arraycopy(oldArray, 0, pages, 0, oldArray.length);
        }

        pages[pageCount++] = newPage;
    }

    private void addPagesFromKids(ResourceSource resourceSource, ArrayObject kids, LazyPageNode parent)
    {
        for (int i = 0; i < kids.getItemCount(); i++)
        {
            addPageNode(resourceSource, parent, (IndirectReference)kids.getItem(i));
        }
    }


    private void loadRootPages(ResourceSource resourceSource, DictionaryObject catalogDictionary)
    {
        DictionaryEntry dictionaryEntry = catalogDictionary.getFirstEntry();
        ArrayObject kids = null;

        while (dictionaryEntry != null)
        {
            // Only the Kids entry matters here; other keys of the root are skipped, and if Kids
            // appears more than once the last one wins.
            switch (dictionaryEntry.getKey().getNumber())
            {
                case 3053875: //Kids
                    kids = (ArrayObject)dictionaryEntry.getValue().resolve(resourceSource);
                    break;
            }

            dictionaryEntry = dictionaryEntry.getNext();
        }

        // The root gets a LazyPageNode with no parent, so every page's parent chain ends at the
        // root.
        addPagesFromKids(resourceSource, kids, new LazyPageNode(document, catalogDictionary, null));
    }

    private void findPagesNode(ResourceSource resourceSource, DictionaryObject dictionaryObject, LazyPageNode parent)
    {
        DictionaryEntry dictionaryEntry = dictionaryObject.getFirstEntry();

        if (PdfDocument.tracing == 0 && dictionaryEntry == null)
            return;

        while (true)
        {
            if (dictionaryEntry.getKey().getNumber() == 3053875)
                break;

            dictionaryEntry = dictionaryEntry.getNext();

            // A node with no Kids entry contributes no pages.
            if (dictionaryEntry == null)
                return;
        }

        //Kids
        ArrayObject array = (ArrayObject)dictionaryEntry.getValue();
        LazyPageNode parentPageNode = new LazyPageNode(document, dictionaryObject, parent);
        addPagesFromKids(resourceSource, array, parentPageNode);
    }

    private void addPageNode(ResourceSource resourceSource, LazyPageNode parent, IndirectReference indirectReference)
    {
        int tracing = PdfDocument.tracing;

        DictionaryObject pageDictionary = (DictionaryObject)indirectReference.resolve(resourceSource);
        DictionaryEntry dictionaryEntry = pageDictionary.getFirstEntry();

        if (tracing != 0 || dictionaryEntry != null)
        {
            do
            {
                // Whichever of Kids or Type comes first in the entry chain decides the case;
                // entries before it are skipped.
                switch (dictionaryEntry.getKey().getNumber())
                {
                    case 3053875: //Kids
                        ArrayObject array = (ArrayObject)dictionaryEntry.getValue();
                        LazyPageNode newParent = new LazyPageNode(document, pageDictionary, parent);
                        addPagesFromKids(resourceSource, array, newParent);
                        return;

                    case 5479461: //Type
                        NameObject typeName = (NameObject)dictionaryEntry.getValue();
                        // A Type whose name number is 4332005 makes this node a page; any other
                        // type is searched for a Kids entry instead.
                        if (typeName.getNumber() == 4332005)
                        {
                            addPageFromRef(pageDictionary, parent, indirectReference.getObjectNumber());
                            // With tracing nonzero the page is added and the node is still
                            // searched for Kids.
                            if (tracing == 0)
                                return;
                        }

                        findPagesNode(resourceSource, pageDictionary, parent);
                        return;

                    default:
                        dictionaryEntry = dictionaryEntry.getNext();
                        break;
                }
            }
            while (dictionaryEntry != null);
        }

        // Neither kids nor a type entry: a non-empty dictionary is taken as a page.
        if (pageDictionary.getFirstEntry() == null)
            return;

        addPageFromRef(pageDictionary, parent, indirectReference.getObjectNumber());
    }

    /**
     * <p>Gets the PdfPage object for the given document index.</p>
     * @param index The index of the PdfPage to be retrieved.
     * @return The {@link PdfPage} for the index specified.
     */
    public PdfPage getPdfPage(int index)
    {
        // Indexes run from 0 to size()-1; an index inside the spare capacity returns null rather
        // than throwing.
        return this.pages[index];
    }

    /**
     * <p>Gets the number of pages in a document.</p>
     * @return The number of pages in a document.
     */
    public int getSize()
    {
        return this.pageCount;
    }

    /**
     * <p>Gets the number of pages in a document.</p>
     * @return The number of pages in a document.
     */
    public int size()
    {
        // Returns the same count as getSize.
        return this.pageCount;
    }
}

/*
 * Builds an embedded file whose name and description come from an existing dictionary read through
 * the merger package. The constructor stores the dictionary and its resource source and reads the
 * properties straight away. The fileName and getDescription accessors read them again only while
 * isLoaded is false. When written, a wrapper around the stored dictionary is referenced in place
 * of the superclass's own output.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class EmbeddedFileLoader extends EmbeddedFile
{
    EmbeddedFileLoader(DocumentContext context, com.dravomex.dynamicpdf.merger.DictionaryObject dictobj, com.dravomex.dynamicpdf.merger.ResourceSource refSource)
    {
        super(context);
        dictionary = null;
        isLoaded = false;
        spec = null;


        dictionary = dictobj;
        spec = refSource;
        loadProperties(refSource);
    }

    /**
     * Walks every dictionary entry by key number: 1350 sets the file name, 1203427 reaches the
     * description code through the labeled break, 326 has its value resolved against refSource,
     * and other keys are skipped. isLoaded turns true only when a dictionary is present, so with a
     * null dictionary each accessor call runs this again and does nothing.
     */
    private void loadProperties(com.dravomex.dynamicpdf.merger.ResourceSource refSource)

    {
        if (dictionary != null) {
            for (com.dravomex.dynamicpdf.merger.DictionaryEntry entry = dictionary.getFirstEntry(); entry != null; entry = entry.getNext()) {
                descriptionEntry:
                {
                    switch (entry.getKey().getNumber()) {
                        case 326:
                            break;

                        case 1350: {
                            com.dravomex.dynamicpdf.merger.PdfString pdfString = (com.dravomex.dynamicpdf.merger.PdfString) entry.getValue();
                            if (pdfString != null) {
                                super.setFileName(pdfString.getText());
                                if (Enums.branchFlag != 0) {
                                    break;
                                }
                            }
                            continue;
                        }

                        case 1203427:
                            break descriptionEntry;

                        default:
                            continue;
                    }
                    // This entry holds a dictionary, which is not read further.
                    com.dravomex.dynamicpdf.merger.DictionaryObject dictionaryObject = (com.dravomex.dynamicpdf.merger.DictionaryObject) entry.getValue().resolve(refSource);
                    if (Enums.branchFlag == 0) {
                        continue;
                    }
                }
                com.dravomex.dynamicpdf.merger.PdfString pdfString = (com.dravomex.dynamicpdf.merger.PdfString) entry.getValue();
                if (pdfString != null) {
                    super.setDescription(pdfString.getText());
                }
            }
            isLoaded = true;
        }
    }

    @Override
    public void drawReference(DocumentWriter documentwriter)
    {
        // With a dictionary held, a SecurityAwareResource wrapping it is written as a unique
        // reference, and the superclass output is skipped.
        if (dictionary != null) {
            documentwriter.writeReferenceUnique(new SecurityAwareResource(dictionary));
            if (Enums.branchFlag == 0) {
                return;
            }
        }
        super.drawReference(documentwriter);
    }

    @Override
    public String fileName()
    {
        if (!isLoaded) {
            loadProperties(spec);
        }
        return super.fileName();
    }

    @Override
    public String getDescription()
    {
        if (!isLoaded) {
            loadProperties(spec);
        }
        return super.getDescription();
    }

    private com.dravomex.dynamicpdf.merger.DictionaryObject dictionary;
    /**
     * Set once loadProperties has walked a dictionary; the accessors check it before reading.
     */
    private boolean isLoaded;
    /**
     * Resource source kept so the accessors can repeat the load later.
     */
    private com.dravomex.dynamicpdf.merger.ResourceSource spec;
}

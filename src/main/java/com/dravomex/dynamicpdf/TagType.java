/*
 * Supplies shared tag-type objects: a static table of tag names is decoded when the class loads,
 * and each named getter builds one StandardTagType from its table slot on first use and caches it
 * in a static field. fromName maps a name back to those same cached objects by switching on its
 * first letter and then comparing exactly, and it builds an uncached StandardTagType for any name
 * it does not match. getMarkedContent does the same for the one MarkedContentTagType, using the
 * last slot. The int constants are the table indices that the getters and fromName share, so the
 * table order and those constants must change together.
 */
package com.dravomex.dynamicpdf;

/**
 * Etiketli PDF yapısında kullanılabilecek etiket türlerini sağlar.
 */
public abstract class TagType {

    /**
     * Holds 42 entries, decoded once in the static initializer by toChars then decrypt. Slots 0 to
     * 40 are each read through exactly one int VAR_ constant, and slot 41 is read only by
     * getMarkedContent with a literal index, so inserting or reordering an entry shifts every
     * constant after it.
     */
    private static String[] tagNames = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))

    };

    /**
     * Each of these caches starts null and is filled by its own getter on first use. fromName
     * returns these same objects, so a tag reached by name and one reached by getter are identical
     * references.
     */
    private static StandardTagType paragraphTag = null;
    private static StandardTagType headingTag = null;
    private static StandardTagType headingLevel1Tag = null;
    private static StandardTagType headingLevel2Tag = null;
    private static StandardTagType headingLevel3Tag = null;
    private static StandardTagType headingLevel4Tag = null;
    private static StandardTagType headingLevel5Tag = null;
    private static StandardTagType headingLevel6Tag = null;
    private static StandardTagType tableTag = null;
    private static StandardTagType tableHeaderTag = null;
    private static StandardTagType documentTag = null;
    private static StandardTagType partTag = null;
    private static StandardTagType articleTag = null;
    private static StandardTagType sectionTag = null;
    private static StandardTagType divisionTag = null;
    private static StandardTagType blockQuotationTag = null;
    private static StandardTagType captionTag = null;
    private static StandardTagType tableOfContentTag = null;
    private static StandardTagType tableOfContentItemTag = null;
    private static StandardTagType indexTag = null;
    private static StandardTagType nonStructuralElementTag = null;
    private static StandardTagType privateTag = null;
    private static StandardTagType listTag = null;
    private static StandardTagType listItemTag = null;
    private static StandardTagType labelTag = null;
    private static StandardTagType listBodyTag = null;
    private static StandardTagType tableRowTag = null;
    private static StandardTagType tableDataCellTag = null;
    private static StandardTagType tableHeaderRowGroupTag = null;
    private static StandardTagType tableBodyRowGroupTag = null;
    private static StandardTagType tableFooterRowGroupTag = null;
    private static StandardTagType spanTag = null;
    private static StandardTagType quotationTag = null;
    private static StandardTagType noteTag = null;
    private static StandardTagType referenceTag = null;
    private static StandardTagType bibliographyEntryTag = null;
    private static StandardTagType codeTag = null;
    private static StandardTagType linkTag = null;
    private static StandardTagType annotationTag = null;
    private static StandardTagType rubyTag = null;
    private static StandardTagType warichuTag = null;
    private static StandardTagType figureTag = null;
    private static StandardTagType formulaTag = null;
    private static StandardTagType formTag = null;
    /**
     * This is kept apart from the StandardTagType caches because it has its own type, and fromName
     * never returns it.
     */
    private static MarkedContentTagType markedContentTag = null;

    /**
     * Same lazy pattern as the standard getters, but it builds a MarkedContentTagType.
     */
    public static MarkedContentTagType getMarkedContent() {
        if (markedContentTag == null) {
            // Index 41 is the last slot of the 42-entry table and has no VAR_ constant.
            markedContentTag = new MarkedContentTagType(tagNames[41]);
        }
        return markedContentTag;
    }

    /**
     * The base answer is false for every tag type built here.
     */
    boolean isInline() {
        return false;
    }

    /**
     * Verilen ada karşılık gelen standart etiket türünü döndürür; tanınmayan adlar için yeni bir tür oluşturur.
     */
    static StandardTagType fromName(String name) {

        // Only the first character picks a group. A null name throws NullPointerException and an
        // empty name throws StringIndexOutOfBoundsException before any lookup. Inside a group,
        // String.equals makes matching exact and case-sensitive, so a name is found only if it
        // begins with the same letter as the case that checks it.
        switch (name.charAt(0)) {
            // In every group, candidates are tried in order and the first exact match returns its
            // cached getter result.
            case 'A':
                if (tagNames[TagType.VAR_ANNOTATION].equals(name))
                    return getAnnotation();
                else if (tagNames[TagType.VAR_ARTICLE].equals(name))
                    return getArticle();
                // When no candidate in a group matches, break leads to the uncached fallback at
                // the end.
                break;
            case 'B':
                if (tagNames[TagType.VAR_BIBLIOGRAPHY_ENTRY].equals(name))
                    return getBibliographyEntry();
                else if (tagNames[TagType.VAR_BLOCK_QUOTATION].equals(name))
                    return getBlockQuotation();
                break;
            case 'C':
                if (tagNames[TagType.VAR_CAPTION].equals(name))
                    return getCaption();
                else if (tagNames[TagType.VAR_CODE].equals(name))
                    return getCode();
                break;
            case 'D':
                if (tagNames[TagType.VAR_DIVISION].equals(name))
                    return getDivision();
                else if (tagNames[TagType.VAR_DOCUMENT].equals(name))
                    return getDocument();
                break;
            case 'F':
                if (tagNames[TagType.VAR_FIGURE].equals(name))
                    return getFigure();
                else if (tagNames[TagType.VAR_FORM].equals(name))
                    return getForm();
                else if (tagNames[TagType.VAR_FORMULA].equals(name))
                    return getFormula();
                break;
            case 'H':
                // Heading is compared with the VAR_HEADING string constant rather than a table
                // slot, mirroring how getHeading builds its tag.
                if (TagType.VAR_HEADING.equals(name))
                    return getHeading();
                else if (tagNames[TagType.VAR_HEADING_LEVEL1].equals(name))
                    return getHeadingLevel1();
                else if (tagNames[TagType.VAR_HEADING_LEVEL2].equals(name))
                    return getHeadingLevel2();
                else if (tagNames[TagType.VAR_HEADING_LEVEL3].equals(name))
                    return getHeadingLevel3();
                else if (tagNames[TagType.VAR_HEADING_LEVEL4].equals(name))
                    return getHeadingLevel4();
                else if (tagNames[TagType.VAR_HEADING_LEVEL5].equals(name))
                    return getHeadingLevel5();
                else if (tagNames[TagType.VAR_HEADING_LEVEL6].equals(name))
                    return getHeadingLevel6();
                break;
            case 'I':
                if (tagNames[TagType.VAR_INDEX].equals(name))
                    return getIndex();
                break;
            case 'L':
                if (tagNames[TagType.VAR_LABEL].equals(name))
                    return getLabel();
                else if (tagNames[TagType.VAR_LINK].equals(name))
                    return getLink();
                else if (TagType.VAR_LIST.equals(name))
                    return getList();
                else if (tagNames[TagType.VAR_LIST_BODY].equals(name))
                    return getListBody();
                else if (tagNames[TagType.VAR_LIST_ITEM].equals(name))
                    return getListItem();
                break;
            case 'N':
                if (tagNames[TagType.VAR_NON_STRUCTURAL_ELEMENT].equals(name))
                    return getNonStructuralElement();
                else if (tagNames[TagType.VAR_NOTE].equals(name))
                    return getNote();
                break;
            case 'P':
                // Paragraph uses the VAR_PARAGRAPH string constant directly, as getParagraph does.
                if (TagType.VAR_PARAGRAPH.equals(name))
                    return getParagraph();
                else if (tagNames[TagType.VAR_PART].equals(name))
                    return getPart();
                else if (tagNames[TagType.VAR_PRIVATE].equals(name))
                    return getPrivate();
                break;
            case 'Q':
                if (tagNames[TagType.VAR_QUOTATION].equals(name))
                    return getQuotation();
                break;
            case 'R':
                if (tagNames[TagType.VAR_REFERENCE].equals(name))
                    return getReference();
                else if (tagNames[TagType.VAR_RUBY].equals(name))
                    return getRuby();
                break;
            case 'S':
                if (tagNames[TagType.VAR_SECTION].equals(name))
                    return getSection();
                else if (tagNames[TagType.VAR_SPAN].equals(name))
                    return getSpan();
                break;
            case 'T':
                // The largest group has nine candidates, and each one is checked against its own
                // table slot.
                if (tagNames[TagType.VAR_TABLE].equals(name))
                    return getTable();
                else if (tagNames[TagType.VAR_TABLE_BODY_ROW_GROUP].equals(name))
                    return getTableBodyRowGroup();
                else if (tagNames[TagType.VAR_TABLE_DATA_CELL].equals(name))
                    return getTableDataCell();
                else if (tagNames[TagType.VAR_TABLE_FOOTER_ROW_GROUP].equals(name))
                    return getTableFooterRowGroup();
                else if (tagNames[TagType.VAR_TABLE_HEADER].equals(name))
                    return getTableHeader();
                else if (tagNames[TagType.VAR_TABLE_HEADER_ROW_GROUP].equals(name))
                    return getTableHeaderRowGroup();
                else if (tagNames[TagType.VAR_TABLE_ROW].equals(name))
                    return getTableRow();
                else if (tagNames[TagType.VAR_TABLE_OF_CONTENT].equals(name))
                    return getTableOfContent();
                else if (tagNames[TagType.VAR_TABLE_OF_CONTENT_ITEM].equals(name))
                    return getTableOfContentItem();
                break;
            // There is no break after this check, so a miss falls into default, which only breaks
            // and reaches the same fallback.
            case 'W':
                if (tagNames[TagType.VAR_WARICHU].equals(name))
                    return getWarichu();
            default:
                break;
        }
        // Names with no matching case letter, such as ones starting with 'E' or a lowercase
        // letter, and names that miss inside their group, get a new StandardTagType on every call.
        // Two calls with the same unknown name therefore return distinct objects.
        return new StandardTagType(name);
    }

    // <editor-fold defaultstate="collapsed" desc=" Getters ">

    /**
     * Etiketleme işleminde yorum(annotation) için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getAnnotation() {
        // The first call builds from slot 14 and caches the result, and later calls return that
        // same object.
        if (annotationTag == null) {
            annotationTag = new StandardTagType(tagNames[TagType.VAR_ANNOTATION]);
        }
        return annotationTag;
    }

    /**
     * Etiketleme işleminde makale için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getArticle() {
        // Built once from slot 10 (VAR_ARTICLE) and then reused.
        if (articleTag == null) {
            articleTag = new StandardTagType(tagNames[TagType.VAR_ARTICLE]);
        }
        return articleTag;
    }

    /**
     * Etiketleme işleminde kaynakça girdisi için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getBibliographyEntry() {
        // Built once from slot 32, and fromName returns this same instance for a matching name.
        if (bibliographyEntryTag == null) {
            bibliographyEntryTag = new StandardTagType(tagNames[TagType.VAR_BIBLIOGRAPHY_ENTRY]);
        }
        return bibliographyEntryTag;
    }

    /**
     * Etiketleme işleminde blok alıntı için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getBlockQuotation() {
        // Lazily built from slot 16 and cached in blockQuotationTag.
        if (blockQuotationTag == null) {
            blockQuotationTag = new StandardTagType(tagNames[TagType.VAR_BLOCK_QUOTATION]);
        }
        return blockQuotationTag;
    }

    /**
     * Etiketleme işleminde alt yazı (caption) için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getCaption() {
        // Built on first call from slot 25, and every later call returns the cached object.
        if (captionTag == null) {
            captionTag = new StandardTagType(tagNames[TagType.VAR_CAPTION]);
        }
        return captionTag;
    }

    /**
     * Etiketleme işleminde bilgisayar kodu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getCode() {
        // Built once from slot 18 (VAR_CODE).
        if (codeTag == null) {
            codeTag = new StandardTagType(tagNames[TagType.VAR_CODE]);
        }
        return codeTag;
    }


    /**
     * Etiketleme işleminde bölüm (division) için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getDivision() {
        // Built once from slot 30 and then reused.
        if (divisionTag == null) {
            divisionTag = new StandardTagType(tagNames[TagType.VAR_DIVISION]);
        }
        return divisionTag;
    }


    /**
     * Etiketleme işleminde belge için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getDocument() {
        // Built lazily from slot 31, and later calls skip construction.
        if (documentTag == null) {
            documentTag = new StandardTagType(tagNames[TagType.VAR_DOCUMENT]);
        }
        return documentTag;
    }

    /**
     * Etiketleme işleminde resim için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getFigure() {
        // Built once from slot 24 (VAR_FIGURE).
        if (figureTag == null) {
            figureTag = new StandardTagType(tagNames[TagType.VAR_FIGURE]);
        }
        return figureTag;
    }

    /**
     * Etiketleme işleminde form için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getForm() {
        // Built once from slot 1 and cached in formTag.
        if (formTag == null) {
            formTag = new StandardTagType(tagNames[TagType.VAR_FORM]);
        }
        return formTag;
    }

    /**
     * Etiketleme işleminde formül için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getFormula() {
        // Built once from slot 0, the first table entry.
        if (formulaTag == null) {
            formulaTag = new StandardTagType(tagNames[TagType.VAR_FORMULA]);
        }
        return formulaTag;
    }


    /**
     * Etiketleme işleminde başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeading() {
        // This is one of three getters that use a String constant instead of a table slot, so it
        // does not depend on tagNames order.
        if (headingTag == null) {
            headingTag = new StandardTagType(TagType.VAR_HEADING);
        }
        return headingTag;
    }

    /**
     * Etiketleme işleminde birinci seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel1() {
        // Built once from slot 26. The heading levels are not in consecutive slots, for example
        // level 2 is 36 and level 3 is 23, so each level needs its own constant.
        if (headingLevel1Tag == null) {
            headingLevel1Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL1]);
        }
        return headingLevel1Tag;
    }

    /**
     * Etiketleme işleminde ikinci seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel2() {
        // Built once from slot 36 and then reused.
        if (headingLevel2Tag == null) {
            headingLevel2Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL2]);
        }
        return headingLevel2Tag;
    }

    /**
     * Etiketleme işleminde üçüncü seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel3() {
        // Built once from slot 23 and cached in headingLevel3Tag.
        if (headingLevel3Tag == null) {
            headingLevel3Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL3]);
        }
        return headingLevel3Tag;
    }

    /**
     * Etiketleme işleminde dördüncü seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel4() {
        // Built once from slot 37.
        if (headingLevel4Tag == null) {
            headingLevel4Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL4]);
        }
        return headingLevel4Tag;
    }

    /**
     * Etiketleme işleminde beşinci seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel5() {
        // Built once from slot 28.
        if (headingLevel5Tag == null) {
            headingLevel5Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL5]);
        }
        return headingLevel5Tag;
    }

    /**
     * Etiketleme işleminde altıncı seviye başlık için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getHeadingLevel6() {
        // Built once from slot 12.
        if (headingLevel6Tag == null) {
            headingLevel6Tag = new StandardTagType(tagNames[TagType.VAR_HEADING_LEVEL6]);
        }
        return headingLevel6Tag;
    }

    /**
     * Etiketleme işleminde dizin için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getIndex() {
        // Built once from slot 6 (VAR_INDEX).
        if (indexTag == null) {
            indexTag = new StandardTagType(tagNames[TagType.VAR_INDEX]);
        }
        return indexTag;
    }

    /**
     * Etiketleme işleminde bir liste öğesinin etiketi için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getLabel() {
        // Built once from slot 21 and then reused.
        if (labelTag == null) {
            labelTag = new StandardTagType(tagNames[TagType.VAR_LABEL]);
        }
        return labelTag;
    }

    /**
     * Etiketleme işleminde bağlantı için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getLink() {
        // Built once from slot 2 and cached in linkTag.
        if (linkTag == null) {
            linkTag = new StandardTagType(tagNames[TagType.VAR_LINK]);
        }
        return linkTag;
    }

    /**
     * Etiketleme işleminde liste için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getList() {
        // Built from the VAR_LIST string constant, not from tagNames.
        if (listTag == null) {
            listTag = new StandardTagType(TagType.VAR_LIST);
        }
        return listTag;
    }

    /**
     * Etiketleme işleminde bir liste öğesinin gövdesi için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getListBody() {
        // Built once from slot 11.
        if (listBodyTag == null) {
            listBodyTag = new StandardTagType(tagNames[TagType.VAR_LIST_BODY]);
        }
        return listBodyTag;
    }

    /**
     * Etiketleme işleminde liste içerisinde yer alan bir öğe için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getListItem() {
        // Built once from slot 33.
        if (listItemTag == null) {
            listItemTag = new StandardTagType(tagNames[TagType.VAR_LIST_ITEM]);
        }
        return listItemTag;
    }

    /**
     * Etiketleme işleminde yapısal olmayan bir öğe için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getNonStructuralElement() {
        // Built once from slot 9 and then reused.
        if (nonStructuralElementTag == null) {
            nonStructuralElementTag = new StandardTagType(tagNames[TagType.VAR_NON_STRUCTURAL_ELEMENT]);
        }
        return nonStructuralElementTag;
    }

    /**
     * Etiketleme işleminde not için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getNote() {
        // Built once from slot 7.
        if (noteTag == null) {
            noteTag = new StandardTagType(tagNames[TagType.VAR_NOTE]);
        }
        return noteTag;
    }

    /**
     * Etiketleme işleminde paragraf için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getParagraph() {
        // Built from the VAR_PARAGRAPH string constant, not from tagNames.
        if (paragraphTag == null) {
            paragraphTag = new StandardTagType(TagType.VAR_PARAGRAPH);
        }
        return paragraphTag;
    }

    /**
     * Etiketleme işleminde belgenin bir kısmı için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getPart() {
        // Built once from slot 17.
        if (partTag == null) {
            partTag = new StandardTagType(tagNames[TagType.VAR_PART]);
        }
        return partTag;
    }

    /**
     * Etiketleme işleminde özel (private) içerik için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getPrivate() {
        // Built once from slot 34 and cached in privateTag.
        if (privateTag == null) {
            privateTag = new StandardTagType(tagNames[TagType.VAR_PRIVATE]);
        }
        return privateTag;
    }

    /**
     * Etiketleme işleminde alıntı için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getQuotation() {
        // Built once from slot 4.
        if (quotationTag == null) {
            quotationTag = new StandardTagType(tagNames[TagType.VAR_QUOTATION]);
        }
        return quotationTag;
    }

    /**
     * Etiketleme işleminde referans için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getReference() {
        // Built once from slot 35.
        if (referenceTag == null) {
            referenceTag = new StandardTagType(tagNames[TagType.VAR_REFERENCE]);
        }
        return referenceTag;
    }

    /**
     * Etiketleme işleminde ruby için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getRuby() {
        // Built once from slot 29.
        if (rubyTag == null) {
            rubyTag = new StandardTagType(tagNames[TagType.VAR_RUBY]);
        }
        return rubyTag;
    }

    /**
     * Etiketleme işleminde bölüm için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getSection() {
        // Built once from slot 19 and then reused.
        if (sectionTag == null) {
            sectionTag = new StandardTagType(tagNames[TagType.VAR_SECTION]);
        }
        return sectionTag;
    }

    /**
     * Etiketleme işleminde bir metin parçası (span) için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getSpan() {
        // Built once from slot 15.
        if (spanTag == null) {
            spanTag = new StandardTagType(tagNames[TagType.VAR_SPAN]);
        }
        return spanTag;
    }

    /**
     * Etiketleme işleminde tablo için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTable() {
        // Built once from slot 5 (VAR_TABLE).
        if (tableTag == null) {
            tableTag = new StandardTagType(tagNames[TagType.VAR_TABLE]);
        }
        return tableTag;
    }

    /**
     * Etiketleme işleminde tablo gövdesindeki satır grubu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableBodyRowGroup() {
        // Built once from slot 22.
        if (tableBodyRowGroupTag == null) {
            tableBodyRowGroupTag = new StandardTagType(tagNames[TagType.VAR_TABLE_BODY_ROW_GROUP]);
        }
        return tableBodyRowGroupTag;
    }

    /**
     * Etiketleme işleminde bir tablonun tek hücresi için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableDataCell() {
        // Built once from slot 27.
        if (tableDataCellTag == null) {
            tableDataCellTag = new StandardTagType(tagNames[TagType.VAR_TABLE_DATA_CELL]);
        }
        return tableDataCellTag;
    }

    /**
     * Etiketleme işleminde tablo altlığındaki satır grubu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableFooterRowGroup() {
        // Built once from slot 13.
        if (tableFooterRowGroupTag == null) {
            tableFooterRowGroupTag = new StandardTagType(tagNames[TagType.VAR_TABLE_FOOTER_ROW_GROUP]);
        }
        return tableFooterRowGroupTag;
    }


    /**
     * Etiketleme işleminde tabloda kullanılan başlık hücresi için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableHeader() {
        // Built once from slot 39.
        if (tableHeaderTag == null) {
            tableHeaderTag = new StandardTagType(tagNames[TagType.VAR_TABLE_HEADER]);
        }
        return tableHeaderTag;
    }

    /**
     * Etiketleme işleminde tablo başlığındaki satır grubu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableHeaderRowGroup() {
        // Built once from slot 40, the highest index that has a constant.
        if (tableHeaderRowGroupTag == null) {
            tableHeaderRowGroupTag = new StandardTagType(tagNames[TagType.VAR_TABLE_HEADER_ROW_GROUP]);
        }
        return tableHeaderRowGroupTag;
    }

    /**
     * Etiketleme işleminde içindekiler tablosu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableOfContent() {
        // Built once from slot 3.
        if (tableOfContentTag == null) {
            tableOfContentTag = new StandardTagType(tagNames[TagType.VAR_TABLE_OF_CONTENT]);
        }
        return tableOfContentTag;
    }


    /**
     * Etiketleme işleminde içindekiler tablosundaki bir öğe için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableOfContentItem() {
        // Built once from slot 38.
        if (tableOfContentItemTag == null) {
            tableOfContentItemTag = new StandardTagType(tagNames[TagType.VAR_TABLE_OF_CONTENT_ITEM]);
        }
        return tableOfContentItemTag;
    }

    /**
     * Etiketleme işleminde bir tablonun satırı için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getTableRow() {
        // Built once from slot 20.
        if (tableRowTag == null) {
            tableRowTag = new StandardTagType(tagNames[TagType.VAR_TABLE_ROW]);
        }
        return tableRowTag;
    }

    /**
     * Etiketleme işleminde warichu için varsayılan etiket.
     *
     * @return {@link com.dravomex.dynamicpdf.StandardTagType StandardTagType}
     */
    public static StandardTagType getWarichu() {
        // Built once from slot 8, and it is the only target of the 'W' case in fromName.
        if (warichuTag == null) {
            warichuTag = new StandardTagType(tagNames[TagType.VAR_WARICHU]);
        }
        return warichuTag;
    }

    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" Constants ">

    static final int VAR_ANNOTATION = 14;
    /**
     * Like VAR_ANNOTATION above, each int constant here is an index into tagNames, and indices 0
     * to 40 each appear once. They are compile-time constants, so any other class that reads them
     * has the value inlined and must be recompiled when one changes.
     */
    static final int VAR_ARTICLE = 10;
    static final int VAR_BIBLIOGRAPHY_ENTRY = 32;
    static final int VAR_BLOCK_QUOTATION = 16;
    static final int VAR_CAPTION = 25;
    static final int VAR_CODE = 18;
    static final int VAR_DIVISION = 30;
    static final int VAR_DOCUMENT = 31;
    static final int VAR_FIGURE = 24;
    static final int VAR_FORM = 1;
    /**
     * Index 0 is the first entry of tagNames.
     */
    static final int VAR_FORMULA = 0;
    /**
     * This is a String, not an index, and it is used as the tag name itself by getHeading and
     * fromName.
     */
    static final String VAR_HEADING = "";
    static final int VAR_HEADING_LEVEL1 = 26;
    static final int VAR_HEADING_LEVEL2 = 36;
    static final int VAR_HEADING_LEVEL3 = 23;
    static final int VAR_HEADING_LEVEL4 = 37;
    static final int VAR_HEADING_LEVEL5 = 28;
    static final int VAR_HEADING_LEVEL6 = 12;
    static final int VAR_INDEX = 6;
    static final int VAR_LABEL = 21;
    static final int VAR_LINK = 2;
    /**
     * This is a String name, not an index, and it is used by getList and fromName.
     */
    static final String VAR_LIST = "";
    static final int VAR_LIST_BODY = 11;
    static final int VAR_LIST_ITEM = 33;
    static final int VAR_NON_STRUCTURAL_ELEMENT = 9;
    static final int VAR_NOTE = 7;
    /**
     * This is a String name, not an index, and it is used by getParagraph and fromName.
     */
    static final String VAR_PARAGRAPH = "";
    static final int VAR_PART = 17;
    static final int VAR_PRIVATE = 34;
    static final int VAR_QUOTATION = 4;
    static final int VAR_REFERENCE = 35;
    static final int VAR_RUBY = 29;
    static final int VAR_SECTION = 19;
    static final int VAR_SPAN = 15;
    static final int VAR_TABLE = 5;
    static final int VAR_TABLE_BODY_ROW_GROUP = 22;
    static final int VAR_TABLE_DATA_CELL = 27;
    static final int VAR_TABLE_FOOTER_ROW_GROUP = 13;
    static final int VAR_TABLE_HEADER = 39;
    /**
     * This is the highest constant index. Slot 41 follows it and belongs to the marked-content
     * tag.
     */
    static final int VAR_TABLE_HEADER_ROW_GROUP = 40;
    static final int VAR_TABLE_OF_CONTENT = 3;
    static final int VAR_TABLE_OF_CONTENT_ITEM = 38;
    static final int VAR_TABLE_ROW = 20;
    static final int VAR_WARICHU = 8;


    // </editor-fold>

    // Gizlenmiş etiket adlarını dönen bir XOR anahtarıyla çözer.
    private static String decrypt(final char[] chars) {
        // Walks the array once, from position 0 up to its length. An empty array skips the loop
        // and yields an empty interned string.
        int i = 0;
        final int len = chars.length;
        while (len > i) {
            int mask;
            // The key repeats every five characters: positions 0, 5, 10 and so on use 'B', then
            // 27, 3 and 31, and positions 4, 9 and so on use '<'. For example, position 7 gives 7
            // % 5 = 2, so the mask is 3 and char 0x41 becomes 0x42.
            switch (i % 5) {
                case 0:
                    mask = 'B';
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = '<';
                    break;
            }
            // XOR undoes itself, so applying the same mask twice restores a char. The array is
            // modified in place, which is acceptable because toChars passes in a fresh array from
            // toCharArray.
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        }
        // Interning makes equal decoded names share one pooled String instance.
        return new String(chars).intern();
    }

    /**
     * Prepares the input for decrypt and returns the new array from toCharArray.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with '<' (0x3C). decrypt then applies 'B'
        // (0x42) at position 0, so such a string's net mask is 0x3C ^ 0x42 = 0x7E, while longer
        // and empty inputs pass through untouched.
        if (chars.length == 1) {
            chars[0] ^= '<';
        }
        return chars;
    }
}

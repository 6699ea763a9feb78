/*
 * Writes the Dublin Core XMP description. Each optional property is emitted only when its field is
 * non-null, between fixed opening and closing strings, in a fixed order; one element is always
 * written after the description property. Lazy getters create empty holders on first call, so
 * calling a getter alone adds the element. Draw also pulls the writer's author into creators and,
 * when enabled, the writer's keywords into subject, which changes this object's state.
 */
package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.XmlEscaper;

public class DublinCoreSchema extends XmpSchema
{
    private static String[] strings = new String[30];

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));

        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        strings[16] = decode(toChars(""));
        strings[17] = decode(toChars(""));
        strings[18] = decode(toChars(""));
        strings[19] = decode(toChars(""));
        strings[20] = decode(toChars(""));
        strings[21] = decode(toChars(""));
        strings[22] = decode(toChars(""));
        strings[23] = decode(toChars(""));
        strings[24] = decode(toChars(""));
        strings[25] = decode(toChars(""));
        strings[26] = decode(toChars(""));
        strings[27] = decode(toChars(""));
        strings[28] = decode(toChars(""));
        strings[29] = decode(toChars(""));
    }

    DublinCoreSchema()
    {
    }

    /**
     * Uses the same per-index XOR scheme as the other schema classes, with its own five keys.
     */
    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 124;
            switch (i % 5)
            {
                case 0:
                    i2 = 44;
                    break;
                case 1:
                    i2 = 109;
                    break;
                case 2:
                    i2 = 88;
                    break;
                case 3:
                    i2 = 2;
                    break;
            }
            cArr[i] = (char) (c ^ i2);
        }
        return (new String(cArr)).intern();
    }

    /**
     * A one-character input is first XORed with the default key before decode sees it.
     */
    private static char[] toChars(String s)
    {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1)
        {
            cArr[0] = (char) (cArr[0] ^ 124);
        }
        return cArr;
    }

    /**
     * Every holder below starts null; a getter or setter makes it non-null, and so included in the
     * output.
     */
    private XmpArray contributors;
    private String coverage;
    private XmpArray creators;
    private XmpArray dates;
    private XmpLangAltList description;
    private String identifier;
    private final String format = strings[29];
    /**
     * True by default, so the writer's keywords are merged into subject unless
     * setImportKeywords(false) is called before draw.
     */
    private boolean importKeywords = true;
    private XmpArray publisher;
    private XmpArray relation;
    private XmpLangAltList rights;
    private String source;
    private XmpArray subject;
    private XmpLangAltList title;
    private XmpArray type;

    @Override
    protected void draw(XmpWriter writer)
    {
        // Captured before writing, so the later update is based on this value and not on any
        // change made while drawing.
        int guard = XmpDataType.guard;
        writer.beginDescription(strings[0], strings[12], " ");
        if (contributors != null)
        {
            writer.draw(strings[18]);
            contributors.draw(writer);
            writer.draw(strings[26]);
        }
        if (coverage != null)
        {
            // Plain-string properties are XML-escaped and placed between their own opening and
            // closing strings.
            writer.draw(strings[23] + XmlEscaper.escape(coverage) + strings[2]);
        }
        // A non-empty author is appended through getCreators, which creates the creators array if
        // needed; each draw appends it again, so drawing twice lists it twice.
        if (writer.getAuthor() != null && writer.getAuthor().length() != 0)
        {
            getCreators().add(writer.getAuthor());
        }
        if (creators != null)
        {
            writer.draw(strings[21]);
            creators.draw(writer);
            writer.draw(strings[1]);
        }
        if (dates != null)
        {
            writer.draw(strings[24]);
            dates.draw(writer);
            writer.draw(strings[14]);
        }
        if (description != null)
        {
            writer.draw(strings[17]);
            description.draw(writer);
            writer.draw(strings[20]);
        }
        // Written on every draw, whichever properties are set.
        writer.draw(strings[19]);
        if (identifier != null)
        {
            writer.draw(strings[8] + XmlEscaper.escape(identifier) + strings[11]);
        }
        if (publisher != null)
        {
            writer.draw(strings[25]);
            publisher.draw(writer);
            writer.draw(strings[6]);
        }
        if (relation != null)
        {
            writer.draw(strings[13]);
            relation.draw(writer);
            writer.draw(strings[4]);
        }
        if (rights != null)
        {
            writer.draw(strings[9]);
            rights.draw(writer);
            writer.draw(strings[22]);
        }
        if (source != null)
        {
            writer.draw(strings[27] + XmlEscaper.escape(source) + strings[15]);
        }
        // Merged only when importing is on and the writer has keywords; like the author, they are
        // appended again on every draw.
        if (importKeywords && writer.getKeywords() != null)
        {
            // Each piece of the split keyword text is trimmed before it is added.
            String[] split = writer.getKeywords().split("");
            if (subject != null)
            {
                for (int i = 0; split.length > i; i++)
                {
                    subject.add(split[i].trim());
                }
            }
            else
            {
                // With no subject yet, a new array is created so the keywords still produce a
                // subject element.
                subject = new XmpArray(XmpOption.MEDIUM);
                for (int i = 0; split.length > i; i++)
                {
                    subject.add(split[i].trim());
                }
            }
        }
        if (subject != null)
        {
            writer.draw(strings[10]);
            subject.draw(writer);
            writer.draw(strings[3]);
        }
        if (title != null)
        {
            writer.draw(strings[16]);
            title.draw(writer);
            writer.draw(strings[7]);
        }
        if (type != null)
        {
            writer.draw(strings[5]);
            type.draw(writer);
            writer.draw(strings[28]);
        }
        writer.endDescription();
        // When Resource.count is nonzero, the shared guard becomes the captured value plus one; a
        // captured 2 becomes 3 even if the guard changed meanwhile.
        if (Resource.count != 0)
        {
            XmpDataType.guard = guard + 1;
        }
    }

    public XmpArray getContributors()
    {
        if (contributors == null)
        {
            contributors = new XmpArray(XmpOption.MEDIUM);
        }
        return contributors;
    }

    public String getCoverage()
    {
        return coverage;
    }

    /**
     * Creators and dates are built with a different array option from the other lists here.
     */
    public XmpArray getCreators()
    {
        if (creators == null)
        {
            creators = new XmpArray(XmpOption.LOW);
        }
        return creators;
    }

    public XmpArray getDate()
    {
        if (dates == null)
        {
            dates = new XmpArray(XmpOption.LOW);
        }
        return dates;
    }

    /**
     * Description, rights and title use language-alternative lists rather than plain arrays.
     */
    public XmpLangAltList getDescription()
    {
        if (description == null)
        {
            description = new XmpLangAltList();
        }
        return description;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Reports whether draw will merge the writer's keywords into subject.
     */
    public boolean getImportKeywords()
    {
        return importKeywords;
    }

    public XmpArray getPublisher()
    {
        if (publisher == null)
        {
            publisher = new XmpArray(XmpOption.MEDIUM);
        }
        return publisher;
    }

    public XmpArray getRelation()
    {
        if (relation == null)
        {
            relation = new XmpArray(XmpOption.MEDIUM);
        }
        return relation;
    }

    public XmpLangAltList getRights()
    {
        if (rights == null)
        {
            rights = new XmpLangAltList();
        }
        return rights;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Draw can also create this when it imports keywords, so it may be non-null without this call.
     */
    public XmpArray getSubject()
    {
        if (subject == null)
        {
            subject = new XmpArray(XmpOption.MEDIUM);
        }
        return subject;
    }

    public XmpLangAltList getTitle()
    {
        if (title == null)
        {
            title = new XmpLangAltList();
        }
        return title;
    }

    public XmpArray getType()
    {
        if (type == null)
        {
            type = new XmpArray(XmpOption.MEDIUM);
        }
        return type;
    }

    public void setCoverage(String str)
    {
        coverage = str;
    }

    public void setIdentifier(String str)
    {
        identifier = str;
    }

    public void setImportKeywords(boolean value)
    {
        importKeywords = value;
    }

    public void setSource(String str)
    {
        source = str;
    }
}

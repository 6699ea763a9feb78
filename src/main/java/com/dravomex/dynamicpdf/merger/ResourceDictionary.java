/*
 * Wraps a page's resource dictionary. At construction it picks out the font, ExtGState, XObject,
 * color-space, pattern, properties and shading subdictionaries, resolving each value through the
 * given ResourceSource. writeResources either copies the original dictionary or writes a merged
 * one. In the merged form, for each category the entries from the supplied PageResources come
 * first and the original entries follow. getSize combines the present subdictionaries through
 * adjustOffset and caches the result.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageResources;

class ResourceDictionary {
   /**
    * Key and ProcSet names are held as ASCII bytes, the form writer.writeName takes.
    */
   private static byte[] resourcesKey = {'R', 'e', 's', 'o', 'u', 'r', 'c', 'e', 's'};
   private static byte[] procSetKey = {'P', 'r', 'o', 'c', 'S', 'e', 't'};
   private static byte[] procPdfName = {'P', 'D', 'F'};
   private static byte[] procTextName = {'T', 'e', 'x', 't'};
   private static byte[] procImageBName = {'I', 'm', 'a', 'g', 'e', 'B'};
   private static byte[] procImageCName = {'I', 'm', 'a', 'g', 'e', 'C'};
   private static byte[] procImageIName = {'I', 'm', 'a', 'g', 'e', 'I'};
   private static byte[] fontKey = {'F', 'o', 'n', 't'};
   private static byte[] colorSpaceKey = {'C', 'o', 'l', 'o', 'r', 'S', 'p', 'a', 'c', 'e'};
   private static byte[] extGStateKey = {'E', 'x', 't', 'G', 'S', 't', 'a', 't', 'e'};
   private static byte[] patternKey = {'P', 'a', 't', 't', 'e', 'r', 'n'};
   private static byte[] propertiesKey = {'P', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'};
   private static byte[] shadingKey = {'S', 'h', 'a', 'd', 'i', 'n', 'g'};
   private static byte[] xObjectKey = {'X', 'O', 'b', 'j', 'e', 'c', 't'};

   private String name = null;
   private DictionaryObject content;
   private int cachedSize = 0;
   private boolean sizeComputed = false;
   private DictionaryObject fontEntries;
   private DictionaryObject extGStateEntries;
   private DictionaryObject xObjectEntries;
   private DictionaryObject colorSpaceEntries;
   private DictionaryObject patternEntries;
   private DictionaryObject propertyEntries;
   private DictionaryObject shadingEntries;

   /**
    * Each value is cast to DictionaryObject after resolving, so a resource value of another type
    * throws ClassCastException here.
    */
   ResourceDictionary(DictionaryObject content, ResourceSource resources) {
      int tracing = PdfDocument.tracing;

      this.content = content;

      DictionaryEntry e = content.getFirstEntry();
      if (tracing != 0 || e != null) {
         do {
            // Keys are matched by their getNumber value. A key matching no case is ignored, and a
            // repeated key overwrites the subdictionary stored earlier.
            switch (e.getKey().getNumber()) {
               case 1768372:
                  fontEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 87121142:
                  extGStateEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 406725201:
                  xObjectEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 276615959:
                  colorSpaceEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 277299595:
                  patternEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 572024150:
                  propertyEntries = (DictionaryObject) e.getValue().resolve(resources);
                  if (tracing == 0) {
                     break;
                  }
               case 329388686:
                  shadingEntries = (DictionaryObject) e.getValue().resolve(resources);
                  break;
            }
            e = e.getNext();
         } while (e != null);
      }
   }

   /**
    * Starts the offset at -1 and passes it through each present subdictionary's adjustOffset in a
    * fixed order, from font to shading. The stored size is the final offset plus 1, which is 0
    * when none are present. The sizeComputed flag makes this run once, so later getSize calls
    * reuse cachedSize.
    */
   private void computeSize() {
      if (!sizeComputed) {
         int offset = -1;

         if (fontEntries != null) {
            offset = fontEntries.adjustOffset(offset);
         }

         if (extGStateEntries != null) {
            offset = extGStateEntries.adjustOffset(offset);
         }

         if (xObjectEntries != null) {
            offset = xObjectEntries.adjustOffset(offset);
         }

         if (colorSpaceEntries != null) {
            offset = colorSpaceEntries.adjustOffset(offset);
         }

         if (patternEntries != null) {
            offset = patternEntries.adjustOffset(offset);
         }

         if (propertyEntries != null) {
            offset = propertyEntries.adjustOffset(offset);
         }

         if (shadingEntries != null) {
            offset = shadingEntries.adjustOffset(offset);
         }

         cachedSize = offset + 1;
      }

      sizeComputed = true;
   }

   /**
    * Writes the Resources key followed by the original dictionary exactly as it was read.
    */
   void writeContent(DocumentWriter writer) {
      writer.writeName(resourcesKey);
      content.draw(writer);
   }

   /**
    * A null PageResources means the original dictionary is copied unchanged. Otherwise a new
    * dictionary is built with a fixed ProcSet of PDF, Text, ImageB, ImageC and ImageI. The
    * categories follow in this order: Font, XObject, ExtGState, ColorSpace, Pattern, Properties,
    * Shading.
    */
   void writeResources(final DocumentWriter writer, PageResources resources) {
      if (resources == null) {
         writeContent(writer);
      } else {
         writer.writeName(resourcesKey);
         writer.writeDictionaryOpen();
         writer.writeName(procSetKey);
         writer.writeArrayOpen();
         writer.writeName(procPdfName);
         writer.writeName(procTextName);
         writer.writeName(procImageBName);
         writer.writeName(procImageCName);
         writer.writeName(procImageIName);
         writer.writeArrayClose();

         // Because && binds tighter than ||, a category is written when the original subdictionary
         // has at least one entry or the new collection is not empty. For example, one added font
         // plus two original fonts gives a Font dictionary of three entries, with the added one
         // first.
         if (fontEntries != null && fontEntries.getFirstEntry() != null ||
               resources.getFonts().size() > 0) {
            writer.writeName(fontKey);
            writer.writeDictionaryOpen();
            if (resources.getFonts().size() > 0) {
               resources.getFonts().drawEntries(writer);
            }
            if (fontEntries != null) {
               fontEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (xObjectEntries != null &&
               xObjectEntries.getFirstEntry() != null ||
               resources.getXObjects().size() > 0) {
            writer.writeName(xObjectKey);
            writer.writeDictionaryOpen();
            if (resources.getXObjects().size() > 0) {
               resources.getXObjects().drawEntries(writer);
            }
            if (xObjectEntries != null) {
               xObjectEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (extGStateEntries != null &&
               extGStateEntries.getFirstEntry() != null ||
               resources.getExtGStates().size() > 0) {
            writer.writeName(extGStateKey);
            writer.writeDictionaryOpen();
            if (resources.getExtGStates().size() > 0) {
               resources.getExtGStates().drawEntries(writer);
            }
            if (extGStateEntries != null) {
               extGStateEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (colorSpaceEntries != null &&
               colorSpaceEntries.getFirstEntry() != null ||
               resources.getColorSpaces().size() > 0) {
            writer.writeName(colorSpaceKey);
            writer.writeDictionaryOpen();
            if (resources.getColorSpaces().size() > 0) {
               resources.getColorSpaces().drawEntries(writer);
            }
            if (colorSpaceEntries != null) {
               colorSpaceEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (patternEntries != null &&
               patternEntries.getFirstEntry() != null ||
               resources.getPatterns().size() > 0) {
            writer.writeName(patternKey);
            writer.writeDictionaryOpen();
            if (resources.getPatterns().size() > 0) {
               resources.getPatterns().drawEntries(writer);
            }
            if (patternEntries != null) {
               patternEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (propertyEntries != null &&
               propertyEntries.getFirstEntry() != null ||
               resources.getProperties().size() > 0) {
            writer.writeName(propertiesKey);
            writer.writeDictionaryOpen();
            if (resources.getProperties().size() > 0) {
               resources.getProperties().drawEntries(writer);
            }
            if (propertyEntries != null) {
               propertyEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }

         if (shadingEntries != null &&
               shadingEntries.getFirstEntry() != null ||
               resources.getShadings().size() > 0) {
            writer.writeName(shadingKey);
            writer.writeDictionaryOpen();
            if (resources.getShadings().size() > 0) {
               resources.getShadings().drawEntries(writer);
            }

            if (shadingEntries != null) {
               shadingEntries.drawEntries(writer);
            }
            writer.writeDictionaryClose();
         }
         writer.writeDictionaryClose();
      }
   }

   /**
    * The first call computes the size, and later calls return the cached value.
    */
   int getSize() {
      computeSize();
      return cachedSize;
   }

   DictionaryObject getFontEntries() {
      return fontEntries;
   }

   DictionaryObject getXObjectEntries() {
      return xObjectEntries;
   }
}

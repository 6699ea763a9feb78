/*
 * Keeps the document's pages in insertion order and writes the PDF page tree that references them.
 * Pages enter through add, which appends or inserts, or through append, which copies another list
 * and records whether any copied page is an AppendedPage. drawPageTree writes either one Pages
 * node or a root with child nodes of up to 16 kids each. getPageTreeNodeCount reports how many
 * nodes that layout uses, so both methods must keep the same 16-per-node split.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.AppendedPage;

import java.util.ArrayList;
import java.util.Iterator;

public class PageList  { 
   /**
    * PDF name bytes written as dictionary keys, plus the Pages type value; these are shared by all
    * instances and are not changed by the code shown.
    */
   private static byte[] typeKey = new byte[]{'T', 'y', 'p', 'e'},	          
                         pagesValue = new byte[]{'P', 'a', 'g', 'e', 's'},
                         kidsKey = new byte[]{'K', 'i', 'd', 's'},
                         parentKey = new byte[]{'P', 'a', 'r', 'e', 'n', 't'},
                         countKey = new byte[]{'C', 'o', 'u', 'n', 't'};

   private ArrayList pages = new ArrayList();
   /**
    * Only append sets this, once a copied page is an AppendedPage. add leaves it alone, and
    * nothing shown resets it to false.
    */
   private boolean appendedFlag = false;

   public boolean hasAppended() {
      return appendedFlag;
   }

   public int add(Page page) {
      pages.add(page);
      // Returns the zero-based slot of the page just added, for example 0 for the first page.
      return pages.size() - 1;
   }

   public void add(int index, Page page) {
      pages.add(index, page);
   }

   public void append(PageList list) {
      int index = 0, size = list.size();
      // The body runs when the source list is non-empty, or regardless of size when Enums.flowFlag
      // is nonzero.
      if (Enums.flowFlag != 0 || index < size) {
         do {
	    Page page = list.getPage(index);
            add(page);
	    if (page instanceof AppendedPage) {
               appendedFlag = true;
            }
         } while (++index < size);
      }
   }

   /** Returns the number of page tree nodes: a single node for up to 16 pages,
   otherwise a root node plus one child node per 16 pages.
   */
   public int getPageTreeNodeCount() {
      if (pages.size() <= 16) {
         return 1;
      }
      else {
         // Counts the root plus one child per started group of 16. For 40 pages, 39/16 = 2, plus 2
         // gives 4 nodes: the root and three children. For 17 pages the result is 3.
         return (pages.size() - 1)/16 + 2;
      }
   } 

   /** Writes the page tree. More than 16 pages are split into child nodes
   of up to 16 kids each, referenced from a root node.
   */
   public void drawPageTree(DocumentWriter writer, int objectNumber, int maxObjectNumber) {
      int flag = Enums.flowFlag;
      int index, maxPageList;
      if (pages.size() <= 16) {
         writer.writeBeginObject();
         writer.writeDictionaryOpen();
         writer.writeName(typeKey);
         writer.writeName(pagesValue);
         writer.writeName(kidsKey);
         writer.writeArrayOpen();
         // Kids lists every object from objectNumber through maxObjectNumber, so the caller must
         // pass the range the pages were numbered with.
         if (flag != 0 || objectNumber <= maxObjectNumber) {
            do {
               writer.writeReference(objectNumber);
               objectNumber++;
            } while (objectNumber <= maxObjectNumber);
         }
         writer.writeArrayClose();
         writer.writeName(countKey);
         writer.writeNumber(pages.size());
         writer.writeDictionaryClose();
         writer.writeEndObject();
      }
      else {
         writer.writeBeginObject();
         writer.writeDictionaryOpen();
         writer.writeName(typeKey);
         writer.writeName(pagesValue);
         writer.writeName(kidsKey);
         writer.writeArrayOpen();
         // Whatever number the writer reports after the root is begun serves as every child's
         // Parent and as the base for child references. The children must therefore receive the
         // consecutive numbers that follow it.
         int rootObjectNumber = writer.getObjectNumber();
         int childObjectNumber = rootObjectNumber + 1;
         // Last child number. With 40 pages and a root of 50, this is 51 + 39/16 = 53, giving
         // children 51, 52 and 53.
         maxPageList = childObjectNumber + (pages.size() - 1)/16;
         if (flag != 0 || childObjectNumber <= maxPageList) {
            do {
               writer.writeReference(childObjectNumber);
               childObjectNumber++;
            } while (childObjectNumber <= maxPageList);
         }
         writer.writeArrayClose();
         writer.writeName(countKey);
         writer.writeNumber(pages.size());
         writer.writeDictionaryClose();
         writer.writeEndObject();

         if (flag != 0 || objectNumber <= maxObjectNumber) {
            do {
               index = 0;
               writer.writeBeginObject();
               writer.writeDictionaryOpen();
               writer.writeName(typeKey);
               writer.writeName(pagesValue);
               writer.writeName(parentKey);
               writer.writeReference(rootObjectNumber);
               writer.writeName(kidsKey);
               writer.writeArrayOpen();
               // The kid loop stops after 16 kids (index % 16 == 0), at maxObjectNumber, or when
               // index reaches the page count. With 40 pages numbered 100 to 139, the children
               // list 100-115, 116-131 and 132-139.
               if (flag != 0 || index < pages.size()) {
                  do {
                     writer.writeReference(objectNumber);
                     objectNumber++;
                  } while (++index % 16 != 0 &&
                     objectNumber <= maxObjectNumber && index < pages.size());
               }
               writer.writeArrayClose();
               writer.writeName(countKey);
               // This is the child's own kid total: 16 for full nodes, and 8 for the last node in
               // the 40-page case.
               writer.writeNumber(index);
               writer.writeDictionaryClose();
               writer.writeEndObject();
            } while (objectNumber <= maxObjectNumber);
         }
      }
   } 

   public Iterator getIterator() {
      return pages.iterator();
   }

   public Page getPage(int index) {
      return (Page)pages.get(index);
   }

   public int getSize() {
      return pages.size();
   }

   public int size() {
      return pages.size();
   }
}

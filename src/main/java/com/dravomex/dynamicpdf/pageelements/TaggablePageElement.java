/*
 * Base for page elements that can carry a structure tag. attachToStructure picks a default tag
 * from getType3() when none is set and parents it under the given structure element. For an
 * overflow part it instead copies the given structure element together with its whole parent chain
 * and roots the copy under the new parent, so each part gets its own tree node. The static
 * strictTagging flag changes several early returns here and in Table, and draw only checks the
 * document's tag setting.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.ElementList;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

public abstract class TaggablePageElement extends PageElement {
   private Tag tag;
   private int tagOrder = 0;
   /**
    * Static, so one setting applies to every element. Table's setters and size loops read it too.
    */
   public static boolean strictTagging = false;

   protected TaggablePageElement() {
   }

   /**
    * When strictTagging is false, the method takes the first of three paths that applies. With no
    * tag yet, it assigns a default by type code, orders and parents it, and returns. For an
    * overflow part, it builds a copied tag chain. Otherwise, it hangs the top of the tag's parent
    * chain under parent.
    */
   public void attachToStructure(StructureElement parent, boolean isOverflow, StructureElement overflowElement, boolean children) {
      boolean fix = strictTagging;
      if (this.tag == null) {
         StructureElement defaultTag;
         switch(this.getType3()) {
         case 32:
            defaultTag = Tag.getFigure();
            break;
         case 33:
            defaultTag = Tag.getFigure();
            break;
         case 48:
            defaultTag = Tag.getTable();
            break;
         case 49:
            defaultTag = Tag.getFigure();
            break;
         case 50:
            defaultTag = Tag.getFigure();
            break;
         case 52:
            defaultTag = Tag.getNote();
            break;
         case 53:
            defaultTag = Tag.getLink();
            break;
         case 54:
            defaultTag = Tag.getFigure();
            break;
         case 55:
            defaultTag = Tag.getFigure();
            break;
         case 56:
            defaultTag = Tag.getFigure();
            break;
         case 64:
            defaultTag = Tag.getForm();
            break;
         case 65:
            defaultTag = Tag.getParagraph();
            break;
         case 66:
            defaultTag = Tag.getParagraph();
            break;
         case 67:
            defaultTag = Tag.getParagraph();
            break;
         case 68:
            defaultTag = Tag.getFigure();
            break;
         default:
            defaultTag = null;
            break;
         }

         this.tag = defaultTag;
         defaultTag.setIncludeDefaultAttributes(true);
         defaultTag.setOrder(this.tagOrder);
         defaultTag.setParent(parent);
         if (!fix) {
            return;
         }
      }

      StructureElement lastChild;
      if (isOverflow) {
         if (!this.tag.isStructureElement()) {
            return;
         }

         // When children are being attached and the tag already sits directly under parent, the
         // overflow part is retagged as an artifact instead of being copied.
         if (children && ((StructureElement)this.tag).getParent() == parent) {
            this.tag = Tag.getArtifact();
            if (!fix) {
               return;
            }
         }

         // the overflow part gets its own copy of the element and of its parent chain
         lastChild = (StructureElement)overflowElement.copy();
         // When present, the attribute lists and classes are replaced by their copy(), and then
         // their contained objects are copied as well.
         if (lastChild.getAttributeListsOrNull() != null) {
            lastChild.setAttributeLists(lastChild.getAttributeLists().copy());
            lastChild.getAttributeLists().copyObjects();
         }

         if (lastChild.getClassesOrNull() != null) {
            lastChild.setClasses(lastChild.getClasses().copy());
            lastChild.getClasses().copyAllObjects();
         }

         StructureElement overflow;
         if (lastChild.getParent() == null) {
            overflow = lastChild;
         } else {
            overflow = lastChild;

            // Walks up from the copy, replacing each parent with its copy() until the topmost
            // ancestor is reached. For example, a copy C whose parents are B and then A becomes C'
            // -> B' -> A', and A' is then placed under parent.
            while(true) {
               overflow.setParent((StructureElement)overflow.getParent().copy());
               overflow = overflow.getParent();
               if (overflow.getParent() == null) {
                  break;
               }
            }
         }

         overflow.setParent(parent);
         // The copied element starts with no children.
         lastChild.setChildren((ElementList)null);
         this.tag = lastChild;
         if (!fix) {
            return;
         }
      }

      if (!this.tag.isStructureElement()) {
         return;
      }

      // With strictTagging set, the walk starts from the tag's parent. In both cases the root of
      // the chain is what gets attached, so the whole chain sits under parent.
      lastChild = (StructureElement)this.tag;
      if (fix) {
         lastChild = lastChild.getParent();
      }

      while(lastChild.getParent() != null) {
         lastChild = lastChild.getParent();
      }

      lastChild.setParent(parent);
   }

   @Override
   public boolean isBlock() {
      return true;
   }

   @Override
   public void draw(PageWriter writer) {
      if (writer.getDocument().getTag() != null) {
         writer.getDocument().requireLicense(3);
      }

   }

   public Tag getTag() {
      return this.tag;
   }

   public int getTagOrder() {
      return this.tagOrder;
   }

   public void setTag(Tag tag) {
      this.tag = tag;
   }

   public void setTagOrder(int order) {
      this.tagOrder = order;
   }
}

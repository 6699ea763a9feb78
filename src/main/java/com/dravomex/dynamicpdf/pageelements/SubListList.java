/*
 * Holds the nested sub-lists under one list item and drives their measuring, locating and drawing
 * across height-limited regions. The add methods build an ordered or unordered sub-list one level
 * deeper than the owner, copy the owner's formatting onto it with applyStyle, and give it a copy
 * of the owner's structure tag when there is one. measureSubLists totals heights, layoutSubLists
 * finds the sub-list where the available height runs out and pushes its index onto the locate
 * stack, and drawSubLists pops that index to start drawing from the same sub-list. All three treat
 * a popped Integer as the index of the first sub-list to process.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.AttributeClass;
import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;

/**
 * Represents a container of the sub-lists of an <see cref="OrderedList"/> object or an <see cref="UnorderedList"/> object. 
 */
public class SubListList {
    
    /**
     * Parent item's list properties; the add methods also cast it to ListItem, so it must be a
     * ListItem when they are called.
     */
    private IListProperties owner;
    /**
     * Locate stack recorded by layoutSubLists, marking where the next region continues.
     */
    private ListStack lastPosition;    
    /**
     * Stays null until the first add; size() reports 0 then, but measureSubLists, layoutSubLists
     * and getList read the list directly and need at least one add first.
     */
    private ArrayList subLists = null;
    /**
     * Total items counted by the most recent measureSubLists call; that call resets it to 0 before
     * counting.
     */
    private int itemCount;
    private float width;
    private float height;
    private float containerWidth;
    private boolean rightToLeft;

    /**
     * Width and height are passed unchanged into every sub-list created by the add methods.
     */
    SubListList(float width, float height, IListProperties owner, boolean rightToLeft) {
        this.itemCount = 0;
        this.rightToLeft = rightToLeft;
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.containerWidth = height;
    }

    /**
     * Maps nesting depth to a bullet style: level 2 gives CIRCLE and level 3 gives SQUARE, while
     * level 1 and any other level, such as 4, fall back to DISC.
     */
    private UnorderedListStyle styleFor(int level) {
        UnorderedListStyle style = UnorderedListStyle.DISC;
        if (level == 1) {
            style = UnorderedListStyle.DISC;
        } else if (level == 2) {
            style = UnorderedListStyle.CIRCLE;
        } else if (level == 3) {
            style = UnorderedListStyle.SQUARE;
        }
        return style;
    }

    /**
     * Gives a copied tag its own attribute classes: the copy's parent is cleared, and each class
     * is deep-copied and renamed with the current sub-list count appended. This runs after the new
     * list is added, so a class named x on the first sub-list becomes x1. Deep copies leave the
     * owner's classes untouched.
     */
    private void assignClassNames(SubList subList) {
        StructureElement newTag = (StructureElement) subList.getTag();
        newTag.setParent(null);
        AttributeClassList acList = new AttributeClassList();
        int i = 0;
        if (TaggablePageElement.strictTagging || i < newTag.getClasses().size()) {
            do {
                AttributeClass ac = newTag.getClasses().getAttributeClass(i).deepCopy();
                ac.setName(ac.getName() + subLists.size());
                acList.add(ac);
                i++;
            } while (i < newTag.getClasses().size());
        }
        newTag.setClasses(acList);
    }

    /**
     * Draws sub-lists from a resume index and returns the y coordinate after the last content
     * drawn. The index is popped from listStack; measureItems receives the result of cloneMe taken
     * after that pop, while layoutItems receives listStack itself.
     */
    float drawSubLists(PageWriter writer, float startXCoordinate, float startYCoordinate, float containerHeight, ListStack listStack) {
        boolean strictTagging = TaggablePageElement.strictTagging;
        if (subLists != null) {
            int subListIndex = 0;
            ListStack measureListStack = null;
            if (listStack != null) {
                Object obj = listStack.pop();
                measureListStack = listStack.cloneMe();
                if (obj != null) {
                    subListIndex = (Integer) obj;
                }

            }
            int listCount = subLists.size();
            if (strictTagging || subListIndex < listCount) {
                do {
                    SubList subList = ((SubList) (subLists.get(subListIndex)));
                    subList.setContainerWidth(containerWidth);
                    float measuredHeight = subList.measureItems(measureListStack);
                    int count = subList.getListItems().getCount();
                    placed:
                    {
                        // A sub-list measuring less than the remaining height is drawn whole; the
                        // second condition also admits a single-item sub-list when containerWidth
                        // equals containerHeight.
                        if (measuredHeight < containerHeight || (subLists.size() >= 1 && count == 1 && containerWidth == containerHeight)) {
                            // Right-to-left lists are laid out at the unshifted x; left-to-right
                            // lists are shifted right by the owner's left indent.
                            if (rightToLeft) {
                                startYCoordinate =
                                        subList.layoutItems(writer, startXCoordinate, startYCoordinate,
                                                listStack, containerHeight);
                                if (strictTagging) {
                                    startYCoordinate =
                                            subList.layoutItems(writer,
                                                    startXCoordinate + owner.getLeftIndent(),
                                                    startYCoordinate, listStack, containerHeight);
                                }
                            } else {
                                startYCoordinate =
                                        subList.layoutItems(writer,
                                                startXCoordinate + owner.getLeftIndent(),
                                                startYCoordinate, listStack, containerHeight);
                            }
                            // Shrinks the room left for the next sub-list, e.g. 300 available and
                            // 120 measured leaves 180.
                            containerHeight -= measuredHeight;
                            if (!strictTagging) {
                                // Leaves the labeled block so the loop moves on to the next
                                // sub-list.
                                break placed;
                            }
                        }
                        // the sub list does not fit: lay it out and stop here
                        if (rightToLeft) {
                            // The sub-list is laid out within the remaining height and the method
                            // returns at once, so later sub-lists wait for the next region.
                            startYCoordinate =
                                    subList.layoutItems(writer, startXCoordinate, startYCoordinate,
                                            listStack, containerHeight);
                            if (!strictTagging) {
                                return startYCoordinate;
                            }
                        }
                        // Same partial layout for left-to-right lists, shifted by the owner's left
                        // indent.
                        startYCoordinate =
                                subList.layoutItems(writer, startXCoordinate + owner.getLeftIndent(),
                                        startYCoordinate, listStack, containerHeight);
                        if (!strictTagging) {
                            return startYCoordinate;
                        }
                    }
                    subListIndex++;
                } while (subListIndex < listCount);
            }
        }
        return startYCoordinate;
    }

    /**
     * Sums the heights of sub-lists from the resume index to the end and recounts their items; the
     * same listStack, already popped, is passed to each measureItems. Example: two sub-lists
     * measuring 40 and 60 with 2 and 3 items return 100 and leave itemCount at 5.
     */
    float measureSubLists(ListStack listStack) {
        itemCount = 0;
        float height = 0F;
        int subListIndex = 0;
        Object obj = null;
        if (listStack != null) {
            obj = listStack.pop();
            if (obj != null) {
                subListIndex = ((Integer) obj);
            }

        }
        if (TaggablePageElement.strictTagging || subListIndex <= subLists.size() - 1) {
            do {
                height += ((SubList) (subLists.get(subListIndex))).measureItems(listStack);
                itemCount =
                        itemCount + ((SubList) (subLists.get(subListIndex))).getListItems().getCount();
                subListIndex++;
            } while (subListIndex <= subLists.size() - 1);
        }
        return height;
    }

    ListStack getLastPosition() {
        return lastPosition;
    }

    void setContainerWidth(float value)
    {
        containerWidth = value;
    }

    /**
     * Copies the owner's formatting onto a new sub-list. setFont must precede setFontSize because
     * setFontSize recomputes leading from the current font, and setLeading must follow setFontSize
     * or the owner's leading would be replaced by that default.
     */
    void applyStyle(SubList value)
    {
        value.setBulletAlign(owner.getBulletAlign());
        value.setFont(owner.getFont());
        value.setFontSize(owner.getFontSize());
        value.setLeading(owner.getLeading());
        value.setLeftIndent(owner.getLeftIndent());
        value.setParagraphIndent(owner.getParagraphIndent());
        value.setRightIndent(owner.getRightIndent());        
        value.setTextAlign(owner.getTextAlign());
        value.setTextColor(owner.getTextColor());
        value.setStrikeThrough(owner.getStrikeThrough());
        value.setRightToLeft(owner.getRightToLeft());
        value.setListItemTopMargin(owner.getListItemTopMargine());
        value.setListItemBottomMargin(owner.getListItemBottomMargine());
        value.setBulletSize(owner.getBulletSize());
        value.setBulletAreaWidth(owner.getBulletAreaWidth());
    }

    /**
     * Skips sub-lists that fit whole, subtracting their heights, and stops at the first that does
     * not fit. That sub-list's index is pushed onto locateListStack for drawSubLists to pop, then
     * it is located within the remaining height.
     */
    void layoutSubLists(ListStack measureListStack, ListStack locateListStack, float containerHeight) {
        boolean strict = TaggablePageElement.strictTagging;
        lastPosition = locateListStack;
        int subListIndex = 0;
        ListStack curMeasurer = null;
        if (measureListStack != null) {
            Object obj = measureListStack.pop();
            if (obj != null) {
                subListIndex = ((Integer) obj);
            }
            curMeasurer = measureListStack.cloneMe();
        }
        if (strict || subListIndex < subLists.size()) {
            do {
                SubList subList = ((SubList) (subLists.get(subListIndex)));
                float measuredHeight = subList.measureItems(curMeasurer);
                int item = subList.getListItems().getCount();
                if (measuredHeight <= containerHeight || (subLists.size() >= 1 && item == 1 && this.containerWidth == containerHeight)) {
                    containerHeight -= measuredHeight;
                    // Once a sub-list fits, the saved measure position is dropped, so a later
                    // sub-list's locate starts from its beginning.
                    measureListStack = null;
                    subListIndex++;
                    continue;
                }
                locateListStack.push(new Integer(subListIndex));
                subList.setContainerWidth(this.containerWidth);
                subList.locate(measureListStack, locateListStack, containerHeight);
                // lastPosition takes the position the sub-list's items recorded during locate; if
                // every sub-list fits, it stays the incoming locate stack.
                locateListStack = subList.getListItems().getLastPosition();
                break;
            } while (subListIndex < subLists.size());
        }
        lastPosition = locateListStack;
    }

    /**
     * Numbering style, prefix and suffix come from the owner, and the level is the owner's level
     * plus one.
     */
    public OrderedSubList addOrderedSubList() {
        boolean strictTagging = TaggablePageElement.strictTagging;
        int curLevel = owner.getLevel() + 1;
        OrderedSubList list =
                new OrderedSubList(width, height, owner.getFont(), owner.getFontSize(),
                owner.getBulletType(), rightToLeft);
        list.setBulletPrefix(owner.getBulletPrefix());
        list.setBulletSuffix(owner.getBulletSuffix());
        applyStyle(list);
        if (subLists == null) {
            subLists = new ArrayList();
            subLists.add(list);
            if (strictTagging) {
                subLists.add(list);
            }
        } else {
            subLists.add(list);
        }
        list.setLevel(curLevel);
        list.setParentItem(((ListItem) owner));
        // The sub-list gets a copy of the owner's tag and the owner's tag order; with no owner tag
        // both keep their defaults.
        if (((ListItem) owner).getTag() != null) {
            list.setTag(((ListItem) owner).getTag().copy());
            if (list.getTag().hasClasses()) {
                assignClassNames(list);
            }
            list.setTagOrder(((ListItem) owner).getTagOrder());
        }

        return list;
    }

    /**
     * Same as the other overload, but with the numbering style supplied by the caller instead of
     * the owner's.
     */
    public OrderedSubList addOrderedSubList(NumberingStyle numberingStyle) {
        boolean strictTagging = TaggablePageElement.strictTagging;
        int curLevel = owner.getLevel() + 1;
        OrderedSubList list =
                new OrderedSubList(width, height, owner.getFont(), owner.getFontSize(),
                numberingStyle, rightToLeft);
        list.setBulletPrefix(owner.getBulletPrefix());
        list.setBulletSuffix(owner.getBulletSuffix());
        applyStyle(list);
        if (subLists == null) {
            subLists = new ArrayList();
            subLists.add(list);
            if (strictTagging) {
                subLists.add(list);
            }
        } else {
            subLists.add(list);
        }
        list.setLevel(curLevel);
        list.setParentItem(((ListItem) owner));
        if (((ListItem) owner).getTag() != null) {
            list.setTag(((ListItem) owner).getTag().copy());
            if (list.getTag().hasClasses()) {
                assignClassNames(list);
            }
            list.setTagOrder(((ListItem) owner).getTagOrder());
        }
        return list;
    }

    /**
     * Bullet style follows depth: an owner at level 1 yields a level 2 sub-list drawn with CIRCLE.
     */
    public UnorderedSubList addUnorderedSubList() {
        boolean strictTagging = TaggablePageElement.strictTagging;
        int curLevel = owner.getLevel() + 1;
        UnorderedSubList list =
                new UnorderedSubList(width, height, owner.getFont(), owner.getFontSize(),
                styleFor(curLevel), rightToLeft);
        applyStyle(list);
        if (subLists == null) {
            subLists = new ArrayList();
            subLists.add(list);
            if (strictTagging) {
                subLists.add(list);
            }
        } else {
            subLists.add(list);
        }
        list.setLevel(curLevel);
        list.setParentItem(((ListItem) owner));
        if (((ListItem) owner).getTag() != null) {
            list.setTag(((ListItem) owner).getTag().copy());
            if (list.getTag().hasClasses()) {
                assignClassNames(list);
            }
            list.setTagOrder(((ListItem) owner).getTagOrder());
        }

        return list;
    }

    /**
     * Uses the caller's bullet style instead of choosing one from the level.
     */
    public UnorderedSubList addUnorderedSubList(UnorderedListStyle unorderedListStyle) {
        boolean strictTagging = TaggablePageElement.strictTagging;
        int curLevel = owner.getLevel() + 1;
        UnorderedSubList list =
                new UnorderedSubList(width, height, owner.getFont(), owner.getFontSize(),
                unorderedListStyle, rightToLeft);
        applyStyle(list);
        if (subLists == null) {
            subLists = new ArrayList();
            subLists.add(list);
            if (strictTagging) {
                subLists.add(list);
            }
        } else {
            subLists.add(list);
        }
        list.setLevel(curLevel);
        list.setParentItem(((ListItem) owner));
        if (((ListItem) owner).getTag() != null) {
            list.setTag(((ListItem) owner).getTag().copy());
            if (list.getTag().hasClasses()) {
                assignClassNames(list);
            }
            list.setTagOrder(((ListItem) owner).getTagOrder());
        }
        return list;
    }

    /**
     * Only meaningful after measureSubLists, which sets it; before that call it is 0.
     */
    public int getItemCount() {
        return itemCount;
    }

    float getContainerWidth() {
        return containerWidth;
    }

    ArrayList getSubLists() {
        return subLists;
    }

    /**
     * Before the first add, subLists is null, so this throws NullPointerException, unlike size().
     */
    public SubList getList(int index) {
        return ((SubList) (subLists.get(index)));
    }

    public int size() {
        return subLists == null ? 0 : subLists.size();
    }
}

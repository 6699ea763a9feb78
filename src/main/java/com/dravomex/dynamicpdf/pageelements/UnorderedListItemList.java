package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.io.PageWriter;

// Used to store list items for the unordered list object. 
public class UnorderedListItemList extends ListItemList {

	private UnorderedSubList subList;

	UnorderedListItemList(UnorderedSubList subList) {
		super(subList);
		this.subList = subList;
	}

	@Override
	float layoutItems(PageWriter writer, float x, float y, ListStack listStack,
			float y2) {
		boolean doubleTag = TaggablePageElement.strictTagging;

		// Draw the list items for this list.
		int offset;
		int lineOffset = 0;
		Integer i;
		ListStack localStack = null;

		if (listStack != null) {
			i = (Integer) listStack.pop();
			if (i != null) {
				offset = i;
			} else {
				// Get the starting offset.
				offset = 0;
			}

			localStack = listStack.cloneMe();

			if (listStack.length() - 2 == listStack.getFront()) {

				Integer k = (Integer) listStack.getNext();
				lineOffset = k;
			}
		} else {
			offset = 0;
		}

		if (doubleTag || offset <= this.size() - 1) {

			do {

				ListItem listItem = super.getItem(offset);

				if (listStack != null) {
					if (listStack.getFront() < listStack.length() - 2) {
						lineOffset = -1;
					}

					if (listStack.length() - 1 == listStack.getFront()) {
						lineOffset = 0;
					}

				}

				if (writer.getDocument().getTag() != null) {
					tagListItem(
							writer,
							listItem,
							x,
							y,
							listItem.getLineCount() == 1
									&& listItem.getLeading()
											+ listItem.getListItemTopMargine()
											+ listItem
													.getListItemBottomMargine() > y2
									&& lineOffset == 0);
				}

				// The height of the list item.
				float itemHeight;

				// Get the height of the list item.
				itemHeight = listItem.getRequiredHeight(localStack);

				if (itemHeight < y2) {
					// Draw the bullet.
					if (lineOffset == 0
							&& this.subList.getBulletStyle() != UnorderedListStyle.NONE) {
						subList.getBulletStyle().drawBullet(writer, x,
								y + listItem.getListItemTopMargine(), listItem,
								subList.getBulletStyle());
					}

					// Draw the item.
					y = listItem.drawItem(writer, x, y, y2, listStack);

					// Calculate the remaining height of the list.
					y2 -= itemHeight;
					if (!doubleTag) {
						++offset;
						continue;
					}
				}

				/*
				 * If this is a new list and the height exceeds the available
				 * space or this is an existing list item with a drawn line and
				 * the height exceeds the available space or this is an existing
				 * list item without a drawn line, then return to the calling
				 * method.
				 */
				if ((listItem.getLineCount() > 1
						&& listItem.getLeading()
								+ listItem.getListItemTopMargine() > y2 && lineOffset == 0)
						|| (listItem.getLineCount() == 1
								&& listItem.getLeading()
										+ listItem.getListItemTopMargine()
										+ listItem.getListItemBottomMargine() > y2 && lineOffset == 0)
						|| (lineOffset > 0 && listItem.getLeading() > y2)) {
					return y;
				}
				else {
					// Draw the bullet.
					if (lineOffset == 0
							&& this.subList.getBulletStyle() != UnorderedListStyle.NONE) {
						subList.getBulletStyle().drawBullet(writer, x,
								y + listItem.getListItemTopMargine(), listItem,
								subList.getBulletStyle());

					}
					// Draw the item.
					y = listItem.drawItem(writer, x, y, y2, listStack);
					if (!doubleTag) {
						break;
					}

				}

				++offset;
			} while (offset <= this.size() - 1);
		}

		return y;
	}

}

/*
 * Lays out the items of an ordered list on a page and draws a generated number before each item.
 * layoutItems walks the items from a start index read off a continuation stack. It draws whole
 * each item that fits in the remaining height, then draws only the part that fits of the first
 * item that does not, and returns the y position reached. drawBullet writes one number as text
 * with its color, font and alignment, wrapped in its own marked-content tag in tagged documents.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.NumberingGenerator;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

// This internal class provides layout functionality to the
// OrderedSubList class.
public class OrderedListItemList extends ListItemList
{
	private OrderedSubList subList;
    private float bulletFontSize;

    OrderedListItemList(OrderedSubList subList)
	{
		super(subList);
		this.subList = subList;
	}

	// This method handles the special bullet drawing for an ordered list.
	@Override
	float layoutItems(PageWriter writer, float x, float y, ListStack items, float height)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		// A new generator is made on each call; setStart below is given the same index used to
		// pick the first item.
		NumberingGenerator ng = new NumberingGenerator(subList.getBulletType());
		int start = 0;
		int subOverflow = 0;

		ListStack derivedStack = null;

		if (items != null)
		{
			// The front entry of the stack is the index of the item to resume from; the clone is
			// taken after this pop, so derivedStack no longer holds it.
			Integer tmp = (Integer) items.pop();

			if (tmp != null)
			{
				start = tmp;
				ng.setStart(start);
			}

			ListStack clone = items.cloneMe();

			if (items.length() - 2 == items.getFront())
			{
				subOverflow = (Integer) items.getNext();
			}

			derivedStack = clone;
		}

		if (strictTagging || start <= size() - 1)
		{
			int i = start;
			while (true)
			{
				ListItem item = getItem(i);
				if (items != null)
				{
					// For each item, subOverflow becomes -1 while more than two entries lie past
					// the read position, and 0 once the last entry is reached; only 0 lets a
					// bullet be drawn.
					if (items.getFront() < items.length() - 2)
					{
						subOverflow = -1;
					}

					if (items.length() - 1 == items.getFront())
					{
						subOverflow = 0;
					}
				}
				if (writer.getDocument().getTag() != null)
				{
					boolean bulletsOnTOP = item.getLineCount() == 1
							&& item.getLeading() + item.getListItemTopMargine() + item.getListItemBottomMargine() > height
							&& subOverflow == 0;
					tagListItem(writer, item, x, y, bulletsOnTOP);
				}

				float neededHeight = item.getRequiredHeight(derivedStack);

				// An item is drawn whole when it needs less than the remaining height, or when the
				// area is still at its full maximum height and one line remains. For example, with
				// 100 left, an item needing 40 is drawn and 60 remains for the next one.
				if (neededHeight < height || height == getMaxHeight() && item.getRemainingLines() == 1)
				{
					// The number is taken even when no bullet is drawn, to keep the count.
					String number = subList.getBulletPrefix() + new String(ng.getNextNumber()) + subList.getBulletSuffix();
					if (subOverflow == 0 && subList.getBulletType() != NumberingStyle.NONE)
					{
						drawBullet(writer, x, y + item.getListItemTopMargine(), number, item);
					}
					y = item.drawItem(writer, x, y, height, items);
					height -= neededHeight;
					if (!strictTagging)
					{
						i++;
						if (i > size() - 1)
						{
							break;
						}
						continue;
					}
				}

				// The item does not fit completely: stop, or draw the part that fits.
				if (item.getLineCount() > 1 && item.getLeading() + item.getListItemTopMargine() > height && subOverflow == 0
						&& (height != getMaxHeight() || getMaxHeight() < 0)
						|| item.getLineCount() == 1
						&& item.getLeading() + item.getListItemTopMargine() + item.getListItemBottomMargine() > height
						&& subOverflow == 0 && (height != getMaxHeight() || getMaxHeight() < 0)
						|| subOverflow > 0 && item.getLeading() > height && (height != getMaxHeight() || getMaxHeight() < 0))
				{
					// Returns without drawing the item when its first line with margins, or a
					// continued line, does not fit, unless the area is at its full maximum height.
					return y;
				}

				if (subOverflow == 0 && subList.getBulletType() != NumberingStyle.NONE)
				{
					String number = subList.getBulletPrefix() + new String(ng.getNextNumber()) + subList.getBulletSuffix();
					drawBullet(writer, x, y + item.getListItemTopMargine(), number, item);
				}
				// Reset before the partial draw; the method returns right after it, so no later
				// items are drawn.
				item.setRemainingHeight(getMaxHeight());
				y = item.drawItem(writer, x, y, height, items);
				return y;
			}
		}

		return y;
	}

	// This method draws each bullet for an ordered list.
	void drawBullet(PageWriter writer, float x, float y, String bullet, ListItem item)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		writer.setTextMode();
		if ( (writer.getDocument().getTag() != null) )
        {
            writer.setTextMode();
            // The counter is raised before the bullet tag begins, giving the bullet its own
            // marked-content id; Tag.endTag closes it after the text.
            writer.getDocumentWriter().setMarkedContentId(writer.getDocumentWriter().getMarkedContentId() + 1);

            item.getBulletTag().writeBegin(writer, item, x, y);
        }

		writer.setStrokeColor(item.getTextColor());
		writer.setFillColor(item.getTextColor());
        // A bullet size of 0 means the item's font size is used.
        if(item.getBulletSize()==0)
        {
            bulletFontSize = item.getFontSize();
			if(strictTagging)
			bulletFontSize = item.getBulletSize();
        }
        else
        bulletFontSize = item.getBulletSize();
		writer.setFont(item.getFont(), bulletFontSize);

		float xPos = x;
		boolean centered = false;

		// Code 1 centers and code 2 right-aligns within the bullet area. With strictTagging off,
		// for a 20-point area and an 8-point-wide number at x 50, right alignment gives 62 and
		// centering gives 56.
		switch (item.getBulletAlign().getValue())
		{
			case 1:
				centered = true;
				break;
			case 2:
				if (!item.getRightToLeft())
				{
					xPos = item.getBulletAreaWidth() + xPos - item.getFont().getTextWidth(bullet, bulletFontSize);
					if (!strictTagging)
					{
						break;
					}
				}
				xPos = xPos - item.getBulletAreaWidth() + item.getFont().getTextWidth(bullet, bulletFontSize);
				centered = strictTagging;
				break;
			default:
				break;
		}

		if (centered)
		{
			if (!item.getRightToLeft())
			{
				xPos = item.getBulletAreaWidth() / 2 + xPos - item.getFont().getTextWidth(bullet, bulletFontSize) / 2;
				if (strictTagging)
				{
					xPos = xPos - (item.getBulletAreaWidth() / 2) + (item.getFont().getTextWidth(bullet, bulletFontSize) / 2);
				}
			}
			else
			{
				xPos = xPos - (item.getBulletAreaWidth() / 2) + (item.getFont().getTextWidth(bullet, bulletFontSize) / 2);
			}
		}

		// The baseline comes from the item's font size and leading, not the bullet size.
		float baseLine = item.getFont().getBaseLine(item.getFontSize(), item.getLeading()) + y;
		if (item.getRightToLeft())
		{
			// For right-to-left items the position moves past both indents and the item width, and
			// the text starts one bullet width before that point so it ends there.
			xPos = item.getLeftIndent() + xPos + item.getRightIndent() + item.getWidth();
 			writer.write_Tm((xPos - item.getFont().getTextWidth(bullet, bulletFontSize)), baseLine);
			if (strictTagging)
			{
				writer.write_Tm(xPos, baseLine);
			}
		}
		else
		{
			writer.write_Tm(xPos, baseLine);
		}
		writer.write_Tj_(bullet.toCharArray(), 0, bullet.length(), item.getRightToLeft());

		if ((writer.getDocument().getTag() != null))
		{
			Tag.endTag(writer);
		}

	}

}

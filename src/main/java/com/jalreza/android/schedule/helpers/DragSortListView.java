/*
 * Reorders and removes list rows by touch. A press that lands on a row's visible handle is
 * intercepted and its row position is held in dragFrom until the finger lifts or the gesture is
 * cancelled. On release, sideways travel of more than half the list's width reports a removal to
 * the RemoveListener; any shorter travel reports a move to the row under the finger to the
 * DropListener. Presses off a handle, and every touch while no drag is held, get the plain
 * ListView handling. Both listeners are optional.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalreza.android.schedulelib.R;

/**
 * A list whose rows are reordered by dragging their handle (R.id.ivCategoryDrag, shown in edit
 * mode) and removed by sliding the handle sideways out of the list.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		/** The row at from is moved to to; to counts positions after its removal. */
		void drop(int from, int to);
	}

	/**
	 * Gets the position of the row slid out; the list changes nothing itself, so the listener has
	 * to update the adapter.
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	/**
	 * INVALID_POSITION whenever no drag is running; set on a press, cleared on release or cancel.
	 */
	private int dragFrom = INVALID_POSITION;
	/**
	 * The x of the press, against which the release measures its sideways travel.
	 */
	private float downX;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Returning true for a handle press takes the rest of the gesture from the rows and
			// from scrolling, so onTouchEvent receives it.
			dragFrom = position != INVALID_POSITION && isOnHandle(position, ev) ? position : INVALID_POSITION;
			downX = ev.getX();
			if (dragFrom != INVALID_POSITION)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			// In a 480-pixel-wide list, a release more than 240 pixels to either side of the press
			// counts as a removal, however far the finger moved up or down.
			if (Math.abs(ev.getX() - downX) > getWidth() / 2) {
				if (removeListener != null)
					removeListener.remove(from);
			} else {
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (to == INVALID_POSITION)
					to = ev.getY() < 0 ? 0 : getCount() - 1;
				// Dropping a row on its own place reports nothing.
				if (to != from && dropListener != null)
					dropListener.drop(from, to);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			dragFrom = INVALID_POSITION;
		}
		// Once a drag holds, every event, moves included, is consumed, so the list doesn't scroll
		// under the finger.
		return true;
	}

	private boolean isOnHandle(int position, MotionEvent ev) {
		// Only visible rows have child views, indexed from the first visible position; a row
		// without a view can't start a drag.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.ivCategoryDrag);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// The handle's rectangle is relative to its parent, which sits inside the row.
		View parent = (View) handle.getParent();
		// Adds each ancestor's offset up to the row, then the row's own, to bring the handle's
		// rectangle into the list's coordinates, where the touch is given.
		while (parent != row) {
			rect.offset(parent.getLeft(), parent.getTop());
			parent = (View) parent.getParent();
		}
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}
}

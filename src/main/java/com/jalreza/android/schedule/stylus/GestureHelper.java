/*
 * Turns stylus touch events into one of three actions, chosen by mode: freehand strokes in mPath,
 * gesture strokes in tempPath, or erasing from mPath. In recognize mode each move is reduced to a
 * compass direction, repeated directions are dropped, and on lift-off the list is matched against
 * the registered gestures, firing the first match. A 200 ms timer posted back through a Handler
 * clears a stroke left pending for a possible second stroke. The view must supply a
 * ViewInvalidator, forward touch and draw calls, and call onDestroy to stop the timer.
 */
package com.jalreza.android.schedule.stylus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.jalreza.android.schedule.data.Settings;
import com.samsung.spen.lib.input.SPenEvent;
import com.samsung.spen.lib.input.SPenLibrary;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GestureHelper {
	/**
	 * Selects which path lineTo and moveTo write to and what onDraw shows.
	 */
	public static enum Mode {RECOGNIZE, PAINT, ERASE};
	public static enum Direction {UPLEFT,UP,UPRIGHT,
								  LEFT,CENTER,RIGHT,
								  DOWNLEFT,DOWN,DOWNRIGHT,
								  /**
								   * TOUCH_UP is never produced by evalMotion; onGestureFinish
								   * appends it between two strokes so a gesture can span a
								   * lift-off.
								   */
								  TOUCH_UP};
	//
	// Settings
	// Static members
	private static final int DEFAULT_MAX_MISMATCH = 2;

	/**
	 * Static, so the switch applies to every instance at once; when false, touches still draw but
	 * no directions are recorded or matched.
	 */
	private static boolean useGestures = true;

	private static boolean drawGestures = true;

	/**
	 * Static, so the colour is shared by all instances; it is applied only to strokes added in
	 * PAINT mode.
	 */
	public static void setColor(int mCurColor) {
		curColor = mCurColor;
	}

	private static int curColor = 0xFF392317;

	/**
	 * Read from Settings in the constructor; onTouchEvent ignores every event unless this equals
	 * 2.
	 */
	private int market_version = 0;

	// Internal members
	private ArrayList<Direction> directions = new ArrayList<Direction>();
	/**
	 * Replaced by setGestures; when null, onGestureFinish matches nothing and returns true.
	 */
	private ArrayList<Gesture> mGestures = new ArrayList<Gesture>();
	/**
	 * Number of recorded directions that may differ from the gesture before recognize restarts its
	 * match.
	 */
	private int MAX_MISMATCH = 2;
	/**
	 * Current stroke width, moved toward the pen pressure by at most maxDeltaWidth per event and
	 * reset to 0 on lift-off.
	 */
	private float currentWidth;

	/**
	 * Previous touch point, used as the origin of the next direction and to detect a tap with no
	 * movement.
	 */
	private double downX;

	private double downY;
	private final int GESTURE_COLOR = 0xFF392317;

	private final int PAINT_COLOR = 0xFF1111FF;
	private final int SUCCESS_COLOR = 0xFFFFFF20;

	/**
	 * Last direction appended, so a run of equal directions is recorded only once; recognize
	 * resets it.
	 */
	Direction lastG = Direction.CENTER;
	Direction[] bookmarkG = {Direction.DOWNRIGHT, Direction.UPRIGHT};
	Direction[] bookmarkG2 = {Direction.DOWN, Direction.UPRIGHT};

	/**
	 * Reference angles of the vector from the new point back to the previous one, with screen y
	 * growing downward, so a leftward move gives 0 and an upward move gives pi/2.
	 */
	private final double left = 0;
	private final double upleft = Math.PI / 4.0f;
	private final double up = Math.PI / 2.0f;
	private final double upright = 3.0f * Math.PI / 4.0f;
	private final double downright = -3.0f * Math.PI / 4.0f;
	private final double down = -Math.PI / 2.0f;
	private final double downleft = -Math.PI / 4.0f;
	private final double right = Math.PI;
	private final double rightWrap = -Math.PI;
	
	//
	// Types
	public static class Gesture {
		public Direction[] directions;

		public GestureListener gestureListener;

		public Gesture(Direction[] pDirections, GestureListener pListener) {
			this.directions = pDirections;
			this.gestureListener = pListener;
		}
	}

	public static interface GestureListener {
		public void onGestureOccur();
	}

	public static interface ViewInvalidator {
		public void invalidate();
		public int getScrollY();
		public void onSPenEvent(SPenEvent event);
	}
	public static interface  DirectionListener{
		void onGestureStart();
		boolean onGestureFinish(boolean forceClean);
		void onGestureChange(Direction direction);
	}
	/**
	 * tempPath holds the gesture trace and also takes moveTo in ERASE mode; mPath holds the saved
	 * drawing.
	 */
	private Mode mode = Mode.RECOGNIZE;
	private Path mPath = new Path();
	private Path tempPath = new Path();
	/**
	 * Line count of the path last passed to setPath, compared by needToSave; -1 until then.
	 */
	private int setPathSize = -1;
	public Mode getMode() {
		return mode;
	}

	public Path getPath() {
		return mPath;
	}

	public Path getTempPath() {
		return tempPath;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setPath(Path path) {
		setPathSize = path.lines.size();
		this.mPath = path;
	}
	/**
	 * True when lines were added to or removed from mPath since setPath, judged only by the count.
	 */
	public boolean needToSave() {
		return setPathSize != mPath.lines.size();
	}

	
	private final float maxDeltaWidth = 1f;
	/**
	 * Set in the constructor when any gesture contains TOUCH_UP; it keeps a failed first stroke on
	 * screen so a second stroke can complete it.
	 */
	private boolean double_touch_listen = false;
	private  ViewInvalidator viewInvalidator = null;
	/**
	 * Default listener that keeps the direction list and does the matching; it reads this helper's
	 * fields directly.
	 */
	private DirectionListener directionListener = new DirectionListener(){

		@Override
		public void onGestureStart() {
			tempPaint.setColor(GESTURE_COLOR);
		}

		// Tries gestures in list order and fires only the first that matches, colouring the trace
		// with SUCCESS_COLOR. On failure without forceClean it appends TOUCH_UP and keeps the
		// directions for a second stroke; otherwise it clears them.
		@Override
		public boolean onGestureFinish(boolean forceClean) {
			boolean recognized = false;
			if (mGestures != null) {
				for (Gesture gesture : mGestures) {

					if (recognize(gesture.directions)) {
						gesture.gestureListener.onGestureOccur();
						tempPaint.setColor(SUCCESS_COLOR);
						recognized = true;
						break;
					}
				}
				Log.i("GestureListener","--------------------------------");
				if (!recognized && !forceClean) {

					directions.add(Direction.TOUCH_UP);
					return recognized;
				}
				directions.clear();
				return recognized;
			}
			return true;
		}

		@Override
		public void onGestureChange(Direction direction) {
			Log.i("onGestureChange",""+direction);
			gListener(direction);
		}
	};

	/**
	 * Scroll offset captured at ACTION_DOWN, so a gesture trace stays in the coordinates where it
	 * started even if the view scrolls.
	 */
	int tempScroll = 0;
	float eraseX = -100;
	float eraseY = -100;
	Handler handler = new Handler();
	/**
	 * -1 means idle, -2 means a second stroke is in progress, and 0 or more counts timer ticks
	 * since a stroke was left pending.
	 */
	int waitToClean = -1;
	private Timer myTimer = new Timer();
	/**
	 * The task runs on the timer thread and posts timerMethod to the Handler, so it runs on the
	 * thread that built this helper.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					timerMethod();
				}
			});
		}
	};
	/**
	 * Cancels and drops the timer; calling it again is harmless because of the null check.
	 */
	public void onDestroy(){
		if(myTimer != null) {
			myTimer.cancel();
			myTimer.purge();
			myTimer = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		onDestroy();
	}

	/**
	 * The scan for TOUCH_UP only breaks out of the inner loop; the flag is set at most once either
	 * way. The timer starts at the end of construction and keeps ticking until onDestroy.
	 */
	public GestureHelper(Context context, ArrayList<Gesture> pGestures,
			int pMaxMismatch) {
		Settings settings = Settings.getInstance(context);
		if(settings.containsKey("market_version")) {
			market_version = (Integer) settings
					.getObject("market_version");
		}
		if (pGestures != null) {
			for (Gesture gesture : pGestures) {
				for (Direction direction : gesture.directions) {
					if (direction == Direction.TOUCH_UP) {
						double_touch_listen = true;
						break;
					}
				}

			}
		}
		MAX_MISMATCH = pMaxMismatch;
		setGestures(pGestures);

		mPaint = new Paint();
		mPaint.setStrokeWidth(15);
		mPaint.setColor(PAINT_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Cap.ROUND);

		mPaint.setAntiAlias(true);
		tempPaint = new Paint();
		tempPaint.setStrokeWidth(15);
		tempPaint.setColor(GESTURE_COLOR);
		tempPaint.setStyle(Paint.Style.STROKE);
		tempPaint.setStrokeCap(Cap.ROUND);
		tempPaint.setAntiAlias(true);

		erasePaint = new Paint();
		erasePaint.setColor(Color.BLACK);
		erasePaint.setStrokeWidth(2);
		erasePaint.setStyle(Paint.Style.STROKE);
		myTimer.scheduleAtFixedRate(timerTask, 0, 200L);
	}
	
	public void setViewInvalidator(ViewInvalidator view){
		viewInvalidator = view;
	}

	public GestureHelper(Context context, ArrayList<Gesture> pGestures) {
		this(context, pGestures, 2);
	}

	//
	// Setters
	public static void setUseGestures(boolean pUseGestures) {
		useGestures = pUseGestures;
	}

	public static void setDrawGestures(boolean pDrawGestures) {
		drawGestures = pDrawGestures;
	}

	//
	// Events
	public void onTouchEvent(MotionEvent event) {
		// The pen event supplies pressure and the side-button and finger flags; any exception
		// while reading it is ignored and the touch is handled with the current width.
		if (market_version == 2) {
			SPenEvent localSPenEvent;
			try {
				localSPenEvent = SPenLibrary.getEvent(event);
				if (viewInvalidator != null) {
					viewInvalidator.onSPenEvent(localSPenEvent);
				}
				if (localSPenEvent.isSideButtonPressed() || localSPenEvent.isFinger()) {
					return;
				}
				float press = localSPenEvent.getPressure();

				// Maps pressure p to (0.5 + 4p) squared; p = 0.25 gives 2.25, and from a width of
				// 0 the width steps 1, 2, 2.25 over three events because of the clamp below.
				press = 0.5f + press * 4;
				press *= press;
				float ddasdf = currentWidth - press;
				float remMax = maxDeltaWidth;
				// Limit how fast the stroke width may change
				if (ddasdf > remMax) {
					ddasdf = remMax;
				} else if (ddasdf < -remMax) {
					ddasdf = -remMax;
				}
				currentWidth -= ddasdf;
				tempPaint.setColor(0xFF583B28);

				tempPaint.setStrokeWidth(currentWidth);
			} catch (Exception localException2) {
			}

			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					// viewInvalidator must be set before the first touch, since this and lineTo
					// call it without a null check.
					tempScroll = viewInvalidator.getScrollY();
					// A new stroke while a previous one is pending (0 or more) becomes -2, the
					// second stroke; otherwise it stays idle at -1.
					waitToClean = waitToClean < 0 ? -1 : -2;
					moveTo(event.getX(), event.getY());
					if(directionListener!=null && useGestures){
						directionListener.onGestureStart();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mode != Mode.RECOGNIZE) {
						// A tap that never moved gets a 1-pixel line so a dot appears.
						if (downX == x && downY == y) {
							lineTo(x + 1, y + 1, currentWidth);
						}
					}
					eraseStop();
					// Resetting to 0 makes the next stroke start thin and widen through the clamp.
					currentWidth = 0;
					downX = x;
					downY = y;
					if (directionListener != null && mode == Mode.RECOGNIZE && useGestures) {
						// forceClean is true on a second stroke, so its directions are cleared
						// whatever the result.
						boolean gestureRecognized = directionListener.onGestureFinish(waitToClean == -2);

						// The trace is cleared when a second stroke fails, or when one stroke
						// fails and no gesture uses TOUCH_UP. Otherwise a first stroke starts the
						// timer countdown at 0, whether it matched or not.
						if((waitToClean == -2 && !gestureRecognized) || (!double_touch_listen && !gestureRecognized)){
							resetPath();
							waitToClean =-1;
						}else if(waitToClean < 0){
							waitToClean = 0;
						}
					}
					break;


				default:
					// Every action other than down and up, such as moves, extends the stroke and
					// yields a direction from the previous point.
					lineTo(event.getX(), event.getY(), currentWidth);
					if(directionListener!=null && useGestures){
						directionListener.onGestureChange(evalMotion(x,y));
					}
					downX = x;
					downY = y;
					break;
			}
		}
	}
	/**
	 * In ERASE mode this clears tempPath, never mPath.
	 */
	public void resetPath() {
		if(mode == Mode.PAINT) {
			mPath.reset();
		}else {
			tempPath.reset();
		}
	}
	/**
	 * PAINT stores content coordinates using the live scroll and the shared colour. RECOGNIZE uses
	 * the scroll captured at touch-down. ERASE erases instead of drawing.
	 */
	public void lineTo(float x,float y, float width){
		if(mode == Mode.PAINT) {
			mPath.lineTo(x, viewInvalidator.getScrollY()+y,width, curColor);
		}else if(mode == Mode.RECOGNIZE) {
			tempPath.lineTo(x,tempScroll+y,width,GESTURE_COLOR);
		}else{
			erasePush(x,viewInvalidator.getScrollY()+y);
		}
	}
	public void moveTo(float x,float y){
		if(mode == Mode.PAINT) {
			mPath.moveTo(x, viewInvalidator.getScrollY()+y);
		}else{
			tempPath.moveTo(x,tempScroll+y);
		}
	}
	/**
	 * Coordinates are content coordinates; the stored point positions the eraser circle drawn by
	 * onDraw.
	 */
	public void erasePush(float x,float y){
		mPath.erase(x,y,currentWidth);
		eraseX = x;
		eraseY = y;
	}
	/**
	 * Moves the eraser circle to -100, -100, outside the visible area.
	 */
	public void eraseStop(){
		eraseX = -100;
		eraseY = -100;
	}
	/**
	 * Counts 0 to 3 over three ticks, about 400 to 600 ms after lift-off. Then it forces the
	 * pending gesture to be matched once more and clears it, unless a new touch has set the
	 * counter negative first.
	 */
	private void timerMethod() {
		if(waitToClean >=0){
			waitToClean++;
		}
		if(waitToClean == 3){
			directionListener.onGestureFinish(true);
			resetPath();
			if (viewInvalidator != null) {
					viewInvalidator.invalidate();
			}
			waitToClean = -1;
		}
	}
	/**
	 * Moves shorter than 5 pixels count as CENTER and are not recorded.
	 */
	private final float rTolerance = 5;
	private final double thetaTolerance = Math.PI / 8.0;
	/**
	 * Each direction owns an arc of plus or minus pi/8 around its angle; RIGHT is split across the
	 * wrap at plus and minus pi. A move from (100,100) to (90,90) has r of about 14.1 and theta =
	 * atan2(10,10) = pi/4, giving UPLEFT. An angle exactly on a boundary matches no arc and
	 * returns null, which gListener ignores.
	 */
	private Direction evalMotion(double x, double y) {
		// Distance from the previous point
		double r = Math.sqrt((downX - x) * (downX - x) + (downY - y)
				* (downY - y));

		// Determine the direction
		Direction result = null;
		if (r < rTolerance) {
			result = Direction.CENTER;
		} else {
			double theta = Math.atan2(downY - y, downX
					- x);
			// Do a piecewise check since the compass has discrete positions
			if (Math.abs(theta - left) < thetaTolerance) {
				result = Direction.LEFT;
			} else if (Math.abs(theta - upleft) < thetaTolerance) {
				result = Direction.UPLEFT;
			} else if (Math.abs(theta - up) < thetaTolerance) {
				result = Direction.UP;
			} else if (Math.abs(theta - upright) < thetaTolerance) {
				result = Direction.UPRIGHT;
			} else if (Math.abs(theta - downright) < thetaTolerance) {
				result = Direction.DOWNRIGHT;
			} else if (Math.abs(theta - down) < thetaTolerance) {
				result = Direction.DOWN;
			} else if (Math.abs(theta - downleft) < thetaTolerance) {
				result = Direction.DOWNLEFT;
			} else if ((theta > right - thetaTolerance)
					|| (theta < rightWrap + thetaTolerance)) {
				result = Direction.RIGHT;
			}
		}
		return result;
	}
		
	
	//
	// Render
	Paint mPaint = null;
	Paint tempPaint = null;
	Paint erasePaint = null;
	/**
	 * mPath is drawn with the live scroll offset and tempPath with the offset captured at
	 * touch-down. The eraser circle's radius is ten times the current width, and its y is shifted
	 * back to screen coordinates.
	 */
	public void onDraw(Canvas canvas) {
		
		// Draw the stream
		try {
			mPath.drawPath(canvas, this.mPaint,viewInvalidator.getScrollY());
			if(drawGestures && mode == Mode.RECOGNIZE) {
				tempPath.drawPath(canvas, this.tempPaint,tempScroll,tempPaint.getColor());
			}
			if(drawGestures && mode == Mode.ERASE){
				canvas.drawCircle(eraseX,eraseY - viewInvalidator.getScrollY(),currentWidth*10,this.erasePaint);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//
	// Public interface
	public void setGestures(ArrayList<Gesture> pGestures) {
		this.mGestures = pGestures;
	}
	
	//
	// Private helpers
	private void gListener(Direction current) {
		// Only non-null, non-CENTER directions that differ from the last one are appended, so
		// DOWN, DOWN, RIGHT is recorded as DOWN, RIGHT.
		if (current != null && current != Direction.CENTER) {
			if (lastG != current) {
				Log.i("GestureListener", "!!!!!!!!! " + current);
				directions.add(current);
				lastG = current;
			}
		}
	}
	
	/**
	 * Walks the recorded directions in order, advancing through desiredGesture on each match; the
	 * result is true once the last entry is matched. Mismatches are skipped until their total
	 * passes MAX_MISMATCH; after that every further mismatch restarts the match at the first
	 * entry. For {DOWNRIGHT, UPRIGHT} and a recording of DOWN, DOWNRIGHT, UPRIGHT, the first entry
	 * is one mismatch and the next two match, so the gesture is recognized.
	 */
	private boolean recognize(Direction[] desiredGesture) {

		lastG = Direction.CENTER;
		// Check the gesture
		Direction desiredDirection;
		boolean recognized = false;
		if (directions.size() > 0) {
			int desiredCursor = 0;
			int mismatchCount = 0;
			for (int i = 0; i < directions.size(); i++) {
				desiredDirection = directions.get(i);
				if (desiredDirection == desiredGesture[desiredCursor]) {
					if (desiredCursor >= desiredGesture.length - 1) {
						recognized = true;
					} else {
						desiredCursor++;
					}
				} else {
					mismatchCount++;
					if (mismatchCount > MAX_MISMATCH) {
						desiredCursor = 0;
						recognized = false;
					}
				}
			}
		}
		return recognized;
	}


};

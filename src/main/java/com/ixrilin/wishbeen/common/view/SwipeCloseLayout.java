/*
 * Lets the user drag the content child vertically to dismiss a screen. onInterceptTouchEvent
 * records the down event and, for a single-finger vertical move past the sensitivity slop, asks
 * the InterceptOnTouchListener whether to take over the gesture. onTouchEvent then moves the
 * content by the finger's offset from where the touch started and fades the optional dim layer. On
 * release, a drag longer than positionInPixel animates the content off screen and then fires the
 * finish listener; a shorter drag animates it back to the Y recorded on the first touch.
 * setDimmEnabled puts a black layer at child index 0, which changes which child getContentView
 * returns.
 */
package com.ixrilin.wishbeen.common.view;

import androidx.core.view.GestureDetectorCompat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.DirectionChecker;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * swipe 를 통해 특정 화면들을 닫기 위한 레이아웃
 * 최상단 child view 에 대해서만 수행
 *
 */
public class SwipeCloseLayout extends FrameLayout {
    public static final int DURATION = 200;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    /**
     * Drag distance in dp that separates closing from snapping back; init converts it to pixels
     * once.
     */
    public static int POSITION_IN_DP = 200;
    /**
     * Minimum vertical fling speed, in the units GestureDetector reports (pixels per second),
     * below which a vertical fling is rejected.
     */
    public static int FLING_VELOCITY = 400;
    public final int maxValue = 1000;
    private enum CloseType { FLING, POSITION,};
    /**
     * POSITION closes by drag distance on ACTION_UP; FLING first offers each event to the gesture
     * detector.
     */
    public CloseType closeType = CloseType.POSITION;
    public int positionInPixel = 0;
    public DirectionChecker mDirectionChecker;
    public FrameLayout mDimmLayout;
    public DefaultEventListener<Void> mOnFinishListener;
    /**
     * Raw screen Y of the touch that the current drag is measured from; setEffect can move it.
     */
    public float initYPosition = 0;
    public float moveYPosition = 0;
    /**
     * Ratio of the start Y to the current Y, or the reverse, so it stays at or below 1 for
     * positive coordinates; it is applied as the dim layer's alpha.
     */
    public float moveAlpha = 1;
    public GestureDetectorCompat mGestureDetector;
    /**
     * Touch slop of 10dp in pixels; smaller vertical moves are not intercepted.
     */
    public int sensivility;
    public InterceptOnTouchListener mInterceptTouchEventListener;
    /**
     * Copy of the last ACTION_DOWN, kept because the framework may reuse the original event; it is
     * recycled when replaced.
     */
    public MotionEvent mDownEvent;
    /**
     * Marker meaning "not yet captured"; the content's resting Y is stored on the first
     * onTouchEvent and never re-read after that.
     */
    public float mInitContentY = -999999f;
    /**
     * Bit mask of allowed drag directions; both bits are set by default.
     */
    public int mDirection = DIRECTION_UP | DIRECTION_DOWN;

    public interface SwipeClosable{
        void initSwipeCloseLayout();
    }

    public interface InterceptOnTouchListener {
        public boolean isIntercepted(MotionEvent downEvent, MotionEvent moveEvent);
    }
    public SwipeCloseLayout(Context context) {
        super(context);
        init();
    }

    public SwipeCloseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rejects a fling when the content is missing, either event is null, or the direction changed
     * during the gesture; a vertical fling slower than FLING_VELOCITY is rejected as well.
     */
    public final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            View flingView = getContentView();
            if (flingView == null) {
                return false;
			}
            if (e2 == null || e1 == null)   return false;

			if (!mDirectionChecker.isDirectionSameWithFirst()) {
				return false;
			}

            // if x move path is shorter than y path, it is vertical move.
            if (Math.abs(Math.abs(e2.getRawX()) - Math.abs(e1.getRawX()))
                    < Math.abs(Math.abs(e2.getRawY()) - Math.abs(e1.getRawY()))) {
				// if speed is low , dont assume to fling close.
				if (Math.abs(velocityY) < FLING_VELOCITY)
					return false;
            }

			return false;
        }
    };

    public void init(){
        mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        if (!isInEditMode())
            mDirectionChecker = new DirectionChecker();
        // Cached in pixels so onTouchEvent compares it directly with raw pixel offsets.
        positionInPixel = Utils.getPixelFormDp(getContext(), POSITION_IN_DP);
		sensivility = Utils.getPixelFormDp(getContext(), 10.0F);
    }

    public void setOnSwipeListener(DefaultEventListener onSwipeListener){
        mOnFinishListener = onSwipeListener;
    }

    public void setInterceptTouchEventListener(InterceptOnTouchListener l) {
        mInterceptTouchEventListener = l;
    }

	public void setDirection(int direction) {
		mDirection = direction;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception thrown while checking, for example when no down event has been stored yet,
		// makes the layout leave the event to its children.
		try {
			// when has no event of intercept, should ignore every event.

			if (mInterceptTouchEventListener == null)
				return false;

			// The down is only recorded and never intercepted, so children still receive it and
			// can handle taps.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (mDownEvent != null)
					mDownEvent.recycle();
				mDownEvent = MotionEvent.obtain(ev);
				return false;
			}

			// check horizontal move
			if (Math.abs(mDownEvent.getX() - ev.getX()) > Math.abs(mDownEvent.getY() - ev.getY()))
				return false;

			// check no move
			if (Math.abs(mDownEvent.getY() - ev.getY()) < sensivility)
				return false;

			// check multi touch
			if (ev.getPointerCount() > 1)
				return false;

			// The listener decides with both the stored down and the current move. The stored down
			// is then replayed into onTouchEvent, which resets the direction checker and sets
			// initYPosition before the intercepted moves arrive.
			boolean result = mInterceptTouchEventListener.isIntercepted(mDownEvent, ev);
			onTouchEvent(mDownEvent);
			return result;
		} catch (Exception e) {
			return false;
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the dim layer present, two children are expected: the dim layer and the content.
        if (getChildCount() > 2) {
			throw new RuntimeException("There are more than one view.");
		}
        View v = getContentView();

		if (v == null)
			return false;

        // Captured once, before any drag moves the view, so every later move and moveToInside use
        // the same resting position.
        if (mInitContentY == -999999f) {
			mInitContentY = v.getY();
		}
        // A consumed event ends handling here, so the drag code below does not also run for it.
        if (closeType == CloseType.FLING && mGestureDetector.onTouchEvent(ev))
            return true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDirectionChecker.reset();
                mDirectionChecker.check(ev.getRawY());
                initYPosition = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
				mDirectionChecker.check(ev.getRawY());
                moveYPosition = ev.getRawY() - initYPosition;
                // The ratio of smaller to larger Y keeps alpha at or below 1. Example: a start at
                // 400 and a finger at 500 give 400/500 = 0.8, while a finger at 300 gives 300/400
                // = 0.75.
                if(ev.getRawY() > Math.abs(initYPosition)){
                    moveAlpha = Math.abs(initYPosition) / ev.getRawY();
                }else{
                    moveAlpha = ev.getRawY() / Math.abs(initYPosition);
                }
                setEffect(v, ev.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
                if(closeType == CloseType.POSITION){
                    // Example: with positionInPixel at 600 and a 700 px drag in either direction,
                    // the content slides out; a 500 px drag snaps back.
                    if(Math.abs(moveYPosition) > positionInPixel){ //close
                        moveToOutside(v);
                    }else{
						moveToInside(v);
                    }
                }else{
					moveToInside(v);
                }
				// Resets the drag state so the next gesture starts from the content's resting Y
				// with the dim layer fully opaque.
				initYPosition = 0;
				moveYPosition = 0;
				moveAlpha = 1;
                break;
        }
        return false;
    }


    /**
     * Animates 0..1000 over DURATION ms. Each frame moves the current Y toward mInitContentY by
     * val/1000 of the remaining gap.
     */
    private void moveToInside(final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, maxValue);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                float viewY = view.getY();
                // Each frame covers val/1000 of the distance still left to the start Y, and Y
                // reaches it when val reaches 1000.
                view.setY(((mInitContentY - viewY) / maxValue * val) + viewY);
                if(mDimmLayout != null){
                    float alpha = mDimmLayout.getAlpha();
                    mDimmLayout.setAlpha((alpha / maxValue * val) + alpha);
                }
            }
        });
        valueAnimator.start();
    }

	private void moveToOutside(final View view) {
		final float y = view.getY();
		// Step per animation unit so that 1000 units carry the view fully out. Example: with
		// height 1000, y = 100 gives 0.9 and ends at 1000; y = -100 gives -0.9 and ends at -1000,
		// off the top.
		final float unitSize = view.getY() < 0 ? -((view.getHeight() + y)/ maxValue) : (view.getHeight() - y) / maxValue;

		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1000);
		valueAnimator.setDuration(DURATION);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator1) {
				int val = (int) valueAnimator1.getAnimatedValue();
				view.setY(y + (unitSize * val));
				if (mDimmLayout != null) {
                    float alpha = mDimmLayout.getAlpha();
                    mDimmLayout.setAlpha(alpha - ((alpha / maxValue * val)));
				}
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The listener must be set through setOnSwipeListener before a close; it is called
				// without a null check once the content is off screen.
				mOnFinishListener.onEvent(null);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		valueAnimator.start();
	}

    /**
     * The dim layer is inserted at index 0, so the content is child 1 when it exists and child 0
     * otherwise.
     */
    private View getContentView() {
        if (mDimmLayout == null) {
			return this.getChildAt(0);
		} else {
			return this.getChildAt(1);
		}
    }

    private void setEffect(View view, float yPosition) {
		boolean flagUp = (mDirection & DIRECTION_UP) == DIRECTION_UP;
		boolean flagDown = (mDirection & DIRECTION_DOWN) == DIRECTION_DOWN;

		// -1: moving up, 1: moving down
		if (mDirectionChecker.getDirection() == -1 && !flagUp && flagDown && moveYPosition < 0) {
			initValues();
			initYPosition = yPosition;
		} else if (mDirectionChecker.getDirection() == 1 && flagUp && !flagDown && moveYPosition > 0) {
			initValues();
			initYPosition = yPosition;
		}

        // The view's Y is set from the captured rest position plus the offset, rather than being
        // accumulated, so small errors do not add up across frames.
        view.setY(mInitContentY + moveYPosition);
        float alpha;
        if(mDimmLayout != null){
            alpha = moveAlpha;
            mDimmLayout.setAlpha(alpha);
        }
    }

    private void initValues() {
        moveYPosition = 0;
        moveAlpha = 1F;
    }

    /**
     * Removes any existing dim layer first, so calling this repeatedly never stacks layers.
     */
    public void setDimmEnabled(boolean isEnabled){
        removeView(mDimmLayout);
        if(isEnabled){
            mDimmLayout = new FrameLayout(getContext());
            mDimmLayout.setBackgroundColor(Color.BLACK);
            addView(mDimmLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

/*
 * A menu laid over the content using plain views and visibility, with no animation. The shade is
 * added in the constructor, attachToActivity puts the content beneath it at index 0, and
 * setSecondaryMenu adds the menu on top, so the stacking is content, shade, menu. Opening and
 * closing change only the visibility of the shade and menu, and each is followed by the matching
 * listener.
 */
package cn.evmerix.nanny.view.SlidingMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu over an activity's content. attachToActivity moves the content into this layout;
 * the secondary (right-hand) menu lies over it, leaving the behind offset of the content
 * uncovered on the left, and stays hidden until showSecondaryMenu. While it shows, the uncovered
 * content is dimmed by the fade degree, and a tap there closes the menu (showContent).
 */
public class SlidingMenu extends FrameLayout {

	/** attachToActivity: take the whole window below the decor */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity: take the activity's content view */
	public static final int SLIDING_CONTENT = 1;

	/**
	 * Called after showSecondaryMenu has made the menu visible.
	 */
	public interface OnOpenedListener {
		public void onOpened();
	}

	/**
	 * Called after showContent has hidden an open menu.
	 */
	public interface OnClosedListener {
		public void onClosed();
	}

	private int mMode;
	private int mTouchModeAbove;
	/**
	 * In pixels, 0 until setBehindOffsetRes; it becomes the menu's left margin.
	 */
	private int mBehindOffset;
	/**
	 * 0 until set, which leaves the shade fully transparent while it still catches taps.
	 */
	private float mFadeDegree;
	private View mShade;
	private View mSecondaryMenu;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mShade = new View(context);
		mShade.setVisibility(View.GONE);
		// A tap on the visible shade closes the menu; while the shade is GONE it gets no touches.
		mShade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * slideStyle SLIDING_CONTENT moves the activity's content view into the menu,
	 * SLIDING_WINDOW the decor view's child (title included).
	 */
	public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			// SLIDING_WINDOW moves the decor view's first child; any other value moves the content
			// view's first child.
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		// Only the first child is moved; any other children stay in the parent.
		View content = parent.getChildAt(0);
		parent.removeView(content);
		// This layout takes the moved view's place in the parent.
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Index 0 keeps the content below the shade and the menu.
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int res) {
		// Inflated with this layout as parent so its layout attributes resolve, but not attached;
		// the View overload adds it.
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setSecondaryMenu(View v) {
		// A menu set earlier is removed first, so there is only ever one secondary menu child.
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT);
		// Uses the offset in force now; a later setBehindOffsetRes updates it.
		lp.leftMargin = mBehindOffset;
		v.setClickable(true); // touches on the menu stay off the content below
		v.setVisibility(View.GONE);
		addView(v, lp);
	}

	public void showSecondaryMenu() {
		// Returns early with no menu or one already open, so onOpened fires once per opening.
		if (mSecondaryMenu == null || isSecondaryMenuShowing()) {
			return;
		}
		// The fade degree becomes the alpha: 0.35 gives (int) 89.25 = 89 of 255.
		mShade.setBackgroundColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
		mShade.setVisibility(View.VISIBLE);
		mSecondaryMenu.setVisibility(View.VISIBLE);
		if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	/** Hides the menu so the content shows again. */
	public void showContent() {
		// Returns early on a closed menu, so onClosed fires only after an actual closing.
		if (!isSecondaryMenuShowing()) {
			return;
		}
		mSecondaryMenu.setVisibility(View.GONE);
		mShade.setVisibility(View.GONE);
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	public boolean isSecondaryMenuShowing() {
		// Visibility is the only open or closed state kept.
		return mSecondaryMenu != null && mSecondaryMenu.getVisibility() == View.VISIBLE;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/** 0 left, 1 right (the secondary menu), 2 both */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** How much of the content stays uncovered beside the open menu, from a dimension. */
	public void setBehindOffsetRes(int resId) {
		// Converted to whole pixels for the current density.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mSecondaryMenu != null) {
			((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
			mSecondaryMenu.requestLayout();
		}
	}

	/** How dark (0 to 1) the uncovered content turns while the menu shows. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}
}

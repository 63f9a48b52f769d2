/*
 * Pull state lives in two layout values: the header box's height and the footer content's bottom
 * margin. onTouchEvent grows them as the finger moves and switches the hint between normal and
 * ready. On release it either starts refresh or load-more or snaps back to zero. onRefresh and
 * onLoadMore only start the work; the caller must end it with stopRefresh, stopLoadMore or
 * resetState, or the header stays open and further pulls are ignored.
 */
package com.evmerix.nanny.XListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.nanny.R;

/**
 * A ListView with one header, row 0, that refreshes when it is pulled down past its own height and
 * let go, and one footer, the last row, that loads more when it is tapped or pulled up past
 * PULL_LOAD_MORE. Neither row is an item, so item clicks only come from the adapter's rows (at
 * position 1 on). The footer shows only while pull-load is enabled.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Hint states: NORMAL short of the trigger, READY past it, LOADING while the listener works.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** finger distance per pixel the header or footer stretches */
	private static final float PULL_RATIO = 1.8f;
	/** dp the footer must be pulled up to load more */
	private static final int PULL_LOAD_MORE = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no finger position yet; a MOVE that arrives without a DOWN takes its own position
	 * as the start.
	 */
	private float mLastY = -1;

	private View mHeaderBox; // its height is how much of the header shows
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Both the pull distance that triggers a refresh and the height the header holds while
	 * refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		mHeaderBox = inflater.inflate(R.layout.xlistview_header, null);
		// The box starts 0 high, so the header row exists but shows nothing.
		header.addView(mHeaderBox, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderBox.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderBox.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderBox.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderBox.findViewById(R.id.xlistview_header_hint_textview);
		// the time line has no id of its own: it follows the hint in the text group
		mHeaderTime = (TextView) ((ViewGroup) mHeaderBox.findViewById(R.id.xlistview_header_text))
				.getChildAt(1);
		mHeaderContentHeight = headerContent.getLayoutParams().height;
		// A layout without a fixed height (match_parent or wrap_content are negative) falls back
		// to 60 dp, which is 120 px at density 2.
		if (mHeaderContentHeight <= 0) {
			mHeaderContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
		}
		setHeaderState(STATE_NORMAL);
		// Not selectable, so taps on the header give no item click.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and is attached later, in setAdapter.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter, as older platforms require
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A refresh in progress keeps its header open until stopRefresh.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any load in progress, so a later stopLoadMore finds nothing to stop.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterMargin(0);
		setFooterState(STATE_NORMAL);
	}

	/** Pull-load stays on only while the last page came back full (count items of limit). */
	public void IsPullEnable(int count, int limit) {
		// 10 of a limit of 10 keeps it on, as does any count above the limit; 7 of 10 turns it
		// off.
		setPullLoadEnable(count >= limit);
	}

	/** Shows the header as refreshing, for a load the caller has started itself. */
	public void setRereshing() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderContentHeight);
		// Scrolls to the header so it is in view.
		setSelection(0);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is running.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** Ends a refresh or load-more, whichever is running. */
	public void resetState() {
		stopRefresh();
		stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Applies only with row 0 in view; once the header is open, upward moves shrink it
			// too.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Divides by PULL_RATIO: 90 px of finger travel down adds 50 px of header.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
				// READY once past the content height: with 120 px, that takes more than 216 px of
				// travel from closed.
				setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list at the top so the growing header stays in view.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				setFooterMargin((int) (getFooterMargin() - deltaY / PULL_RATIO));
				// 50 dp at density 2 is 100 px, reached after about 180 px of upward travel.
				setFooterState(getFooterMargin() > dp(PULL_LOAD_MORE) ? STATE_READY : STATE_NORMAL);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			// A header open less than its content height closes; one past it starts a refresh,
			// unless pull-refresh has been turned off in the meantime.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (getFooterMargin() > 0) {
				// Read before the margin is zeroed, which would lose it.
				boolean load = getFooterMargin() > dp(PULL_LOAD_MORE);
				setFooterMargin(0);
				if (load) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// The list still handles every event, so it scrolls as well.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// The header stays at its content height until stopRefresh.
		setHeaderHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps on the footer and pulls both pass this guard, so onLoadMore fires once per load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderBox.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
		// Clamped at 0, so moving up past closed leaves the header closed.
		lp.height = Math.max(height, 0);
		mHeaderBox.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Arrow and spinner trade places; INVISIBLE keeps their space so the hint text does not
		// shift.
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterMargin() {
		// The cast needs the footer content's parent in the layout to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		// GONE, unlike the header's spinner, so the idle hint takes the spinner's space.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int dp(int value) {
		// Truncates rather than rounds: 50 dp at density 1.33 gives 66 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}

// Stand-in for the Baidu map SDK's MapView (a renderer). A plain ViewGroup: a map surface that
// draws a grid and the overlays, built-in zoom buttons and a zoom label are its first three
// children; every other child is placed at its LayoutParams' GeoPoint around the centre and zoom
// (equirectangular: pixels per degree = 256 * 2^zoom / 360 * density), so markers show and can be
// tapped. Zoom buttons and animateTo call the MKMapViewListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;
	private static final int ANIMATION_MS = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller;
	private MKMapViewListener listener;
	private int centerLatE6 = 23129000;
	private int centerLonE6 = 113264000;
	private float zoom = 12;
	private View surface;
	private View zoomControls;
	private TextView zoomLabel;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		controller = new MapController(this);
		surface = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawMap(canvas);
			}
		};
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.TOP | Gravity.LEFT));
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(zoomButton(context, "+", "放大", 1));
		buttons.addView(zoomButton(context, "-", "缩小", -1));
		zoomControls = buttons;
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		zoomLabel = new TextView(context);
		zoomLabel.setTextColor(0xFF333333);
		zoomLabel.setPadding(8, 4, 8, 4);
		addView(zoomLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		updateLabel();
	}

	private Button zoomButton(Context context, String text, String description, final int step) {
		Button b = new Button(context);
		b.setText(text);
		b.setContentDescription(description);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoom(zoom + step, true);
			}
		});
		return b;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (MapView.this.listener != null) {
					MapView.this.listener.onMapLoadFinish();
				}
			}
		});
	}

	/** Redraws the overlays and places the child views again. */
	public void refresh() {
		updateLabel();
		surface.invalidate();
		requestLayout();
	}

	/**
	 * Empty here: nothing is paused or resumed, while the Baidu SDK's MapView pauses and resumes
	 * its map rendering in these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview.lat", centerLatE6);
		state.putInt("mapview.lon", centerLonE6);
		state.putFloat("mapview.zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview.zoom")) {
			centerLatE6 = state.getInt("mapview.lat");
			centerLonE6 = state.getInt("mapview.lon");
			setZoom(state.getFloat("mapview.zoom"), false);
		}
	}

	void setZoom(float z, boolean animated) {
		float clamped = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		boolean changed = clamped != zoom;
		zoom = clamped;
		refresh();
		if (animated && changed) {
			finishAnimation(false);
		}
	}

	void setCenter(GeoPoint point, boolean animated) {
		if (point == null) {
			return;
		}
		centerLatE6 = point.getLatitudeE6();
		centerLonE6 = point.getLongitudeE6();
		refresh();
		if (animated) {
			finishAnimation(true);
		}
	}

	private void finishAnimation(final boolean moved) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null && moved) {
					listener.onMapMoveFinish();
				}
				if (listener != null) {
					listener.onMapAnimationFinish();
				}
			}
		}, ANIMATION_MS);
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360.0 * getResources().getDisplayMetrics().density;
	}

	/** Where the point is drawn, in this view's pixels. */
	Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree();
		double x = getWidth() / 2.0 + (p.getLongitudeE6() - centerLonE6) / 1E6 * ppd;
		double y = getHeight() / 2.0 - (p.getLatitudeE6() - centerLatE6) / 1E6 * ppd;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private void updateLabel() {
		zoomLabel.setText("缩放 " + Math.round(zoom));
	}

	private void drawMap(Canvas canvas) {
		canvas.drawColor(0xFFEDE8DD);
		double ppd = pixelsPerDegree();
		// grid lines about every 60..600 px, on round degree values
		double step = Math.pow(10, Math.ceil(Math.log10(60 / ppd)));
		Paint paint = new Paint();
		paint.setColor(0xFFD5CEBE);
		int w = getWidth(), h = getHeight();
		double west = centerLonE6 / 1E6 - w / 2.0 / ppd;
		for (double lon = Math.ceil(west / step) * step; (lon - west) * ppd <= w; lon += step) {
			float x = (float) ((lon - west) * ppd);
			canvas.drawLine(x, 0, x, h, paint);
		}
		double north = centerLatE6 / 1E6 + h / 2.0 / ppd;
		for (double lat = Math.floor(north / step) * step; (north - lat) * ppd <= h; lat -= step) {
			float y = (float) ((north - lat) * ppd);
			canvas.drawLine(0, y, w, y, paint);
		}
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() != GONE) {
				ViewGroup.LayoutParams lp = c.getLayoutParams();
				c.measure(spec(lp.width, w), spec(lp.height, h));
			}
		}
	}

	private static int spec(int size, int parent) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(parent, parent > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			if (lp.point == null) {
				// a child without a point keeps to the view: its align picks the corner
				Gravity.apply(lp.align, cw, ch, new Rect(0, 0, r - l, b - t), lp.x, lp.y, out);
				c.layout(out.left, out.top, out.right, out.bottom);
				continue;
			}
			Point p = toPixels(lp.point);
			int px = p.x + lp.x, py = p.y + lp.y;
			int h = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int v = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
			int left = h == Gravity.LEFT ? px : h == Gravity.RIGHT ? px - cw : px - cw / 2;
			int top = v == Gravity.TOP ? py : v == Gravity.BOTTOM ? py - ch : py - ch / 2;
			c.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, Gravity.TOP | Gravity.LEFT);
	}

	/** Places a child at a GeoPoint; align is a Gravity value (81 = bottom centre on the point). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			this(width, height, point, 0, 0, align);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}

		LayoutParams(int width, int height, int align) {
			this(width, height, null, 0, 0, align);
		}
	}
}

/*
 * Shows one manager's location on a Baidu map as a single marker, with a pop-up label anchored at
 * the same point. The launching intent supplies the name, service point and coordinates, and
 * initView copies them into a ManagerInfo. onCreate then runs initMapView and showPopurByMapView,
 * and both depend on that order because they read info and mapView, which initView sets. The
 * lifecycle overrides pass pause, resume, destroy and state saving to the MapView, and stop or
 * start the application-wide map manager.
 */
package cn.evmerix.nanny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.common.ManagerInfo;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ManagerMapPlaceActivity extends Activity{
	private MapView mapView=null;
	private TextView tv_title=null;
	private Context mContext=null;
	private ManagerInfo info=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_map_place);
		
		initView();
		initMapView();
		showPopurByMapView();
	}
	public void initView()
	{   info=new ManagerInfo();
		Intent intent=this.getIntent();
		info.setName(intent.getStringExtra("name"));
		info.setServicepoint(intent.getStringExtra("service"));
		info.setLatitude(intent.getDoubleExtra("lat", 0));
		info.setLongitude(intent.getDoubleExtra("lag", 0));
		mContext=this;
		tv_title=(TextView) findViewById(R.id.tv_manager_title);
		mapView=(MapView) findViewById(R.id.baiduMap);
		tv_title.setText(info.getName());
	}
	
	public void initMapView(){
		
		// Starts at zoom level 14; pinch zoom stays on while the on-screen buttons and rotation
		// are off.
		mapView.getController().setZoom(14);
		//Baidu map built-in zoom button
		mapView.setBuiltInZoomControls(false);
		//Allow setting of zoom gesture
		mapView.getController().setZoomGesturesEnabled(true);
		//Disable rotation gesture
		mapView.getController().setRotationGesturesEnabled(false);
		
		//Customize  your own mark
		ItemizedOverlay<OverlayItem> overLay=new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.map_place), mapView);
		//Generate GeoPoint object
		GeoPoint point=new GeoPoint((int)(info.getLatitude()*1E6),(int)(info.getLongitude()*1E6));
		//Generate overlayItem object
		OverlayItem item=new OverlayItem(point, "0", "0");
		//Add OverlayItem to ItemizedOverlay
		overLay.addItem(item);
		//Clear all overlays of mapView
		mapView.getOverlays().clear();
		//Add ItemizedOverlay to mapView
		mapView.getOverlays().add(overLay);
		mapView.refresh();
		
		//Auto  scroll
		Handler handler=new Handler();
		// The handler is created on the main thread, so the Runnable runs there 200 ms later and
		// pans the map to the marker; point is never reassigned, so the anonymous class can
		// capture it.
		handler.postDelayed(new Runnable()
		{	@Override
			public void run() {
				mapView.getController().animateTo(point);
			}
		}, 200);
	}
	
	/**
	 * Add custom pop-up window
	 */
	public void showPopurByMapView(){
		View v=LayoutInflater.from(mContext).inflate(R.layout.mapview_window, null);
		TextView tv_address =(TextView) v.findViewById(R.id.tv_mapwindow_title);
		tv_address.setText(info.getServicepoit());
		
		GeoPoint point=new GeoPoint((int)(info.getLatitude()*1E6),(int)(info.getLongitude()*1E6));
		// The label is 240 dp wide with wrapped height, tied to the same GeoPoint as the marker,
		// aligned BOTTOM_CENTER, with x offset 0 and y offset -40 dp, both converted to pixels by
		// dip2px.
		MapView.LayoutParams geoLP=new MapView.LayoutParams(ScreenUtils.dip2px(mContext, 240),MapView.LayoutParams.WRAP_CONTENT,point, 0,ScreenUtils.dip2px(mContext, -40) , MapView.LayoutParams.BOTTOM_CENTER);
		
		mapView.addView(v,geoLP);
		mapView.refresh();
	}
	
	@Override
	protected void onPause() {
		// The map manager is a static field on the application, so it is checked for null before
		// it is stopped here or started in onResume.
		if(NannyApplication.bMapManager!=null)
			NannyApplication.bMapManager.stop();
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(NannyApplication.bMapManager!=null)
			NannyApplication.bMapManager.start();
		mapView.onResume();
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy(){ 
		if(mapView!=null){
			mapView.destroy();
		}
		super.onDestroy();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView stores its own state in the same bundle after the activity has saved its
		// state, and reads it back in onRestoreInstanceState.
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
		}
	
	}

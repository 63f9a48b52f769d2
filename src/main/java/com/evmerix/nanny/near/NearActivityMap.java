/*
 * Shows the user's position and photo markers for nearby nannies or managers on a Baidu map, one
 * group at a time. The map starts at zoom 15, centered on the Personal coordinates, with a
 * location overlay. changeDraw(page) removes the earlier photo views and draws markers from
 * NearActivityList's static nanny list (page 0) or manager list (any other page). The
 * animation-finish listener resizes the current group by the zoom change, measured against the
 * last zoom kept in level. Tapping a photo stores its id in Personal and opens a details screen.
 * The shared map manager in NannyApplication starts and stops with this activity's resume and
 * pause, and is released in onDestroy.
 */
package com.evmerix.nanny.near;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.ManagerDetailsActivity;
import cn.evmerix.nanny.NannyApplication;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class NearActivityMap extends Activity {
	MapView mapView=null;
	ArrayList<ImageView> listsNanny=null;
	ArrayList<ImageView> listsManager=null;
	/**
	 * Marker base size in pixels, a fifth of the display width; for example a 1080-pixel-wide
	 * display gives 216.
	 */
	int w=0;
	/**
	 * Zoom level at the last map animation; it starts at 15 to match the zoom set in InitView, so
	 * the first ratio is taken against the real start zoom.
	 */
	float level=15.0f;
	ScaleAnimation animation;
	
	/**
	 * 0 means nanny markers are on the map, any other value means manager markers; set by
	 * changeDraw.
	 */
	int currentPage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy releases the shared map manager, so a map made again after that makes a new
		// one before its MapView is built.
		if (NannyApplication.bMapManager == null) {
			NannyApplication.InitBMapmanager(getApplicationContext());
		}
		setContentView(R.layout.activity_near_activity_map);
		w=(int) (0.20*this.getWindowManager().getDefaultDisplay().getWidth());
		InitView();
	}
	
	public void InitView(){
		listsNanny=new ArrayList<ImageView>();
		listsManager=new ArrayList<ImageView>();
		mapView=(MapView) findViewById(R.id.baiduMap);
		mapView.getController().setZoom(15);
		// GeoPoint takes micro-degrees, so each coordinate is multiplied by 1E6 and truncated;
		// 39.9 becomes 39900000.
		mapView.getController().setCenter(new GeoPoint((int)(Personal.USERLATITUDE*1E6),
	                (int)(Personal.USERLONGITUDE*1E6)));
		mapView.getController().setZoomGesturesEnabled(false);
		mapView.setBuiltInZoomControls(true); //设置启用内置的缩放控件  
	    mapView.getController().setZoomGesturesEnabled(true);
	    MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mapView);
        LocationData locData = new LocationData();
        locData.latitude = Personal.USERLATITUDE;
        locData.longitude = Personal.USERLONGITUDE;
        locData.direction = 2.0f;
        myLocationOverlay.setData(locData);
        mapView.getOverlays().add(myLocationOverlay);
	    mapView.refresh();
	    mapView.regMapViewListener(NannyApplication.bMapManager,new MKMapViewListener() {        				
						@Override
						public void onMapMoveFinish() {
						}
						
						@Override
						public void onMapLoadFinish() {
						}
						
						@Override
						public void onMapAnimationFinish() {
							// scale the photo markers with the zoom change
							if(level!=mapView.getZoomLevel()){
								// Ratio of new zoom to old, e.g. 15 to 16 gives about 1.067, so a
								// 303-pixel height becomes 323 because the compound assignment
								// truncates back to int.
								float d=mapView.getZoomLevel()/level;
								if(currentPage==0){
									for(int i=0;i<listsNanny.size();i++){
										MapView.LayoutParams lp=(MapView.LayoutParams) listsNanny.get(i).getLayoutParams();
										lp.height*=d;
										lp.width*=d;
										int l=listsNanny.get(i).getPaddingLeft();
										int b=listsNanny.get(i).getPaddingBottom();
										// Left, top and right padding all take the left value, and
										// only the bottom padding scales with the marker.
										listsNanny.get(i).setPadding(l,l,l,(int)(b*d));
										listsNanny.get(i).setLayoutParams(lp);
									}
								}else{
									for(int i=0;i<listsManager.size();i++){
										MapView.LayoutParams lp=(MapView.LayoutParams) listsManager.get(i).getLayoutParams();
										lp.height*=d;
										lp.width*=d;
										int l=listsManager.get(i).getPaddingLeft();
										int b=listsManager.get(i).getPaddingBottom();
										listsManager.get(i).setPadding(l,l,l,(int)(b*d));
										listsManager.get(i).setLayoutParams(lp);
									}
								}
							}
							// Updated even when the zoom did not change, so the next ratio is
							// always measured from the latest zoom.
							level=mapView.getZoomLevel();
						}
						@Override
						public void onGetCurrentMap(Bitmap arg0) {
							
						}
						@Override
						public void onClickMapPoi(MapPoi arg0) {
						}
					});
	}
	
	/**
	 * Appends one photo per entry; the listener index i equals the list position only because
	 * changeDraw clears listsNanny first.
	 */
	public void drawNannyImage(){
		for(int i=0;i<NearActivityList.nannylists.size();i++){
			NannyInfo ni=NearActivityList.nannylists.get(i);
			ImageView imgPhoto=(ImageView) LayoutInflater.from(this).inflate(R.layout.map_photo, null);
			// Width is w scaled by zoom/16 and height is 1.5 times that, anchored bottom-center on
			// the entry's point; with w=216 at zoom 15 this gives 202 by 303 pixels.
			MapView.LayoutParams lp=new MapView.LayoutParams((int)(w*mapView.getZoomLevel()/16.0f), (int)(1.5*w*mapView.getZoomLevel()/16.0), new GeoPoint((int)(ni.getLatitude()*1E6),(int)(ni.getLongitude()*1E6)),MapView.LayoutParams.BOTTOM_CENTER);
			int j=imgPhoto.getPaddingLeft();
			// Bottom padding is 0.48 of the scaled width, 97 pixels in the example above.
			imgPhoto.setPadding(j,j,j,(int)(w*mapView.getZoomLevel()/16.0f*0.48));
			imgPhoto.setLayoutParams(lp);
			mapView.addView(imgPhoto);
			ImageLoad.loadImage(ni.getImg(), imgPhoto);
			mapView.refresh();
			listsNanny.add(imgPhoto);
			listsNanny.get(i).setOnClickListener(new MyOnClickListenr(i,0));
		}
	}
	public void drawManagerImage(){
		for(int i=0;i<NearActivityList.managerlists.size();i++){
			ManagerInfo mi=NearActivityList.managerlists.get(i);
			ImageView imgPhoto=(ImageView) LayoutInflater.from(this).inflate(R.layout.map_photo, null);
			MapView.LayoutParams lp=new MapView.LayoutParams((int)(w*mapView.getZoomLevel()/16.0f), (int)(1.5*w*mapView.getZoomLevel()/16.0), new GeoPoint((int)(mi.getLatitude()*1E6),(int)(mi.getLongitude()*1E6)),MapView.LayoutParams.BOTTOM_CENTER);
			int j=imgPhoto.getPaddingLeft();
			imgPhoto.setPadding(j,j,j,(int)(w*mapView.getZoomLevel()/16.0f*0.48));
			imgPhoto.setLayoutParams(lp);
			mapView.addView(imgPhoto);
			ImageLoad.loadImage(mi.getImg(), imgPhoto);
			mapView.refresh();
			listsManager.add(imgPhoto);
			listsManager.get(i).setOnClickListener(new MyOnClickListenr(i,1));
		}
	}
	/**
	 * Called by the tab host with 0 for nannies or any other value for managers, each time the
	 * page or tab changes.
	 */
	public void changeDraw(int page){
		currentPage=page;
		// keep the first three map children, drop the previously drawn photos
		int l=mapView.getChildCount();
		if(l>3){
			mapView.removeViews(3,l-3);
			mapView.refresh();
		}
		// Both lists are emptied so the old views no longer get resized and the new indices start
		// at 0.
		listsNanny.clear();
		listsManager.clear();
		if(page==0){
			drawNannyImage();
		}else{
			drawManagerImage();
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and does not call the superclass handler.
		return false;
	}
	
	/**
	 * Holds an index into NearActivityList's lists and a type, 0 for a nanny, anything else for a
	 * manager.
	 */
	class MyOnClickListenr implements View.OnClickListener{
		int i=0;
		int type=0;
		public MyOnClickListenr(int i,int type) {						
			this.i=i;
			this.type=type;
		}
		@Override
		public void onClick(View arg0) {
			if(type==0){
				// The id goes through the static Personal field rather than the Intent, so it must
				// be set before the details activity starts.
				Personal.ID=NearActivityList.nannylists.get(i).getId();
				startActivityForResult(new Intent(NearActivityMap.this,NannyDetailsActivity.class),2);
			}else{
				Personal.MID=NearActivityList.managerlists.get(i).getId();
				startActivityForResult(new Intent(NearActivityMap.this,ManagerDetailsActivity.class),2);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Stops the shared manager before pausing the map view; onResume restarts it in the same
		// order.
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.stop();
		}
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.start();
		}
		mapView.onResume();
		// Re-centers on the current Personal coordinates on each resume, so a position that
		// changed while paused is used; the location overlay keeps the data set in InitView.
		mapView.getController().setCenter(new GeoPoint((int)(Personal.USERLATITUDE*1E6),
                (int)(Personal.USERLONGITUDE*1E6)));
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the manager, and the static is nulled so onCreate will
		// rebuild it.
		if (mapView != null)
			mapView.destroy();
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.destroy();
			NannyApplication.bMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state in the same bundle; onRestoreInstanceState hands that
		// bundle back to it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}
}

/*
 * Shows a paged list of news messages fetched from News/getNewsList, twenty rows per request. Each
 * request goes through AllResponse, which posts back to the handler with handleSucceed or
 * handleFailure. On success, handleMessage1 parses the JSON into infos, the list the adapter
 * shows. pagenum is shared by three places: pull-to-refresh resets it to 1, load-more increments
 * it, and the reply handler clears the list only when it is 1. A broadcast on the action string
 * triggers a reload while the stored news flag is "true", and pausing the screen stores "false".
 */
package com.evmerix.nanny.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.garrebex.dao.Dao;
import cn.evmerix.adapter.MessageNewsAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.common.Message;
import cn.evmerix.common.NannyToast;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;

import com.evmerix.nanny.XListview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNewsActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private ImageView imgV_back;
	private XListView xListView;
	private Context mContext;
	/**
	 * Page being requested; 1 means a fresh load whose reply replaces the whole list.
	 */
	private int pagenum=1;
	private int limit=20;
	Handler handler= null;
	/**
	 * Message codes handed to AllResponse; the handler switches on them, and any other code falls
	 * into the failure branch.
	 */
	private final int handleSucceed = -2, handleFailure=-3;
	private ArrayList<Message> infos;
	private MessageNewsAdapter adapter;
	BroadcastReceiver receiver;
	/**
	 * Same action string MoreActivity registers for, so one broadcast reaches both screens.
	 */
	private String action="aaaappppppccccc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_news);
		handler= new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case handleSucceed:
					// The reply body arrives in the message's bundle under the key "Jsondata".
					handleMessage1(msg.getData().getString("Jsondata"));
					break;
				case handleFailure:
				default:
					NannyToast.showToast("网络连接错误", MessageNewsActivity.this);
					// A failed load-more takes its page back, so the next one asks for it again.
					if (pagenum > 1) {
						pagenum--;
					}
					xListView.resetState();
					break;
				}
				return false;
			}
		});
		initView();
		initReceiver();
	}
	public void initReceiver(){
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only while the stored news flag reads "true"; the request uses whatever
				// pagenum currently holds.
				if (Dao.getNewsMessage(context).equals("true")) {
					requestMessage1();
					xListView.setRereshing();
				}
			}
		};
		IntentFilter filter=new IntentFilter(action);
		registerReceiver(receiver, filter);
	}

	public void initView(){
		// mContext must be set before the adapter is built with it below.
		mContext=this;
		imgV_back=(ImageView)findViewById(R.id.imgV_back);
		imgV_back.setOnClickListener(this);
		xListView=(XListView)findViewById(R.id.xlist_messageNews);
		infos=new ArrayList<Message>();
		adapter=new MessageNewsAdapter(mContext, infos);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		// Load-more starts off; after each successful reply, handleMessage1 hands the row count
		// and limit to the list through IsPullEnable.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		// The first page is requested at once, and the list is put into its refreshing state while
		// it runs.
		requestMessage1();
		xListView.setRereshing();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	public void requestMessage1(){
		RequestParams params=new RequestParams();
		// Both values are sent as strings; the first call sends page=1 and limit=20.
		params.put("page", pagenum+"");
		params.put("limit", limit+"");
		AllResponse response=new AllResponse(handler, handleSucceed, handleFailure);
		response.post("News/getNewsList", params);
	}



	public void handleMessage1(String Jsonstring){
		try {
			JSONObject object=new JSONObject(Jsonstring);
			// optInt gives 0 when "code" is missing, so a reply without a code takes the success
			// path.
			int code=object.optInt("code");
			String data=object.optString("data");
			if (code==0) {
				Gson gson=new Gson();
				ArrayList<Message> lists=gson.fromJson(data, new TypeToken<ArrayList<Message>>() {}.getType());
				// For example, after pages 1 and 2 have loaded 40 rows, a pull-to-refresh sets
				// pagenum to 1, so this reply replaces all 40 rows with the new first 20.
				if (pagenum==1) { //第一次加载  先清空
					infos.clear();
				}
				infos.addAll(lists);
				adapter.notifyDataSetChanged();
				xListView.setFooterDividersEnabled(true);
				xListView.IsPullEnable(lists.size(), limit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on both paths, so the list leaves its loading state even when the reply could not
		// be parsed.
		xListView.resetState();
	}
	@Override
	public void onRefresh() {
		pagenum=1;
		requestMessage1();
	}
	@Override
	public void onLoadMore() {
		// The page number goes up before the request; the failure branch takes it back down.
		pagenum++;
		requestMessage1();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the stored news flag, which MoreActivity reads to show or hide its unread point.
		Dao.saveNewsMessage(MessageNewsActivity.this, "false");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		exit();
	}
	@Override
	public void onBackPressed() {
		exit();
	}
	public void exit(){
		// REORDER_TO_FRONT brings an existing MainActivity forward rather than starting a new one;
		// this screen then finishes.
		Intent intent=new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestMessage1();
		xListView.setRereshing();
		// Pairs with the registerReceiver call in initReceiver.
		unregisterReceiver(receiver);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the other positions are shifted down by one: a tap at position
		// 3 opens infos.get(2).
		if (position>0) {
			Intent intent=new Intent(mContext, MessageDetailActivity.class);
			intent.putExtra("message", infos.get(position-1));
			// The tapped message is marked read in memory and the adapter redrawn before the
			// detail screen opens.
			infos.get(position-1).setIsread(1);
			adapter.notifyDataSetChanged();
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

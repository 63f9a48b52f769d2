/*
 * Hands the outcome of one asynchronous HTTP request to an Android Handler: post or get passes
 * this object to HttpClient as the response callback, and the callback sends a Message whose what
 * is the Succeed or Failure id given to the constructor. On success the reply body is attached
 * under the key "Jsondata".
 */
package cn.evmerix.bean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.evmerix.nanny.http.HttpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AllResponse extends AsyncHttpResponseHandler
{
	private Handler handler = null;
	private Message msg = null;

	private int Succeed = 0;
	private int Failure = 0;

	public AllResponse(Handler handler, int Succeed, int Failure)
	{
		this.handler = handler;
		this.Succeed = Succeed;
		this.Failure = Failure;
		// Created once here and sent by whichever callback fires, so each instance serves a single
		// request.
		msg = new Message();
	}

	public void post(String url, RequestParams params)
	{
		HttpClient.post(url, params, this);
	}

	public void get(String url, RequestParams params)
	{
		HttpClient.get(url, params, this);
	}

	@Override
	public void onFailure(Throwable error, String content)
	{
		super.onFailure(error, content);
		// A failure sends no Bundle, so the receiver gets only the Failure id.
		msg.what = Failure;//设置消息ID
		handler.sendMessage(msg);//发送消息
		System.out.println("失败" + content);
	}

	@Override
	public void onSuccess(int statusCode, String content)
	{
		super.onSuccess(statusCode, content);
		msg.what = Succeed;

		Bundle bundle = new Bundle();
		bundle.putString("Jsondata", content);
		msg.setData(bundle);
		System.out.println("llooda" + bundle.getString("Jsondata"));

		handler.sendMessage(msg);//发送消息

		System.out.println("成功");
	}

}

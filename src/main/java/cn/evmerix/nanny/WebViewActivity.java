package cn.evmerix.nanny;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;

/**
 * 网页
 *
 */
@SuppressLint("SetJavaScriptEnabled") public class WebViewActivity extends Activity
{
	private WebView webView;
	
	private TextView webViewBack;
	private TextView webViewMenu;
	private TextView webViewTitle;

	/**
	 * onCreate replaces this value with the intent's "url" extra; afterwards it holds the last
	 * address from a tapped link or read back from the WebView.
	 */
	private String url="www.baidu.com";
	/**
	 * Prefix added to addresses that lack a scheme.
	 */
	private String http="http://";

	private ImageView imgV_back;
	private ImageView imgV_go;
	private ImageView imgV_refresh;
	private ImageView imgV_open;
	
	private ProgressBar pBar;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		webView = (WebView) findViewById(R.id.webview);
		//接收外部数据
		url=getIntent().getStringExtra("url");
		
		if (!url.startsWith("http")) 
		{
			url=http+url;
		}
		
		webView.loadUrl(url);

		// 点击的时候跳转到WebViewClient指定的webView进行加载
		webView.setWebViewClient(new WebViewClient());

		// 如果WebChromeClient不设置，拿不到网页标题
		webView.setWebChromeClient(new WebChromeClient());

		// 初始缩放比例30%
		webView.setInitialScale(30);

		// 是否支持javascript
		webView.getSettings().setJavaScriptEnabled(true);

		// 把图片调整到适合WebView的大小
		webView.getSettings().setUseWideViewPort(true);

		// 去掉缩放按钮
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			webView.getSettings().setDisplayZoomControls(false);
		}else
		{
			setZoomControlGone(webView);
		}
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		
		// 监控控件
		webViewTitle = (TextView) findViewById(R.id.webview_title);
		webViewBack = (TextView) findViewById(R.id.webview_back);
		webViewMenu = (TextView) findViewById(R.id.webview_menu);
		imgV_back=(ImageView) findViewById(R.id.imgV_wb_back);
		imgV_go=(ImageView) findViewById(R.id.imgV_wb_gp);
		imgV_refresh=(ImageView) findViewById(R.id.imgV_wb_refresh);
		imgV_open=(ImageView) findViewById(R.id.imgV_wb_open);
		
		pBar =(ProgressBar) findViewById(R.id.proB_loading);
		
		// 设置顶部controler控件的点击事件
		webViewBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				WebViewActivity.this.finish();
			}
		});

		// The menu button stays in the layout but is hidden and has no listener.
		webViewMenu.setVisibility(TextView.INVISIBLE);

		// 底部controler控件的点击事件
		imgV_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 后退
				webView.goBack();
			}
		});
		imgV_go.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 前进
				webView.goForward();
			}
		});
		imgV_refresh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 刷新
				webView.reload();
			}
		});
		imgV_open.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//用外部浏览器打开当前网址
				// The page shown now: back, forward and redirects change it as well as a tapped link.
				if (webView.getUrl() != null)
				{
					url = webView.getUrl();
				}
				// Uses the same prefixing rule as onCreate, so the outside browser always gets a
				// full http or https address.
				if (!url.startsWith("http")) 
				{
					url="http://"+url;
				}
				Uri uri=Uri.parse(url);
				Intent it=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});
	}
	


	// 去掉放大缩小按钮
	public void setZoomControlGone(View view) {
	        // Uses reflection to replace the WebView's private mZoomButtonsController field with a
	        // new controller whose zoom controls are GONE. Each exception is printed and
	        // swallowed, so if the field is absent or inaccessible the default controls stay.
	        Field mZoomButtonsControllerField;
	        try {
	            mZoomButtonsControllerField = WebView.class
	                    .getDeclaredField("mZoomButtonsController");
	            mZoomButtonsControllerField.setAccessible(true);
	            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
	                    view);
	            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
	            try {
	                mZoomButtonsControllerField.set(view, mZoomButtonsController);
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	    }
	
	// 在当前WebView中加载点击的链接
	public class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String mUrl)
		{
			// Returning true keeps the load inside this WebView.
			url=mUrl;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int err, String description, String failingUrl)
		{
			super.onReceivedError(view, err, description, failingUrl);
		}
	}
	
	public class WebChromeClient extends android.webkit.WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			// Titles longer than 10 characters are cut to their first 10, so "Hello World Page"
			// shows as "Hello Worl".
			if (title.length() > 10)
			{
				webViewTitle.setText(title.substring(0, 10));
			} else
			{
				webViewTitle.setText(title);
			}
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			pBar.setProgress(newProgress);
			// The bar hides only at 100 and shows again for any lower value, so each new page load
			// brings it back.
			if (newProgress==100) 
			{
				pBar.setVisibility(ProgressBar.GONE);
			}else
			{
				pBar.setVisibility(ProgressBar.VISIBLE);
			}
			
		}
	}


}

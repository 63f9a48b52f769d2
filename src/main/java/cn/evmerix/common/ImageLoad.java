/*
 * Static helpers that display an image URL in an ImageView through the Universal Image Loader
 * singleton. Each call builds fresh display options, with memory and disk caching and exact
 * scaling, plus a new listener that carries a type string. The listener fades an image in only the
 * first time its URI is shown in the process. For type "head" it also sizes the view's grandparent
 * to the screen width at the image's aspect ratio.
 */
package cn.evmerix.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.evmerix.bean.ScreenUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoad {

	private static DisplayImageOptions options;
	private static ImageLoader imageLoader;
	private static ImageLoadingListener animateFirstListener = null;
	private static LoadFinish loadFinish = null;

	public static DisplayImageOptions getOptions() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		return options;

	}

	/**
	 * Same as loadImageAD with an empty type, so no resizing happens.
	 */
	public static void loadImage(String url, ImageView view) {
		imageLoader = getImageLoader();
		imageLoader.displayImage(url, view, getOptions(),
				getAnimateFirstListener(""));
	}

	public static void loadImageAD(String url, ImageView view, String type) {
		imageLoader = getImageLoader();
		imageLoader.displayImage(url, view, getOptions(),
				getAnimateFirstListener(type));
	}

	public static ImageLoader getImageLoader() {
		imageLoader = ImageLoader.getInstance();
		return imageLoader;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener shares it across threads; it only grows, so
		 * each URI fades in once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		String type = "";

		public AnimateFirstDisplayListener(String type) {
			this.type = type;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				if (type.equals("head")) {
					// These are RelativeLayout params, so the grandparent must sit inside a
					// RelativeLayout.
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Multiplying before dividing keeps integer precision: a 600x300 image on a
					// 1080 px wide screen gives a height of 300*1080/600 = 540.
					layoutParam.height = loadedImage.getHeight()
							* ScreenUtils.ScreenWidth(view.getContext())
							/ loadedImage.getWidth();
					layoutParam.width = ScreenUtils.ScreenWidth(view
							.getContext());
					// Without two levels of parents there is nothing to resize, and this step is
					// skipped.
					if (view.getParent() != null
							&& view.getParent().getParent() != null) {
						((View) view.getParent().getParent())
								.setLayoutParams(layoutParam);
					}
				}
			}
			System.out.println("加载图片成功");
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			System.out.println("加载图片失败");
		}
	}

	public static ImageLoadingListener getAnimateFirstListener(String type) {
		animateFirstListener = new AnimateFirstDisplayListener(type);
		return animateFirstListener;
	}

	public interface LoadFinish {
		public void saveBitmap(String url, ByteArrayOutputStream baos);
	}

	public static void setLoadFinish(LoadFinish l) {
		loadFinish = l;
	}

}

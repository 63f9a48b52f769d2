package cn.evmerix.nanny.view.SlidingMenu.app;

import android.view.View;
import android.view.ViewGroup;

import cn.evmerix.nanny.view.SlidingMenu.SlidingMenu;

/**
 * the base interface for a SlidingActivity
 * 
 */
public interface SlidingActivityBase {
	/**
	 *  SlidingMenu被隐藏
	 */
	void showContent();

	/**
	 * 显示左边slidingmenu
	 */
	void showMenu();

	/**
	 *  显示右边slidingmenu
	 */
	void showSecondaryMenu();

	/**
	 * 设置左边菜单内容
	 * @param v 添加的内容
	 */
	public void setBehindContentView(View v);
	
	/**
	 * 设置左边菜单内容
	 * @param id 添加的内容
	 */
	public void setBehindContentView(int id);
	
	/**
	 * 设置左边菜单内容
	 * @param v 添加的内容
	 * @param params 添加内容的布局
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	/**
	 * Exposes the SlidingMenu itself for settings not covered by the methods of this interface.
	 */
	public SlidingMenu getSlidingMenu();
	
	public void toggle();
	
	public void setSlidingActionBarEnabled(boolean enabled);

}

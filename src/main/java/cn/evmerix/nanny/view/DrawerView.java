/*
 * Holds only a package-private SlidingMenu field and does nothing else.
 */
package cn.evmerix.nanny.view;

import cn.evmerix.nanny.view.SlidingMenu.SlidingMenu;

public class DrawerView 
{
	SlidingMenu slidingMenu;
}

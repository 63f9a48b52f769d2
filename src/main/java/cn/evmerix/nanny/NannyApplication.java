/*
 * Sets up the process once in onCreate. It configures the shared ImageLoader, creates and
 * initialises the static BMapManager, and then calls Mydata.Init_Map. Map screens read bMapManager
 * directly to start and stop it with their own lifecycle.
 */
package cn.evmerix.nanny;

import android.content.Context;

import cn.evmerix.nanny.data.Mydata;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class NannyApplication extends FrontiaApplication{
	/**
	 * Stays null until InitBMapmanager runs, which is why activities check it before calling start
	 * or stop.
	 */
	public static BMapManager bMapManager=null;//百度地图管理
	@Override
	public void onCreate() {
		
		super.onCreate();
		 initImageLoader(this);
		 InitBMapmanager(this);
		 Mydata.Init_Map();
	}
	//加载网络图片
	public static void initImageLoader(Context context) { 
		  // Loader threads run two steps below normal priority, and LIFO order means the most
		  // recently requested image is fetched first. Disk cache file names are MD5 hashes of the
		  // image keys.
		  ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(context)
		     .threadPriority(Thread.NORM_PRIORITY-2)//设置线程优先级
		     .denyCacheImageMultipleSizesInMemory() //设置相同尺寸的资源只分配一次内存
		     .discCacheFileNameGenerator(new Md5FileNameGenerator())  //设置资源名称的命名规则
		     .tasksProcessingOrder(QueueProcessingType.LIFO)//设置资源的加载顺序
		     .build();  
		   
		  ImageLoader.getInstance().init(config);//将配置文件配置到ImageLoader插件里面
		 }
	
	//百度地图授权注册
	public static void InitBMapmanager(Context ctx){
		bMapManager = new BMapManager(ctx);  
		 bMapManager.init("YOUR_BAIDU_MAP_KEY",new MKGeneralListener() { 
		      @Override 
		      public void onGetNetworkState(int iError) { 
		      } 
		      @Override 
		      public void onGetPermissionState(int iError) { 
		       // Only permission code 300 is printed; other codes and every network-state callback
		       // are ignored.
		       if (iError == 300) { 
		        System.out.println(iError); 
		       } 
		      } 
		     });
		System.out.println("initBmapmanager");
	}
}

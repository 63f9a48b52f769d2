/*
 * Holds relative endpoint paths, each a controller/action pair with no host or leading slash, that
 * the screens hand to HttpClient.get, HttpClient.post and AllResponse.post. The values are plain
 * compile-time strings; request parameters are never built into them but sent as RequestParams,
 * for example uid, key, comboid, money and title for CardBack.
 */
package cn.evmerix.nanny.http;

public class HttpUrl {

	// 获取注册需要用户做出的声明
	final static public String getRegisterState = "Article/get_registration_agreement";

	// 获得所有城市地理ID和名称
	final static public String getAllCityInfo = "Area/getCityList";

	// 获取地区信息
	final static public String getCityInfo = "Area/getAreaPart";

	// 获取所有区域信息
	final static public String Area = "Area/getRegions";

	// 搜索框根据名字获取地区ID
	final static public String getLocationIdByName = "Area/getLocationId";

	// 注册
	final static public String REGISTER = "User/register";

	// 登录
	final static public String LOGIN = "User/login";

	// 退出登录
	final static public String Exit = "User/logout";

	// 请求个人信息
	final static public String PERSONAL = "User/userInfo";

	// 阿姨用户关键字搜索
	final static public String NANNYKEYINFO = "Nurse/searchKeyword";

	// 经纪人用户关键字搜索
	final static public String ManagerInfo = "Manager/searchKeyword";

	// 获取阿姨详细
	final static public String NANNYDETAIL = "Nurse/detail";

	// 获取用户收藏列表
	final static public String NANNYINFO = "User/collectList";

	// 收藏一个阿姨
	final static public String ADDCOLLECT = "User/collect";

	// 阿姨备注列表
	final static public String MEMREMARK = "Nurse/commentList";

	// 为阿姨增加备注
	final static public String REMARK = "User/evaluate";

	// 我的备注列表
	final static public String REMARKLIST = "User/myEvaluate";

	// 取消收藏
	final static public String CANCELCOLLECT = "User/cancelCollect";

	// 附近阿姨
	final static public String NANNYNEAR = "Nurse/searchNearBy";

	// 附近经纪人
	final static public String MANAGERNEAR = "Manager/searchNearBy";

	// 经纪人详细信息
	final static public String MANAGERDETAILS = "Manager/detail";

	// 经纪人手下阿姨列表
	final static public String MANAGERHASNANNY = "Manager/nurseList";

	/**
	 * Posted with the stored uid and key, and no password, by login2 in CardActivity and
	 * LoginActivity; its reply is parsed like a login reply and saved again through
	 * UserDao.saveUser.
	 */
	final static public String USERDETAIL = "User/userDetail";

	// 头
	final static public String HEAD = "";

	// 消息
	final static public String MESSAGENANNY="News/getNewsList";
	final static public String MESSAGENANNYDETAIL="News/getNews";
	final static public String MESSAGEUSER="User/checkUserMessages";

	/**
	 * 首页轮播广告
	 */
	final static public String Ad = "Slide/getSlide";
	/**
	 * 首页下面广告
	 */
	final static public String NANNYAD = "Text/getAd";

	/**
	 * 设置设备信息
	 */
	final static public String SetDevice = "User/setDevice";

	// 上传头像
	final static public String UpPhoto = "User/uploadAvatar";

	// 获取充值卡类型
	final static public String CardLIST = "Combo/getChargeList";

	// 会员卡充值
	final static public String CardBack = "Combo/charge";

}

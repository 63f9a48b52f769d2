/*
 * Turns the server's JSON reply strings into maps for callers. Each parser first fills in code -1
 * and msg "网络连接错误", then overwrites them with the reply's own code and msg. It adds "data" only
 * when code is 0 and the payload is not empty. List and object payloads go through one shared Gson
 * instance, using generic types held in TypeToken fields. The remark and nanny-action parsers
 * instead return all three fields as strings. Errors are printed, and the map filled so far is
 * returned.
 */
package cn.evmerix.bean;

import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.NannyDetails;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.NannyMemRemark;
import cn.evmerix.common.NannyPerRemark;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyGson
{
	/**
	 * Shared by every parser below that builds typed objects from the "data" text.
	 */
	private static Gson myGson = new Gson();

	// 获取集合
	private static Type Personcollect_type = new TypeToken<ArrayList<NannyInfo>>()
	{
	}.getType();

	/**
	 * Each anonymous TypeToken subclass keeps its full generic type at runtime, so Gson builds
	 * NannyInfo, NannyPerRemark and similar elements rather than untyped maps, as a plain
	 * ArrayList.class would give.
	 */
	private static Type MyEvalution_type = new TypeToken<ArrayList<NannyPerRemark>>()
	{
	}.getType();

	private static Type NannyDetails_type = new TypeToken<NannyDetails>()
	{
	}.getType();

	private static Type MemEvalution_type = new TypeToken<ArrayList<NannyMemRemark>>()
	{
	}.getType();

	private static Type ManagerInfo_type = new TypeToken<ArrayList<ManagerInfo>>()
	{
	}.getType();
	/**
	 * The single-object counterpart of ManagerInfo_type, picked by parseManagerInfo when type is
	 * 1.
	 */
	private static Type ManagerDetails_type = new TypeToken<ManagerInfo>()
	{
	}.getType();

	/**
	 * 解析登录注册数据
	 * 
	 * @param Jsondata
	 */
	public static HashMap<String, Object> parseLoginRegister(String Jsondata)
	{
		// If code, msg and data all parse, the map holds "code" and "msg". "data" is added only
		// when code is 0 and the payload is not empty. On a parse error the trace is printed and a
		// partial map is returned; a reply without a readable code and msg, such as an error text,
		// leaves code -1 with msg "网络连接错误".
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			// A top-level value that is not an object is a JSONException here.
			JSONObject object = new JSONObject(jsonTokener);
			// getInt also accepts a numeric string such as "0", since org.json coerces it.
			int code = object.getInt("code");
			String msg = object.getString("msg");

			String uid = "";
			String key = "";
			String name = "";
			String phone = "";
			String img = "";
			String type = "";
			String title = "";
			String valid = "";
			String maxphone = "";
			map.put("code", code);
			map.put("msg", msg);
			if (code == 0)
			{
				// If data is not an object, for example an empty array, this throws after code and
				// msg are stored, so no user fields are added.
				JSONObject data = object.getJSONObject("data");

				// getString throws if any of these five keys is missing, while the optString reads
				// below fall back to "".
				uid = data.getString("uid");
				key = data.getString("key");
				name = data.getString("name");
				phone = data.getString("phone");
				img = data.getString("img");
				type = data.optString("type", "");// 字段缺失时取空字符串
				title = data.optString("title", ""); // 用户级别
				valid = data.optString("valid", ""); // 用户权限
				maxphone = data.optString("maxphone", "");
				// All reads finish before any of these puts, so the map holds either all nine user
				// fields or none.
				map.put("name", name);
				map.put("phone", phone);
				map.put("img", img);
				map.put("uid", uid);
				map.put("key", key);
				map.put("type", type);
				map.put("title", title);
				map.put("valid", valid);
				map.put("maxphone", maxphone);

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return map;

	}

	/**
	 * 解析我的收藏
	 * 
	 * @param Jsondata
	 * @return map
	 */
	public static HashMap<String, Object> parsePersonCollect(String Jsondata)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			// nextValue returns whatever value the text begins with; if that is not an object, the
			// cast throws ClassCastException. The broad catch below handles it, and the defaults
			// stay.
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			// getString returns an array's JSON text, and an empty array prints as "[]". A missing
			// "data" key throws here, before code and msg are stored.
			String data = object.getString("data");

			map.put("code", code);
			map.put("msg", msg);

			// Example: {"code":0,"msg":"ok","data":[]} gives {code=0, msg=ok} with no "data" key.
			if (code == 0 && !data.equals("[]"))
			{
				// A malformed element makes Gson throw, which the broad catch handles; code and
				// msg are already stored by then.
				ArrayList<NannyInfo> listsInfos = myGson.fromJson(data, Personcollect_type);
				map.put("data", listsInfos);
			}
			System.out.println("我的收藏解释完---" + map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 解析我的评论列表
	 * 
	 * @param Jsondata
	 * @return
	 */
	public static HashMap<String, Object> parseMyEvalution(String Jsondata)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			// Same flow as parsePersonCollect, but the list holds NannyPerRemark elements.
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			String data = object.getString("data");

			map.put("code", code);
			map.put("msg", msg);

			if (code == 0 && !data.equals("[]"))
			{
				ArrayList<NannyPerRemark> listsInfos = myGson.fromJson(data, MyEvalution_type);
				map.put("data", listsInfos);
			}

			System.out.println("我的评论列表解释完---" + map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 解析保姆详细列表
	 * 
	 * @param Jsondata
	 * @return
	 */
	public static HashMap<String, Object> parseNannydetails(String Jsondata)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			String data = object.getString("data");

			map.put("code", code);
			map.put("msg", msg);

			// Only an empty array is skipped here; any other payload goes to Gson as a single
			// NannyDetails object.
			if (code == 0 && !data.equals("[]"))
			{

				NannyDetails info = myGson.fromJson(data, NannyDetails_type);
				map.put("data", info);

			}

			System.out.println("保姆详细列表解释完成---" + map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 解析某个保姆的被评论列表
	 * 
	 * @param Jsondata
	 * @return
	 */
	public static HashMap<String, Object> parseMemEvalution(String Jsondata)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			// Same flow as parsePersonCollect, with NannyMemRemark elements.
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			String data = object.getString("data");

			map.put("code", code);
			map.put("msg", msg);

			if (code == 0 && !data.equals("[]"))
			{

				ArrayList<NannyMemRemark> info = myGson.fromJson(data, MemEvalution_type);
				map.put("data", info);

			}

			System.out.println("某个保姆被评论列表解释完成---" + map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 解析评论的处理信息
	 * 
	 * @return
	 */
	public static HashMap<String, String> parseRemark(String Jsondata)
	{
		// Values stay strings, code included: a numeric code 0 is read as "0", so callers compare
		// against "0".
		HashMap<String, String> map = new HashMap<String, String>();
		String data;
		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		// Only a JSONException is caught here. A reply missing any of the three keys therefore
		// keeps these defaults, and "data" stays absent.
		map.put("code", "-1");
		map.put("msg", "网络连接错误");

		try
		{
			JSONObject object = new JSONObject(jsonTokener);
			String code = object.getString("code");
			String msg = object.getString("msg");
			// All three keys are read before any put, so a missing key, or a reply that is not an
			// object, leaves code "-1" with msg "网络连接错误".
			data = object.getString("data");
			map.put("code", code);
			map.put("msg", msg);
			map.put("data", data);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 解析保姆录用和投诉等操作返回的信息（code、msg、data）
	 * 
	 * @param Jsondata
	 * @return
	 */
	public static HashMap<String, String> parseNannyAd(String Jsondata)
	{
		// Same shape as parseRemark: code, msg and data are all read as text before any of them is
		// stored.
		HashMap<String, String> map = new HashMap<String, String>();
		String data;
		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", "-1");
		map.put("msg", "网络连接错误");

		try
		{
			JSONObject object = new JSONObject(jsonTokener);
			String code = object.getString("code");
			String msg = object.getString("msg");
			data = object.getString("data");
			map.put("code", code);
			map.put("msg", msg);
			map.put("data", data);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 解析主管的List列表
	 * 
	 * @param Jsondata
	 * @param type （0是List 列表 1是具体的主管信息）
	 * @return
	 */
	public static HashMap<String, Object> parseManagerInfo(String Jsondata, int type)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		map.put("code", -1);
		map.put("msg", "网络连接错误");

		try
		{
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			String data = object.getString("data");

			map.put("code", code);
			map.put("msg", msg);
			// type 0 expects an array and skips "[]". type 1 expects one object and skips "{}".
			// Any other type stores only code and msg.
			if (type == 0)
			{
				if (code == 0 && !data.equals("[]"))
				{
					ArrayList<ManagerInfo> listsInfos = myGson.fromJson(data, ManagerInfo_type);
					map.put("data", listsInfos);
				}
			}
			else if (type == 1)
			{
				if (code == 0 && !data.equals("{}"))
				{
					ManagerInfo managerInfo = myGson.fromJson(data, ManagerDetails_type);
					map.put("data", managerInfo);
				}
			}

			System.out.println("我的收藏解释完---" + map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;

	}
}

/*
 * Wraps org.json so that a missing key, a JSON null or a wrong type yields null, false or zero and
 * a log line instead of an exception. read2Object creates an instance of the given class and hands
 * it the parsed object through ReflexHelper. read2Map copies the top-level keys of a JSON text
 * into a HashMap.
 */
package cn.selrilor.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private JsonUtil() {

	}

	@SuppressWarnings("unchecked")
	public static <T> T read2Object(String text, Class<T> c) {
		if (text == null || c == null) {
			return null;
		}
		// Text not wrapped in braces comes back unchanged under an unchecked cast, so the caller
		// receives the String whatever T is.
		if (!text.startsWith("{")){
			return (T) text;
		}
		if (!text.endsWith("}")){
			return (T) text;
		}

		if (c.equals(String.class))
			return (T) text;

		long time = System.currentTimeMillis();

		T t = ReflexHelper.createInstance(c);
		JSONObject jo = null;

		// When parsing throws a JSONException, the created instance is still returned, with parse
		// never run on it.
		if (t != null) {
			try {
				jo = new JSONObject(text);
				if (jo != null) {
					ReflexHelper.execute(t, "parse", jo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		L.i("解析数据所用时间：" + (System.currentTimeMillis() - time) + " " + (jo == null));
		return t;
	}



	public static String getString(JSONObject jo, String key) {
		String ret = null;
		try {

			// isNull is true both for an absent key and for JSON null, so either case gives null
			// here.
			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getString(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;
	}

	public static boolean getBoolean(JSONObject jo, String key) {
		boolean ret = false;
		try {

			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getBoolean(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;
	}

	public static int getInt(JSONObject jo, String key) {
		int ret = 0;
		try {

			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getInt(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;
	}

	public static double getDouble(JSONObject jo, String key) {
		double ret = 0;
		try {

			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getDouble(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;
	}

	public static long getLong(JSONObject jo, String key) {
		long ret = 0;
		try {

			// get throws for an absent key, so that case reaches the catch and also yields 0,
			// while JSON null yields 0 through the first test.
			if (jo.get(key)==JSONObject.NULL) {				
				L.w(key + "=null");
			}else if(jo.isNull(key)){
				L.w(key + "=null");
			}else {
				ret = jo.getLong(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		JSONObject ret = null;
		try {

			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getJSONObject(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;

	}

	public static JSONObject getJSONObject(String jo) {
		JSONObject ret = null;
		try {
			ret = new JSONObject(jo);
		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;

	}


	public static JSONArray getJSONArray(JSONObject jo, String key) {
		JSONArray ret = null;
		try {

			if (jo.isNull(key)) {
				L.w(key + "=null");
			} else {
				ret = jo.getJSONArray(key);
			}

		} catch (JSONException e) {
			L.e(JsonUtil.class, e.toString());
		}
		return ret;

	}

	
	

	/**   
	 * @Title: read2Map   
	 * @Description: JSON 转 Map
	 * @param jo
	 * @return     
	 */
	public static Map<String, Object >  read2Map(String jo) {
		try {
			// Only top-level keys are copied: nested objects and arrays stay JSONObject and
			// JSONArray values, and JSON null stays JSONObject.NULL; unparseable text returns
			// null.
			JSONObject jsObj = new JSONObject(jo);
			Iterator<String> it = jsObj.keys();  
			Map<String,Object> map=new HashMap<String, Object>();  
			while(it.hasNext()){  
				String key = it.next();  
				Object value = jsObj.get(key);  
				map.put(key, value); 
			} 
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


}

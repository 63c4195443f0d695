/*
 * Wraps SDK server endpoints as calls on the inherited client. Each call builds a string map of
 * form fields and joins URLs.SERVER with a path from URLs. Numbers and booleans are sent as their
 * text form, for example serverId 3 as "3" and true as "true". Only autoLogin and pull return a
 * parsed response; the other methods return nothing, and failures reach callers only as
 * EdgException.
 */
package cn.selrilor.sdk;

import android.content.Context;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.model.HeartPackage;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.PopAdvResponse;
import cn.selrilor.common.model.Promotions;
import cn.selrilor.common.model.PromotionsResponse;

import java.util.HashMap;
import java.util.Map;

class SdkService extends BaseService {

    protected SdkService(Context context) {
        super(context);
    }

    public LoginResponse autoLogin(String cc) throws EdgException {
        Map<String,String> data = new HashMap<String, String>();
        data.put("cc", cc);

        // USER_CCLOGIN ends with a slash, yet cc travels in the form data, not in the path.
        return client.post(URLs.SERVER + URLs.USER_CCLOGIN, data, LoginResponse.class);
    }

    public void notifyGameLogin(int serverId)throws EdgException{
    	Map<String,String> data = new HashMap<String, String>();
        data.put("serverId", String.valueOf(serverId));
      // The path is built as SDK_NOTIFY plus LOGIN, which gives /sdk/notify/login.
      client.postEncodedEntry(URLs.SERVER + URLs.SDK_NOTIFY +URLs.LOGIN, data);
    }

    public void notifyUpdateLevel(int serverId,int level)throws EdgException{
    	Map<String,String> data = new HashMap<String, String>();
        data.put("level", String.valueOf(level));
        data.put("serverId", String.valueOf(serverId));
       // Level and nickname updates share the /sdk/notify/role endpoint and differ only in the
       // field sent beside serverId.
       client.postEncodedEntry(URLs.SERVER + URLs.SDK_NOTIFY_ROLE , data);
    }
    public void notifyUpdateNickName(int serverId, String nickName)throws EdgException{
    	Map<String,String> data = new HashMap<String, String>();
        data.put("nickName", nickName);
        data.put("serverId", String.valueOf(serverId));
       client.postEncodedEntry(URLs.SERVER + URLs.SDK_NOTIFY_ROLE , data);
    }

    public void notifyRechargeReceive(boolean result, String message)throws EdgException{
    	Map<String,String> data = new HashMap<String, String>();
        data.put("result", String.valueOf(result));
        data.put("message", message);
        client.postResponseCodeOnly(URLs.SERVER + URLs.SDK_NOTIFY_RECHARGE,data);
    }

    public void notifyGameExit() throws EdgException{
        // Exit carries no fields at all, so null is passed instead of a map.
        client.postResponseCodeOnly(URLs.SERVER + URLs.SDK_NOTIFY_EXIT, null);
    }

	public HeartPackage pull() throws EdgException {
		// Unlike the get calls below, this uses getSync and returns the parsed HeartPackage to the
		// caller.
		return client.getSync(URLs.SERVER + URLs.HEARTBEAT, null, HeartPackage.class);
	}

	public void getIdCode(long uid)throws EdgException{
        // The uid goes into the path, so uid 42 gives SERVER + "/idcode/42" with no query fields.
        client.get(URLs.SERVER + URLs.IDCODE+"/"+uid, null, String.class);
    }

	public void getPopAdv(int type)throws EdgException{
        Map<String,String> data = new HashMap<String, String>();
        data.put("type", String.valueOf(type));
        // type is sent as a field, not in the path, so type 1 sends type=1 to /sdk/popadv/byType.
        client.get(URLs.SERVER + URLs.POPADV_BYTYPE, data, PopAdvResponse.class);
    }

	public void getPromotions()throws EdgException{
	    Map<String,String> data = new HashMap<String, String>();
	    // Sent with an empty map rather than null.
	    client.get(URLs.SERVER + URLs.ACTIVITY_LIST, data, PromotionsResponse.class);
	}

	public void getPromotionsDetail(long activityId)throws EdgException{
	    Map<String,String> data = new HashMap<String, String>();
	    // The id becomes text through string concatenation, so activityId 7 is sent as "7".
	    data.put("activityId",""+activityId);
	    client.get(URLs.SERVER + URLs.ACTIVITY_CONTENT, data, Promotions.class);
	}
}

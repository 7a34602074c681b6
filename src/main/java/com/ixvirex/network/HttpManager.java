/*
 * Builds the app's server requests on top of WTHttpManager. Each request method pairs a
 * BaseInPacket with a MapPostPacket. The BaseInPacket holds the caller's UICallBack and, for some
 * calls, a parser class for the reply; the MapPostPacket posts a HashMap of form fields to an
 * HAddress endpoint. sendPacket sends the pair, and its result is returned. The caller's int token
 * is passed to sendPacket unchanged, and downloadFile instead writes a GET response into a File.
 */
package com.ixvirex.network;

import android.content.Context;

import com.ixvirex.GApp;
import com.ixvirex.network.http.packet.DriverPoiParser;
import com.ixvirex.network.http.packet.OrderRecordParser;
import com.ixvirex.network.http.packet.SigleOrderParser;
import com.ixvirex.network.http.packet.UserParser;
import com.ixvirex.utils.Utils;
import com.mlib.network.WTHttpManager;
import com.mlib.network.http.BaseInPacket;
import com.mlib.network.http.FileCallBack;
import com.mlib.network.http.FileGetPacket;
import com.mlib.network.http.FileInPacket;
import com.mlib.network.http.MapPostPacket;
import com.mlib.network.http.UICallBack;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpManager extends WTHttpManager implements HAddress {

  public HttpManager(Context context) {
    super(context);
  }

  /**
   * Streams the resource at apkurl into file via a FileInPacket, returning whatever sendPacket
   * returns.
   */
  @Override
  public int downloadFile(FileCallBack ucb, String apkurl, File file, int token) {
    int retid = -1;
    FileInPacket in = new FileInPacket(ucb, file, null);
    try {
      URL url = new URL(apkurl);

      FileGetPacket post = new FileGetPacket(url, null);
      retid = sendPacket(in, post, token);
    }
    catch (MalformedURLException e) {
      // A malformed apkurl is only logged, so the method returns -1 without sending anything.
      e.printStackTrace();
    }
    return retid;
  }

  public int update(UICallBack uiCallBack, String uid, ArrayList<String> files, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("para", uid);
    params.put("files1", files);
    // Sends uid as para and the files list as files1 to a fixed address that is not built from
    // APP_HOST, so kdapp.host does not change where this request goes.
    MapPostPacket post = new MapPostPacket("http://www.baidu.com/upload?", params);
    return sendPacket(in, post, token);
  }

  /**
   * The registration reply is parsed with UserParser; pwd and repwd are both sent as given, with
   * no local comparison.
   */
  public int regedit(UICallBack uiCallBack, String mobile, String code, String pwd, String repwd, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, UserParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("mobile", mobile);
    params.put("code", code);
    params.put("pwd", pwd);
    params.put("repwd", repwd);
    MapPostPacket post = new MapPostPacket(URL_REGEDIT, params);
    return sendPacket(in, post, token);
  }

  /**
   * The mobile argument is sent under the key uname, and the reply is parsed with UserParser.
   */
  public int login(UICallBack uiCallBack, String mobile, String type, String pwd, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, UserParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uname", mobile);
    params.put("type", type);
    params.put("pwd", pwd);
    MapPostPacket post = new MapPostPacket(URL_LOGIN, params);
    return sendPacket(in, post, token);
  }

  public int updateUser(UICallBack uiCallBack, String uid, String lat, String lng,
                        int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    // Latitude goes out under the key lan, not lat.
    params.put("lan", lat);
    params.put("lng", lng);
    MapPostPacket post = new MapPostPacket(URL_UPDATE, params);
    return sendPacket(in, post, token);
  }

  /**
   * uname is sent as nick_name and utoken as token, while the int token is only handed to
   * sendPacket.
   */
  public int addNikeName(UICallBack uiCallBack, String uname, String uid, String utoken, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("nick_name", uname);
    params.put("token", utoken);
    MapPostPacket post = new MapPostPacket(URL_ADD_NIKE_NAME, params);
    return sendPacket(in, post, token);
  }

  /**
   * Sends only the uid to the exit endpoint, with no parser attached.
   */
  public int exit(UICallBack uiCallBack, String uid, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    MapPostPacket post = new MapPostPacket(URL_EXIT, params);
    return sendPacket(in, post, token);
  }

  /**
   * @param type 1 sends a placeholder token; other types send the logged-in user's token
   */

  public int getCode(UICallBack uiCallBack, String mobile, int type, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("mobile", mobile);
    params.put("type", type);
    // The placeholder is also kept whenever no user is logged in, so getUserInfo is read only
    // after isLogin returns true.
    String utoken = "123";
    if(type != 1 && GApp.instance().isLogin()){
      utoken = GApp.instance().getUserInfo().utoken;
    }
    params.put("token", utoken);
    MapPostPacket post = new MapPostPacket(URL_SEND_CODE, params);
    return sendPacket(in, post, token);
  }

  /**
   * Sends the same fields as regedit but to the password-change endpoint, and also parses the
   * reply with UserParser.
   */
  public int resetPwd(UICallBack uiCallBack, String mobile, String code, String pwd, String repwd,
                      int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, UserParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("mobile", mobile);
    params.put("code", code);
    params.put("pwd", pwd);
    params.put("repwd", repwd);
    MapPostPacket post = new MapPostPacket(URL_RESET_PWD, params);
    return sendPacket(in, post, token);
  }

  public int getVersion(UICallBack uiCallBack, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    // The version name comes from Utils.getVersionName(mContext) and is sent as ver.
    String ver = Utils.getVersionName(mContext);
    params.put("ver", ver);
    MapPostPacket post = new MapPostPacket(URL_GET_VERSION, params);
    return sendPacket(in, post, token);
  }

  public int updateNikeName(UICallBack uiCallBack, String uid, String utoken, String nikeName,
                            int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("token", utoken);
    // The key here is nikeName, whereas addNikeName sends nick_name.
    params.put("nikeName", nikeName);
    MapPostPacket post = new MapPostPacket(URL_CHG_NIKE, params);
    return sendPacket(in, post, token);
  }

  /**
   * Sends uid, the session token, a code and the new mobile together in one post.
   */
  public int updateMobile(UICallBack uiCallBack, String uid, String utoken, String code, String mobile,
                          int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("token", utoken);
    params.put("code", code);
    params.put("mobile", mobile);
    MapPostPacket post = new MapPostPacket(URL_CHG_MOBILE, params);
    return sendPacket(in, post, token);
  }

  public int getMapPois(UICallBack uiCallBack, double lat, double lng, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, DriverPoiParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    // lat and lng are put in as doubles, and the reply is parsed with DriverPoiParser.
    params.put("lat", lat);
    params.put("lng", lng);
    MapPostPacket post = new MapPostPacket(URL_GET_POIS, params);
    return sendPacket(in, post, token);
  }

  /**
   * Text fields are always sent. image_file and audio_file are added as File objects only when
   * their paths are non-null and non-empty, so an order with neither path sends no file fields.
   */
  public int callCard(UICallBack uiCallBack, String uid, String addr, String take_date, String img_path, String audio_path,
                      String car_type, int from, int duration, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("addr", addr);
    params.put("take_date", take_date);
    if (img_path != null && !"".equals(img_path)) {
      // The File is built from the path without checking that it exists.
      File imgfile = new File(img_path);
      params.put("image_file", imgfile);
    }
    if (audio_path != null && !"".equals(audio_path)) {
      File file = new File(audio_path);
      params.put("audio_file", file);
    }
    params.put("car_type", car_type);
    // from is sent as take_from and duration as a plain int.
    params.put("take_from", from);
    params.put("duration", duration);
    MapPostPacket post = new MapPostPacket(URL_CALL, params);
    return sendPacket(in, post, token);
  }

  public int cancelCallCar(UICallBack uiCallBack, String uid, long odrId, int token) {
    // The cancel reply reuses DriverPoiParser, the same parser getMapPois uses.
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, DriverPoiParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("ord_id", odrId);
    MapPostPacket post = new MapPostPacket(URL_CANCEL_CAR, params);
    return sendPacket(in, post, token);
  }

  /**
   * Posts uid and ord_id to the wait endpoint and parses the reply with SigleOrderParser, as
   * getMyReport and getMyOrdering also do.
   */
  public int continueWait(UICallBack uiCallBack, String uid, long ord_id, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, SigleOrderParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("ord_id", ord_id);
    MapPostPacket post = new MapPostPacket(URL_CONTIUM, params);
    return sendPacket(in, post, token);
  }

  /**
   * Posts uid and ord_id to the accept endpoint, with no parser attached.
   */
  public int receptDriver(UICallBack uiCallBack, String uid, long odrId, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("ord_id", odrId);
    MapPostPacket post = new MapPostPacket(URL_ACCEPT, params);
    return sendPacket(in, post, token);
  }

  public int rejectDriver(UICallBack uiCallBack, String uid, long odrId, String reason, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("ord_id", odrId);
    // This key is capitalised as Reason, unlike the other lowercase keys.
    params.put("Reason", reason);
    MapPostPacket post = new MapPostPacket(URL_REJECT, params);
    return sendPacket(in, post, token);
  }

  /**
   * from is sent as take_from, and the reply is parsed with OrderRecordParser.
   */
  public int getHisOrder(UICallBack uiCallBack, String uid, int from, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, OrderRecordParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("take_from", from);
    MapPostPacket post = new MapPostPacket(URL_GET_MY_ORDERS, params);
    return sendPacket(in, post, token);
  }

  /**
   * Posts uid and ord_id to the get_my_take_car endpoint.
   */
  public int getMyReport(UICallBack uiCallBack, String uid, long ord_id, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, SigleOrderParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("ord_id", ord_id);
    MapPostPacket post = new MapPostPacket(URL_GET_MYCARD, params);
    return sendPacket(in, post, token);
  }

  public int getMyOrdering(UICallBack uiCallBack, String uid, int type, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, SigleOrderParser.class);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    // type is passed through as an int.
    params.put("type", type);
    MapPostPacket post = new MapPostPacket(URL_GET_MY_ORDER, params);
    return sendPacket(in, post, token);
  }

  /**
   * itemid is sent as a String under item_id, and the numeric comment under comment.
   */
  public int Comment(UICallBack uiCallBack, String uid, String itemid, int comment, int token) {
    BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("uid", uid);
    params.put("item_id", itemid);
    params.put("comment", comment);
    MapPostPacket post = new MapPostPacket(URL_COMMENT, params);
    return sendPacket(in, post, token);
  }
}

/*
 * Central list of server endpoint URLs, each formed as APP_HOST + PRE + a path, most with an
 * action query parameter naming the server operation. HttpManager implements this interface to use
 * the constants unqualified.
 */
package com.ixvirex.network;

public interface HAddress {
  /** The server; the system property kdapp.host points it elsewhere. */
  String APP_HOST = System.getProperty("kdapp.host", "http://203.0.113.10:8000");
  /**
   * PRE sits between the host and every path, so a non-empty value prefixes all endpoints at once.
   */
  String PRE = "";
  /**
   * All these fields are computed once when HAddress initializes, so kdapp.host must be set before
   * that or it has no effect.
   */
  String URL_LOGIN_TOKEN = APP_HOST + PRE + "/userapi.aspx?action=login_token";
  String URL_GET_VERSION = APP_HOST + PRE + "/userapi.aspx?action=get_version";
  String URL_LOGIN = APP_HOST + PRE + "/userapi.aspx?action=login";
  String URL_CALL = APP_HOST + PRE + "/mainapi.aspx?action=get_car";
  String URL_GET_MY_ORDER_LIST = APP_HOST + PRE + "/user?action=myorders";
  String URL_GET_POIS = APP_HOST + PRE + "/mainapi.aspx?action=get_nears";
  String URL_SEND_CODE = APP_HOST + PRE + "/userapi.aspx?action=get_code";
  String URL_REGEDIT = APP_HOST + PRE + "/userapi.aspx?action=regedit";
  String URL_ADD_NIKE_NAME = APP_HOST + PRE + "/userapi.aspx?action=add_nick_name";
  String URL_EXIT = APP_HOST + PRE + "/userapi.aspx?action=exit";
  String URL_RESET_PWD = APP_HOST + PRE + "/userapi.aspx?action=chg_pwd";
  String URL_GET_ABOUT = APP_HOST + PRE + "/userapi.aspx?action=get_aboute";
  String URL_GET_MY_ORDERS = APP_HOST + PRE + "/mainapi.aspx?action=get_my_items";
  String URL_GET_MY_ORDER = APP_HOST + PRE + "/mainapi.aspx?action=get_ordering_info";
  /**
   * Sent by HttpManager.updateUser with the uid and a position.
   */
  String URL_UPDATE = APP_HOST + PRE + "/mainapi.aspx?action=updatelanandlng";
  String URL_CHG_NIKE = APP_HOST + PRE + "/userapi.aspx?action=chg_nick_name";
  String URL_CHG_MOBILE = APP_HOST + PRE + "/userapi.aspx?action=chg_mobile";
  String URL_GET_MYCARD = APP_HOST + PRE + "/mainapi.aspx?action=get_my_take_car";
  String URL_CANCEL_CAR = APP_HOST + PRE + "/mainapi.aspx?action=cancel_car";
  String URL_ACCEPT = APP_HOST + PRE + "/mainapi.aspx?action=accept_car";
  String URL_REJECT = APP_HOST + PRE + "/mainapi.aspx?action=reject_car";
  String URL_COMMENT = APP_HOST + PRE + "/mainapi.aspx?action=comment";
  /**
   * Used by HttpManager.continueWait.
   */
  String URL_CONTIUM = APP_HOST + PRE + "/mainapi.aspx?action=wait_car";
}

/*
 * Serializable user profile with identity, contact, level and session token fields; nikeName
 * defaults to empty and avator to a fixed remote image address.
 */
package com.ixvirex.entry;

import java.io.Serializable;

public class KDUserInfo implements Serializable {
  public String uid;
  public String uname;
  public String sex;
  public String utel;
  public String nikeName = "";
  public int ulevel;
  public String mobile;
  public String utoken;
  public String avator = "http://a.hiphotos.baidu.com/album/pic/item/63d9f2d3572c11df19e6f289632762d0f703c261.jpg?";
}

/*
 * Serializable order record that may embed a DriverInfo and formats its server-supplied order date
 * for display. getDate and getTime both parse orderDate through TimeUtil.getServerDate. They fall
 * back to the current time when orderDate is null or empty, and return an empty string if parsing
 * yields null.
 */
package com.ixvirex.entry;

import com.ixvirex.network.HAddress;
import com.ixvirex.utils.TimeUtil;

import java.io.Serializable;

public class KdOrderInfo implements Serializable {
  public long orderId = 0;
  public String orderAddr = "";
  public String orderDate = "";
  public String finishDate = "";
  public DriverInfo driver = null;
  public String picUrl = "";
  public String audioUrl = "";

  public int status = 0;
  public String cardType = "";
  public int cmtId = 0;
  public int from = 1;
  public int duration = 0;
  public String getImage(){
    // The image address is APP_HOST, a slash, then picUrl.
    return HAddress.APP_HOST + "/" + picUrl;
  }
  public String getDate() {
    java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
    if (orderDate != null && !"".equals(orderDate)) {
      // The parsed result is cast to java.sql.Date, so getServerDate must return that subtype
      // here.
      date = (java.sql.Date)TimeUtil.getServerDate(orderDate);
    }
    return date != null ? TimeUtil.getSimpleDate(date.getTime()) : "";
  }

  public String getTime() {
    java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
    if (orderDate != null && !"".equals(orderDate)) {
      date = (java.sql.Date)TimeUtil.getServerDate(orderDate);
    }
    return date != null ? TimeUtil.getSimpleTime(date.getTime()) : "";
  }
}

/*
 * Serializable driver record holding ids, name, car details, mobile number and a
 * latitude/longitude position.
 */
package com.ixvirex.entry;

import java.io.Serializable;

public class DriverInfo implements Serializable {
  public long driverId = 0;
  public String IDs = "";
  public String driverName = "";
  public String carNo = "";
  public String carType = "";
  public String mobile = "";
  public double lat;
  public double lng;
}

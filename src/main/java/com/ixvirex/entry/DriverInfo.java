package com.ixvirex.entry;

public class DriverInfo {
  public long driverId = 0;
  public String IDs = "";
  public String driverName = "";
  public String carNo = "";
  public String carType = "";
  public String mobile = "";
  public double lat;
  public double lng;
}

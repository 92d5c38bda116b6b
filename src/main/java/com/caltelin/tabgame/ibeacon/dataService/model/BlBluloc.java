/*
 * Describes one beacon by identity (uuid, major, minor), position (lat, lng, floor) and a rolling
 * window of its last five RSSI and tx power readings. getLastKnownDistance turns the window into a
 * distance: it repeats newer samples to weight them, converts each RSSI and tx power pair through
 * Utils.rssiToProximity, and returns the median, or -1 when the readings are stale or none is
 * usable. The pairs are matched by index, so setRssi and setTxPower are called once each per
 * reading, with setDistanceTimeStamp given SystemClock.elapsedRealtime time.
 */
package com.caltelin.tabgame.ibeacon.dataService.model;

import android.os.SystemClock;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class BlBluloc
{
  private static final String LOG_TAG = BlBluloc.class.getName();


  private int id;
  private String address = "";
  private String uuid = "";
  private long majorId = 0;
  private long minorId = 0;
  private double lat = 0;
  private double lng = 0;
  private Integer floor;

  private Integer floorId;

  /**
   * Both windows are capped at five entries, oldest first.
   */
  private ArrayList<Integer> rssiArray = new ArrayList<>();
  private ArrayList<Integer> txPowerArray = new ArrayList<>();
  private long distanceTimeStamp;


  private boolean useForIndoorNavigation = false;


  private int batteryState;



  public BlBluloc()
  {
  }

  public BlBluloc(int id, String uuid, long majorId, long minorId, double lat, double lng, Integer floorId, Integer floor)
  {
    super();
    this.id = id;
    this.uuid = uuid;
    this.majorId = majorId;
    this.minorId = minorId;
    this.lat = lat;
    this.lng = lng;
    this.floorId = floorId;
    this.floor = floor;
  }

  public int getId()
  {
    return id;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getUuid()
  {
    return uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public long getMajorId()
  {
    return majorId;
  }

  public void setMajorId(long majorId)
  {
    this.majorId = majorId;
  }

  public long getMinorId()
  {
    return minorId;
  }

  public void setMinorId(long minorId)
  {
    this.minorId = minorId;
  }

  public double getLat()
  {
    return lat;
  }

  public void setLat(double lat)
  {
    this.lat = lat;
  }

  public double getLng()
  {
    return lng;
  }

  public void setLng(double lng)
  {
    this.lng = lng;
  }

  public Integer getFloorId()
  {
    return floorId;
  }

  public void setFloorId(Integer floorId)
  {
    this.floorId = floorId;
  }

  public Integer getFloor()
  {
    return floor;
  }
  public void setFloor(Integer floor)
  {
    this.floor = floor;
  }

  public void setRssi(int rssi)
  {
    // Appends and then drops index 0 once there are six, so after readings r1 to r6 the window is
    // r2 to r6.
    this.rssiArray.add(rssi);
    if(rssiArray.size() > 5)
    {
      rssiArray.remove(0);
    }
  }

  public ArrayList<Integer> getRssiArray()
  {
    return rssiArray;
  }

  public void setTxPower(int txPower)
  {
    this.txPowerArray.add(txPower);

    if(txPowerArray.size() > 5)
    {
      txPowerArray.remove(0);
    }
  }

  public ArrayList<Integer>  getTxPowerArray()
  {
    return txPowerArray;
  }

  public void setDistanceTimeStamp(long distanceTimeStamp)
  {
    this.distanceTimeStamp = distanceTimeStamp;
  }

  public double getLastKnownDistance()
  {
    // A timestamp more than 13000 ms from the current elapsedRealtime makes the readings stale.
    if(Math.abs(SystemClock.elapsedRealtime() - distanceTimeStamp) > 13000)
    {
      return -1.0;
    }

    ArrayList<Integer> rssiResultArray = weightArray(rssiArray);
    ArrayList<Integer> txPowerResultArray = weightArray(txPowerArray);

    ArrayList<Double> distances = new ArrayList<>();
    // Indexes the tx power list by the RSSI index, so the tx window must be at least as long as
    // the RSSI window.
    for (int i = 0; i < rssiResultArray.size(); i++)
    {
      double distance = Utils.rssiToProximity(txPowerResultArray.get(i), rssiResultArray.get(i));
      // Only rssi 0 gives a negative distance (-1), so such readings are left out of the median.
      if (distance >= 0.0)
      {
        // Rounds to three decimals, so 1.01076 becomes 1.011.
        distances.add(Math.round(distance * 1000) / 1000.0);
      }
    }
    Collections.sort(distances);

    if (distances.isEmpty())
    {
      return -1.0;
    }

    double median = 0;

    // Odd counts take the middle value, such as index 7 of the 15 weighted entries from five
    // readings; even counts average the two middle values.
    if (distances.size() % 2 == 1)
    {
      median = distances.get(distances.size() / 2);
    }
    else
    {
      median = (distances.get(distances.size() / 2) + distances.get(distances.size() / 2 - 1)) / 2.0;
    }

    return median;
  }

  // Repeats each value (index + 1) times so newer values weigh more
  private ArrayList<Integer> weightArray(ArrayList<Integer> array)
  {
    // For example, [a, b, c] becomes [a, b, b, c, c, c], and five readings give 15 entries.
    ArrayList<Integer> resultArray = new ArrayList<>();

    for(int i = 0; i < array.size(); i++)
    {
      for(int j = 0; j < i + 1; j++)
      {
        resultArray.add(array.get(i));
      }
    }
    return resultArray;
  }

  public int getBatteryState()
  {
    return batteryState;
  }

  public void setBatteryState(int batteryState)
  {
    this.batteryState = batteryState;
  }

  public boolean isUseForIndoorNavigation()
  {
    return useForIndoorNavigation;
  }

  public void setUseForIndoorNavigation(boolean useForIndoorNavigation)
  {
    this.useForIndoorNavigation = useForIndoorNavigation;
  }

  @Override
  public String toString()
  {
    // The distance is computed at call time, so the text changes as readings age past 13000 ms.
    return "[id: " + getId() + ", \tuuid: " + getUuid() + ", \taddress: " + getAddress() + ", \tdistance: " + getLastKnownDistance();
  }

}

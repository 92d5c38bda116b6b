/*
 * Wraps one advertising-data structure taken from a BLE scan record and, in the constructor, reads
 * iBeacon-style fields from fixed payload offsets: proximity UUID at bytes 4 to 19, major at 20 to
 * 21, minor at 22 to 23, tx power at 24 and battery at 25. Each field is read in its own try
 * block, so a short payload leaves that field at its default instead of failing the whole object.
 * When the static krypto flag is set, major and minor are replaced by a decoded button number.
 * getAdvertisement picks one entry from the sparse array that Utils.parseScanRecordAsSparseArray
 * builds.
 */
package com.caltelin.tabgame.ibeacon.bleScanner.model;

import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.Arrays;

public class Advertisement
{
  public static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xff;

  private static final String LOG_TAG = Advertisement.class.getSimpleName();


  private int length;
  private int type;
  private byte[] data;
  private String proximityUuid;
  private int major;
  private int minor;
  private int txPower;
  /**
   * Stays -1 when the payload has no byte at offset 25; havingBatteryState tells whether a real
   * value was read.
   */
  private int batterystate = -1;
  private boolean havingBatteryState = false;

  /**
   * Static and mutable, so setting it changes only Advertisements constructed afterwards.
   */
  public static boolean USE_KRYPTO_ADVERTISEMENTS = false;


  public Advertisement(int length, int type, byte[] data)
  {
    this.type = type;
    this.length = length;
    this.data = data;


    try
    {
      // Big-endian unsigned 16-bit reads, so bytes 0x01 0x02 give 258; if the major read throws,
      // the minor read is skipped too and both stay 0.
      this.major = Utils.getIntFrom2ByteArray(Arrays.copyOfRange(this.data, OFFSET_MAJOR, OFFSET_MAJOR + 2));
      this.minor = Utils.getIntFrom2ByteArray(Arrays.copyOfRange(this.data, OFFSET_MINOR, OFFSET_MINOR + 2));
    }
    catch (IndexOutOfBoundsException e)
    {
    }

    // Must come after major and minor are read, because the button number is decoded from them;
    // afterwards major is 0 and minor holds the button number.
    if(USE_KRYPTO_ADVERTISEMENTS)
    {
      int buttonNum = getButtonNum(Long.valueOf(major), Long.valueOf(minor));
      this.minor = buttonNum;
      this.major = 0;
    }

    try
    {
      this.proximityUuid = Utils.retrieveProximityUUID(Arrays.copyOfRange(this.data, OFFSET_PROXIMITY_UUID, OFFSET_PROXIMITY_UUID + SIZE_PROXIMITY_UUID));
    }
    catch (IndexOutOfBoundsException e)
    {
    }
    try
    {
      // The byte is sign-extended into the int, so 0xC5 is stored as -59.
      this.txPower = this.data[OFFSET_TX_POWER];
    }
    catch (IndexOutOfBoundsException e)
    {
    }
    try
    {
      this.batterystate = this.data[OFFSET_BATTERY_STATE];
      // Set only after the read succeeds, so it is true exactly when batterystate came from the
      // payload.
      this.havingBatteryState = true;
    }
    catch (IndexOutOfBoundsException e)
    {
    this.havingBatteryState = false;
    }
  }

  /**
   * Returns null for a null array; a single entry is returned whatever its type, otherwise the
   * last entry of type 0xff in ascending key order, or null if there is none.
   */
  public static Advertisement getAdvertisement(SparseArray<Advertisement> adsSparseArray)
  {
    if (adsSparseArray == null)
    {
      return null;
    }

    Advertisement advertisement = null;

    if (adsSparseArray.size() == 1)
    {
      advertisement = adsSparseArray.get(adsSparseArray.keyAt(0));
    }
    else
    {
      for (int i = 0; i < adsSparseArray.size(); i++)
      {
        int key = adsSparseArray.keyAt(i);
        if (adsSparseArray.get(key).getType() == Advertisement.TYPE_MANUFACTURER_SPECIFIC_DATA)
        {
          advertisement = adsSparseArray.get(key);
        }
      }
    }

    return advertisement;
  }

  // Decodes the button number from the major/minor values of a krypto advertisement
  private static int getButtonNum(long major, long minor)
  {
    int S6  = 0xFE6482A7;
    int P2 = (int)((major << 16)|minor);

    // Shift binds tighter than &, and the mask drops the sign bits of the arithmetic shift, so S9
    // is always 0 to 3.
    int S9 = P2 >> 30 & 0x03;

    // S8 = (P2 xor S9), top two bits cleared
    int S8 = (P2 ^ S9) & 0x3FFFFFFF;

    int S11 = S8 / (S9 + 1);

    // (S6^S11)&0xFFFFF
    int S12 = (S11 ^ S6) & 0x000FFFFF;
    return S12;
  }


  /**
   * Offsets index the data array, which excludes the length and type bytes of the structure.
   */
  private static final int OFFSET_MAJOR = 20;
  private static final int OFFSET_MINOR = 22;
  private static final int OFFSET_TX_POWER = 24;
  private static final int OFFSET_BATTERY_STATE = 25;
  private static final int OFFSET_PROXIMITY_UUID = 4;
  private static final int SIZE_PROXIMITY_UUID = 16;


  public int getType()
  {
    return type;
  }


  public int getMajor()
  {
    return major;
  }


  public int getMinor()
  {
    return minor;
  }

  public boolean isHavingBatteryState()
  {
    return havingBatteryState;
  }

  public int getBatterystate()
  {
    return batterystate;
  }



  public int getTxPower()
  {
    return txPower;
  }


  public String getProximityUuid()
  {
    return proximityUuid;
  }
}

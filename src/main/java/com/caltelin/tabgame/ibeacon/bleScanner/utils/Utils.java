/*
 * Helpers that turn a raw BLE scan record into Advertisement objects and a signal reading into a
 * distance. parseScanRecordAsSparseArray walks the record's length-type-data structures and builds
 * one Advertisement per kept structure, whose constructor calls back into the byte and UUID
 * helpers here. rssiToProximity gives an estimated distance that getProximityEnum maps to a zone,
 * and createHelperKey builds the uuid-major-minor key that BluLocDataService stores beacons under.
 */
package com.caltelin.tabgame.ibeacon.bleScanner.utils;

import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Utils
{
  private static final String LOG_TAG = Utils.class.getName();



  /**
   * Each structure is a length byte counting the type byte plus data, a type byte, then length - 1
   * data bytes; a zero length or zero type ends the walk. A null typeFilter keeps every type, and
   * the array is keyed by type.
   */
  public static SparseArray<Advertisement> parseScanRecordAsSparseArray(byte[] scanRecord, Integer typeFilter)
  {
    SparseArray<Advertisement> adsSparseArray = new SparseArray<>();

    int i = 0;

    while (i < scanRecord.length)
    {

      //get length
      int length = Utils.getIntFromByte(scanRecord[i++]);

      //length zero marks the end
      if (length == 0)
      {
        break;
      }

      // A length byte at the very end of the record has no type byte after it.
      if (i >= scanRecord.length)
      {
        break;
      }

      int type = Utils.getIntFromByte(scanRecord[i++]);

      if(type == 0)
      {
        break;
      }

        if (typeFilter == null || type == typeFilter)
        {
          // copyOfRange pads with zeros past the record end, so a truncated last structure yields
          // zero-filled data; a later structure of the same type replaces the earlier entry.
          byte[] data = Arrays.copyOfRange(scanRecord, i, i + length - 1);

          Advertisement ad = new Advertisement(length, type, data);

          adsSparseArray.put(type, ad);
      }

      // Skips the data whether or not the filter kept it; for bytes 02 01 06, i goes from 0 to 3.
      i += length - 1;
    }

    return adsSparseArray;
  }

  public static int getIntFrom2ByteArray(final byte[] b)
  {
    // Zero high bytes keep the result unsigned, so 0xFF 0xFF gives 65535 rather than -1; b needs
    // at least two bytes.
    byte[] b2 = new byte[] {
        00,
        00,
        b[0],
        b[1]
    };
    return getIntFromByteArray(b2);
  }

  public static int getIntFromByteArray(final byte[] b)
  {
    return ByteBuffer.wrap(b).getInt();
  }

  /**
   * Emits lower-case hex with a hyphen before bytes 4, 6, 8 and 10, so 16 bytes give the
   * 8-4-4-4-12 form; a byte such as 0x0A is padded to "0a".
   */
  public static String retrieveProximityUUID(final byte[] scanRecord)
  {
    StringBuilder uuid = new StringBuilder();
    {
      for (int i = 0; i < scanRecord.length; ++i)
      {
        if (i == 4)
        {
          uuid.append('-');
        }
        if (i == 6)
        {
          uuid.append('-');
        }
        if (i == 8)
        {
          uuid.append('-');
        }
        if (i == 10)
        {
          uuid.append('-');
        }

        String h = Integer.toHexString(Utils.getIntFromByte(scanRecord[i]));

        if(h.length() == 1)
        {
          uuid.append(String.valueOf(0));
        }

        uuid.append(h);
      }
      return uuid.toString();
    }
  }

  public static int getIntFromByte(final byte b)
  {
    // Masks to 0 to 255, so byte -59 becomes 197.
    return (b & 0xFF);
  }


  /**
   * Returns -1 for rssi 0; otherwise uses the ratio rssi / txPower. With txPower -59, rssi -59
   * gives ratio 1 and 0.89976 + 0.111 = 1.01076, while rssi -50 gives ratio about 0.847 and
   * 0.847^10, about 0.19.
   */
  public static double rssiToProximity(int txPower, double rssi)
  {
    if (rssi == 0)
    {
      return -1.0; // if we cannot determine accuracy, return -1.
    }
    {
      double ratio = rssi * 1.0 / txPower;
      if (ratio < 1.0)
      {
        return Math.pow(ratio, 10);
      }
      else
      {
        double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        return accuracy;
      }
    }
  }

  /**
   * Negative ranges are UNKNOWN, [0, 0.5) IMMEDIATE, [0.5, 3) NEAR; everything else, including
   * NaN, falls through to FAR.
   */
  public static ProximityEnum getProximityEnum(double range)
  {
    if (range < 0.0)
    {
      return ProximityEnum.UNKNOWN;
    }
    if (range >= 0.0 && range < 0.5)
    {
      return ProximityEnum.IMMEDIATE;
    }
    if (range >= 0.5 && range < 3.0)
    {
      return ProximityEnum.NEAR;
    }
    return ProximityEnum.FAR;
  }


  public static String createHelperKey(String proximityUUID, long major, long minor)
  {
    // For example, uuid "ab", major 1 and minor 2 give "ab-1-2"; equal triples always give equal
    // keys.
    return proximityUUID + "-" + major + "-" + minor;

  }


}

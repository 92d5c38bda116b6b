/*
 * Keeps one shared store of known BlBluloc beacons, keyed by the uuid-major-minor string from
 * Utils.createHelperKey. addBluloc derives that key, stores the beacon under it in bluLocs and
 * records the key in blulocHrefMap; clear empties both maps. getInstance creates the instance on
 * first call, and the setters can replace either map, after which adds and clears act on the new
 * map.
 */
package com.caltelin.tabgame.ibeacon.dataService;

import android.util.Log;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;

import java.util.concurrent.ConcurrentHashMap;

public class BluLocDataService
{
  private static final String LOG_TAG = BluLocDataService.class.getName();
  /**
   * Created by the first getInstance call and kept for the life of the process.
   */
  private static BluLocDataService INSTANCE = null;

  private ConcurrentHashMap<String, BlBluloc> bluLocs;
  /**
   * Holds each key mapped to itself, so it works as a set of known keys.
   */
  private ConcurrentHashMap<String, String> blulocHrefMap;


  BluLocDataService()
  {
    super();
    bluLocs = new ConcurrentHashMap<>();
    blulocHrefMap = new ConcurrentHashMap<>();
  }

  public static BluLocDataService getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new BluLocDataService();
    }
    return INSTANCE;
  }


  public ConcurrentHashMap<String, BlBluloc> getBluLocs()
  {
    return bluLocs;
  }


  public void setBluLocs(ConcurrentHashMap<String, BlBluloc> bluLocs)
  {
    this.bluLocs = bluLocs;
  }

  public ConcurrentHashMap<String, String> getBlulocHrefMap()
  {
    return blulocHrefMap;
  }

  public void setBlulocHrefMap(ConcurrentHashMap<String, String> blulocHrefMap)
  {
    this.blulocHrefMap = blulocHrefMap;
  }


  /**
   * A second beacon with the same uuid, major and minor replaces the first. A null bluloc gives a
   * null key, so both adds only log an error and nothing is stored.
   */
  public void addBluloc(BlBluloc bluloc)
  {
    String href = getHrefOfBluLoc(bluloc);
    addBlulocToMap(href, bluloc);
    addBlulocToHrefMap(href, bluloc);
  }

  /**
   * Empties the existing map objects rather than replacing them, so references obtained from the
   * getters see the maps empty too.
   */
  public void clear()
  {
    clearHrefMap();
    clearBlulocMap();
  }

  private String getHrefOfBluLoc(BlBluloc bluloc)
  {
    String href = null;
    if (bluloc != null)
    {
      href = Utils.createHelperKey(bluloc.getUuid(), bluloc.getMajorId(),bluloc.getMinorId());
    }
      else
    {
      Log.e(LOG_TAG, "Can not generate href. Bluloc is null");
    }
    return href;
  }

  private void addBlulocToMap(String href, BlBluloc bluloc)
  {
    // Also guards against a map set to null through setBluLocs.
    if(this.bluLocs != null && bluloc != null && href != null)
    {
      this.bluLocs.put(href, bluloc);
    }
    else
    {
      Log.e(LOG_TAG, "Can not addbluloc to list. Some required value is null");
    }
  }

  private void addBlulocToHrefMap(String href, BlBluloc bluloc)
  {
    if(this.blulocHrefMap != null && bluloc != null && href != null)
    {
      this.blulocHrefMap.put(href,href);
    }
    else
    {
      Log.e(LOG_TAG, "Can not href to list. Some required value is null");
    }
  }

  private void clearBlulocMap()
  {
    if(this.bluLocs != null)
    {
      this.bluLocs.clear();
    }
  }

  private void clearHrefMap()
  {
    if(this.blulocHrefMap!= null)
    {
      this.blulocHrefMap.clear();
    }
  }
}

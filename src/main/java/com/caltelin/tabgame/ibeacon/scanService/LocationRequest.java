package com.caltelin.tabgame.ibeacon.scanService;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.BluLocDataService;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.ibeacon.scanService.model.BlFingerprint;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;
import com.caltelin.tabgame.ibeacon.scanService.model.SingleBlulocFingerprint;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Get Current Location
 */
public class LocationRequest
{
    private static final String LOG_TAG = LocationRequest.class.getSimpleName();
    private static final int MAX_BEACONS_TO_USE_FOR_INDOORLOCATION = 3;

    private BlFingerprint scannedFingerprints = null;

    public LocationRequest(BlFingerprint scannedFingerprint)
    {
        this.scannedFingerprints = scannedFingerprint;
    }

    public LocationRequest()
    {
        // empty
    }

    public BlFingerprint getScannedFingerprints()
    {
        return scannedFingerprints;
    }

    public void setScannedFingerprints(BlFingerprint scannedFingerprints)
    {
        this.scannedFingerprints = scannedFingerprints;
    }


    /**
     * Processing all checks/steps to determine position.
     *
     * @return
     */
    public BlulocLocation calculateLocation()
    {
        // remove all beacons from the request that are not supported for indoor navigation
        BlFingerprint currentFingerprints = this.getScannedFingerprints();
        LinkedList<SingleBlulocFingerprint> singlefingerprintsOfKnownBlulocs = filterCurrentFingerprintForKnownBlulocs(currentFingerprints);

        // Step 1/9
        if (!listAllowsLocationCalculation(singlefingerprintsOfKnownBlulocs))
        {
            return null;
        }

        // Step 2/9
        int currentFloor = calculateCurrentFloor(singlefingerprintsOfKnownBlulocs);

        // Step 3/9
        LinkedList<SingleBlulocFingerprint> fingerprintsOnCurrentFloor = removeAllFingerprintsNotBeingOnFloor(singlefingerprintsOfKnownBlulocs, currentFloor);

        // Step 4/9 sorting
        sortFingerprintOnCurrentFloorAscending(fingerprintsOnCurrentFloor);

        // Step 5/9 determine how many beacons to use for calculating your position
        List<SingleBlulocFingerprint> singleFingerprintsCropped = limitFingerprintsRelevanz(fingerprintsOnCurrentFloor, MAX_BEACONS_TO_USE_FOR_INDOORLOCATION);

        // Step 6/9
        if (!listAllowsLocationCalculation(singleFingerprintsCropped))
        {
            return null;
        }

        // generate signalstrength

        BlulocLocation indoorPoisition = calculateIndoorPosition(singleFingerprintsCropped);
        indoorPoisition.setFloor(currentFloor);// Step 8/9

        //Step 9/9
        return indoorPoisition;
    }

    /**
     * checking that last step has or has not any elements inside
     *
     * @param relevantFiltered
     * @return
     */
    protected boolean listAllowsLocationCalculation(List<SingleBlulocFingerprint> relevantFiltered)
    {
        return !relevantFiltered.isEmpty();
    }

    protected List<SingleBlulocFingerprint> limitFingerprintsRelevanz(LinkedList<SingleBlulocFingerprint> fingerprintsOnCurrentFloor, int numberOfFingerprints)
    {
        List<SingleBlulocFingerprint> fingerprintsCropped = new LinkedList<>();
        for (int i = 0; i < fingerprintsOnCurrentFloor.size() && i < numberOfFingerprints; i++)
        {
            fingerprintsCropped.add(fingerprintsOnCurrentFloor.get(i));
        }
        return fingerprintsCropped;
    }

    protected BlulocLocation calculateIndoorPosition(List<SingleBlulocFingerprint> singleFingerprints)
    {
        // weighted average of the beacon positions, weights derived from the signal strengths

        double[] weights = new double[singleFingerprints.size()];
        double denominator = 0; // used twice (in calculation of weights and below for the real position)

        // using RSSI
        int biggestSignalStrength = singleFingerprints.get(0).getSignalStrength(); // -> is negative
        int smallestSignalStregth = singleFingerprints.get(singleFingerprints.size() - 1).getSignalStrength();

        double maxOfPowerLaw = smallestSignalStregth / (double) biggestSignalStrength + 1; //-> has to be a double

        for (int i = 0; i < singleFingerprints.size(); i++)
        {
            int singleSignalStrength = singleFingerprints.get(i).getSignalStrength();
            weights[i] = maxOfPowerLaw - singleSignalStrength / (double) biggestSignalStrength;
            denominator += weights[i];
        }

        double latitude = 0;
        double longitude = 0;

        for (int i = 0; i < singleFingerprints.size(); i++)
        {
            SingleBlulocFingerprint singleFingerprint = singleFingerprints.get(i);

            String helperKey = Utils.createHelperKey(singleFingerprint.getUuid(), singleFingerprint.getMajor(), singleFingerprint.getMinor());
            String beaconEndpoint = BluLocDataService.getInstance().getBlulocHrefMap().get(helperKey);
            BlBluloc blBluloc = BluLocDataService.getInstance().getBluLocs().get(beaconEndpoint);

            // todo: check if the signal strength is really under the max power model

            latitude += blBluloc.getLat() * weights[i];
            longitude += blBluloc.getLng() * weights[i];
        }

        return new BlulocLocation(latitude / denominator, longitude / denominator);

    }

    private void sortFingerprintOnCurrentFloorAscending(LinkedList<SingleBlulocFingerprint> fingerprintsOnCurrentFloor)
    {
        Collections.sort(fingerprintsOnCurrentFloor, new Comparator<SingleBlulocFingerprint>()
        {
            @Override
            public int compare(SingleBlulocFingerprint lhs, SingleBlulocFingerprint rhs)
            {
                // lower absolute values for rssi mean: BlulocLocation is closer
                return Integer.valueOf(Math.abs(lhs.getSignalStrength())).compareTo(
                        Integer.valueOf(Math.abs(rhs.getSignalStrength()))
                );
            }
        });
    }


    protected LinkedList<SingleBlulocFingerprint> removeAllFingerprintsNotBeingOnFloor(List<SingleBlulocFingerprint> singlefingerprintsOfKnownBlulocs, int currentFloor)
    {
        LinkedList<SingleBlulocFingerprint> fingerprintsOnCurrentFloor = new LinkedList<>();

        Map<String, String> blulocHrefMap = BluLocDataService.getInstance().getBlulocHrefMap();
        ConcurrentHashMap<String, BlBluloc> blBlulocs = BluLocDataService.getInstance().getBluLocs();

        for (SingleBlulocFingerprint singleBlulocFingerprint : singlefingerprintsOfKnownBlulocs)
        {
            String helperKey = Utils.createHelperKey(singleBlulocFingerprint.getUuid(), singleBlulocFingerprint.getMajor(), singleBlulocFingerprint.getMinor());
            if (helperKey == null)
            {
                continue; // skip that bluloc as its not part of our API
            }

            // get dynamic url of bluloc
            String blulocHref = blulocHrefMap.get(helperKey);
            if (blulocHref == null)
            {
                continue; // skip that bluloc as its not part of our API
            }

            // resolve url to bluloc
            BlBluloc blBluloc = blBlulocs.get(blulocHref);
            if (blBluloc == null)
            {
                continue;//skip that bluloc as its not part of our API
            }

            // at last if we found the beacon add it to the list only if the floor matches
            if (blBluloc.getFloor() != currentFloor)
            {
                continue;//beacons not on same floor
            }

            fingerprintsOnCurrentFloor.add(singleBlulocFingerprint);
        }
        return fingerprintsOnCurrentFloor;
    }

    /**
     * We have at this position multiple beacons.
     * There are multiple checks to recognize wrong conditions.
     *
     * @param currentScan
     * @return
     */
    protected LinkedList<SingleBlulocFingerprint> filterCurrentFingerprintForKnownBlulocs(BlFingerprint currentScan)
    {
        // - to recognize if beacon and set is known by server or not
        //   get only those beacons which are registered on server
        LinkedList<SingleBlulocFingerprint> singlefingerprintsOfKnownBlulocs = new LinkedList<>();

        Map<String, String> blulocHrefMap = BluLocDataService.getInstance().getBlulocHrefMap();
        ConcurrentHashMap<String, BlBluloc> blBlulocs = BluLocDataService.getInstance().getBluLocs();

        for (SingleBlulocFingerprint singleBlulocFingerprint : currentScan.getScannedBlulocs().values())
        {
            String helperKey = Utils.createHelperKey(singleBlulocFingerprint.getUuid(), singleBlulocFingerprint.getMajor(), singleBlulocFingerprint.getMinor());

            // get dynamic url of bluloc
            String blulocHref = blulocHrefMap.get(helperKey);
            if (blulocHref == null)
            {
                continue; // skip that bluloc as its not part of our API
            }

            // resolve url to bluloc
            BlBluloc blBluloc = blBlulocs.get(blulocHref);
            if (blBluloc == null)
            {
                continue;//skip that bluloc as its not part of our API
            }

            // at last if we found the beacon add it to the list only if it is used for indoor navigation
            if (!blBluloc.isUseForIndoorNavigation())
            {
                continue;//beacon should not be used for indoor navigation - skip it
            }
            singlefingerprintsOfKnownBlulocs.add(singleBlulocFingerprint);
        }
        return singlefingerprintsOfKnownBlulocs;
    }

    /**
     * To get current floor we check which floor most of our known beacons have.
     *
     * @param singleFingerprints
     * @return
     */
    public int calculateCurrentFloor(List<SingleBlulocFingerprint> singleFingerprints)
    {
        HashMap<Integer, Integer> floorCountMap = new HashMap<>();
        for (int i = 0; i < singleFingerprints.size(); i++)
        {
            BlBluloc blBluloc = getBlulocForFingerprint(singleFingerprints.get(i));

            if (blBluloc == null)
            {
                continue;
            }

            // add beacon to the found floor
            int floor = blBluloc.getFloor();
            if (floorCountMap.containsKey(floor))
            {
                int existingFloor = floorCountMap.get(floor);
                floorCountMap.put(floor, existingFloor + 1);
            }
            else
            {
                floorCountMap.put(floor, 1);
            }
        }


        // what-if-we-have-the-same-count-of-beacons-on-different-maps

        int maxBeacons = 0;
        int maxFloor = 0;
        for (Map.Entry<Integer, Integer> entry : floorCountMap.entrySet())
        {
            if (entry.getValue() > maxBeacons)
            {
                maxBeacons = entry.getValue();
                maxFloor = entry.getKey();
            }
        }
        return maxFloor;
    }

    /**
     * Returns the first Bluloc that belongs to the given fingerprint.
     *
     * @param singleFingerprint
     * @return null if no bluloc was found or the resulting endpoint if we found one that fits
     */
    protected BlBluloc getBlulocForFingerprint(SingleBlulocFingerprint singleFingerprint)
    {
        ConcurrentHashMap<String, BlBluloc> locPoints = BluLocDataService.getInstance().getBluLocs();

        // find blulocs of current position
        String helperKey = Utils.createHelperKey(singleFingerprint.getUuid(), singleFingerprint.getMajor(), singleFingerprint.getMinor());

        Map<String, String> blulocHrefMap = BluLocDataService.getInstance().getBlulocHrefMap();
        String blulocHref = blulocHrefMap.get(helperKey);
        if (blulocHref == null)
        {
            return null;
        }

        // now search in locs list if the endpoint is there
        BlBluloc blLocPoint = locPoints.get(blulocHref);
        if (blLocPoint == null)
        {
            return null;
        }

        return blLocPoint;
    }

}

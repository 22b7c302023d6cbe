/*
 * Static helpers for conflict resolution over ConflictFlightData routes and trajectories. They
 * classify climb or descent state, measure route distances, find closest-approach and
 * altitude-crossing points, compare original and modified trajectories for delay, detect loss of
 * separation, and test whether conflicts share a final fix. Trajectories are ArrayLists of
 * ConflictPoint in time order. detectConflict, getMinSep and getMinVerticalSep pair two
 * trajectories by index, so they assume both use the same time step. The closest-point lookups
 * feed the time and delay helpers, which return 0 or Long.MAX_VALUE when a point cannot be
 * matched.
 */
package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Utility methods for detecting conflicts and getting information about conflict trajectories
 */
public class ConflictUtil implements Serializable {
    /**
     * Vertical-rate threshold used by checkState: a rate must be strictly above 200 fpm to count
     * as climbing, or strictly below -200 fpm to count as descending.
     */
    private static final double CLIMBING_CRITERION_FPM = 200;
    private static final double ALTITUDE_CRITERION_FEET = 25;

	// get the state of the aircraft at the projected time of loss of separation
	public static int getStateAtConflict(ConflictFlightData ac) {
        // The iterator starts at the first trajectory point whose time is at or after the loss of
        // separation. If no point reaches that time, the iterator is exhausted and checkState
        // returns 0.
        return checkState(findFirstLossPoint(ac));
	}
    
    public static int getState(ConflictFlightData ac) {
        // Classifies using only the first two points of the short-term trajectory, which is the
        // aircraft's state now.
        return checkState(ac.shortTermTrajectory.iterator());
    }
    
    public static double getFinalFixDistance(ConflictFlightData ac) {
        // An empty route gives wpid -1, which passes the range check but skips the loop, so the
        // result is 0.
        return getPathDistToWp(ac, ac.futureRoute.size() - 1);
    }
    
    /**
     * Sums rhumb-line leg lengths from the current position through waypoints 0..wpid in order. It
     * returns -1 when wpid is past the end of the route.
     */
    public static double getPathDistToWp(ConflictFlightData ac, int wpid) {
        double rv = 0;
        if (wpid >= ac.futureRoute.size()) { return -1; }
        
        // currentPoint holds radian values in its latitudeDegrees/longitudeDegrees fields, so it
        // goes to getRhumblineVector without further conversion, just like the converted waypoint
        // coordinates.
        ConflictFlightData.RoutePoint currentPoint = new ConflictFlightData.RoutePoint(Math.toRadians(ac.currentPosition.latitudeDegrees), Math.toRadians(ac.currentPosition.longitudeDegrees));
        
        for (int i = 0; i <= wpid; i++) {
            ConflictFlightData.RoutePoint rp = (ConflictFlightData.RoutePoint)ac.futureRoute.get(i);
            Util.Vector path = Util.getRhumblineVector(currentPoint.latitudeDegrees, currentPoint.longitudeDegrees, Math.toRadians(rp.latitudeDegrees), Math.toRadians(rp.longitudeDegrees));
            rv += path.distance;
            // The end of this leg becomes the start of the next one, again stored in radians.
            currentPoint = new ConflictFlightData.RoutePoint(Math.toRadians(rp.latitudeDegrees), Math.toRadians(rp.longitudeDegrees));
        }

        return rv;
    }
    
    private static Iterator findFirstLossPoint(ConflictFlightData ac) {
        // iterate through traj.  at the first point that is greater than, or equal
        // to firstLossOfSeparation.time, go back one step so the iterator returns that point next
        ListIterator<ConflictPoint> rv = ac.shortTermTrajectory.listIterator();
        while (rv.hasNext()) {
            ConflictPoint cp = rv.next();
            if (cp.time >= ac.firstLossOfSeparation.time) {
                // previous() after next() moves the cursor back, so the matching point is the
                // first one checkState reads.
                rv.previous();
                break;
            }
        }
        return rv;
    }
    
    /**
     * Returns 1 for climbing, -1 for descending and 0 otherwise. For example, rates 250 and 300
     * give 1, while 250 and 150 give 0 because both points must pass the threshold.
     */
    private static int checkState(Iterator it) {
        ConflictPoint cp1 = null;
        if (it.hasNext()) {
            cp1 = (ConflictPoint)it.next();
        }
        
        try {
            // When fewer than two points remain, next() throws and the catch falls back to one
            // point. With no points at all, cp1 stays null and the result is 0.
            ConflictPoint cp2 = (ConflictPoint)it.next();
            
            if (cp1.altitudeRateFpm > CLIMBING_CRITERION_FPM && 
                cp2.altitudeRateFpm > CLIMBING_CRITERION_FPM) {
                return 1;
            } else if (cp1.altitudeRateFpm < -CLIMBING_CRITERION_FPM && 
                cp2.altitudeRateFpm < -CLIMBING_CRITERION_FPM) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            // only one point left in trajectory; just use that one point
            if (cp1 == null) {
                return 0;
            } else if (cp1.altitudeRateFpm >  CLIMBING_CRITERION_FPM) {
                return 1;
            } else if (cp1.altitudeRateFpm < -CLIMBING_CRITERION_FPM) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Maps the sign of a checkState result to its code: negative gives "DE", positive gives "CL",
     * zero gives "CR".
     */
    public static String stateToString(int state) {
        if (state < 0) {
            return "DE";
        } else if (state > 0) {
            return "CL";
        } else {
            return "CR";
        }
    }
    
    /**
     * Returns the time of the trajectory point nearest the given position, or 0 if no point is
     * closer than 5000. It stops early at the first point where distance rises after some point
     * has come within 5. For example, distances 10, 3, 4 return the time of the 3 point at the
     * third sample. Distances 10, 8, 9 keep scanning because the minimum never got under 5.
     */
    public static long getClosestApproachTime(double latDegrees, double lngDegrees, ArrayList trajectory) {
        long rv = 0;
        double minDist = 5.0 * 1000;
        double lastDist = 5.0 * 1000;

        for (int i = 0; i < trajectory.size(); i++) {
            ConflictPoint point = (ConflictPoint) trajectory.get(i);
            double distance = Util.distanceBetween(latDegrees, lngDegrees, point.latitudeDegrees, point.longitudeDegrees);
            if (distance < minDist) {
                minDist = distance;
                rv = point.time;
            } else if (distance > lastDist) {
                if (minDist < 5) {
                    return rv;
                }
            }
            lastDist = distance;
        }
        return rv;
    }

    public static ConflictPoint getClosestApproachPoint(Position p, ArrayList trajectory) {
        // Position stores radians, so the coordinates are converted to degrees for the
        // degree-based overload.
        return getClosestApproachPoint(Math.toDegrees(p.latRadians), Math.toDegrees(p.lonRadians), trajectory);
    }
    
    /**
     * Uses the same scan and early exit as getClosestApproachTime but returns the point itself. It
     * returns null for a null trajectory or when no point is closer than 5000.
     */
    public static ConflictPoint getClosestApproachPoint(double latDegrees, double lngDegrees, ArrayList trajectory) {
        ConflictPoint rv = null;
        double minDist = 5.0 * 1000;
        double lastDist = 5.0 * 1000;

        if (trajectory == null) {
            return null;
        }
        
        for (int i = 0; i < trajectory.size(); i++) {
            ConflictPoint point = (ConflictPoint) trajectory.get(i);
            double distance = Util.distanceBetween(latDegrees, lngDegrees, point.latitudeDegrees, point.longitudeDegrees);
            if (distance < minDist) {
                minDist = distance;
                rv = point;
            } else if (distance > lastDist) {
                if (minDist < 5) {
                    return rv;
                }
            }
            lastDist = distance;
        }
        return rv;
    }

    public static long getFirstArrivalTime(Conflict c) {
        // find both final fix times and return the smaller, or Long.MAX_VALUE if neither is available
        long arr1 = getFinalFixTime(c.firstFlight);
        long arr2 = getFinalFixTime(c.secondFlight);
        // A flight that does not reach its final fix reports Long.MAX_VALUE, so min picks the
        // other flight's time.
        return Math.min(arr1, arr2);
    }

    public static long getSecondArrivalTime(Conflict c) {
        // find both final fix times and return the larger, or Long.MAX_VALUE if not both are available
        long arr1 = getFinalFixTime(c.firstFlight);
        long arr2 = getFinalFixTime(c.secondFlight);
        return Math.max(arr1, arr2);
    }

    /**
     * Requires a non-empty trajectory. The last point counts as reaching the final fix only if it
     * lies within 5 of it; otherwise the method returns Long.MAX_VALUE, which the first/second
     * arrival helpers rely on.
     */
    public static long getFinalFixTime(ConflictFlightData ac) {
        ArrayList trajectory = ac.getShortTermTrajectory();
        ConflictPoint lastPoint = (ConflictPoint)trajectory.get(trajectory.size() - 1);
        ConflictFlightData.RoutePoint finalFix = ac.getFinalFix();
        double ffDistance = Util.distanceBetween(lastPoint.latitudeDegrees, lastPoint.longitudeDegrees,
                                            finalFix.latitudeDegrees, finalFix.longitudeDegrees);
        if (ffDistance < 5.0) {
            return lastPoint.time;
        } else {
            return Long.MAX_VALUE;
        }
    }
    
    public static double getArrivalSpeed(ConflictFlightData ac) {
        return getArrivalSpeed(ac, false);
    }
    
    //Assumes point is on trajectory.
    public static double getArrivalSpeed(ConflictFlightData ac, boolean delay) {
        // For arrivals the speed comes from the final trajectory point. Other flights use either
        // the speed where the maneuver starts after the delay or the current speed.
        if (Util.isArrival(ac)) {
            return ((ConflictPoint)ac.shortTermTrajectory.get(ac.shortTermTrajectory.size()-1)).indicatedAirspeedKnots;
        } else {
            if (delay) {
                return PathStretchUtil.getManeuverStartDelayPosistion(ac).indicatedAirspeedKnots;
            } else {
                return ac.currentPosition.indicatedAirspeedKnots;
            }
        }
    }

    /**
     * True when every point from the first sample up to first time + time stays within 30 ft of
     * the first point's altitude. For example, starting at 10000 ft, a point at 10040 ft inside
     * the window returns false. The trajectory must not be empty.
     */
    public static boolean isPathLevel(ConflictFlightData flight, long time) {
        ArrayList trajectory = flight.shortTermTrajectory;
        
        int i = 0;
        ConflictPoint cp = (ConflictPoint)trajectory.get(i);
        long currentTime = cp.time;
        double currentAlt = cp.altitudeFeet;
        
        while (cp.time <= currentTime + time) {
            if (Math.abs(currentAlt - cp.altitudeFeet) > 30) {
                return false;
            }
            
            i++;
            
            // Running out of points before the window ends counts as level.
            if (i >= trajectory.size()) {
                break;
            }
            
            cp = (ConflictPoint)trajectory.get(i);
        }
        
        return true;
    }
    
    /**
     * Walks rhumb-line legs from the current position through the waypoints, adding up the
     * absolute heading change between consecutive legs. It returns true once the path length
     * exceeds distance with at most 25 degrees of total turn. It returns false if the turn limit
     * is passed first, or if the waypoints end before the distance is covered.
     */
    public static boolean isPathStraight(Position currentPosition, ArrayList waypoints, double distance) {
        double TOLERANCE = Math.toRadians(25);
        
        double totalDistance = 0;
        double totalAngle = 0;
        Position lastPosition = currentPosition;
        // Double.MAX_VALUE marks "no previous leg", so the first leg only sets the reference
        // heading.
        double hdg = Double.MAX_VALUE;
        
        for (int i = 0; i < waypoints.size(); i++) {
            Position nextPosition = new Position((ConflictFlightData.RoutePoint)waypoints.get(i));
            Util.Vector v = lastPosition.getRhumlineTo(nextPosition);
            
            if (hdg == Double.MAX_VALUE) {
                hdg = v.angle;
            } else {
                totalAngle += Math.abs(Util.headingCheck(hdg - v.angle));
                hdg = v.angle;
            }
            
            totalDistance += v.distance;
            
            // The distance test comes before the turn test, so the leg that crosses the distance
            // is still judged against the tolerance. For example, legs of 10 and 10 with distance
            // 15 and a 10 degree turn return true.
            if (totalDistance > distance) {
                return totalAngle <= TOLERANCE;
            }
            
            if (totalAngle > TOLERANCE) {
                return false;
            }
            
            lastPosition = nextPosition;
        }
        
        return false;
    }

    /**
     * A positive result means the modified trajectory ends later than the original. Both lists
     * must be non-empty.
     */
    public static long getArrivalDelay(ArrayList originalTrajectory, ArrayList modifiedTrajectory) {
        ConflictPoint oldLastPoint = (ConflictPoint) originalTrajectory.get(originalTrajectory.size() - 1);
        ConflictPoint newLastPoint = (ConflictPoint) modifiedTrajectory.get(modifiedTrajectory.size() - 1);
        return newLastPoint.time - oldLastPoint.time;
    }

    /**
     * Same difference as getArrivalDelay, but null or empty input gives 0 instead of failing.
     */
    public static long getDelayToFinalFix(ArrayList originalTrajectory, ArrayList modifiedTrajectory) {
        if (originalTrajectory == null || modifiedTrajectory == null ||
            originalTrajectory.isEmpty() || modifiedTrajectory.isEmpty()) {
            return 0;
        }
        ConflictPoint lastPoint1 = (ConflictPoint) originalTrajectory.get(originalTrajectory.size() - 1);
        ConflictPoint lastPoint2 = (ConflictPoint) modifiedTrajectory.get(modifiedTrajectory.size() - 1);
        return lastPoint2.time - lastPoint1.time;
    }

    public static long getDelayToAltitude(ArrayList originalTrajectory, ArrayList modifiedTrajectory, double altitude) {
        return getDelayToAltitude(originalTrajectory, modifiedTrajectory, altitude, 0);
    }
    
    /**
     * Finds where the modified trajectory reaches the altitude, then finds the time the original
     * trajectory passes that same position. The result is the difference, or 0 when either lookup
     * fails. Because getTimeAtPoint uses 0 for "not found", an original time of exactly 0 also
     * gives 0.
     */
    public static long getDelayToAltitude(ArrayList originalTrajectory, ArrayList modifiedTrajectory, double altitude, long startCheckDelay) {
        ConflictPoint newAltPoint = getAltitudePoint(modifiedTrajectory, altitude, startCheckDelay);
        if (newAltPoint == null) {
            return 0;
        }

        long originalTime = getTimeAtPoint(originalTrajectory, newAltPoint);
        if (originalTime == 0) {
            return 0;
        } else {
            return newAltPoint.time - originalTime;
        }
    }

    /**
     * Steps both trajectories in lockstep by index until endTime past the first time, or until
     * either list runs out. It returns the t1 point at the first sample where the pair is within
     * minHsep and minVsep, counted only after they have been apart at least once. It returns t1's
     * first point if they were never apart in the window, and null if there is no conflict.
     */
    public static ConflictPoint detectConflict(ArrayList t1, ArrayList t2, double minHsep, double minVsep, long endTime) {
        if (t1 == null || t2 == null || t1.isEmpty() || t2.isEmpty()) {
            return null;
        }

        ConflictPoint cp1 = (ConflictPoint) t1.get(0);
        ConflictPoint cp2 = (ConflictPoint) t2.get(0);
        long time1 = cp1.time;

        // traverse both trajectories searching for conflicts
        long currentTime = cp1.time;
        boolean pastInitialSep = false;

        for (int i = 0; currentTime <= time1 + endTime && i < t1.size() &&
                        i < t2.size(); i++) {
            double dist = new Position(cp1).getRhumlineTo(new Position(cp2)).distance;
            double altDiff = Math.abs(cp1.altitudeFeet - cp2.altitudeFeet);

            // check initial separation
            if (!pastInitialSep && (dist > minHsep || altDiff > minVsep)) {
                pastInitialSep = true;
            }

            // check if aircraft are in conflict
            if (pastInitialSep && dist <= minHsep && altDiff <= minVsep) {
                return cp1;
            }

            // grab the next points and continue
            if (i + 1 < t1.size() && i + 1 < t2.size()) {
                cp1 = (ConflictPoint) t1.get(i + 1);
                cp2 = (ConflictPoint) t2.get(i + 1);
                currentTime = cp1.time;
            }
        }

        // no conflict found
        if (!pastInitialSep) {
            return (ConflictPoint) t1.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the time difference between the modified and original trajectories at the waypoint.
     * It returns Long.MAX_VALUE if either trajectory is null, if the original never passes within
     * 5 of the waypoint, or if either time lookup returns 0.
     */
    public static long getDelayToWaypoint(ArrayList originalTrajectory, ArrayList modifiedTrajectory,
                                   ConflictPoint waypoint) {
        if (originalTrajectory == null || modifiedTrajectory == null) {
            return Long.MAX_VALUE;
        }

        ConflictPoint originalWaypoint = getClosestApproachPoint(waypoint.latitudeDegrees, waypoint.longitudeDegrees, originalTrajectory);

        double distance = Util.distanceBetween(waypoint.latitudeDegrees, waypoint.longitudeDegrees,
                                          originalWaypoint.latitudeDegrees, originalWaypoint.longitudeDegrees);
        if (distance > 5) {
            return Long.MAX_VALUE;
        }

        long originalTime = originalWaypoint.time;
        long newTime = getTimeAtPoint(modifiedTrajectory, waypoint);

        if (originalTime == 0 || newTime == 0) {
            return Long.MAX_VALUE;
        } else {
            return newTime - originalTime;
        }
    }

    /**
     * Returns the time of the closest-approach point when it is strictly within 5 of the given
     * point. Otherwise it returns 0, which callers treat as "not found".
     */
    public static long getTimeAtPoint(ArrayList trajectory, ConflictPoint point) {
        if (trajectory == null || point == null) {
            return 0;
        }

        ConflictPoint cp = getClosestApproachPoint(point.latitudeDegrees, point.longitudeDegrees, trajectory);
        double offset = Util.distanceBetween(cp.latitudeDegrees, cp.longitudeDegrees, point.latitudeDegrees, point.longitudeDegrees);

        if (offset < 5) {
            return cp.time;
        } else {
            return 0;
        }
    }

    public static ConflictPoint getAltitudePoint(ArrayList trajectory, double altitude) {
        return getAltitudePoint(trajectory, altitude, 0);
    }


    /**
     * Starting startCheckDelay after the first sample, returns the first point within 25 ft of the
     * altitude. It also returns a point more than 25 ft below the altitude while descending faster
     * than 200 fpm, or more than 25 ft above it while climbing faster than 200 fpm. For example,
     * target 10000 and a point at 9900 ft with -500 fpm returns that point. It returns null if
     * nothing matches.
     */
    public static ConflictPoint getAltitudePoint(ArrayList trajectory, double altitude, long startCheckDelay) {
        if (trajectory == null || trajectory.size() == 0) {
            return null;
        }

        long startTime = ((ConflictPoint) trajectory.get(0)).time;

        for (int i = 0; i < trajectory.size(); i++) {
            ConflictPoint cp = (ConflictPoint) trajectory.get(i);

            if (cp.time >= startTime + startCheckDelay) {
                if (Math.abs(cp.altitudeFeet - altitude) < 25) {
                    return cp;
                } else if ((cp.altitudeFeet - altitude) < -25 && cp.altitudeRateFpm < -200) {
                    return cp;
                } else if ((cp.altitudeFeet - altitude) >  25 && cp.altitudeRateFpm >  200) {
                    return cp;
                }
            }
        }

        return null;
    }


    public static boolean currentlyInViolation(Conflict c) {
        double distance = Util.distanceBetween(c.firstFlight.currentPosition.latitudeDegrees,
                                          c.firstFlight.currentPosition.longitudeDegrees,
                                          c.secondFlight.currentPosition.latitudeDegrees,
                                          c.secondFlight.currentPosition.longitudeDegrees);
        double altitude = Math.abs(c.firstFlight.currentPosition.altitudeFeet -
                              c.secondFlight.currentPosition.altitudeFeet);

        // Both limits are strict: a pair exactly at the horizontal or vertical limit is not in
        // violation.
        if (distance < Util.HORIZONTAL_SEPARATION_NM && altitude < Util.VERTICAL_SEPARATION_FT) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSameFinalFix(Conflict c) {
        ConflictFlightData.RoutePoint ff1 = c.firstFlight.getFinalFix();
        ConflictFlightData.RoutePoint ff2 = c.secondFlight.getFinalFix();

        // The two flights' final fixes count as the same if they lie less than 2.0 apart.
        if (Util.distanceBetween(ff1.latitudeDegrees, ff1.longitudeDegrees, ff2.latitudeDegrees, ff2.longitudeDegrees) < 2.0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSameFinalFixAlt(Conflict c) {
        double ffalt1 = c.firstFlight.finalFixAltitudeFeet;
        double ffalt2 = c.secondFlight.finalFixAltitudeFeet;

        // Final fix altitudes must differ by less than 30 ft.
        if (Math.abs(ffalt1 - ffalt2) < 30) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSequencedConflict(Conflict c) {
        // At least one arrival, a shared final fix and altitude, and a loss of separation before
        // detection time plus the arrival range are all required.
        return (Util.isArrival(c.firstFlight) || Util.isArrival(c.secondFlight)) &&
                isSameFinalFix(c) && isSameFinalFixAlt(c) &&
                (c.firstLossOfSeparationTime < (c.detectionTime + AACParams.getArrivalRangeMillis()));
    }

    public static boolean isArrivalConflict(Conflict c) {
        return Util.isArrival(c.firstFlight) || Util.isArrival(c.secondFlight);
    }

    public static boolean isParitallySequencedConflict(Conflict c) {
        // Same test as isSequencedConflict but without the final fix altitude check.
        return (Util.isArrival(c.firstFlight) || Util.isArrival(c.secondFlight)) &&
                isSameFinalFix(c) &&
                (c.firstLossOfSeparationTime < (c.detectionTime + AACParams.getArrivalRangeMillis()));
    }

    public static boolean isCruising(ConflictFlightData ac) {
        // Level flight by checkState and within 30 ft of cruise altitude.
        if (getState(ac) == 0 && Math.abs(ac.cruiseAltitudeFeet - ac.currentPosition.altitudeFeet) < 30) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean areSequenced(Conflict c1, Conflict c2) {
        // Each conflict's own pair must already share a final fix and altitude before the two
        // conflicts are compared.
        if (!isSameFinalFix(c1) || !isSameFinalFixAlt(c1) ||
            !isSameFinalFix(c2) || !isSameFinalFixAlt(c2)) {
            return false;
        }

        double ffalt1 = c1.firstFlight.finalFixAltitudeFeet;
        double ffalt2 = c2.firstFlight.finalFixAltitudeFeet;
        // Only the first flights are compared across conflicts. A difference of exactly 30 ft
        // passes here, although isSameFinalFixAlt would reject it.
        if (Math.abs(ffalt1 - ffalt2) > 30) {
            return false;
        }

        ConflictFlightData.RoutePoint ff1 = c1.firstFlight.getFinalFix();
        ConflictFlightData.RoutePoint ff2 = c2.firstFlight.getFinalFix();

        if (Util.distanceBetween(ff1.latitudeDegrees, ff1.longitudeDegrees,
                            ff2.latitudeDegrees, ff2.longitudeDegrees) < 2.0) {
            return true;
        }

        return false;
    }

    public static double getMinSep(ArrayList trajectory1, ArrayList trajectory2) {
        return getMinSep(trajectory1, trajectory2, Long.MAX_VALUE);
    }

    /**
     * Returns the smallest horizontal distance between samples with the same index, or 50000 if
     * either list is null or empty or the start times differ. Unlike detectConflict's relative
     * endTime, maxtime is an absolute time compared against trajectory 1's samples.
     */
    public static double getMinSep(ArrayList trajectory1, ArrayList trajectory2, long maxtime) {
        double minsep = 50000;
        if (trajectory1 == null || trajectory1.size() == 0 ||
            trajectory2 == null || trajectory2.size() == 0) {
            return minsep;
        }

        ConflictPoint p1 = (ConflictPoint) trajectory1.get(0);
        ConflictPoint p2 = (ConflictPoint) trajectory2.get(0);
        if (p1.time != p2.time) {
            return minsep;
        }

        for (int i = 0; i < Math.min(trajectory1.size(), trajectory2.size()); i++) {
            p1 = (ConflictPoint) trajectory1.get(i);
            p2 = (ConflictPoint) trajectory2.get(i);
            if (p1.time > maxtime) {
                break;
            }
            double newMinsep = Util.distanceBetween(p1.latitudeDegrees, p1.longitudeDegrees,
                                               p2.latitudeDegrees, p2.longitudeDegrees);
            if (newMinsep < minsep) {
                minsep = newMinsep;
            }
        }

        return minsep;
    }

    public static double getMinVerticalSep(ArrayList trajectory1, ArrayList trajectory2) {
        return getMinVerticalSep(trajectory1, trajectory2, Long.MAX_VALUE);
    }

    /**
     * Returns the vertical separation at the sample with the smallest horizontal separation, not
     * the smallest vertical separation overall. Ties keep the earlier sample. The result stays
     * 50000 if no sample comes closer than 50000 horizontally, or under the same rejections as
     * getMinSep.
     */
    public static double getMinVerticalSep(ArrayList trajectory1, ArrayList trajectory2, long maxtime) {
        double minHorizontalSep = 50000;
        double minVerticalSep = 50000;
        if (trajectory1 == null || trajectory1.size() == 0 ||
            trajectory2 == null || trajectory2.size() == 0) {
            return minVerticalSep;
        }

        ConflictPoint p1 = (ConflictPoint) trajectory1.get(0);
        ConflictPoint p2 = (ConflictPoint) trajectory2.get(0);
        if (p1.time != p2.time) {
            return minVerticalSep;
        }

        for (int i = 0; i < Math.min(trajectory1.size(), trajectory2.size()); i++) {
            p1 = (ConflictPoint) trajectory1.get(i);
            p2 = (ConflictPoint) trajectory2.get(i);
            if (p1.time > maxtime) {
                break;
            }
            double newMinsep = Util.distanceBetween(p1.latitudeDegrees, p1.longitudeDegrees,
                                               p2.latitudeDegrees, p2.longitudeDegrees);
            if (newMinsep < minHorizontalSep) {
                minHorizontalSep = newMinsep;
                minVerticalSep = Math.abs(p1.altitudeFeet - p2.altitudeFeet);
            }
        }

        return minVerticalSep;
    }
}

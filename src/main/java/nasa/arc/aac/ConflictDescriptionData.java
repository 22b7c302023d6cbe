/*
 * Derives, at construction, the conflict geometry and classification that maneuver selection
 * reads. This covers vectors to each first-loss point and next waypoint, path distances to first
 * loss, in-trail and merge flags, analytical-turn eligibility, final fix order and sequencing
 * flags. The constructor's call order matters: computeVectors sets the vectors that computeInTrail
 * and computeAnalyticEligibility read, and computePathDistances sets the distances that
 * computeInTrail's merge test compares against.
 */
package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictFlightData.RoutePoint;

import java.util.ArrayList;

public class ConflictDescriptionData {
	/**
	 * The constructor sets this true only for arrival conflicts whose flights share both final fix
	 * and final fix altitude.
	 */
	boolean isSequenced=false;
	/**
	 * The constructor sets this true whenever the final fix altitudes differ, whether or not
	 * either flight is an arrival.
	 */
	boolean isInterStream=false;
	final boolean isArrival;
	/**
	 * isIntrail, isMerge and intrailDistance keep these defaults unless the routes share at least
	 * two waypoints.
	 */
	boolean isIntrail=false;
	boolean isMerge = false;
	double intrailDistance = 0.0;
	/**
	 * Path distance from each flight's current position to its first-loss point, from
	 * computePathDistanceToFL.
	 */
	double pathDistToFl1 = 0.0;
	double pathDistToFl2 = 0.0;
	boolean isAnalyticalTurnEligable;
	/**
	 * Flight reaching its final fix earlier, then the other; both null when neither is an arrival,
	 * and equal times put the second flight first.
	 */
	final ConflictFlightData firstAtFix;
	final ConflictFlightData secondAtFix;
	/**
	 * Route points within this distance of each other, by Util.distanceBetween, count as one
	 * shared waypoint.
	 */
	private static final double WAYPOINT_TOLERANCE_NM = 2.5;
	Util.Vector firstLossVector1;
	Util.Vector firstLossVector2;
	Util.Vector nextWpVector1;
	Util.Vector nextWpVector2;
	private Conflict conflict;
	private AdvancedConflictResolver resolver;


	/** 
	 * Constructor. Compute fields that are used to evaluate maneuver candidates. 
	 */
	public ConflictDescriptionData(AdvancedConflictResolver acr, Conflict c ) {
		resolver = acr;
		conflict = c;
		computeVectors();
		computePathDistances();
		computeInTrail();
		computeAnalyticEligibility();
		
		if ((Util.isArrival(c.firstFlight)) || (Util.isArrival(c.secondFlight))) {
			isArrival = true;
		}
		else {
			isArrival = false;
		}
		if (isArrival) {
			long arrivalTime1, arrivalTime2;
			arrivalTime1 = ConflictUtil.getFinalFixTime(c.firstFlight);
			arrivalTime2 = ConflictUtil.getFinalFixTime(c.secondFlight);
			if (arrivalTime1 < arrivalTime2 ){
				firstAtFix = c.firstFlight; 
				secondAtFix = c.secondFlight;
			}else{
				firstAtFix = c.secondFlight; 
				secondAtFix = c.firstFlight;
			}
		}
		else {
			firstAtFix = null; 
			secondAtFix = null;
		}
		
		if (	(isArrival) &&
				(ConflictUtil.isSameFinalFix(c) ) &&
				(ConflictUtil.isSameFinalFixAlt(c) ) 
				) 
		{
			isSequenced = true;
		}
		else {
			isSequenced = false;
		}
		isInterStream = ! ConflictUtil.isSameFinalFixAlt(c);
	}
	
	/**
	 * Finds the route waypoints both flights share and sets from them
	 * intrailDistance (distance in nm along the shared waypoints),
	 * isIntrail and isMerge.
	 */
    private void computeInTrail()
    {
            ArrayList wpl1, wpl2;
            wpl1 = conflict.firstFlight.getFutureRoute();
            wpl2 = conflict.secondFlight.getFutureRoute();
            ArrayList commonWaypoints1, commonWaypoints2;
            commonWaypoints1 = new ArrayList();
            commonWaypoints2 = new ArrayList();
            int i, match, k;
            match = 0;
            k = 0;
            // Greedy in-order match: each route 1 waypoint takes the first route 2 waypoint at or
            // after index k that is within tolerance, and k then moves past it, so matched route 2
            // indices strictly increase. For example, if route 1 point 0 matches route 2 point 3,
            // route 1 point 1 is compared only with route 2 points 4 and on.
            for (i = 0; i < wpl1.size(); i++)
            {
                    int j;
                    j = k;
                    RoutePoint wp1, wp2;
                    for (; j < wpl2.size(); j++)
                    {
                            wp1 = (RoutePoint) wpl1.get(i);
                            wp2 = (RoutePoint) wpl2.get(j);
                            double distBetween;
                            distBetween = Util.distanceBetween(
                                            wp1.latitudeDegrees,
                                            wp1.longitudeDegrees, wp2.latitudeDegrees,
                                            wp2.longitudeDegrees);
                            if (distBetween <= WAYPOINT_TOLERANCE_NM)
                            {
                                    // found match
                                    match++;
                                    commonWaypoints1.add(new Integer(i));
                                    commonWaypoints2.add(new Integer(j));
                                    k = j + 1;    // avoid going backwards to a lower index.
                                    break;

                            }
                    }
            }
            boolean notconsec = false;
            // With fewer than two shared waypoints nothing below runs.
            if (match > 1)
            {
                    for (i = 1; i < match; i++)
                    {
                            int wp1com, wp2com, wp1prev, wp2prev;
                            wp1com = ((Integer) commonWaypoints1.get(i)).intValue();
                            wp2com = ((Integer) commonWaypoints2.get(i)).intValue();
                            wp1prev = ((Integer) commonWaypoints1.get(i - 1)).intValue();
                            wp2prev = ((Integer) commonWaypoints2.get(i - 1)).intValue();
                            if ((wp1com == wp1prev + 1) && (wp2com == wp2prev + 1))
                            { // sofar so good
                            }
                            else
                            {
                                    notconsec = true;
                                    break;
                            }
                            
                    }
                    int firstwp1;
                    firstwp1 = ((Integer) commonWaypoints1.get(0)).intValue();
                    double lat, lng;
                    lat = ((RoutePoint) wpl1.get(firstwp1)).latitudeDegrees;
                    lng = ((RoutePoint) wpl1.get(firstwp1)).longitudeDegrees;
                    // Sums the rhumb-line legs between successive shared waypoints on route 1 and
                    // skips any unshared points between them: shared legs of 40 and 70 nm give
                    // 110.
                    for (i = 1; i < commonWaypoints1.size(); i++)
                    {
                            RoutePoint wp;
                            Util.Vector rlv;
                            wp = (RoutePoint) wpl1.get(((Integer) commonWaypoints1.get(i)).intValue());
                            rlv = Util.getRhumblineVectorDegrees( lat, lng,
                                            wp.latitudeDegrees, wp.longitudeDegrees);
                            intrailDistance += rlv.distance;
                            lat = wp.latitudeDegrees;
                            lng = wp.longitudeDegrees;
                    }
                    double d2cwp1, d2cwp2;
                    // Path distance each flight still has to fly to its first shared waypoint,
                    // used in the merge test below.
                    d2cwp1 = ConflictUtil.getPathDistToWp(
                                    conflict.firstFlight, ((Integer) commonWaypoints1.get(0) )
                                    .intValue());
                    d2cwp2 = ConflictUtil.getPathDistToWp(
                                    conflict.secondFlight, ((Integer) commonWaypoints2.get(0) )
                                    .intValue());
                    // if commonwaypoints includes current waypoints, implies in-trail
                    boolean isClose;
                    // True when the first shared waypoint is index 0 of either flight's future
                    // route.
                    isClose = ( commonWaypoints1.get(0).equals( new Integer(0) ) ) || 
                            ( commonWaypoints2.get(0).equals( new Integer(0) ) );
                    int lastWp1;
                    lastWp1 = ((Integer) commonWaypoints1.get(commonWaypoints1.size() - 1 ) )
                                    .intValue();
                    RoutePoint wp;
                    wp = (RoutePoint) wpl1.get(lastWp1);
                    boolean leavesCenter;
                    leavesCenter = (!resolver.isInCenter(wp.latitudeDegrees, wp.longitudeDegrees) );
                    boolean isArrival;
                    // Local, not the field: true when the last shared waypoint is the last point
                    // of flight 1's futureRoute.
                    isArrival = (lastWp1 == conflict.firstFlight.futureRoute.size() - 1);
                    // In-trail requires three things: the shared segment starts at a next
                    // waypoint; it ends outside the center, runs beyond 100 nm or ends at the
                    // route's last point; and the bearings to both next waypoints, passed through
                    // Util.headingCheck, differ by under 5 degrees, compared in radians.
                    if ( isClose && ( leavesCenter || (intrailDistance > 100.0) || isArrival ) &&
                        (Math.abs( Util.headingCheck( Util.headingCheck(nextWpVector1.angle) - 
                                    Util.headingCheck(nextWpVector2.angle) ) ) < Math.toRadians( 5.0 
                                    ) ) ) {
                        isIntrail = true;
                    }
                    else
                        isIntrail = false;
                    // Merge applies to a pair that is not in-trail when either flight reaches the
                    // first shared waypoint within 10 of its first-loss distance and the segment
                    // ends at the route end or outside the center. For example, pathDistToFl1 30
                    // and d2cwp1 35 give 35 < 40.
                    if (	
                                ( ( d2cwp1 < pathDistToFl1 + 10.0 ) || ( d2cwp2 < pathDistToFl2 + 10.0 ) )
                                && ( isArrival || leavesCenter )
                                && ( !isIntrail )
                                )
                        isMerge = true;
                    else
                        isMerge = false;
            }

    }
	void computePathDistances() {
		pathDistToFl1 = computePathDistanceToFL( conflict.firstFlight );
		pathDistToFl2 = computePathDistanceToFL( conflict.secondFlight );
	}
	/**
	 * Walks the future route leg by leg; once the direct rhumb-line distance to the first-loss
	 * point is shorter than the current leg, it adds that distance and stops. For example, legs of
	 * 20 and 30 with the loss point 25 beyond the first waypoint give 20 + 25 = 45. If the loss
	 * point is never nearer, the full route length is returned; an empty route gives 0.
	 */
	double computePathDistanceToFL( ConflictFlightData ac ) {
		// compute distance along the path until reach first loss position
		double dist = 0.0;
		double lat1 = Math.toRadians(ac.currentPosition.latitudeDegrees );
		double lng1 = Math.toRadians(ac.currentPosition.longitudeDegrees );
		double fl_lat = Math.toRadians(ac.firstLossOfSeparation.latitudeDegrees);
		double fl_lng = Math.toRadians(ac.firstLossOfSeparation.longitudeDegrees);
		for (int n=0;n < ac.futureRoute.size(); n++) {
			RoutePoint wp = (RoutePoint) ac.futureRoute.get(n);
			Util.Vector pathSegment = Util.getRhumblineVector(lat1, lng1,
					Math.toRadians( wp.latitudeDegrees),
					Math.toRadians( wp.longitudeDegrees));
			Util.Vector v2fl = Util.getRhumblineVector(lat1, lng1, fl_lat, fl_lng);
			if (v2fl.distance < pathSegment.distance){
				dist += v2fl.distance;
				break;
			}else{
				dist += pathSegment.distance;
			}
			lat1 = Math.toRadians(wp.latitudeDegrees);
			lng1 = Math.toRadians( wp.longitudeDegrees);
		}
		return dist;
	}
	/**
	 * Eligible only when both paths are level until first loss and each flight changes altitude by
	 * under 11000 ft to its loss point. The collision angle must also exceed 20 degrees or the
	 * true airspeeds differ by at least 20 knots. Finally, each path must be straight over twice
	 * its direct distance to first loss.
	 */
	void computeAnalyticEligibility() {
		long timeToLoss;
		timeToLoss = conflict.firstLossOfSeparationTime - conflict.detectionTime;
		isAnalyticalTurnEligable = ConflictUtil.isPathLevel( conflict.firstFlight, timeToLoss) &&
				ConflictUtil.isPathLevel( conflict.secondFlight, timeToLoss) &&
				(Math.abs( conflict.firstFlight.currentPosition.altitudeFeet - 
						conflict.firstFlight.firstLossOfSeparation.altitudeFeet ) < 11000.0) &&
				(Math.abs( conflict.secondFlight.currentPosition.altitudeFeet - 
							conflict.secondFlight.firstLossOfSeparation.altitudeFeet ) < 11000.0) &&
				((conflict.getCollisionAngleDegrees() > 20.0) || 
						(Math.abs( conflict.firstFlight.currentPosition.trueAirspeedKnots -
								conflict.secondFlight.currentPosition.trueAirspeedKnots ) >= 20.0 ) ) &&
				ConflictUtil.isPathStraight( new Position(conflict.firstFlight.currentPosition),
						conflict.firstFlight.futureRoute, firstLossVector1.distance*2.0) &&
				ConflictUtil.isPathStraight( new Position(conflict.secondFlight.currentPosition),
						conflict.secondFlight.futureRoute, firstLossVector2.distance*2.0);
	}
	/** 
	 * Compute vectors from current position to first-loss-of separation position
	 * for the two aircraft, plus vector(s) from current position to next waypoint.
	 * sets in classs therefore no return value. 
	 */
	void computeVectors() {
			firstLossVector1 = new Position(conflict.firstFlight.currentPosition).getRhumlineTo(
						new Position(conflict.firstFlight.firstLossOfSeparation) );
			firstLossVector2 = new Position(conflict.secondFlight.currentPosition).getRhumlineTo(
					new Position(conflict.secondFlight.firstLossOfSeparation) );
			// futureRoute.get(0) needs at least one future route point per flight; that point is
			// the next waypoint used in the in-trail heading test.
			Position fwp1 = new Position((RoutePoint) conflict.firstFlight.futureRoute.get(0) );
			nextWpVector1 = new Position(conflict.firstFlight.currentPosition).getRhumlineTo(
					fwp1);
			Position fwp2 = new Position((RoutePoint) conflict.secondFlight.futureRoute.get(0));
			nextWpVector2 = new Position(conflict.secondFlight.currentPosition).getRhumlineTo(
					fwp2);
	}
	
}

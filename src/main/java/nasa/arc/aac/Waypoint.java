package nasa.arc.aac;

import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.util.ArrayList;

class Waypoint {
	public Position location;      // Position
	public double	   time;        // Scheduled time of arrival "t" minutes from now
	public double 	   distance;    // Distance from current aircraft position, nm 
	public boolean	   isOriginal;  // True if this is an original flight plan point
	public double	   speed;       // Speed at the waypoint, knots
	public double 	   avgSpeed;    // Average speed from current position to this wp
	public double     heading;     // Heading from this point to next in radians
	// notes: heading is defined for all but the last waypoint in the list
	//        For the last waypoint, it should be set to the just-previous heading

	// t is minutes from now
	// dis is distance-to-go (nm)
	// isOrig is true if this is an original flight plan point
 	public Waypoint(double latRadians, double lonRadians, double t, double dis, 
			boolean isOrig, double spd, double avgSpd, double hdg) {
		location = new Position(latRadians,lonRadians);
		time = t;
		distance = dis;
		isOriginal = isOrig;
		speed = spd;
		heading = hdg;
		// A zero average speed means none was given, so the speed at the point is used instead.
		if(avgSpd==0){avgSpeed=speed;}
		else{avgSpeed=avgSpd;}
	}
 	
 	// convenience form if not used all the time
 	public Waypoint(double latRadians, double lonRadians, double t, double dis) {
 		this(latRadians,lonRadians,t,dis,true,0.0,0.0,0.0);
 	}
 	
 	// simplest possible constructor
	public Waypoint(double latRadians, double lonRadians) {
		this(latRadians,lonRadians,0,0);
	}
	// deep copy
	public Waypoint(Waypoint rhs) {
		location = new Position(rhs.location.latRadians,
				rhs.location.lonRadians);
		time = rhs.time;
		distance = rhs.distance;
		isOriginal = rhs.isOriginal;
		speed = rhs.speed;
		heading = rhs.heading;
		avgSpeed = rhs.avgSpeed;
	}

	/*
	 * Here we build a list of waypoints along the future route, starting
	 * from the maneuver start position.
	 */
	public static ArrayList buildWaypointList(ConflictFlightData ac) {
		ArrayList wpl = new ArrayList();
	    ArrayList futureRoute = ac.futureRoute; 
	    ArrayList trajectory = ac.shortTermTrajectory;

		// Distances and times are measured from the maneuver start point, not from the aircraft's
		// present position.
		ConflictPoint currentPosition = PathStretchUtil.getManeuverStartDelayPosistion(ac);
		Position current = new Position(Math.toRadians(currentPosition.latitudeDegrees),
				Math.toRadians(currentPosition.longitudeDegrees));
		double totalDistance = 0;
		Position lastPosition = new Position(current);

		int numIgnoredPoints=0; // Ignored for any reason, such as being behind us
		
		for(int i=0; i<futureRoute.size(); i++) {
			Position rp = new Position((ConflictFlightData.RoutePoint)futureRoute.get(i));
			
			// Make sure this waypoint is actually ahead of the current position, which may
			// have happened if the current position is now after a waypoint. That might happen
			// if the aircraft is already through a waypoint and the flight plan has not yet
			// been updated to reflect this. 
			double delDist = Math.abs(Util.distanceBetween(ac.currentPosition.latitudeDegrees,
					ac.currentPosition.longitudeDegrees, currentPosition.latitudeDegrees,
					currentPosition.longitudeDegrees));
			double rpDist = Math.abs(Util.distanceBetween(ac.currentPosition.latitudeDegrees,
					ac.currentPosition.longitudeDegrees, 
					Math.toDegrees(rp.latRadians), Math.toDegrees(rp.lonRadians)));
			// A route point nearer to the aircraft than the maneuver start point is treated as
			// already passed and gets no waypoint.
			if(rpDist<delDist) {
				numIgnoredPoints++;
				continue;
			}

			ConflictPoint cp = (ConflictPoint)ConflictUtil.getClosestApproachPoint(rp, trajectory);
			Position cap = new Position(cp);	

			// Only points that produce a waypoint move lastPosition, so skipped points add no
			// distance.
			totalDistance += lastPosition.getRhumlineTo(rp).distance;

			// The route point takes its time and speed from the trajectory only when the closest
			// trajectory point lies within 5.0 of it.
			if (cap != null && cap.distanceTo(rp) < 5.0) {
				double heading;
				if(i<futureRoute.size()-1) {
					Position nextrp = new Position((ConflictFlightData.RoutePoint)futureRoute.get(i+1));
					Util.Vector rlv = rp.getRhumlineTo(nextrp);
					heading=Util.headingCheck(rlv.angle);
				}
				else {
					heading = Util.headingCheck(Math.toRadians(cp.headingDegrees));
				}
				Waypoint wp = new Waypoint(rp.latRadians,rp.lonRadians,
						(cp.time-currentPosition.time)/(60.0*1000.0), // minutes from now,
						totalDistance,	// distance-to-go to this point
						true,
						cp.trueAirspeedKnots, // speed at the closest trajectory point
						getAverageSpeedTo(cp.time,trajectory),
						heading);
				wpl.add(wp);
				lastPosition=wp.location;
			}
			else {
				// The route point is not on the trajectory: estimate its time
				// from a straight leg flown from the previous point.
				Util.Vector s0wp;
				double presSpeed;
				double prevTime;
				if(i-numIgnoredPoints>0) {
					// There is a previous waypoint
					Waypoint lastWp = (Waypoint)wpl.get(i-numIgnoredPoints-1);
					s0wp = lastWp.location.getRhumlineTo(rp);
					presSpeed = lastWp.speed;
					prevTime = lastWp.time;
				}
				else {
					s0wp = current.getRhumlineTo(rp);
					presSpeed = currentPosition.trueAirspeedKnots;
					prevTime = 0.0;
				}
				double heading;
				if(i<futureRoute.size()-1) {
					ConflictFlightData.RoutePoint nextrp = (ConflictFlightData.RoutePoint)futureRoute.get(i+1);
					Util.Vector rlv = rp.getRhumlineTo(new Position(nextrp));
					heading=Util.headingCheck(rlv.angle);
				}
				else {
					heading = Util.headingCheck(s0wp.angle);					
				}
				double grndSpd = Util.getGroundSpeed(presSpeed,s0wp.angle,current);
				// Distance over ground speed in hours, times 60; for example, 30 nm at 360 knots
				// gives 5 minutes.
				double dTim = s0wp.distance / grndSpd * 60.0; // time in minutes
				Waypoint wp = new Waypoint(rp.latRadians,rp.lonRadians,
						prevTime + dTim,
						totalDistance,
						true,
						presSpeed,
						0.0,
						heading);
				wpl.add(wp);
				lastPosition=wp.location;
			}
		}
		
		return wpl;
	}
	
	/**
	 * Return a list (ArrayList) of Waypoint identification numbers that
	 * could be used for turn-backs
	 * 
	 * @param currentPos - Current Position
	 * @param V - Current speed
	 * @param wpl - The ArrayList of Waypoints to be used
	 * @param R1mn - Lower end of range of acceptable turnback waypoints
	 * @param R1mx - Upper end of range of acceptable turnback waypoints
	 * 
	 * @return A List (ArrayList) containing the ID numbers of Waypoints that
	 * qualify as turn back candidates
	 */
	public static ArrayList getReturnCandidateList(Position currentPos, double V,
			ArrayList wpl, double R1mn, double R1mx) {
		int nwp = wpl.size();
		
		ArrayList candidates = new ArrayList(); // Waypoints that qualify for return
		ArrayList segments = new ArrayList(); // RouteSegments for each Waypoint
		ArrayList R1vectors = new ArrayList(); // Vectors to Waypoints from aircraft
		
		int nfp = nwp>3 ? nwp-1 : nwp;
		
		int kmx = nwp;
		int kmn = 0;
		int cnwp = 0;
		int fmx = 0;
		double lat1 = currentPos.latRadians;
		double lng1 = currentPos.lonRadians;
		
		Position currentPosition = new Position(currentPos);
		Position lastPosition = new Position(currentPos);
		
		for (int k = 0 ; k < nwp ;k++) {
			Waypoint wp = (Waypoint)wpl.get(k);
			Util.Vector seg = lastPosition.getRhumlineTo(wp.location);
			segments.add(seg); // Save RouteSegments for later reference

		  	Util.Vector R1 = currentPosition.getRhumlineTo(wp.location);
		  	R1vectors.add(R1); // Save the vectors to the current position for later reference
						  	
		  	if (R1.distance <= R1mn) {
		  		// kmn ends as the last waypoint within R1mn.
		  		kmn = k;
		  	}
		  	else {
		  		if (R1.distance > R1mn && R1.distance <= R1mx && k <= nfp) {
		  			candidates.add(new Integer(k)); // The Waypoint qualify
		  		}
		  		else {
		  			// fmx makes kmx the first waypoint beyond R1mx, not the last.
		  			if (R1.distance > R1mx && fmx == 0) {
		  				kmx = k;
		  				fmx = 1;
		  			}
		  		}
		  	}
		  	lastPosition = wp.location;
		}

		// If the last waypoint is inside R1mn, add it as a candidate and stop here
		if (((Util.Vector)R1vectors.get(nwp-1)).distance < R1mn) {
			candidates.add(new Integer(nwp-1));
			return candidates;
		}
		
		// Get the RouteSegment for each candidate point
		ArrayList returnVectors = new ArrayList();
		if(candidates.size()>0) {
			for (int j = 0 ; j < candidates.size() ;j++){
				 int wpn = ((Integer)candidates.get(j)).intValue();
				 if (wpn < wpl.size()-1) { // Usual case is not the last one
					 // The return vector for a candidate is the leg leaving it toward the next
					 // waypoint.
					 returnVectors.add(segments.get(wpn+1));
				 }
				 else {
					 // If we're returning to the last one, our closest approach
					 // to it will be at zero range
					 Util.Vector ret = new Util.Vector((Util.Vector)segments.get(segments.size()-1));
					 ret.distance=0.0;
					 returnVectors.add(ret);
				 }
			 }
		}
		else if(candidates.size() == 0 && kmn+1 == kmx){
			// No waypoint lies in range: insert synthetic points along the
			// leg that crosses the range
			double spd1;
			double Vav;
			double tim1;
			double dist1;
			if(kmn==0){
				// Leg starts at the current position
				lat1 = currentPos.latRadians;
				lng1 = currentPos.lonRadians;
				// This branch reads wpl.get(1), so at least two waypoints are needed.
				spd1 = (V+((Waypoint)wpl.get(1)).speed)/2;
				Vav = spd1;
				tim1 = 0;
				dist1 = 0;
			}
			else {
				Waypoint wp_min = (Waypoint)wpl.get(kmn);
				Waypoint wp_max = (Waypoint)wpl.get(kmx);
				lat1 = wp_min.location.latRadians;
				lng1 = wp_min.location.lonRadians;
				spd1= (wp_min.speed+wp_max.speed)/2;
				tim1 = wp_min.time;
				dist1 = wp_min.distance;
				Vav = (wp_min.avgSpeed+wp_max.avgSpeed)/2;
			}
			Util.Vector routeSegment = (Util.Vector)segments.get(kmx);
			int nnew = 0;
			for (int knt = 1 ; knt <= 3 ; knt++) {
				double ck = knt/4.;
				double seg = ck * routeSegment.distance;
				ConflictPoint new_wp = Util.getLatLngPosition(lat1,lng1,routeSegment.angle,seg);
				// getLatLngPosition gives radians
				Util.Vector R1 = currentPos.getRhumlineTo(new Position(new_wp.latitudeDegrees, new_wp.longitudeDegrees));
				if (R1.distance < R1mx && R1.distance > R1mn) {
					double grndSpeed = Util.getGroundSpeed(spd1,
							routeSegment.angle,lat1,lng1);
					Waypoint wp = new Waypoint(new_wp.latitudeDegrees,
							new_wp.longitudeDegrees,
							tim1+60.0*seg/grndSpeed, // time in min at new point
							dist1+seg, // distance-to-go to new point
							false,
							spd1,
							Vav,
							routeSegment.angle);
					// New points go in right after kmn to keep route order; this changes the
					// caller's list.
					wpl.add(kmn+1+nnew,wp);
					candidates.add(new Integer(kmn+1+nnew));
					nnew+=1;
				}
			}
		}
		
		// Removing at the limit index each time keeps the first candidates in order.
		while(candidates.size()>AACParams.getMaxTurnbackCandidates()) {
			// Keep only the first candidates up to the limit
			candidates.remove(AACParams.getMaxTurnbackCandidates());
		}
		
        return candidates;
	}

	/**
	 * Return a number which is the ordinal number of the first original flight
	 * plan point at or after the current waypoint
	 * 
	 * @param wpl List (ArrayList) of Waypoints to search for a matching point
	 * @return ID number of original flight plan point, or -1 if not found
	 */
	public int getOriginalIndex(ArrayList wpl) {
		int originalId = 0;
		boolean done = false; // True if already found a position match
		for(int i=0 ; i < wpl.size() ; i++) {
			Waypoint wp = (Waypoint)wpl.get(i);
			// A waypoint within 0.1 of this one counts as the match; the result is the number of
			// original points before the first original point at or after it.
			if(location.distanceTo(wp.location)<0.1) {
				done = true;
			}
			if(wp.isOriginal && done) {
				return originalId;
			}
			else if(wp.isOriginal) {
				originalId++;
			}
		}
		return -1;
	}
	
	/**
	 * Find the average speed in a trajectory event list up to a specified
	 * time (in milliseconds)
	 * 
	 * @param time end time, milliseconds
	 * @param trajectory list of ConflictPoints in time order
	 * @return average true airspeed, knots
	 */
	public static double getAverageSpeedTo(long time,ArrayList trajectory) {
		double Vav = 0;
		int nPoints = 0;

		for (int i = 0 ; i < trajectory.size() ; i++){
			ConflictPoint cp = (ConflictPoint)trajectory.get(i);
			// Stop adding points in the list when the time is later than the
			// specified time. Note that the events are in time order
			if (cp.time > time) {
				break;
			}
			nPoints += 1;
			Vav += cp.trueAirspeedKnots;
		}
		
		// If no point is at or before time, this is 0/0 and returns NaN.
		return Vav/nPoints;
	}
}

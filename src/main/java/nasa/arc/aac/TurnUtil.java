package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;

public class TurnUtil {

	/**
	 * Snapshot of one conflict's geometry. Angles are in radians, distances in nm, speeds in knots
	 * and times in minutes.
	 */
	public static class TurnParams {		
		// Turn params for A/C #1
		final int ac1id;
		final long simulationTime;
		
		final double lat_1;
		final double lng_1;
		final double lat_1fl;	// Latitude (radians) of flight-level loss-of-separation point
		final double lng_1fl;	// Longitude (radians) of flight-level loss-of-separation point
		final double V_1;
		final double X_1;
		final double V_1fl;
		final double X_1fl;
		final double X_1sl;		// Straight line course angle from current position to predicted loss-of-separation point (radians)
		final double D1_fl;		// Distance from current position to predicted loss-of-separation point, nm
		final double T1st_1;	// Time (min)
		final int iwp1;
		final double hdgChng_1;
		final double dist2FL_1;
		
		// Turn params for A/C #2
		final int ac2id;
		ArrayList wpl1;
		final double lat_2;
		final double lng_2;
		final double lat_2fl;
		final double lng_2fl;
		final double V_2;
		final double X_2;
		final double V_2fl;
		final double X_2fl;
		final double X_2sl;
		final double D2_fl;
		final double T1st_2;
		final int iwp2;
		final double hdgChng_2;
		final double dist2FL_2;
		ArrayList wpl2;
		
		// Relative velocity, LoS params
		final double tm_fl;	// Time to flight-level loss-of-separation (min)
		final double D_1st;	// Distance to first loss-of-separation "contact" (nm)
		final double T_1st;	// Time to first loss-of-separation "contact" (min)
		final double X_LoS;		// Angle from A/C1 to A/C2 (radians)
		final double D_LoS;		// Distance from A/C1 current position to A/C2 current position (nm)
		final double X_rel;		// Angle of relative velocity (radians)
		final double V_rel;		// Magnitude of relative velocity (knots)
		final double betr;
		final double alpha;
		
		public TurnParams(Conflict c, int turnType) {
			// Uses the configured separation radius.
			this(c, AACParams.getR_sep(), turnType);
		}
		
		public TurnParams(Conflict c, double R_sep, int turnType) {
			// Velocity, attitude params for A/C #1
			ac1id = c.firstFlight.flightId;
			ac2id = c.secondFlight.flightId;
	
			simulationTime = c.detectionTime;
	
			// All "current" position, speed and heading values come from the maneuver-start-delay
			// position, not from the detection position.
			lat_1 	= Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.firstFlight).latitudeDegrees);
			lng_1 	= Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.firstFlight).longitudeDegrees);
			lat_2 	= Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.secondFlight).latitudeDegrees);
			lng_2 	= Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.secondFlight).longitudeDegrees);
			
			// Milliseconds to minutes, e.g. 90000 ms gives 1.5 min.
			tm_fl 	= (c.firstLossOfSeparationTime - c.detectionTime)/60000.0;
			
			lat_1fl 	= Math.toRadians(c.firstFlight.firstLossOfSeparation.latitudeDegrees);
			lng_1fl 	= Math.toRadians(c.firstFlight.firstLossOfSeparation.longitudeDegrees);
			lat_2fl 	= Math.toRadians(c.secondFlight.firstLossOfSeparation.latitudeDegrees);
			lng_2fl 	= Math.toRadians(c.secondFlight.firstLossOfSeparation.longitudeDegrees);
			
			V_1 	= PathStretchUtil.getManeuverStartDelayPosistion(c.firstFlight).trueAirspeedKnots;
			X_1 	= Util.headingCheck(Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.firstFlight).headingDegrees));
			
			V_2 	= PathStretchUtil.getManeuverStartDelayPosistion(c.secondFlight).trueAirspeedKnots;
			X_2 	= Util.headingCheck(Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(c.secondFlight).headingDegrees));
			
			V_1fl 	= c.firstFlight.firstLossOfSeparation.trueAirspeedKnots;
			X_1fl	= Util.headingCheck(Math.toRadians(c.firstFlight.firstLossOfSeparation.headingDegrees));
			
			V_2fl 	= c.secondFlight.firstLossOfSeparation.trueAirspeedKnots;
			X_2fl	= Util.headingCheck(Math.toRadians(c.secondFlight.firstLossOfSeparation.headingDegrees));
			
			wpl1 = Util.convertRouteToRadians(c.firstFlight.futureRoute);
			// Stamps cumulative time and distance into the converted waypoints. These use true
			// airspeed, not ground speed.
			getWayPtTimes(lat_1, lng_1, wpl1, V_1);
			
			wpl2 = Util.convertRouteToRadians(c.secondFlight.futureRoute);
			getWayPtTimes(lat_2, lng_2, wpl2, V_2);
						
			Util.Vector rlv = Util.getRhumblineVector(lat_1, lng_1, lat_1fl, lng_1fl);	// Point-of-loss-of-separation vector for a/c #1
			X_1sl  = rlv.angle;		// Straight line course direction to POLOS
			D1_fl  = rlv.distance;	// Straight line/rhumbline distance (nm) to POLOS
			
			rlv = Util.getRhumblineVector(lat_2, lng_2, lat_2fl, lng_2fl);	// Point-of-loss-of-separation vector for a/c #2
			X_2sl  = rlv.angle;		// Straight line course direction to POLOS
			D2_fl  = rlv.distance;	// Straight line/rhumbline distance (nm) to POLOS
						
			// LoS calculations					
			rlv = Util.getRhumblineVector(lat_1, lng_1, lat_2, lng_2);
			X_LoS = rlv.angle;		// Vector from a/c#1 to a/c#2 at their current positions
			D_LoS = rlv.distance;	// Distance from a/c #1 to a/c #2
			// nm over knots times 60 gives minutes, e.g. 20 nm at 400 kt is 3 min.
			T1st_1 = (D1_fl/V_1)*60;
			T1st_2 = (D2_fl/V_2)*60;
			
			// Built from the straight-line courses to the conflict points, not from the current
			// headings.
			Util.Vector rel = Util.getRelativeVelocity(X_1sl, X_2sl, V_1, V_2);
			X_rel = rel.angle; 		// Angle of relative velocity
			V_rel = rel.distance;	// Magnitude of relative velocity

			// NaN when D_LoS is below R_sep, i.e. the aircraft are already inside the separation
			// radius; infinite when D_LoS is zero.
			betr = Math.asin(R_sep/D_LoS);
			alpha = Util.headingCheck(X_rel - X_LoS);
			// Distance along the relative velocity to where it first enters the R_sep circle
			// around the other aircraft. The square root goes NaN when D_LoS*sin(alpha) exceeds
			// R_sep, meaning the relative path misses the circle.
			D_1st = D_LoS*Math.cos(alpha) - Math.sqrt(java.lang.Math.pow(R_sep,2.0) - java.lang.Math.pow(D_LoS*Math.sin(alpha),2.0));
			// Minutes; infinite or NaN when V_rel is zero, as with equal speeds on parallel
			// courses.
			T_1st = (D_1st/V_rel)*60;
			
			// Both aircraft are measured against the same flight-level loss time tm_fl.
			PathHist2ConflictResults iwpCalc = TurnUtil.pathHist2Conflict(lat_1, lng_1, lat_1fl, lng_1fl, wpl1, V_1, tm_fl, turnType);

			iwp1 = iwpCalc.iwp;
			hdgChng_1 = iwpCalc.hdgChng;
			dist2FL_1 = iwpCalc.dist2FL;
			
			iwpCalc = TurnUtil.pathHist2Conflict(lat_2, lng_2, lat_2fl, lng_2fl, wpl2, V_2, tm_fl, turnType);
			
			iwp2 = iwpCalc.iwp;
			hdgChng_2 = iwpCalc.hdgChng;
			dist2FL_2 = iwpCalc.dist2FL;
		}
	}

	public static class PathHist2ConflictResults {
		public double hdgChng; // Course angle from first leg to line to flight-level conflict location
		public double dist2FL; // Distance from sync maneuver start to flight-level loss-of-separation conflict
		public int iwp;

		public PathHist2ConflictResults(double hdgChng_1, double dist2FL_1, int iwp_1) {
			hdgChng = hdgChng_1;
			dist2FL = dist2FL_1;
			iwp 	= iwp_1;
		}
	}

	/**
	 * Walks the legs using ground-speed times. It stops at the first leg whose cumulative arrival
	 * time exceeds t1st, or 3*t1st for TYPE_CLASSICAL. wpl must be non-empty, because firstSegment
	 * is read after the loop.
	 */
	public static PathHist2ConflictResults pathHist2Conflict(double lat, double lng, double lat_fl, double lng_fl, ArrayList wpl, double vTru, double t1st, int turnType) {
		double lat1 	= lat;
		double lng1 	= lng;
		double hdgChng 	= 0.0;
		double dist2FL 	= 0.0;		
			
		double tim2wpt = 0;
		int iwp = -1;
		ArrayList path_vecs = new ArrayList();
		
		Util.Vector firstSegment = null;
		for (int n=0;n<wpl.size();n++) {
			Util.Waypoint wp = (Util.Waypoint)wpl.get(n);
			Util.Vector pathSegment = Util.getRhumblineVector(lat1,lng1,wp.latRadians,wp.lonRadians);
			if (n==0)
				firstSegment = pathSegment;
			double grndSpd = Util.getGroundSpeed(vTru, pathSegment.angle, lat1, lng1);
			double delt = (pathSegment.distance/grndSpd)*60;
			tim2wpt += delt;
			// Only legs completed before t1st advance the start point and add to dist2FL. For
			// classical turns, legs between t1st and 3*t1st neither advance nor stop the walk.
			if (tim2wpt>t1st) {
				if (turnType!=TYPE_CLASSICAL) {
					iwp = n;
					break;
				} else {
					if (tim2wpt>3*t1st) {
						iwp = n;
						break;
					}
				}
			} else {
				dist2FL += pathSegment.distance;
				lat1 = wp.latRadians;
				lng1 = wp.lonRadians;
			}
		}

		Util.Vector flVector = Util.getRhumblineVector(lat1, lng1, lat_fl, lng_fl);
		hdgChng = Util.headingCheck(flVector.angle - firstSegment.angle);
		dist2FL += flVector.distance;			
		
		// If no leg crossed the threshold, the last leg is reported.
		return new PathHist2ConflictResults(hdgChng, dist2FL, iwp>=0 ? iwp : wpl.size()-1);
	}
	
	/**
	 * Times are cumulative minutes from (lat, lng). For example, legs of 30 and 60 nm at 360 kt
	 * get 5 and 15 min. The waypoints are modified in place.
	 */
	public static void getWayPtTimes(double lat, double lng, ArrayList wpl, double vTru) {
		double lat1 = lat;
		double lng1 = lng;
		double dist = 0.0;
		double time = 0.0;
		for (int j=0;j<wpl.size();j++) {
			Util.Waypoint wp = (Util.Waypoint)wpl.get(j);
			Util.Vector seg = Util.getRhumblineVector(lat1, lng1, wp.latRadians, wp.lonRadians);
			dist += seg.distance;
			
			double dTim = (seg.distance/vTru)*60.0;
			time += dTim;
			
			wp.time = time;			// Integrated time in [min] to this waypoint
			wp.distance = dist;
			lat1 = wp.latRadians;
			lng1 = wp.lonRadians;
		}
	}
	
	public static class PathToConflictData {
		public final double hdgChng;
		public final double dist2FL;
		public final int iwp;
		final public ArrayList waypoints;
		
		public PathToConflictData(double hdgChng, double dist2FL, int iwp, ArrayList waypoints) {
			this.hdgChng = hdgChng;
			this.dist2FL = dist2FL;
			this.iwp = iwp;
			this.waypoints = waypoints;
		}
	}
	
	public static PathToConflictData cnflctInWptList(double lat, double lng, double lat_fl, double lng_fl, ArrayList wpl, double vTru, double t1st) {
		double hdgChng 	= 0.0;		// Heading change magnitude (radians) between leg 1 and conflict leg
		double dist2FL 	= 0.0;		// Distance to flight-level conflict point (nm)
		int iwp 		= 0;		// Path leg number on which conflict occurs

		int nwp 		= wpl.size();
		double lat1 	= lat;
		double lng1 	= lng;
		double dtot 	= 0.0; // Path distance to final waypoint (nm)
		ArrayList pathVectors = new ArrayList();
		
		for (int n=0;n<nwp;n++) {
			Util.Waypoint wp = (Util.Waypoint)wpl.get(n);			
			pathVectors.add(Util.getRhumblineVector(lat1,lng1,wp.latRadians,wp.lonRadians));
			dtot += ((Util.Vector)pathVectors.get(n)).distance;
			lat1 = wp.latRadians;
			lng1 = wp.lonRadians;
		}

		double minR = 10000.;		// Minimum ratio
		int mwp = -1;				// Number of the minimum-ratio waypoint
		Util.Vector flv  = Util.getRhumblineVector(lat, lng, lat_fl, lng_fl);
		double p1   = flv.distance;	// Distance from current position to flight-level conflict point
		double p2 	= 0.0; 			// Distance from waypoint to conflict point
		double grndSpd = 0;
		
		for (int n=0;n<nwp;n++) {
			Util.Waypoint wp = (Util.Waypoint)wpl.get(n);
			Util.Vector flv_n  = Util.getRhumblineVector(wp.latRadians, wp.lonRadians, lat_fl, lng_fl);	// Vector from waypoint to conflict point
			p2   = flv_n.distance;			
			// By the triangle inequality the ratio is at least about 1, and nearly 1 when the
			// conflict point lies on leg n, so the smallest ratio picks the leg holding the
			// conflict.
			double ratio = (p1+p2)/ ((Util.Vector)pathVectors.get(n)).distance; 
			if (ratio<minR) {
				minR = ratio;
				mwp  = n;
			}
			p1 = p2;
		}

		// Reached only when every ratio is 10000 or more, or when wpl is empty. An empty list
		// still fails here on pathVectors.get(0).
		if (mwp==-1) {
			// No leg fits the conflict point: estimate the distance from ground speed along the first leg
			iwp 	= 0;
			hdgChng = 0.0;
			grndSpd = Util.getGroundSpeed(vTru, 
										  ((Util.Vector)pathVectors.get(0)).angle, 
								  		  lat, lng);
			
			// Knots times minutes over 60 gives nm, e.g. 420 kt for 3 min is 21 nm.
			dist2FL = grndSpd*t1st / 60;
			// Callers must accept null waypoints on this path.
			return new PathToConflictData(hdgChng, dist2FL, iwp, null);
		} else {		
			iwp 	= mwp;
			dist2FL = 0.0;
			
	    	lat1    = lat;
	    	lng1    = lng;
			double tim2FL = 0;
					
	  		if (iwp > 0) {
				for (int n=0;n<mwp;n++) {
					dist2FL += ((Util.Vector)pathVectors.get(n)).distance;
					grndSpd = Util.getGroundSpeed(vTru, ((Util.Vector)pathVectors.get(n)).angle, lat1, lng1);
					double delt = (((Util.Vector)pathVectors.get(n)).distance / grndSpd) * 60;
					tim2FL += delt;
					
					lat1 = ((Util.Waypoint)wpl.get(n)).latRadians;
					lng1 = ((Util.Waypoint)wpl.get(n)).lonRadians;
				}
			}
				
			Util.Vector cfl_vec = Util.getRhumblineVector(lat1,lng1,lat_fl,lng_fl);
			// Signed change from the first leg's course, so it is zero when the conflict lies
			// straight ahead on leg 1.
			hdgChng = Util.headingCheck(cfl_vec.angle - ((Util.Vector)pathVectors.get(0)).angle);
			dist2FL += cfl_vec.distance;
			
			grndSpd = Util.getGroundSpeed(vTru, cfl_vec.angle, lat_fl, lng_fl);
			tim2FL += (cfl_vec.distance / grndSpd) * 60;		
	
			// The result holds the start position, then every waypoint, with the conflict point
			// inserted just before waypoint iwp. That is nwp+2 points.
			ArrayList ll_pts = new ArrayList();
			ll_pts.add(new Util.Waypoint(lat, lng));
			for (int i=0; i<nwp; ++i) {
				if (i==iwp) {
					ll_pts.add(new Util.Waypoint(lat_fl, lng_fl));
				}
				ll_pts.add(new Util.Waypoint((Util.Waypoint)wpl.get(i)));
			}				
			return new PathToConflictData(hdgChng, dist2FL, iwp, ll_pts);
		}
	}

	public static class Turn implements Comparable {
		public static final int ORDER_BY_DELAY = 0;	// Ordering methods
		public static final int ORDER_BY_ANGLE = 1;

		/**
		 * Static, so changing it affects every sort of Turn objects.
		 */
		public static int sortOrder = ORDER_BY_DELAY;

		public int type;
		public int ac;
		public int wpind;		// Index into the aircraft's waypoint list
		public double lattb;	// Turn-back latitude
		public double lngtb;	// Turn-back longitude
		public double latrt;	// Latitude when return-to-path is achieved
		public double lngrt;	// Longitude when return-to-path is achieved
		
		public double newHeading;	// New heading
		public double turnAngle;	// [optional] Turn angle, degrees: -=left, +=right, used for sorting
		public double R1hdg;		// Initial maneuver heading, degrees

		public double d2tb;		// Distance (nm) from current position to turn-back point along maneuver path
		public double d2wp;		// Distance from turn-back point to specified waypoint (along new path)
		public double dpth;		// Depth (nm) of path re-merge at specified intersecting waypoint, signed to the right

		public double calcMinsep;
		public double delay;

		public boolean isValid;
		public int errcode;

		/**
		 * Builds a rejected turn: isValid is false, the geometry and delay are zero, and errcode
		 * carries the reason.
		 */
		public Turn(int type, int ac, double newHeading, double turnAngle,
				double calcMinsep, int errcode) {
			this(type, ac, 0, 0.0, 0.0, 0.0, 0.0, newHeading, turnAngle, 0.0,
					0.0, 0.0, 0.0, calcMinsep, 0.0, false, errcode);
		}

		/**
		 * Builds an accepted turn with errcode 0 and calcMinsep 0.
		 */
		public Turn(int type, int ac, int wpind, double lattb, double lngtb,
				double latrt, double lngrt, double newHeading, double turnAngle,
				double R1hdg, double d2tb, double d2wp, double dpth, double delay) {

			this(type, ac, wpind, lattb, lngtb, latrt, lngrt, newHeading,
					turnAngle, R1hdg, d2tb, d2wp, dpth, 0.0, delay, true, 0);
		}

		public Turn(int type, int ac, int wpind, double lattb, double lngtb,
				double latrt, double lngrt, double newHeading, double turnAngle,
				double R1hdg, double d2tb, double d2wp, double dpth,
				double calcMinsep, double delay, boolean doit, int errcode) {

			this.type = type;
			this.ac = ac;
			this.wpind = wpind;
			this.lattb = lattb;
			this.lngtb = lngtb;

			this.latrt = latrt;
			this.lngrt = lngrt;
			this.newHeading = newHeading;
			this.turnAngle = turnAngle;
			this.R1hdg = R1hdg;
			this.d2tb = d2tb;

			this.d2wp = d2wp;
			this.dpth = dpth;
			this.calcMinsep = calcMinsep;
			this.delay = delay;
			this.isValid = doit;

			this.errcode = errcode;
		}

		/**
		 * Ascending order, so the smallest delay or smallest absolute angle comes first.
		 * Differences within 0.1 in delay or 1 degree in angle count as equal, and the sign of
		 * turnAngle is ignored. Objects of another class compare as equal.
		 */
		public int compareTo(Object rhs) {
			if (!rhs.getClass().equals(this.getClass())) {
				return 0;
			}
			Turn otherTurn = (Turn) rhs;
			
			// ORDER_BY_DELAY compares delay first and then angle; ORDER_BY_ANGLE compares angle
			// and then delay.
			if (sortOrder==ORDER_BY_DELAY) {
				if (otherTurn.delay - delay < -0.1) {
					return 1;
				}
				if (otherTurn.delay - delay > 0.1) {
					return -1;
				}
			}
			
			if (Math.abs(otherTurn.turnAngle) - Math.abs(this.turnAngle) < -1.0) { // degrees
				return 1;
			}
			if (Math.abs(otherTurn.turnAngle) - Math.abs(this.turnAngle) > 1.0) { // degrees
				return -1;
			}
			
			if (sortOrder==ORDER_BY_ANGLE) {
				if (otherTurn.delay - delay < -0.1) {
					return 1;
				}
				if (otherTurn.delay - delay > 0.1) {
					return -1;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Matches, and so removes, the turns of aircraft ac.
	 */
	public static class AcFilter implements TurnFilter {
		private int m_ac;
		
		AcFilter(int ac) {
			m_ac = ac;
		}
		
		@Override
		public boolean filter(Turn t) {
			return t.ac == m_ac;
		}
	}
	
	/**
	 * Removes every turn for which the filter returns true. The index advances only when a turn is
	 * kept, so adjacent matches are not skipped.
	 */
	public static void filterTurns(ArrayList turnList, TurnFilter filter) {
		for (int i=0; i < turnList.size();) {
			if (filter.filter((Turn)turnList.get(i))) {
				turnList.remove(i);
			} else {
				++i;
			}
		}
	}
	
	public static interface TurnFilter {
		boolean filter(Turn t);
	}
	
	/**
	 * Among these, pathHist2Conflict treats only TYPE_CLASSICAL differently.
	 */
	public static final int TYPE_CLASSICAL 					= 2; 	// First route convergence with conflict point
	public static final int TYPE_VECTOR    					= 3;
	public static final int TYPE_PATH_STRETCH 				= 4;	// Backup leg turnback treatment
	public static final int TYPE_PATH_STRETCH_WITH_SPEED 	= 5;
	public static final int TYPE_D2							= 6;	// D2 maneuvers
}

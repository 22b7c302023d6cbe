package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Code to do calculations for the Path Stretch maneuver.
 * 
 *
 */

public class PathStretchUtil
{
	public static final double RL1MAX_NM = 70.0;
	public static final double ALFAMAX_DEG = 85.0;
	public static final double TRN2WPMAX_DEG = 135.0;
	public static final double TRN2RTMAX_DEG = 75.0;

	static double[] turnAngles = {15.0, 30.0, 45.0, 60.0, 75.0, 90.0};
	
	/**
	 * Returns the aircraft position where the maneuver should begin.
	 */
	public static ConflictPoint getManeuverStartDelayPosistion(ConflictFlightData ac)
	{
		long dTime = AACParams.getHorizManeuverStartDelay();

		// Times are in milliseconds, and the start delay is capped at two minutes. Matching uses
		// 10 s buckets: a 45000 ms delay matches the first trajectory point 40 to 49.999 s ahead.
		// With no match the current position is used.
		if (dTime > 120000) dTime = 120000;
		ArrayList trajectory = ac.shortTermTrajectory;
		long cTime = ac.currentPosition.time;	
		for (int i = 0; i < trajectory.size(); i++)
		{
			ConflictPoint point = (ConflictPoint)trajectory.get(i);
			long fTime = point.time;
			// Comparison is to 10 seconds resolution.
			if ((fTime - cTime)/10000 == dTime/10000)
			{
				return point;
			}
		}
		return ac.currentPosition;
	}

	/**
	 * Calculates the distance between the point and the final fix of the route.
	 */
	public static double getDistanceToFinalFix(ConflictFlightData ac, ConflictPoint pos)
	{
		ArrayList route = ac.getFutureRoute();
		// The future route must be non-empty, otherwise get throws.
		ConflictFlightData.RoutePoint last_fix = (ConflictFlightData.RoutePoint)route.get(route.size()-1);
		double distance = Util.distanceBetween(pos.latitudeDegrees, pos.longitudeDegrees, last_fix.latitudeDegrees, last_fix.longitudeDegrees);
		return distance;
	}

	/**
	 * Checks a condition that the auxiliary waypoint is far enough beyond the
	 * pathstretch turnpoint. If not, a corresponding turn can be chosen.
	 * @param turnAngle The turn angle, in degrees
	 * @param dAux The distance from turnpoint to auxiliary waypoint, in nm
	 * @param cp The position where the maneuver starts
	 * @param c The conflict
	 * @param fs Which flight of the conflict flies the pathstretch (1 or 2)
	 * @return True if there is enough separation for the auxiliary waypoint
	 */
	public static boolean isAuxWpFarEnough(double turnAngle, double dAux,
			ConflictPoint cp, Conflict c, int fs)
	{
		double tAngel = Math.abs(turnAngle);
		if (tAngel > 90) tAngel = 90;
		double V = cp.trueAirspeedKnots;
		double g = 6.8636e4;
		double bankAngle = 15.0;
		// Turn radius R = V²/(g·tan(bank)), with g in nautical miles per hour squared, so V in
		// knots gives R in nm. Example: V = 450 kt at 15° bank gives 202500 / (68636 × 0.268) ≈
		// 11.0 nm.
		double R = Math.pow(V, 2) / (g * Math.tan(Math.toRadians(bankAngle)));
		// Passes when the two turn offsets 2R·sin(angle) use at most three quarters of dAux.
		// Example: R = 11 nm, 30° turn, dAux = 60 nm gives 1 − 0.18 = 0.82, which passes. The
		// angle is capped at 90° above, so wider turns keep the largest offset instead of a
		// smaller sine.
		double eVal = 1.0 - 2.0 * R / dAux * Math.sin(Math.toRadians(tAngel));
		if (eVal >= 0.25) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a list of feasible delay maneuvers for both flights of the conflict.
	 * @param c The conflict
	 * @param p The turn parameters
	 * @param minDelay Minimum delayed arrival time, in minutes
	 * @param maxDelay Maximum delayed arrival time, in minutes
	 * @return Each entry is a TurnUtil.Turn.
	 */
	public static ArrayList getDelayManeuvers(Conflict c, TurnUtil.TurnParams p,
			double minDelay, double maxDelay)
	{
		ArrayList rv = new ArrayList();
		
		// Delays are converted from seconds to minutes.
		int[] delaysSeconds = AACParams.getPathStretchDelays();
		double[] delays = new double[delaysSeconds.length];
		for (int i = 0; i < delaysSeconds.length; i++) {
			delays[i] = delaysSeconds[i]/60.0;
		}
		
		ArrayList wpl1 = Waypoint.buildWaypointList(c.firstFlight);
		ArrayList wpl2 = Waypoint.buildWaypointList(c.secondFlight);
		
		ConflictPoint delPos1 = getManeuverStartDelayPosistion(c.firstFlight);
		ConflictPoint delPos2 = getManeuverStartDelayPosistion(c.secondFlight);

		double R1mx = AACParams.getMaxTurnbackRange();
		// The lower turnback range is the smaller of factor × D and 75% of the distance to the
		// final fix, but never below 40 nm. Example: factor 2, D = 30 nm and 100 nm to the final
		// fix give min(60, 75) = 60 nm.
		double R1mn = Math.min(AACParams.getMinAuxWpRangeFactor() * p.D1_fl, 0.75 * getDistanceToFinalFix(c.firstFlight, delPos1));
		R1mn = Math.max(R1mn, 40.0);
		
		ArrayList wpcand1 = Waypoint.getReturnCandidateList(new Position(delPos1),
				p.V_1, wpl1, R1mn, R1mx);
		R1mn = Math.min(AACParams.getMinAuxWpRangeFactor() * p.D2_fl, 0.75 * getDistanceToFinalFix(c.secondFlight, delPos2));
		R1mn = Math.max(R1mn, 40.0);
		ArrayList wpcand2 = Waypoint.getReturnCandidateList(new Position(delPos2),
				p.V_2, wpl2, R1mn, R1mx);
		HashMap delayData1 = PathStretchUtil.fillDelayData(turnAngles, wpcand1,
				wpl1, new Position(delPos1), p.X_1, delPos1.trueAirspeedKnots, 0.0);
		HashMap delayData2 = PathStretchUtil.fillDelayData(turnAngles, wpcand2,
				wpl2, new Position(delPos2), p.X_2, delPos2.trueAirspeedKnots, 0.0);
		
		boolean cont = false;
		// The break assumes the configured delays are in ascending order. Delays below minDelay
		// are skipped.
		for (int i = 0; i < delays.length; i++)
		{
			double del = delays[i];
			if (del < minDelay) continue;			
			if (del > maxDelay) break;			

			ArrayList ps = psStrategyFA(del, new Position(delPos1), p.X_1, wpl1,
					p.iwp1, wpcand1, p.V_1, p.T_1st, p, p.ac1id, delayData1, turnAngles);
			for (int j = 0; j < ps.size(); j++)
			{
				cont = false;
				PathStretchResults dr1 = (PathStretchResults)(ps.get(j));
				// jwp indexes the built waypoint list and is mapped back to the route index before
				// the turn is built. Returns onto original waypoints get zero return coordinates.
				Waypoint wp = (Waypoint)wpl1.get(dr1.jwp);
				dr1.jwp = wp.getOriginalIndex(wpl1);
				if (wp.isOriginal)
				{
					dr1.latret = 0.0;
					dr1.lngret = 0.0;
				}
				TurnUtil.Turn t = new TurnUtil.Turn(TurnUtil.TYPE_PATH_STRETCH, 1, dr1.jwp,
						Math.toDegrees(dr1.lattb), Math.toDegrees(dr1.lngtb),
						Math.toDegrees(dr1.latret), Math.toDegrees(dr1.lngret),
						Math.toDegrees(dr1.Xturn), Math.toDegrees(dr1.dturn),
						Math.toDegrees(p.X_1sl), dr1.RL1,
						dr1.RL2, 0.0, dr1.dly);
				// A turn counts only if its achieved delay exceeds the previous delay level, so
				// each level adds delay over the one below.
				if (t.d2tb > 0.0 && t.d2tb <= AACParams.getMaxAuxWpRange() &&
						isAuxWpFarEnough(Math.toDegrees(dr1.dturn), t.d2tb,
								delPos1, c, 1) &&
						t.delay > 0.0 &&
						(i == 0 ||  t.delay > delays[i-1]))
				{
					rv.add(t);
					// Further maneuvers for this delay are only tried while the
					// achieved delay is within 0.01 minutes of the requested delay.
					if (t.delay >= del - 0.01)
					{
						cont = true;
					}
				}
				// Candidates for one delay are taken in psStrategyFA order up to the first one
				// rejected or short of the delay.
				if (!cont) break;
			}
		}
		
		for (int i = 0; i < delays.length; i++)
		{
			double del = delays[i];
			if (del < minDelay) continue;			
			if (del > maxDelay) break;

			ArrayList ps = psStrategyFA(del, new Position(delPos2), p.X_2, wpl2,
					p.iwp2, wpcand2, p.V_2, p.T_1st, p, p.ac2id, delayData2, turnAngles);

			for (int j = 0; j < ps.size(); j++)
			{
				cont = false;
				PathStretchResults dr1 = (PathStretchResults)(ps.get(j));
				Waypoint wp = (Waypoint)wpl2.get(dr1.jwp);
				dr1.jwp = wp.getOriginalIndex(wpl2);
				if (wp.isOriginal)
				{
					dr1.latret = 0.0;
					dr1.lngret = 0.0;
				}
				TurnUtil.Turn t = new TurnUtil.Turn(TurnUtil.TYPE_PATH_STRETCH, 2, dr1.jwp,
						Math.toDegrees(dr1.lattb), Math.toDegrees(dr1.lngtb),
						Math.toDegrees(dr1.latret), Math.toDegrees(dr1.lngret),
						Math.toDegrees(dr1.Xturn), Math.toDegrees(dr1.dturn),
						Math.toDegrees(p.X_2sl), dr1.RL1,
						dr1.RL2, 0.0, dr1.dly);
				if (t.d2tb > 0.0 && t.d2tb <= AACParams.getMaxAuxWpRange() &&
						isAuxWpFarEnough(Math.toDegrees(dr1.dturn), t.d2tb,
								delPos2, c, 2) &&
						t.delay > 0.0 &&
						(i == 0 || t.delay > delays[i-1]))
				{
					rv.add(t);
					// See comment for ac1 loop.
					if (t.delay > del - 0.01)
					{
						cont = true;
					}
				}
				if (!cont) break;
			}
		}		
		return rv;
	}

	/**
	 * Gets a list of feasible delay maneuvers for the given aircraft.
	 * @param c The conflict
	 * @param ac The aircraft to maneuver
	 * @param p The turn parameters
	 * @param newCas New airspeed, or 0 to keep the current speed
	 * @param minDelay Minimum delayed arrival time, in minutes
	 * @param maxDelay Maximum delayed arrival time, in minutes
	 * @return Each entry is a TurnUtil.Turn.
	 */
	public static ArrayList getDelayManeuvers(Conflict c, ConflictFlightData ac,
			TurnUtil.TurnParams p, double newCas, double minDelay, double maxDelay)
	{
		ArrayList rv = new ArrayList();

		boolean ac1 = false;
		if (ac.flightId == c.firstFlight.flightId)
		{
			ac1 = true;
		}

		// Delays are converted from seconds to minutes.
		int[] delaysSeconds = AACParams.getPathStretchDelays();
		double[] delays = new double[delaysSeconds.length];
		for (int i = 0; i < delaysSeconds.length; i++) {
			delays[i] = delaysSeconds[i]/60.0;
		}

		ArrayList wpl = Waypoint.buildWaypointList(ac);

		double R1mx = AACParams.getMaxTurnbackRange();
		Util.Vector fl_vec = (new Position(getManeuverStartDelayPosistion(ac))).getRhumlineTo(
				new Position(ac.firstLossOfSeparation));
		double R1mn = Math.min(AACParams.getMinAuxWpRangeFactor() * fl_vec.distance, 0.75 * ac.getDistanceToFinalFix());
		R1mn = Math.max(R1mn, 40.0);

		ArrayList wpcand = Waypoint.getReturnCandidateList(new Position(getManeuverStartDelayPosistion(ac)),
				getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
				wpl, R1mn, R1mx);
		
		HashMap delayData1 = PathStretchUtil.fillDelayData(turnAngles, wpcand,
				wpl, new Position(getManeuverStartDelayPosistion(ac)),
				Util.headingCheck(Math.toRadians(getManeuverStartDelayPosistion(ac).headingDegrees)),
				getManeuverStartDelayPosistion(ac).trueAirspeedKnots, newCas);
				
		boolean cont = false;
		for (int i = 0; i < delays.length; i++)
		{
			double del = delays[i];
			if (del < minDelay) continue;			
			if (del > maxDelay) break;			

			ArrayList ps = psStrategyFA(del, new Position(getManeuverStartDelayPosistion(ac)),
					Util.headingCheck(Math.toRadians(getManeuverStartDelayPosistion(ac).headingDegrees)),
					wpl, ac1 ? p.iwp1 : p.iwp2, wpcand, getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
					p.T_1st, p, ac.flightId, delayData1, turnAngles);
			
			for (int j = 0; j < ps.size(); j++)
			{
				cont = false;
				PathStretchResults dr1 = (PathStretchResults)(ps.get(j));
				Waypoint wp = (Waypoint)wpl.get(dr1.jwp);
				dr1.jwp = wp.getOriginalIndex(wpl);
				if (wp.isOriginal)
				{
					dr1.latret = 0.0;
					dr1.lngret = 0.0;
				}
				int type;
				if (newCas > 0.0) {
					type = TurnUtil.TYPE_PATH_STRETCH_WITH_SPEED;
				} else {
					type = TurnUtil.TYPE_PATH_STRETCH;
				}
				TurnUtil.Turn t = new TurnUtil.Turn(type, ac1 ? 1 : 2, dr1.jwp,
						Math.toDegrees(dr1.lattb), Math.toDegrees(dr1.lngtb),
						Math.toDegrees(dr1.latret), Math.toDegrees(dr1.lngret),
						Math.toDegrees(dr1.Xturn), Math.toDegrees(dr1.dturn),
						Math.toDegrees(ac1 ? p.X_1sl : p.X_2sl), dr1.RL1,
						dr1.RL2, 0.0, dr1.dly);
				if (t.d2tb > 0.0 && t.d2tb <= AACParams.getMaxAuxWpRange() &&
						isAuxWpFarEnough(Math.toDegrees(dr1.dturn), t.d2tb,
								getManeuverStartDelayPosistion(ac), c, ac1 ? 1 : 2) &&
						t.delay > 0.0 &&
						(i == 0 ||  t.delay > delays[i-1]))
				{
					rv.add(t);
					// Further maneuvers for this delay are only tried while the
					// achieved delay is within 0.01 minutes of the requested delay.
					if (t.delay >= del - 0.01)
					{
						cont = true;
					}
				}
				if (!cont) break;
			}
		}
		return rv;
	}

	public static class TurnDirections
	{
		int stat;
		int sgn1;
		int sgn2;

		TurnDirections(int stat, int sgn1, int sgn2)
		{
			this.stat = stat;
			this.sgn1 = sgn1;
			this.sgn2 = sgn2;
		}

	}

	public static class PathStretchResults
	{
		double Xturn;
		double dturn;
		double lattb;
		double lngtb;
		double latret;
		double lngret;
		double dly;
		double RL1;
		double RL2;
		double trn2rt;
		int jwp;
		public PathStretchResults(
			double Xturn,
			double dturn,
			double lattb, 
			double lngtb,
			double latret, 
			double lngret,
			int jwp,
			double dly,
			double RL1,
			double RL2,
			double trn2rt)
		{
			this.Xturn = Xturn;
			this.dturn = dturn;
			this.lattb = lattb;
			this.lngtb = lngtb;
			this.latret = latret;
			this.lngret = lngret;
			this.dly = dly;
			this.RL1 = RL1;
			this.RL2 = RL2;
			this.jwp = jwp;
			this.trn2rt = trn2rt;				
		}
	}
	
	public static class DelayValue
	{
		public double tRes;
		public double Xturn;
		public double lattb;
		public double lngtb;
		public double XL2;
		public double RL2;
		
		public DelayValue(
			double tRes,
			double Xturn,
			double lattb, 
			double lngtb,
			double XL2, 
			double RL2)
		{
			this.tRes = tRes;
			this.Xturn = Xturn;
			this.lattb = lattb;
			this.lngtb = lngtb;
			this.XL2 = XL2;				
			this.RL2 = RL2;				
		}
	}

	/**
	 * Gets delay and other values for given turn angle, distance L1 and groundspeed.
	 * For fast time calculation, altitude is ignored.
	 * @param Xturn Heading after the turn
	 * @param lat0 Latitude of the start position
	 * @param lng0 Longitude of the start position
	 * @param lat1 Latitude of the return waypoint
	 * @param lng1 Longitude of the return waypoint
	 * @param RL1 Distance flown on the turned heading
	 * @param V Airspeed
	 */
	private static DelayValue getDelayValueFA(
		double X0to1, 
		double Xturn, 
		double lat0, 
		double lng0, 
		double lat1, 
		double lng1,
		double R0to1, 
		double RL1, 
		double V)
	{
		double vel1 = Util.getGroundSpeed(
			V, Xturn, lat0, lng0);

		ConflictPoint tb = Util.getLatLngPosition(lat0, lng0, Xturn, RL1);

		Util.Vector rlv = Util.getRhumblineVector(
			tb.latitudeDegrees, tb.longitudeDegrees,
			lat1, lng1);

		double vel2 = Util.getGroundSpeed(
			V, rlv.angle, tb.latitudeDegrees, tb.longitudeDegrees);

		// Legs in nm over ground speeds in knots, ×60 for minutes.
		double tRes = (RL1/vel1 + rlv.distance/vel2) * 60.0;

		return (new DelayValue(tRes, Xturn, tb.latitudeDegrees, tb.longitudeDegrees, rlv.angle,
			rlv.distance));
	}

	public static ArrayList psStrategyFA(double del, Position currentPosition, double delX,
			ArrayList wpl, int iwp, ArrayList cwpl, double V, double t1st,
			TurnUtil.TurnParams p, int maneuveredAc, HashMap delayData, double[] turnAngles)
	{
		ArrayList rv = new ArrayList();
		
		for (int i = 0; i <= 1; i++)
		{
			int sgn = i == 0 ? 1 : -1;
			
			for (int j = 0; j < turnAngles.length; j++)
			{
				double delPhi = turnAngles[j];
				// Larger turns are not used for short delays.
				if ((delPhi > 30.0 && del < 1.0) || (delPhi > 45.0 && del < 2.0))
				{
					break;
				}
				
				PathStretchResults psr = getDelayManeuver(del, sgn * delPhi, currentPosition, wpl, cwpl, delayData);
				if (psr != null)
				{
					rv.add(psr);
				}
			}
		}
		
		return rv;
	}
	
	public static class WaypointDelayData
	{
		public double turnAngle;
		public double headingChange;
		public int rwp;
		public double maxDelay;
		public double avgVel;
		public double RL1;
		
		public WaypointDelayData(double turnAngle, double headingChange,
				int rwp, double maxDelay, double RL1, double avgVel)
		{
			this.turnAngle = turnAngle;
			this.headingChange = headingChange;
			this.rwp = rwp;
			this.maxDelay = maxDelay;
			this.avgVel = avgVel;
			this.RL1 = RL1;
		}
		
		/**
		 * Returns true if and only if angle and rwp are the same.
		 */
		public boolean equals(Object rhs)
		{
			try
			{
				WaypointDelayData wdd = (WaypointDelayData)rhs;
				if (this.turnAngle != wdd.turnAngle || this.rwp != wdd.rwp)
				{
					return false;
				}
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		public String toString()
		{
			return "{" + Util.roundTo(turnAngle, 1) + ", " + Util.roundTo(headingChange, 1) + ", "
				+ rwp + ", " + Util.roundTo(maxDelay, 1) + ", " + Util.roundTo(RL1, 1) + ", " + Util.roundTo(avgVel, 1) + "}";
		}
	}
	
	public static class DelayIndex
	{
		public double turnAngle;
		public int rwp;
		
		public DelayIndex(double turnAngle, int rwp)
		{
			this.turnAngle = turnAngle;
			this.rwp = rwp;
		}
		
		public boolean equals(Object rhs)
		{
			try
			{
				DelayIndex di = (DelayIndex)rhs;
				if (di.rwp != this.rwp || Util.roundTo(di.turnAngle, 1) != Util.roundTo(this.turnAngle, 1))
				{
					return false;
				}
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		public int hashCode()
		{
			return (new String("" + turnAngle + rwp)).hashCode();
		}
		
		public String toString()
		{
			return "{ " + turnAngle + ", " + rwp + " }";
		}
	}
	
	public static HashMap fillDelayData(
		double[] turnAngles, 
		ArrayList cwpl, 
		ArrayList wpl,
		Position currentPosition, 
		double X, 
		double V,
		double newCas)
	{
		HashMap rv = new HashMap();
		
		if (cwpl == null || cwpl.size() == 0)
		{
			return rv;
		}
		
		for (int n = 0; n < cwpl.size(); n++)
		{
			double Vav = 0;
			int ll = ((Integer)(cwpl.get(n))).intValue();
			Waypoint rwpt = (Waypoint)(wpl.get(ll));
			// Speed priority is the new airspeed, then the waypoint's average speed, then a
			// distance-weighted mean along the route.
			if (newCas > 0) {
				Vav = newCas;
			} else {	
				if (rwpt.avgSpeed > 0.0)
				{
					Vav = rwpt.avgSpeed;
				}
				else
				{
					// Get the average velocity over the path up to the target position.
					double totalDist = rwpt.distance;
					Position lastPosition = currentPosition;
					double lastSpeed = V;
					for (int l = 0; l <= ll; l++)
					{
						Waypoint wpt = (Waypoint)(wpl.get(l));
						double segDist = lastPosition.getRhumlineTo(wpt.location).distance;
						// Example: segments of 30 and 70 nm with mean speeds 400 and 450 kt give
						// 0.3×400 + 0.7×450 = 435 kt. The weights sum to 1 only when rwpt.distance
						// equals the summed segment distances.
						Vav += ((lastSpeed + wpt.speed)/2.0)*(segDist/totalDist);
						lastPosition = wpt.location;
						lastSpeed = wpt.speed;
					}
				}
			}
			for (int j = 0; j < turnAngles.length; j++)
			{
				double delPhi = turnAngles[j];
				WaypointDelayData wdd = calcDelayData(delPhi, rwpt, ll, currentPosition, X, Vav);
				// Both turn directions are stored under separate keys so lookups with either sign
				// succeed.
				rv.put(new DelayIndex(delPhi, ll), wdd);
				wdd = calcDelayData(-delPhi, rwpt, ll, currentPosition, X, Vav);
				rv.put(new DelayIndex(-delPhi, ll), wdd);
			}
		}
		
		return rv;
	}
	
	/**
	 * Calculates the maximum delay obtainable by turning by delPhi and then
	 * flying to the return waypoint. A maximum delay of -20 marks a turn that
	 * is not usable for this waypoint.
	 */
	public static WaypointDelayData calcDelayData(double delPhi, Waypoint rwpt,
			int rwptidx, Position currentPosition, double X, double Vavg)
	{
		double alfaMax = Math.toRadians(ALFAMAX_DEG);

		Util.Vector rlv = currentPosition.getRhumlineTo(rwpt.location);
		double X1 = Util.headingCheck(rlv.angle);
		double R1 = rlv.distance;

		// Gets the relevant angles and distances for calculation of the delay.
		// Calculates the maximum delay possible for the maneuver.
		double dturn = Math.toRadians(delPhi);
		double Xturn = Util.headingCheck(X + dturn);
		double  alfa = Util.headingCheck(Xturn - X1);

		if (Math.abs(alfa) > alfaMax) {
			return new WaypointDelayData(Xturn, dturn, rwptidx, -20.0, R1, Vavg);
		}
		
		double Xv = Xturn;
		// Mirroring the outbound angle about the direct course makes the outbound and return legs
		// the equal sides of a triangle whose base is the direct leg to the waypoint.
		double Xr = Util.headingCheck(X1 - alfa);
		
		// Newton-Raphson solution on Xr for the isosceles triangle.
		double d1 = Math.log(Math.tan(Math.PI/4.0 + 
			currentPosition.latRadians/2.0));
		double d3 = Math.log(Math.tan(Math.PI/4.0 +
			rwpt.location.latRadians/2.0));
		
		// Set initial values.	
		int m = 0;
		double errlim = Math.toRadians(0.001);
		double delXr = Math.toRadians(0.001);
		double lattb;
		double lngtb1, lngtb2;
		double err, eHi, eLo, derrdXr, dXr;
		double XrHi, XrLo;
		
		int conv = 0;
		
		while (true)
		{
			Vector iSol = getIsosSol(currentPosition, rwpt.location,
					Xv, Xr, d1, d3);
			lattb = ((Double)iSol.get(0)).doubleValue();
			lngtb1 = ((Double)iSol.get(1)).doubleValue();
			lngtb2 = ((Double)iSol.get(2)).doubleValue();

			// The iteration drives to zero the mismatch between the turn point longitude reached
			// from the start and the one reached from the waypoint, stopping within 0.001°. At
			// most six corrections are made; a seventh mismatch above the limit marks
			// non-convergence.
			err = lngtb1 - lngtb2;
			if (Math.abs(err) <= errlim)
			{
				conv = 1;
				break;
			}	
			if (m > 5) 
			{
				conv = -1;
				break;
			}
			
			m++;
	
			// Perturb Xr and recompute.
			XrHi = Xr + delXr;
			iSol = getIsosSol(currentPosition, rwpt.location, Xv, XrHi, d1, d3);
			lattb = ((Double)iSol.get(0)).doubleValue();
			lngtb1 = ((Double)iSol.get(1)).doubleValue();
			lngtb2 = ((Double)iSol.get(2)).doubleValue();
			eHi = lngtb1 - lngtb2;
		
			XrLo = Xr - delXr;
			iSol = getIsosSol(currentPosition, rwpt.location, Xv, XrLo, d1, d3);
			lattb = ((Double)iSol.get(0)).doubleValue();
			lngtb1 = ((Double)iSol.get(1)).doubleValue();
			lngtb2 = ((Double)iSol.get(2)).doubleValue();
			eLo = lngtb1 - lngtb2;
		
			derrdXr = (eHi - eLo) / (2.0*delXr);
			if (derrdXr != 0.0)
			{
				dXr = -err/derrdXr;
				// Steps are halved until they are at most 8°, so a near-flat derivative cannot
				// throw the return heading far away.
				while (Math.abs(dXr) > Math.toRadians(8.0))
				{
					dXr = dXr/2.0;
				}	
			}	
			else
			{
				dXr = 0.0;
			}
			Xr = Util.headingCheck(Xr+dXr);
		}
		
		double Rv;
		double Rr;
		double lngtb; // others assigned above
			
		if (conv > 0)
		{
			// Calculate total distance and average ground speeds.
			// Rv = currentPosition to turn point.
			if (Math.abs(Xv) != Math.PI/2.0)
			{
				// Rhumb line distance is the latitude change over cos(course). For due east or
				// west courses cos is zero, so the distance along the parallel is used instead.
				Rv = Math.abs(Util.RE * (lattb - currentPosition.latRadians)
					/ Math.cos(Xv));
			}
			else
			{
				Rv = Math.abs(Util.RE * (lngtb1 - currentPosition.lonRadians) * Math.cos(lattb));
			}
			
			if (Math.abs(Xr) != Math.PI/2.0)
			{
				Rr = Math.abs(Util.RE * (rwpt.location.latRadians - lattb)
					/ Math.cos(Xr));
			}
			else
			{
				Rr = Math.abs(Util.RE * (rwpt.location.lonRadians - lngtb2) * Math.cos(lattb));
			}
			lngtb = lngtb1;
		}
		else
		{
			// No convergence: fall back to an isosceles triangle with base R1.
			Rv = R1/(2*Math.cos(alfa));
			Position tb = currentPosition.getNewPosition(new Util.Vector(Xv, Rv));
			lattb = tb.latRadians;
			lngtb = tb.lonRadians;
	
			rlv = Util.getRhumblineVector(lattb, lngtb,
					rwpt.location.latRadians, rwpt.location.lonRadians);
		
			Xr = rlv.angle;
			Rr = rlv.distance;
		}
		
		double vel1 = Util.getGroundSpeed(Vavg, Xv, currentPosition);		
		double vel2 = Util.getGroundSpeed(Vavg, Xr, lattb, lngtb);
		// Distances in nm over ground speeds in knots give hours, and ×60 gives minutes, so
		// rwpt.time must also be in minutes.
		double tRes = (Rv/vel1 + Rr/vel2)*60.0;
		
		// maxDelay is the extra flight time over the nominal time at the waypoint. Example: 18.5
		// min flown against 15 min nominal gives 3.5.
		return new WaypointDelayData(Xturn, dturn, rwptidx, tRes - rwpt.time, Rv, Vavg);
	}

	/**
	 * Solve for the position of the turn point given the outbound heading Xv
	 * and the return heading Xr.
	 * 
	 * @return Vector of: latitude of the turn point, its longitude computed from
	 * the current position, and its longitude computed from the waypoint.
	 */
	static Vector getIsosSol(Position currentPosition, Position waypoint,
			double Xv, double Xr, double d1, double d3)
	{
		// Calculate latitude whether headings are equal or not.
		double lat2, lng2a, lng2b;
		double d2;
		if (currentPosition.latRadians != waypoint.latRadians)
		{
			lat2 = (waypoint.latRadians * Math.cos(Xv) + currentPosition.latRadians * Math.cos(Xr))
				/ (Math.cos(Xv) + Math.cos(Xr));
			d2 = Math.log(Math.tan(Math.PI/4.0 + lat2/2.0));
		}
		else // Special case: equal latitudes.
		{
			// With equal latitudes the turn point lies halfway in longitude, reached along the
			// outbound heading.
			d2 = d1 + (waypoint.lonRadians - currentPosition.lonRadians) / (2.0 * Math.tan(Xv));
			lat2 = 2 * Math.atan(Math.exp(d2)) - Math.PI/2.0;
		}
		
		// Longitude depends on whether heading is parallel to a meridian or not.
		if (Math.abs(Xv) != Math.PI/2.0)
		{
			lng2a = currentPosition.lonRadians + (d2 - d1) * Math.tan(Xv);
		}
		else
		{
			lng2a = currentPosition.lonRadians + (waypoint.latRadians - lat2)
				/ (Math.cos(lat2)*Math.cos(Xr));
		}
		
		if (Math.abs(Xr) != Math.PI/2.0)
		{			
			lng2b = waypoint.lonRadians + (d2 - d3) * Math.tan(Xr);
		}
		else
		{
			lng2b = waypoint.lonRadians + (currentPosition.latRadians - lat2) 
				/ (Math.cos(lat2)*Math.cos(Xv));
		}
		
		Vector rv = new Vector();
		rv.add(new Double(lat2));
		rv.add(new Double(lng2a));
		rv.add(new Double(lng2b));
		
		return rv;
	}

	public static PathStretchResults getDelayManeuver(double delay, double dtrn, 
		Position currentPosition, 
		ArrayList wpl, 
		ArrayList cwpl, 
		HashMap delayInfo)
	{
		boolean found = false;
		int kcd = -1;
		int ffix = wpl.size() - 1;

		// These are really for debugging. The logic could be simplified but this is probably
		// not the place to do it.
		double delmax = -20;
		double trn2rt = 0.0;
		double trn2wp = 0.0;
		double delmxA = -20.0;
		double XturnA = 0.0;
		double turnAngleA = 0.0;
		int llA = -1;
		int nA = -1;
		// Status flag: -1 until a candidate waypoint has been evaluated.
		int wpFail = -1;
		Vector psValues = null;
		Waypoint cwpt = null;
		WaypointDelayData cwpt_delay = null;
		WaypointDelayData cwpt_best = null;
		int cwpt_idx = -1;
		
		double turnAngle = dtrn;

		for (int n = 0; n < cwpl.size(); n++)
		{
			// Get details for this waypoint.
			cwpt_idx = ((Integer)(cwpl.get(n))).intValue();
			cwpt = (Waypoint)(wpl.get(cwpt_idx));
			// The lookup must find an entry. fillDelayData stores both signs of every turn angle
			// for every candidate index, so it must have been filled from the same cwpl and
			// turnAngles.
			cwpt_delay = (WaypointDelayData)(delayInfo.get(new DelayIndex(turnAngle, cwpt_idx)));

			double dturn = cwpt_delay.headingChange;
			double Xturn = cwpt_delay.turnAngle;
			double Vav = cwpt_delay.avgVel;

			// Record 'best' delay
			if (cwpt_delay.maxDelay > delmax)
			{
				delmax = cwpt_delay.maxDelay;
				delmxA = cwpt_delay.maxDelay;
				nA = n;
				llA = cwpt_idx;
				XturnA = Xturn;
				turnAngleA = turnAngle;
				cwpt_best = cwpt_delay;
			}
			
			// Check whether this waypoint is capable of producing the requested delay
			if (cwpt_delay.maxDelay > delay)
			{
				Util.Vector rlv = currentPosition.getRhumlineTo(cwpt.location);
				psValues = getPSValues(delay, cwpt_delay.maxDelay, rlv.angle, rlv.distance, 
					Xturn, currentPosition.latRadians, currentPosition.lonRadians, cwpt.location.latRadians,
					cwpt.location.lonRadians, cwpt.time, cwpt.heading, Vav, cwpt_idx, ffix); 
				// psValues holds RL1, XL2, RL2, tRes, lattb, lngtb, trn2wp, trn2rt and the status,
				// in that order.
				wpFail = ((Integer)psValues.get(8)).intValue();
				// Status 1 (RL1 over 70 nm) also ends the search. Since it is not 0, no maneuver
				// is returned for this angle.
				if (wpFail <= 1)
				{
					break;
				}
			}
		}
		
		// Get the measurements, and if necessary the actual delay, for the best candidate waypoint.
		if (wpFail < 0 && cwpt_best != null)
		{						
			cwpt_delay = cwpt_best;
			double Xturn = cwpt_delay.turnAngle;
			double dturn = cwpt_delay.headingChange;
			double Vav = cwpt_delay.avgVel;
			
			cwpt = (Waypoint)(wpl.get(llA));
			double redel = 0.75 * delay;
			if (cwpt_delay.maxDelay >= redel)
			{
				Util.Vector rlv = currentPosition.getRhumlineTo(cwpt.location);
				psValues = getPSValues(redel, delmxA, rlv.angle, rlv.distance, 
					Xturn, currentPosition.latRadians, currentPosition.lonRadians, cwpt.location.latRadians,
					cwpt.location.lonRadians, cwpt.time, cwpt.heading, Vav, llA, ffix);
				wpFail = ((Integer)psValues.get(8)).intValue();
				if (wpFail == 0)
				{	
					// The achieved delay is the computed arrival time minus the nominal waypoint
					// time, both in minutes.
					double dly = ((Double)(psValues.get(3))).doubleValue() - cwpt.time;				
					return new PathStretchResults(
						Xturn,
						dturn, 
						((Double)psValues.get(4)).doubleValue(),
						((Double)psValues.get(5)).doubleValue(),
						cwpt.location.latRadians, 
						cwpt.location.lonRadians,
						llA,
						dly, 
						((Double)psValues.get(0)).doubleValue(),
						((Double)psValues.get(2)).doubleValue(),
						((Double)psValues.get(7)).doubleValue());				
				}
			}
		}
		

		// Return the PathStretchResults for the requested maneuver
		if (wpFail != 0)
		{
			return null;
		}

		double dly = ((Double)(psValues.get(3))).doubleValue() - cwpt.time;
		return new PathStretchResults(
				cwpt_delay.turnAngle,
				cwpt_delay.headingChange,
				((Double)psValues.get(4)).doubleValue(),
				((Double)psValues.get(5)).doubleValue(),
				cwpt.location.latRadians,
				cwpt.location.lonRadians,
				cwpt_idx,
				dly,
				((Double)psValues.get(0)).doubleValue(),
				((Double)psValues.get(2)).doubleValue(),
				((Double)psValues.get(7)).doubleValue());
	}

	private static Vector getPSValues(double del, double delmx, double X1, double R1,
			double Xturn, double lat, double lng, double latrt, double lngrt, double timrt, double retX,
			double Vav, int ll, int fix)
	{
		int wpFail = 0;
		double tRes = timrt + del;
		
		// Sign irrelevant when only using magnitude.
		
		// Hard-wired limits.
		double RL1Max = RL1MAX_NM;
		double trn2wpMax = TRN2WPMAX_DEG;
		double trn2rtMax = TRN2RTMAX_DEG;
		
		double alfa = Math.abs(Util.headingCheck(Xturn - X1));	
		
		// Initial estimate of RL1.
		double k = del / (delmx * Math.cos(alfa));
		double Num = k * (k* (1.0-Math.cos(alfa)) + 2.0);
		double Den = 2.0*(k+1);
		double RL1 = Num * R1 / Den;
		
		Vector NRSol = getNRSol(Xturn, lat, lng, latrt, lngrt, X1, R1, RL1, tRes, Vav);
		
		double XL2 = ((Double)NRSol.get(3)).doubleValue();
		double Xrt;
		double trn2rt;
		double trn2wp;
		
		if (ll != fix) // Retracking wpt not final.
		{
			Xrt = retX;
		}
		else // Retracking wpt is final. Set retX = XL2
		{
			// The final fix has no following course, so trn2rt becomes 0 and only the turn onto
			// the return leg is limited.
			Xrt = XL2;
		}
		trn2wp = Util.headingCheck(XL2 - Xturn);
		trn2rt = Util.headingCheck(Xrt - XL2);
		
		// Generate status
		if (RL1 > RL1Max)
		{
			wpFail = 1;
		}
		if (Math.abs(trn2wp) > Math.toRadians(trn2wpMax))
		{
			wpFail = 2;
		}
		
		if (Math.abs(trn2rt) > Math.toRadians(trn2rtMax))
		{
			wpFail = 2;
		}

		Vector rv = new Vector();
		rv.add(NRSol.get(2));
		rv.add(NRSol.get(3));
		rv.add(NRSol.get(4));
		rv.add(NRSol.get(5));
		rv.add(NRSol.get(0));
		rv.add(NRSol.get(1));
		rv.add(new Double(trn2wp));
		rv.add(new Double(trn2rt));
		rv.add(new Integer(wpFail));
		
		return rv;
	}
	
	/**
	 * Newton-Raphson search for RL1 to give requested delay.	
	 * @param RL1s Initial estimate of RL1
	 * @param tRes Requested time, in minutes
	 * @param Vav Average airspeed
	 * @return Vector of: lattb, lngtb, RL1, XL2, RL2, tRes
	 */
	private static Vector getNRSol(double Xturn, 
		double lat, double lng,
		double latrt, double lngrt,
		double X1N, double R1N,
		double RL1s, double tRes, double Vav)
	{
		double errlim = 0.001; // minutes
		double delRL1 = 0.01;  // step size for derivative estimate.
		int m = 0;
		int conv = 0;
		double RL1 = RL1s;
		DelayValue dv = null;
		
		double err, RL1Hi, RL1Lo, derrdRL1, dRL1, RL1A;
		DelayValue dvHi, dvLo;
		
		while(true)
		{
			dv = getDelayValueFA(
				X1N, Xturn, lat, lng,
				latrt, lngrt, R1N, RL1, Vav);
				
			err = dv.tRes - tRes;
			
			if (Math.abs(err) <= errlim)
			{
				conv = 1;
				break;
			}
			
			if (m > 5)
			{
				conv = -1;
				break;
			}
			
			m++;
			
			// Central difference derivative estimate.
			RL1Hi = RL1 + delRL1;
			
			dvHi = getDelayValueFA(
				X1N, Xturn, lat, lng, latrt, lngrt, R1N, RL1Hi, Vav);
			RL1Lo = RL1 - delRL1;
			dvLo = getDelayValueFA(
				X1N, Xturn, lat, lng, latrt, lngrt, R1N, RL1Lo, Vav);
			// Central difference over ±0.01 nm of RL1.
			derrdRL1 = (dvHi.tRes - dvLo.tRes) / (2.0*delRL1);
			
			if (derrdRL1 != 0.0)
			{
				dRL1 = -err/derrdRL1;
				// Steps are halved until they are at most 30 nm.
				while (Math.abs(dRL1) > 30.0)
				{
					dRL1 = dRL1/2;
				}
			}
			else
			{
				dRL1 = 0.0;
			}
			RL1A = RL1 + dRL1;
				
			RL1 = RL1A;
		}
		
		// Without convergence, the initial estimate and its own time are returned, so tRes may
		// differ from the requested time. Callers derive the achieved delay from the returned
		// time.
		if (conv <= 0)
		{
			dv = getDelayValueFA(
				X1N, Xturn, lat, lng, latrt, lngrt, R1N, RL1s,
				Vav);
			RL1 = RL1s;
		}
		
		Vector rv = new Vector();
		rv.add(new Double(dv.lattb));
		rv.add(new Double(dv.lngtb));
		rv.add(new Double(RL1));
		rv.add(new Double(dv.XL2));
		rv.add(new Double(dv.RL2));
		rv.add(new Double(dv.tRes));
		
		return rv;
	}
}

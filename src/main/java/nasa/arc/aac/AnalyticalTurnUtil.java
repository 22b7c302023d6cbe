package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.util.ArrayList;

class AnalyticalTurnUtil {

	/**
	 * Outcome of a turnback search. When doit is false, auxwp is the current position and both
	 * distances are zero.
	 */
	private static class TurnbackResults {
		final Position auxwp;//point to drive to to turn back:
		final Waypoint retwp;// waypoint to mimic for AUX turnback
		final boolean doit;
		int wpind;
		double lattb;
		double lngtb;
		double D_tb;
		double D_wp;
		int errcode;
		TurnbackResults(int wpind, double lattb, double lngtb, double D_tb, 
				double D_wp, int errcode) {
			super();
			this.wpind = wpind;
			this.lattb = lattb;
			this.lngtb = lngtb;
			this.D_tb = D_tb;
			this.D_wp = D_wp;
			this.errcode = errcode;
			this.auxwp= new Position(lattb, lngtb);
			this.retwp= null;
			this.doit = true;
			
		}
		TurnbackResults(int wpind, Position tb, double D_tb, 
				double D_wp, int errcode) {
			this(wpind, tb.latRadians, tb.lonRadians, D_tb, D_wp, errcode);
		}
		
		/**
		 * Successful turnback. D_tb is the distance to the aux point and D_wp the distance from it
		 * to the return waypoint. wpind, lattb and lngtb stay 0.
		 */
		TurnbackResults(Position currentPosition,
				Position auxwp,
				Waypoint retwp) {
			super();

			this.auxwp = auxwp;
			this.retwp = retwp;
			this.doit = true;
			this.errcode = 0;
			this.D_tb = currentPosition.getRhumlineTo(auxwp).distance;
			this.D_wp = auxwp.getRhumlineTo(retwp.location).distance;
			
		}
			
			
		TurnbackResults(Position currentPosition,
				int errcode)
		{
			doit = false;
			this.errcode = errcode;
			this.auxwp = currentPosition;
			this.retwp = null;
			this.D_tb = 0.;
			this.D_wp = 0.;
		}
	}//end TurnbackResults 
	
	
	
	/**
	 * Geometry of the encounter when ac1 flies targetHeading while the other aircraft keeps its
	 * track to first loss.
	 */
	private static class TurnParameters {
		final double rSep;
		final double beta;
		final double mu;
		final double dtb;
		final double xrp;
		final double vrp;

		TurnParameters(Conflict c, ConflictFlightData ac1, double targetHeading, double alpha) {
			ConflictFlightData ac2;
			if (ac1.flightId == c.firstFlight.flightId) {
				ac2 = c.secondFlight;
			} else {
				ac2 = c.firstFlight;
			}

			Util.Vector firstLossVec2 = (new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac2)))
					.getRhumlineTo(new Position(ac2.firstLossOfSeparation));

			Util.Vector lineOfSight = (new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac1)))
					.getRhumlineTo(new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac2)));

			Util.Vector relativeVelocity = Util.getRelativeVelocity(targetHeading, Util.headingCheck(firstLossVec2.angle),
					PathStretchUtil.getManeuverStartDelayPosistion(ac1).trueAirspeedKnots,
					PathStretchUtil.getManeuverStartDelayPosistion(ac2).trueAirspeedKnots);

			xrp = Util.headingCheck(relativeVelocity.angle);
			vrp = relativeVelocity.distance;
			// Angle between the new relative velocity and the line of sight.
			beta = Util.headingCheck(relativeVelocity.angle - lineOfSight.angle);
			mu = Util.headingCheck(beta - alpha);
			// Distance along the line of sight projected by alpha, then divided by cos(mu).
			dtb = lineOfSight.distance * Math.cos(alpha) / Math.cos(mu);
			// Closest approach distance for this heading. It is compared with the required
			// separation by the caller.
			rSep = lineOfSight.distance * Math.sin(Math.abs(beta));
		}
	}

	/**
	 * Returns accepted and rejected turns together. Rejected ones carry an error code from
	 * Resolution.
	 */
	public static ArrayList getAnalyticalTurns(Conflict c, ConflictFlightData ac) {

		// get second aircraft
		ConflictFlightData ac2;
		if (ac.flightId == c.firstFlight.flightId) {
			ac2 = c.secondFlight;
		} else {
			ac2 = c.firstFlight;
		}

		// get possible turn angles
		int[] angles = AACParams.getAnalyticalTurnAngles();
		
		ArrayList rv = new ArrayList();

		// current ac position:
		Position currentPosition = new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac));

		double rSep = AACParams.getR_sep();

		Util.Vector lineOfSight = (new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac)))
				.getRhumlineTo(new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac2)));

		lineOfSight.angle = Util.headingCheck(lineOfSight.angle);

		Util.Vector firstLossVec1 = (new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac))).getRhumlineTo(new Position(ac.firstLossOfSeparation));

		firstLossVec1.angle = Util.headingCheck(firstLossVec1.angle);

		Util.Vector firstLossVec2 = (new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac2))).getRhumlineTo(new Position(ac2.firstLossOfSeparation));

		firstLossVec2.angle = Util.headingCheck(firstLossVec2.angle);

		Util.Vector relativeVelocity = Util.getRelativeVelocity(firstLossVec1.angle, firstLossVec2.angle,
				PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
				PathStretchUtil.getManeuverStartDelayPosistion(ac2).trueAirspeedKnots);

		relativeVelocity.angle = Util.headingCheck(relativeVelocity.angle);

		// get the waypoint list:
		ArrayList wpl = Waypoint.buildWaypointList(ac);

		// get all possible candidate waypoints:
		ArrayList cwpl =
				Waypoint.getReturnCandidateList(currentPosition, PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
						wpl, AACParams.getMinAuxWpRangeFactor() * firstLossVec1.distance, AACParams.getMaxTurnbackRange());

		// angle between relative velocity and LOS:
		double alpha = Util.headingCheck(relativeVelocity.angle - lineOfSight.angle);

		// 1 when ac is the conflict's first flight, 2 otherwise.
		int acid = (ac.flightId == c.firstFlight.flightId) ? 1 : 2;

		// Get all turns to candidate waypoints:

		// Iterate over candidate waypoints
		for (int i = 0; i < cwpl.size(); i++) {
			// cwpl holds indices into wpl, not waypoints.
			int wpid = (int) cwpl.get(i);
			Waypoint cwp = (Waypoint) wpl.get(wpid);

			if (cwp.isOriginal) {
				// direct turn back to an original waypoint
				Util.Vector R1 = currentPosition.getRhumlineTo(cwp.location);

				R1.angle = Util.headingCheck(R1.angle);

				TurnParameters turnParams = new TurnParameters(c, ac, R1.angle, alpha);

				// turn angle from the current heading, in degrees:
				double turnDegrees = Math.toDegrees(
						Util.headingCheck(R1.angle - Math.toRadians((PathStretchUtil.getManeuverStartDelayPosistion(ac)).headingDegrees)));

				// Closest approach on the direct heading is below the required separation, so the
				// turn is recorded as rejected.
				if (turnParams.rSep < rSep) {
					TurnUtil.Turn newTurn = new TurnUtil.Turn(
							TurnUtil.TYPE_D2,
							acid,
							Math.toDegrees(R1.angle),
							turnDegrees,
							turnParams.rSep,
							Resolution.ERR_TURN_NO_SEPARATION);

					rv.add(newTurn);

				} else {
					// assume we take this turn and get the results:
					TurnResults turn = AnalyticalTurnUtil.getTurnForAC(
							R1.angle,
							Util.headingCheck(Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(ac).headingDegrees)),
							PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
							PathStretchUtil.getManeuverStartDelayPosistion(ac2).trueAirspeedKnots,
							firstLossVec1.angle,
							firstLossVec2.angle,
							alpha,
							relativeVelocity.angle,
							lineOfSight,
							rSep,

							firstLossVec1.distance);

					if (turn.doit) {
						double vel = Util.getGroundSpeed(
								PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
								Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(ac).headingDegrees),
								currentPosition);

						// time to reach the waypoint, in minutes
						double tRes = currentPosition.distanceTo(cwp.location) / vel * 60.;

						// Positive when the aircraft reaches the waypoint later than cwp.time.
						double delay = tRes - cwp.time;

						///////
						// create new turn object
						///////
						TurnUtil.Turn t = new TurnUtil.Turn(
								TurnUtil.TYPE_D2,
								acid,//pilotIndex, AC1 = 1, AC2 = 2
								wpid,
								0.,
								0.,
								0.,
								0.,
								Math.toDegrees(R1.angle),
								turnDegrees,
								Math.toDegrees(R1.angle),
								0.,
								R1.distance,
								0.,
								delay);

						rv.add(t);
					} else {
						// turn rejected, keep it with its error code
						TurnUtil.Turn newTurn = new TurnUtil.Turn(
								TurnUtil.TYPE_D2,
								acid,
								Math.toDegrees(R1.angle),
								turnDegrees,
								turnParams.rSep,
								turn.errcode);

						rv.add(newTurn);
					}
				}
			}
		}

		// turns by fixed angles to either side, followed by a turnback
		for (int sign = 1; sign >= -1; sign -= 2) {
			for (int i = 0; i < angles.length; i++) {

				// target heading for this turn angle, in radians:
				double X1_tgt = Util.headingCheck(
						Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(ac).headingDegrees) + Math.toRadians(sign * angles[i]));

				// Assume we have a turn, get the turn and determine whether it is safe:
				TurnResults turn = AnalyticalTurnUtil.getTurnForAC(
						X1_tgt,
						Util.headingCheck(Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(ac).headingDegrees)),
						PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
						PathStretchUtil.getManeuverStartDelayPosistion(ac2).trueAirspeedKnots,
						firstLossVec1.angle,
						firstLossVec2.angle,
						alpha,
						relativeVelocity.angle,
						lineOfSight,
						rSep,
						firstLossVec1.distance);

				if (turn.doit) {
					// find turn-back:
					// cwpl was already computed.
					TurnbackResults tbr =
							AnalyticalTurnUtil.getTurnback(
									// input:
									currentPosition,
									Util.headingCheck(
											Math.toRadians((PathStretchUtil.getManeuverStartDelayPosistion(ac)).headingDegrees)),
									turn.X_turn,
									turn.dtb,
									cwpl,
									wpl,
									firstLossVec1.distance);

					if (tbr.doit) {
						// setup variables:
						double latret, lngret;
						int iwp;

						// Original waypoints are passed by index with zero coordinates. Other
						// waypoints are passed by coordinates with index -1.
						if (tbr.retwp.isOriginal) {
							latret = 0.;
							lngret = 0.;
							iwp = tbr.retwp.getOriginalIndex(wpl);
						} else {
							// not an original waypoint, pass its coordinates:
							iwp = -1;
							latret = tbr.retwp.location.latRadians;
							lngret = tbr.retwp.location.lonRadians;
						}

						Util.Vector R1 = currentPosition.getRhumlineTo(tbr.retwp.location);

						double vel1 = Util.getGroundSpeed(
								PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
								Math.toRadians(PathStretchUtil.getManeuverStartDelayPosistion(ac).headingDegrees),
								currentPosition);

						double vel2 = Util.getGroundSpeed(
								PathStretchUtil.getManeuverStartDelayPosistion(ac).trueAirspeedKnots,
								tbr.auxwp.getRhumlineTo(tbr.retwp.location).angle,
								tbr.retwp.location.latRadians,
								tbr.retwp.location.lonRadians);

						double RL1 = currentPosition.distanceTo(tbr.auxwp);
						double RL2 = tbr.auxwp.distanceTo(tbr.retwp.location);

						// time via the aux point, in minutes
						double tRes = ((RL1 / vel1) + (RL2 / vel2)) * 60.;

						double delay = tRes - tbr.retwp.time;

						//////
						// create new turn object
						//////
						TurnUtil.Turn t = new TurnUtil.Turn(TurnUtil.TYPE_CLASSICAL,
								acid,// pilotIndex, AC1 = 1, AC2 = 2
								iwp,
								// conversion back to degrees:
								Math.toDegrees(tbr.auxwp.latRadians),
								Math.toDegrees(tbr.auxwp.lonRadians),
								Math.toDegrees(latret),
								Math.toDegrees(lngret),
								Math.toDegrees(turn.X_turn),
								sign * angles[i],
								Math.toDegrees(R1.angle),
								tbr.D_tb,
								tbr.D_wp,
								0.,
								delay);

						// Turns that fail this check are dropped without an error entry, unlike
						// the other rejected turns.
						if (PathStretchUtil.isAuxWpFarEnough(angles[i], t.d2tb, PathStretchUtil.getManeuverStartDelayPosistion(ac), c, acid))
							rv.add(t);
					} else {
						// no turnback found, keep the turn with the turnback error code
						TurnUtil.Turn newTurn = new TurnUtil.Turn(TurnUtil.TYPE_CLASSICAL,
								acid,// pilotIndex,
								Math.toDegrees(X1_tgt),
								sign * angles[i],// turnAngle,
								turn.minsep,
								tbr.errcode);

						rv.add(newTurn);
					}

				} else {
					// turn rejected, keep it with its error code
					TurnUtil.Turn newTurn = new TurnUtil.Turn(
							TurnUtil.TYPE_CLASSICAL,
							acid,
							Math.toDegrees(X1_tgt),
							sign * angles[i],
							turn.minsep,
							turn.errcode);

					rv.add(newTurn);
				}

			}
		}

		// return
		return rv;
	}

	////////////
	// Code to get turns and turnbacks:
	///////////

	public static class TurnResults {
		public final double X_turn;// resulting heading (rad)
		public final double dtb;// d2tb
		public final boolean doit;
		public final int errcode;
		public final double minsep;// min_sep
		public TurnResults(double X_turn, double dtb, boolean doit, double minsep, int errcode){
			this.X_turn = X_turn;
			this.dtb = dtb;
			this.doit = doit;
			this.errcode = errcode;
			this.minsep=minsep;
		}
	}

	/**
	 * Evaluates a turn of the own aircraft to the target heading xatgt and
	 * returns the distance to fly before turning back, or an error code.
	 */
	private static TurnResults getTurnForAC(
			double xatgt,
			double xatru,
			double va,
			double vb,
			double xa,
			double xb,
			double alpha,
			double xr,
			Util.Vector LoS,
			double rSep,

			double dfl) {
		// Caps |mu| just below 90 degrees. AD = AE / cos(mu) further down grows without bound as
		// mu nears 90 degrees, so those headings take the vector branch instead.
		double dVrMax = Math.toRadians(89.);

		// relative velocity for the target heading
		Util.Vector rtgt = Util.getRelativeVelocity(xatgt, xb, va, vb);
		double beta = Util.headingCheck(rtgt.angle - LoS.angle);
		double mu = Util.headingCheck(beta - alpha);
		boolean dovec = false;

		// // Case 1: Check right bound condition
		double sigv=vb/va;
		// Bounds on mu exist only when the other aircraft is at least as fast as this one (sigv >=
		// 1). asin(1/sigv) is defined only for sigv >= 1. When sigv < 1 only the safety-margin
		// check below applies.
		if (sigv>1) {
			double muMax = Util.headingCheck(Math.asin(1/sigv) + (xb-xr) - Math.PI);
			double muMin = Util.headingCheck(-Math.asin(1/sigv) + (xb-xr) + Math.PI);
			if ((mu<muMin) || (mu>muMax)) dovec=true;
		} else if (sigv==1)   {
			double muMax = Util.headingCheck(xb - xr - Math.PI/2);
			if (mu>muMax) dovec=true;
		}
		// // Case 2: Check safety margin
		if (Math.abs(mu)> dVrMax) dovec=true;

		if ((Math.abs(mu)> dVrMax) || dovec) { //Vec case
			// Vector case: fly twice the distance to first loss before turning back, at least 40.
			// For example, dfl 15 gives 40 and dfl 30 gives 60. At dfl 20 both rules give 40.
			double Dtbk = 2*dfl;
			if (dfl < 20.) { // Vec duration
				Dtbk = 40.;
			}
			return new TurnResults(xatgt, Dtbk, true, 0., Resolution.SUCCEEDED_REDUCED);
			// end vec case
		}

		// Closest approach along the relative velocity for the target heading. For example, LoS 10
		// and beta 30 degrees give rMin 5.
		double rMin = LoS.distance * Math.sin(Math.abs(beta));

		if (rMin<rSep){
			// closest approach below separation, no turn to return.
			return new TurnResults(xa, 0., false, rMin, Resolution.ERR_TURN_NO_SEPARATION);
		}

		// Here we compute AE and AD:
		double AE = LoS.distance* Math.cos(alpha);
		double AD = AE/Math.cos(mu);


		// AD is a distance in the relative frame. Dividing by the relative speed gives a time, and
		// multiplying by own speed va turns it into distance flown by this aircraft.
		double dtbk = AD*va/rtgt.distance;
		double xrp = Util.headingCheck(xr+mu);
		double dxrp = xrp-rtgt.angle;

		// Rejects the turn when the relative heading implied by mu differs from the relative
		// velocity actually obtained by more than 0.1 degree.
		if (Math.abs(dxrp) > Math.toRadians(0.1)){
			return new TurnResults(xa, 0., false, rMin, Resolution.ERR_TURN_NO_TURN);
		}

		double dtbk_final = dtbk;
		// limits
		if (dtbk < dfl)	dtbk_final = dfl; // Lower limit
		else if (dtbk > 300.) dtbk_final = 300; // Upper limit

		return new TurnResults(xatgt, dtbk_final, true, rMin, 0);
	}
	
	private static TurnbackResults getTurnback(
			Position currentPosition,
			double X0,
			double x2aux,// heading to aux point in rad
			double d2aux,// distance to aux point
			ArrayList cwp,
			ArrayList wpl,	
			double dfl) {

		// Max TB maneuver:
		double TBang_mx = Math.toRadians(90.);// 90 deg max
		// An empty list must return here, because the fallback below reads the last candidate.
		if (cwp == null || cwp.size() == 0) {
			return new TurnbackResults(currentPosition, Resolution.ERR_TURN_NO_TURNBACK); //Didn't work
		}

		Position auxwp = currentPosition.getNewPosition(x2aux, d2aux);

		// iterate over candidate waypoints to find a good turnback:
		for (int k = 0; k < cwp.size(); k++) {
			int cwptid = (int) cwp.get(k);
			Waypoint candidate = (Waypoint) wpl.get(cwptid);
			// rhumb line between aux point and candidate waypoint
			Util.Vector returnVec = auxwp.getRhumlineTo(candidate.location);

			double TBang = Util.headingCheck( returnVec.angle - x2aux );
			// The first candidate in list order wins. Its return leg must be longer than the
			// outbound leg, and the turnback must be less than 90 degrees off the outbound
			// heading.
			if ((returnVec.distance > d2aux) && (Math.abs(TBang) < TBang_mx)) {
				// Acceptable turnback distance and angle.
				return new TurnbackResults(currentPosition, auxwp, candidate);

			} // end turn angle and turn distance check
		} // end candidate waypoint loop

		// No valid wp found:
		// try shorter distances to the aux point, towards the last candidate.
		int cwptid = (int) cwp.get(cwp.size() - 1);
		Waypoint candidate = (Waypoint) wpl.get(cwptid); // The last candidate point

		Util.Vector V1 = currentPosition.getRhumlineTo(candidate.location);
		double gamma = Util.headingCheck(x2aux - V1.angle);
		// Distance along heading x2aux to the point that is equally far from the current position
		// and the last candidate. For example, V1 of 20 at gamma 60 degrees gives 10 / 0.5 = 20.
		// When gamma is beyond 90 degrees, RL1 is negative and the loop ends on its first pass.
		double RL1 = (V1.distance / 2.) / Math.cos(gamma);
		double K = 0.95;

		// Tries K = 0.95, 0.85 and so on down to about 0.05, ten tries at most. It stops early
		// once the shortened leg falls below dfl.
		while (K> 0.) {

			double new_d2tb = K * RL1; 
			if (new_d2tb < dfl)
				break;

			Position new_auxwp = currentPosition.getNewPosition(x2aux, new_d2tb);

			Util.Vector retVec = new_auxwp.getRhumlineTo(candidate.location);

			double TBang = Util.headingCheck( retVec.angle - x2aux );
	
			// The return leg is still compared with the original d2aux, not with the shortened
			// new_d2tb.
			if ((retVec.distance > d2aux) && (Math.abs(TBang) < TBang_mx)) {
				// This was a valid return:
				return new TurnbackResults(currentPosition, new_auxwp, candidate);
			}

			K -= .1;
		} // end while loop

		return new TurnbackResults(currentPosition, Resolution.ERR_TURN_NO_TURNBACK);
	} // end auxilliary point turnback

}

/*
 * Resolves a two-flight conflict by first trying speed maneuvers, when at least one flight is an
 * arrival and both share a final fix, and then falling back to path-stretch maneuvers. resolve
 * stores the AdvancedConflictResolver and DataLogger in fields that the private helpers read, so
 * the helpers only work once resolve has set them. Each helper chooses which flight to maneuver
 * first and calls the resolver's maneuver methods in turn. AACParams.doFirstResolution decides
 * whether a success ends the sequence or every applicable attempt still runs, in which case the
 * last result is kept.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.io.Serializable;

public class ArrivalTestResolver extends Resolver implements Serializable {

	/**
	 * Set on every resolve call and read by the maneuver helpers; null before the first call.
	 */
	private AdvancedConflictResolver m_resolver;
	private DataLogger m_logger;
	
	/**
	 * Pair of flights in the order maneuvers are attempted: tryFirst is tried before trySecond.
	 */
	private class ResolutionOrder {
		ConflictFlightData tryFirst;
		ConflictFlightData trySecond;
		ResolutionOrder(ConflictFlightData ac1, ConflictFlightData ac2) {tryFirst = ac1; trySecond = ac2;}
	}

	private boolean m_analyticalTurnsDone = false;

	public ArrivalTestResolver() {
		
	}

	@Override
	public TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
		m_resolver = theResolver;
		m_logger = theLogger;
		Object resolution = null;
		m_analyticalTurnsDone = false;
		ConflictDescriptionData cdata = new ConflictDescriptionData(theResolver, conflict );
		Resolution resolutionMsg = m_logger.fillResolutionMessage( conflict, theResolver);
		ManeuverResults rv = null;
		// Horizontal maneuvers run only when the arrival attempt returns null or fails.
		rv = tryArrivalManeuver(conflict);
		if (rv == null || !rv.succeeded)
			rv = tryHorizontalManeuvers(conflict, cdata);
		if (rv != null && rv.succeeded)
			resolution = rv.trialPlan;
		Serializable [] params = {resolutionMsg};
		m_logger.doLogging( params );
		// A result that is non-null but failed still reports its type, delay and maneuvered
		// aircraft, with a null resolution. TYPE_NONE with zero delay is returned only when both
		// helpers give null.
		if (rv != null ){
			return ( new TrialPlan( resolution, rv.type, rv.planDelay,rv.theManeuver.descriptor.maneuveredAcId, rv.createdConflict ) );
		}
		else
			return ( new TrialPlan( resolution, ResolutionAttempt.TYPE_NONE, 0l,0, null) );
	}
	
	/**
	 * Returns null unless at least one flight is an arrival and both share a final fix. If only
	 * one flight is an arrival, the non-arrival is maneuvered first. With two undelayed arrivals,
	 * the lower final fix altitude goes first, and if those are equal the earlier final fix time
	 * goes first. Otherwise the more delayed flight goes first and equal delays fall to the second
	 * flight: delays of 300 and 60 try the first flight first, delays of 60 and 60 try the second.
	 */
	private ManeuverResults tryArrivalManeuver (Conflict c ) {
		ManeuverResults rv = null;
		ResolutionOrder attemptOrder;
		if ( (!Util.isArrival(c.firstFlight)) && (!Util.isArrival(c.secondFlight)) ) {
			return rv;
		}
		if ( !ConflictUtil.isSameFinalFix(c) ) { 
			return rv;
		}
		long ac1delay = AdvancedConflictResolver.getUpdatedArrivalDelay (c.firstFlight.flightId );
		long ac2delay = AdvancedConflictResolver.getUpdatedArrivalDelay( c.secondFlight.flightId);
		if ( !Util.isArrival(c.firstFlight) ) {
			attemptOrder = new ResolutionOrder( c.firstFlight, c.secondFlight );
		}
		else if ( !Util.isArrival(c.secondFlight) ) {
			attemptOrder = new ResolutionOrder( c.secondFlight, c.firstFlight );
		}
		else if ((ac1delay <= 0) && (ac2delay <= 0)) {
			// neither one has delay
			if (c.firstFlight.finalFixAltitudeFeet < c.secondFlight.finalFixAltitudeFeet ) {
				attemptOrder = new ResolutionOrder( c.firstFlight, c.secondFlight );
			}
			else if (c.firstFlight.finalFixAltitudeFeet > c.secondFlight.finalFixAltitudeFeet ) {
				attemptOrder = new ResolutionOrder( c.secondFlight, c.firstFlight );
			}
			else { // same final fix alt.
				// flight that arrives first has priorty
				if (ConflictUtil.getFinalFixTime(c.firstFlight) > ConflictUtil.getFinalFixTime(c.secondFlight)){
					attemptOrder = new ResolutionOrder( c.secondFlight,c.firstFlight );
				}else{
					attemptOrder = new ResolutionOrder( c.firstFlight, c.secondFlight );
				}
			}
		}
		else if ( ((ac1delay > 0) && (ac1delay > ac2delay)) ) {
			attemptOrder = new ResolutionOrder( c.firstFlight, c.secondFlight );
		} else {
			attemptOrder = new ResolutionOrder( c.secondFlight, c.firstFlight );
		}
		// simple speed maneuver only for a flight level at cruise and well above its final fix
		if ( (attemptOrder.tryFirst != null) &&
				(Math.abs( attemptOrder.tryFirst.currentPosition.altitudeFeet - attemptOrder.tryFirst.cruiseAltitudeFeet ) < 30.0) &&
				(attemptOrder.tryFirst.shortTermTrajectory.size() > 25) && 
				(Math.abs( ((ConflictPoint)attemptOrder.tryFirst.shortTermTrajectory.get(25)).altitudeFeet - 
						attemptOrder.tryFirst.cruiseAltitudeFeet ) < 30.0) &&
				((attemptOrder.tryFirst.currentPosition.altitudeFeet) > (attemptOrder.tryFirst.finalFixAltitudeFeet + 2000.0)) &&
				(ConflictUtil.getState(attemptOrder.tryFirst) == 0) )
				{
				// overshoot or undershoot final fix depending on which lands later
				int sign;
				// sign is -1 when this flight reaches its final fix later than the other flight,
				// otherwise +1.
				if (ConflictUtil.getFinalFixTime(attemptOrder.tryFirst) >
					ConflictUtil.getFinalFixTime(attemptOrder.trySecond)) {
					sign = -1;
				}
				else {
					sign = 1;
				}
				rv = m_resolver.trySimpleSpeedManeuver(c,attemptOrder.tryFirst,sign);
			}
		// With doFirstResolution off, this still runs after a success and overwrites rv, so the
		// method returns the last maneuver tried.
		if ( ((!AACParams.doFirstResolution()) || (rv == null) || (!rv.succeeded)) &&
				(attemptOrder.tryFirst != null) &&
				((attemptOrder.tryFirst.currentPosition.altitudeFeet) > (attemptOrder.tryFirst.finalFixAltitudeFeet + 2000.0))
				) {
			rv =  m_resolver.tryArrivalSpeedManeuver(c,attemptOrder.tryFirst);
		}
		// Same cruise test as above, applied to the second flight, with the sign taken against the
		// first flight's final fix time.
		if ( ((!AACParams.doFirstResolution()) || (rv == null) || (!rv.succeeded) ) &&
				(attemptOrder.trySecond != null) &&
				(Math.abs( attemptOrder.trySecond.currentPosition.altitudeFeet - attemptOrder.trySecond.cruiseAltitudeFeet ) < 30.0) &&
				(attemptOrder.trySecond.shortTermTrajectory.size() > 25) && 
				(Math.abs( ((ConflictPoint)attemptOrder.trySecond.shortTermTrajectory.get(25)).altitudeFeet - 
						attemptOrder.trySecond.cruiseAltitudeFeet ) < 30.0) &&
				((attemptOrder.trySecond.currentPosition.altitudeFeet) > (attemptOrder.trySecond.finalFixAltitudeFeet + 2000.0)) &&
				(ConflictUtil.getState(attemptOrder.trySecond) == 0) )
				{ 
				// overshoot or undershoot final fix depending on which lands later
				int sign;
				if (ConflictUtil.getFinalFixTime(attemptOrder.trySecond) >
					ConflictUtil.getFinalFixTime(attemptOrder.tryFirst)) {
					sign = -1;
				}
				else {
					sign = 1;
				}
				rv = m_resolver.trySimpleSpeedManeuver(c,attemptOrder.trySecond,sign);
			}
		
		if ( ((!AACParams.doFirstResolution()) || (rv == null) || (!rv.succeeded)) &&
				(attemptOrder.trySecond != null) &&
				((attemptOrder.trySecond.currentPosition.altitudeFeet) > (attemptOrder.trySecond.finalFixAltitudeFeet + 2000.0)) ) {
			rv = m_resolver.tryArrivalSpeedManeuver(c,attemptOrder.trySecond);
		}		
		return rv;
	}
	
	/**
	 * Two arrivals: the flight reaching its final fix later goes first. Otherwise an in-trail pair
	 * tries the slower true airspeed first, and any other pair tries the longer path distance to
	 * the final fix first. Each tie falls to the second flight.
	 */
	private ManeuverResults tryHorizontalManeuvers(Conflict c, ConflictDescriptionData cdata) {
		
		ManeuverResults rv = null;
		ConflictFlightData tryFirst;
		ConflictFlightData trySecond;
		// order arrivals by arrival time
		if (Util.isArrival(c.firstFlight) && (Util.isArrival(c.secondFlight))) {
			if (ConflictUtil.getFinalFixTime(c.firstFlight) > ConflictUtil.getFinalFixTime(c.secondFlight)){
				tryFirst = c.firstFlight;
				trySecond = c.secondFlight;
			}else{
				tryFirst = c.secondFlight;
				trySecond = c.firstFlight;
			}
		}
		else {
			// In-trail: try the slower one first
			if (cdata.isIntrail)
			{
				if (c.firstFlight.currentPosition.trueAirspeedKnots < c.secondFlight.currentPosition.trueAirspeedKnots)
				{
					tryFirst = c.firstFlight;
					trySecond = c.secondFlight;
				}
				else
				{
					tryFirst = c.secondFlight;
					trySecond = c.firstFlight;
				}
			}
			else if (ConflictUtil.getFinalFixDistance(c.firstFlight) > ConflictUtil.getFinalFixDistance(c.secondFlight)){
					// flight with a further path distance to its final fix goes first. 
				tryFirst = c.firstFlight;
				trySecond = c.secondFlight;
			}else{
				tryFirst = c.secondFlight;
				trySecond = c.firstFlight;
			}
		}
		
		// With doFirstResolution off, the second attempt always runs and replaces this result,
		// even when this one succeeded.
		rv = m_resolver.tryPathStretchManeuverFA(c,tryFirst);
		if (	((rv != null) && (rv.succeeded))
				&& (AACParams.doFirstResolution()))
			return rv;
		rv = m_resolver.tryPathStretchManeuverFA(c,trySecond);
		if (	((rv != null) && (rv.succeeded))
				&& (AACParams.doFirstResolution()))
			return rv;
		
		return rv;
	}
}

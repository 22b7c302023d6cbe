package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.io.Serializable;

/************************************************************************/
/**
 * The VerticalFirstResolver extends Resolver.
 * It implements the logic for resolving two-aircraft conflicts by testing
 * tactical maneuvers in a prediction-verification scheme. It generally tests
 * altitude maneuvers first, and then horizontal maneuvers if necessary. In
 * general, it tries maneuvers for one aircraft before trying the second
 * aircraft. When first-resolution mode is on, maneuver attempts end as soon
 * as a maneuver succeeds.
 */

public class VerticalFirstResolver extends Resolver implements Serializable {
	
	/**
	 * Defines the resolution order of the two conflict aircraft. The first and
	 * second flights are dependent upon the situation, based on their type and
	 * location.
	 */
	private class ResolutionOrder {
		ConflictFlightData tryFirst;
		ConflictFlightData trySecond;
		
		/**
		 * Construct a ResolutionOrder.
		 * 
		 * @param ac1 First aircraft.
		 * @param ac2 Second aircraft.
		 */
		ResolutionOrder(ConflictFlightData ac1, 
				        ConflictFlightData ac2) {
			tryFirst = ac1;
			trySecond = ac2;
		}
	}
	
	// The conflict resolver.
	private AdvancedConflictResolver m_resolver;
	// The data logger.
	private DataLogger m_logger;
	// Keep track of special analytical conflicts done.
	private boolean m_analyticalTurnsDone;
	private boolean m_ac1_ps_done;
	private boolean m_ac2_ps_done;
	
	/**
	 * Construct a VerticalFirstResolver.
	 */
	public VerticalFirstResolver() {
		m_analyticalTurnsDone = false;
		m_ac1_ps_done = false;
		m_ac2_ps_done = false;
	}
	
	/**
	 * Resolve the given two-aircraft conflict. 
	 */
	@Override
	public TrialPlan resolve(Conflict conflict, 
			                 AdvancedConflictResolver theResolver,
			                 DataLogger theLogger) {
		
		m_resolver = theResolver;
		m_logger = theLogger;
		Object resolution = null;
		// These flags limit the analytical turn and each aircraft's path stretch to one try per
		// conflict. They must be reset here because the same instance resolves many conflicts.
		m_analyticalTurnsDone = false;
		m_ac1_ps_done = false;
		m_ac2_ps_done = false;
		
		// Helper object for keeping track of conflict information.
		ConflictDescriptionData cdata = new ConflictDescriptionData(theResolver, conflict);
		Resolution resolutionMsg = m_logger.fillResolutionMessage(conflict, theResolver); 
		ManeuverResults rv = null;
		
		// Find order in which to try resolutions.
		ResolutionOrder attemptOrder = getResolutionOrder(conflict);

			// Try extend of existing temporary altitude maneuvers first.
			rv = tryExtendManeuvers(conflict, attemptOrder);

			// If maneuver has not succeeded and the requirement is to try
			// first success first, then try an arrival maneuver.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {

				// Try arrival maneuvers.
				rv = tryArrivalManeuver(conflict, cdata);
			}

			// If the maneuver has not succeeded and the requirement is to try
			// first success first, then do all horizontal maneuvers first.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {
				// This condition and the one guarding the later horizontal step are exact
				// complements. As a result, horizontal maneuvers run at most once per resolve,
				// either before or after the altitude maneuvers.
				if ((AACParams.getDoHorizontalFirst()) ||
						(cdata.isIntrail) ||
						((cdata.isMerge))) {

					rv = tryHorizontalManeuvers(conflict, cdata);
				}
			}

			// If the maneuver has not succeeded and the requirement is to try
			// first success first, then try a vertical maneuver for one of
			// the aircraft involved in the conflict, depending on situation.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {
				if (attemptOrder.tryFirst != null) {

					rv = tryAltManeuvers(conflict, attemptOrder.tryFirst);
				}
			}

			// If the maneuver has not succeeded and the requirement is to try
			// first success first, then try a vertical maneuver for one of
			// the aircraft involved in the conflict, depending on situation.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {
				if (attemptOrder.trySecond != null) {
					rv = tryAltManeuvers(conflict, attemptOrder.trySecond);
				}
			}

			// If the maneuver has not succeeded and the requirement is to try
			// first success first, then do all horizontal maneuvers second.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {
				if ((!AACParams.getDoHorizontalFirst()) &&
						(!cdata.isIntrail) && (!cdata.isMerge)) {

					rv = tryHorizontalManeuvers(conflict, 
							                    cdata);
				}
			}
			
			// There are three outcomes. In first-resolution mode, a success is used directly. In
			// exhaustive mode, attempts are only compared and the best stored one is taken. In
			// first-resolution mode with no success, the code falls back to a reduced acceptance.
			if ((AACParams.doFirstResolution()) && 
					(rv != null) &&
					(rv.succeeded)) {
				resolution = rv.trialPlan;
				resolutionMsg.succeeded = true;
				resolutionMsg.succeededWith = rv.planType;
				resolutionMsg.maneuveredAc = rv.maneuveredAc;
				resolutionMsg.succeededType = rv.errcode;
			}
			else if (!AACParams.doFirstResolution()) {
				ResolutionDescriptor rd = m_resolver.findBestStoredResolution();
				
				if (rd != null) {
					if (rd.error.success) {
						m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
						resolutionMsg.succeeded = true;
						resolutionMsg.succeededWith = rd.descriptor.resolutionType;
						resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
						resolutionMsg.succeededType = rd.error.errcode;
						resolution = rd.trialPlan;
					}
					else {
						// This fallback runs only when exhaustive search stored no successful
						// plan. A failed best plan is still accepted, as SUCCEEDED_REDUCED, in two
						// cases: loss of separation is no more than 180000 after detection, or it
						// is an arrival conflict. In either case the plan must also create no new
						// conflict, or its new conflict must start less than 300000 after
						// detection.
						long timeToLoS = conflict.firstLossOfSeparationTime -
						         conflict.detectionTime;

						if ((timeToLoS <= 180000) || 
							( ConflictUtil.isArrivalConflict(conflict))) {
							if ( (rd != null)         &&
							     ( (rd.error.newConflict == null) ||
							       ( (rd.error.newConflict.firstLossOfSeparationTime -
		                         conflict.detectionTime) < 
		                         300000) ) ) {
							    // The stored descriptor itself is marked as a success, so anything
							    // reading it later through the resolver sees the reduced success
							    // as well.
							    rd.error.errcode = Resolution.SUCCEEDED_REDUCED;   
							    rd.error.success = true;
						     	m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
							    resolutionMsg.succeeded = true;
							    resolutionMsg.succeededWith = rd.descriptor.resolutionType;
							    resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
							    resolutionMsg.succeededType = rd.error.errcode;
								resolution = rd.trialPlan;
							}
						}
					}
				}
			}
			else {
				// This is the first-resolution mode with no success. The same reduced-acceptance
				// rule as the exhaustive branch is applied to the best stored attempt.
				long timeToLoS = conflict.firstLossOfSeparationTime -
				         		 conflict.detectionTime;

				if ((timeToLoS <= 180000) || 
					(ConflictUtil.isArrivalConflict(conflict))) {
					
					ResolutionDescriptor rd = m_resolver.findBestStoredResolution();
					if ( (rd != null) && ((rd.error.newConflict == null) ||
						 ( (rd.error.newConflict.firstLossOfSeparationTime -
					        conflict.detectionTime) < 
					        300000)) ) {
						   rd.error.errcode = Resolution.SUCCEEDED_REDUCED;   
						   rd.error.success = true;
					     	m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
						   resolutionMsg.succeeded = true;
						   resolutionMsg.succeededWith = rd.descriptor.resolutionType;
						   resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
						   resolutionMsg.succeededType = rd.error.errcode;
							resolution = rd.trialPlan;
						   // rv is replaced so that the returned TrialPlan takes its type, delay
						   // and maneuvered aircraft from the accepted stored descriptor, not from
						   // the last failed attempt.
						   rv = new ManeuverResults(rd.trialPlan, true, 0, 0, rd);
					}
				}
				// Only this branch clears succeeded explicitly. The other branches leave whatever
				// fillResolutionMessage set.
				if (resolution == null) {
					resolutionMsg.succeeded = false;
				}
			}
		
		Serializable params[] = new Serializable[1];
		params[0] = resolutionMsg;
		m_logger.doLogging(params);
		
		// acid is used only when no attempt returned a result. Any maneuveredAc other than the
		// first flight's name maps to the second flight.
		int acid = (resolutionMsg.maneuveredAc.equals(conflict.firstFlight.flightName)) ? 
				   conflict.firstFlight.flightId :
				   conflict.secondFlight.flightId;
		
		// Only keep the created conflict for error code 17.
		if ((rv != null) &&
			(rv.errcode != Resolution.SUCCEEDED_ARRIVAL)) {
			rv.createdConflict = null;
		}
		
		if (rv != null) {
		    // In exhaustive mode rv holds whatever the last attempt returned, while resolution
		    // comes from the stored best descriptor.
		    return new TrialPlan(resolution, rv.type, rv.planDelay, rv.theManeuver.descriptor.maneuveredAcId, rv.createdConflict);
		}
		else {
		    return new TrialPlan(resolution, ResolutionAttempt.TYPE_NONE, 0, acid, null);
		}
	}
	
	/**
	 * Try arrival maneuvers.
	 * 
	 * @param c The conflict.
	 * @param cdata The conflict description.
	 */
	private ManeuverResults tryArrivalManeuver(Conflict c, ConflictDescriptionData cdata) {
		ManeuverResults rv = null;

		if ((Util.isArrival(c.firstFlight)) || 
				(Util.isArrival(c.secondFlight))) {
			ResolutionOrder attemptOrder;

			// If not same fix, then this is not an arrival conflict.
			if (!ConflictUtil.isSameFinalFix(c)) {
				return rv;
			}

			long ac1delay = m_resolver.getUpdatedArrivalDelay(c.firstFlight.flightId);
			long ac2delay = m_resolver.getUpdatedArrivalDelay(c.secondFlight.flightId);

			if (!Util.isArrival(c.firstFlight)) {
				attemptOrder = new ResolutionOrder(c.firstFlight,
						c.secondFlight);
			}
			else if (!Util.isArrival(c.secondFlight)) {
				attemptOrder = new ResolutionOrder(c.secondFlight,
						c.firstFlight);
			}

			// Determine who to try first for arrival maneuvers.
			if ((ac1delay > 0) || (ac2delay > 0)) {
				if ((ac1delay > 0) && (ac1delay > ac2delay)) {
					attemptOrder = new ResolutionOrder(c.secondFlight,
							c.firstFlight);
				}
				else {
					attemptOrder = new ResolutionOrder(c.firstFlight,
							c.secondFlight);
				}
			}
			else {
				// With no delays, the aircraft with the lower final fix altitude goes first. On
				// equal altitudes, the order from the conflict description decides.
				if (c.firstFlight.finalFixAltitudeFeet <
						c.secondFlight.finalFixAltitudeFeet) {
					attemptOrder = new ResolutionOrder(c.firstFlight,
							c.secondFlight);
				}
				else if (c.firstFlight.finalFixAltitudeFeet >
				c.secondFlight.finalFixAltitudeFeet) {
					attemptOrder = new ResolutionOrder(c.secondFlight,
							c.firstFlight);
				}
				else {
					attemptOrder = new ResolutionOrder(cdata.firstAtFix,
							cdata.secondAtFix);
				}
			}

			// Try arrival speed maneuvers.
			rv = tryArrivalSpeedManeuvers(c, cdata, attemptOrder.tryFirst);

			// If success, then done. If not, try something else.
			if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {

				// Delay the first aircraft if appropriate.
				if (attemptOrder.tryFirst != null) {
					// The first aircraft is delayed only if the second already carries arrival
					// delay or the conflict is inter-stream. Inter-stream allows a full path
					// stretch, and otherwise only a slowdown is tried.
					if ((m_resolver.getUpdatedArrivalDelay(attemptOrder.trySecond.flightId) > 0) ||
							(cdata.isInterStream)) {
						if (cdata.isInterStream) {
							rv = tryDelayManeuvers(c, attemptOrder.tryFirst, false);
						}
						else {
							rv = tryDelayManeuvers(c, attemptOrder.tryFirst, true);
						}

						// If success, then done. If not, try something else.
						if ((rv == null) || (!rv.succeeded) || (!AACParams.doFirstResolution())) {
						}
						else {
							// This returns only on success in first-resolution mode. Otherwise the
							// speed result for the second aircraft replaces rv.
							return rv;
						}
					}
				}

				// Try arrival speed maneuvers.
				rv = tryArrivalSpeedManeuvers(c, cdata, attemptOrder.trySecond);
			}
			else {
				return rv;
			}
		}	  

		return rv;
	}
	
	/** 
	 * Try arrival speed maneuvers.
	 * 
	 * @param c The conflict.
	 * @param cdata The conflict description.
	 * @param ac Try resolutions for this aircraft.
	 */
	private ManeuverResults tryArrivalSpeedManeuvers(Conflict c, 
			                                         ConflictDescriptionData cdata,
			                                         ConflictFlightData ac) {
		ManeuverResults rv = null;
		
		if (ac == null) {
			return null;
		}
		
		// sign is -1 only when ac is the second aircraft at the fix. It is used for the simple
		// maneuver and for sequenced arrivals.
		int sign = (ac == cdata.secondAtFix) ? -1 : 1;
		
		// Simple speed maneuver for a level cruising aircraft well above its
		// final fix.
		if ( (Math.abs(ac.currentPosition.altitudeFeet - ac.cruiseAltitudeFeet) < 30) &&
			 (ConflictUtil.isPathLevel(ac, 300000)) &&
		     (ac.currentPosition.altitudeFeet > (ac.finalFixAltitudeFeet + 2000)) &&
		     (ConflictUtil.getState(ac) == 0) ) {

			rv = m_resolver.trySimpleSpeedManeuver(c, ac, sign);

			// If success, then done. If not, try something else.
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
				return rv;
			}
		}
		// Whenever the aircraft is more than 2000 ft above its fix, this step runs and replaces
		// the simple-speed result. Unsequenced aircraft try both signs, +1 first. Sequenced
		// aircraft try only sign.
		if (ac.currentPosition.altitudeFeet > ac.finalFixAltitudeFeet + 2000) {
			if (!cdata.isSequenced) {
				rv = m_resolver.tryArrivalSpeedManeuver(c, ac, 1);

				// If success, then done. If not, try something else.
				if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution()) ){
					return rv;
				}

				rv = m_resolver.tryArrivalSpeedManeuver(c, ac, -1);

				// If success, then done. If not, try something else.
				if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution()) ){
					return rv;
				}
			}
			else {
				rv = m_resolver.tryArrivalSpeedManeuver(c, ac, sign);

				// If success, then done. If not, try something else.
				if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution()) ){
					return rv;
				}		
			}
		}

		return rv;
	}
	
	/**
	 * Try extend maneuvers for the given conflict and aircraft.
	 * 
	 * @param c The conflict.
	 * @param attemptOrder The order of resolution attempt.
	 * 
	 */
	private ManeuverResults tryExtendManeuvers(Conflict c, ResolutionOrder attemptOrder) {
		ManeuverResults rv = null;

		// Try to extend the existing maneuver.
		if (m_resolver.isInTempAltManeuver(attemptOrder.tryFirst)) {
			rv = m_resolver.tryExtendAltManeuver(c, attemptOrder.tryFirst);

			// If success, then done. If not, try something else.
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution()) ){
				return rv;
			}
		}
		// In exhaustive mode, the second aircraft's result replaces the first's.
		if (m_resolver.isInTempAltManeuver(attemptOrder.trySecond)) {
			rv = m_resolver.tryExtendAltManeuver(c, attemptOrder.trySecond);

			// If success, then done. If not, try something else.
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution()) ){
				return rv;
			}
		}
		
		return rv;
	}

	/** 
	 * Try altitude maneuvers for the given conflict and aircraft.
	 * 
	 * @param c The conflict.
	 * @param ac The aircraft.
	 * @return The maneuver results.
	 * 
	 */
	private ManeuverResults tryAltManeuvers(Conflict c, ConflictFlightData ac) {
		ManeuverResults rv = null;
		// Climbing means climbing now, not descending at the conflict, and below the loss point.
		// It also means climbing at the conflict while more than 4000 ft under cruise.
		// isDescending requires the opposite states, so the two flags never both hold.
		boolean isClimbing = (( (ConflictUtil.getState(ac) == 1) &&
		                    (ConflictUtil.getStateAtConflict(ac) >= 0) &&
		                     (ac.currentPosition.altitudeFeet <
		                      ac.firstLossOfSeparation.altitudeFeet)) ||
		                      ( (ConflictUtil.getStateAtConflict(ac) == 1) &&
		                    	  (ac.currentPosition.altitudeFeet < 
		                    			  (ac.cruiseAltitudeFeet - 4000))) );
		
		boolean isDescending = (( (ConflictUtil.getState(ac) == -1) &&
		                       (ConflictUtil.getStateAtConflict(ac) <= 0) &&
		                     (ac.currentPosition.altitudeFeet >
		                      ac.firstLossOfSeparation.altitudeFeet)) );
		if (isClimbing) {

			rv = m_resolver.tryClimbTempAltManeuver(c, ac);

			// In first-resolution mode the climb result is returned whether or not it succeeded,
			// so cruise maneuvers are skipped.
			if (AACParams.doFirstResolution()) {
				return rv;
			}
		}
		// A descending aircraft gets no altitude maneuver here, so rv stays null.
		if (isDescending) {
			return rv;
		}
		else {
			// This also runs after a climb attempt in exhaustive mode, and it replaces that
			// result.
			rv = tryCruiseManeuvers(c, ac);
		}
		return rv;
	}

	/**
	 * Try cruise maneuvers.
	 * 
	 * @param c The conflict.
	 * @param ac The aircraft.
	 * @return The maneuver results.
	 */
	private ManeuverResults tryCruiseManeuvers(Conflict c, ConflictFlightData ac) {
		// This applies only when cruising now and at the conflict, within 100 ft of the
		// loss-of-separation altitude. A step maneuver is tried at or beyond max range, and a
		// descent below inside it.
		ManeuverResults rv = null;
		// Cruising now and at the conflict, at about the same altitude.
		if ((ConflictUtil.getState(ac) == 0) &&
				(ConflictUtil.getStateAtConflict(ac) == 0) &&
					(Math.abs(ac.getCurrentPosition().getAltitude() - 
							ac.getFirstLossOfSeparation().getAltitude()) < 100)) {

			// If path distance until we reach the fix is > range, then this is
			// a far out manuever.
			if (ConflictUtil.getFinalFixDistance(ac) >= AACParams.getMaxRange()) {
				rv = m_resolver.tryStepAltManeuver(c, ac);

				if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
					return rv;
				}
			}

			// Otherwise it is a close out maneuver.
			else {
				if (ConflictUtil.getFinalFixDistance(ac) < AACParams.getMaxRange()) {
					// If the path is level and the conflict is above the fix
					// crossing altitude, then descend below.
					if ((ConflictUtil.isPathLevel(ac, 300000)) && 
						((ac.firstLossOfSeparation.altitudeFeet > 
						  ac.finalFixAltitudeFeet + AACParams.getFixDelta())) ) {
						rv = m_resolver.tryDescentTempAltBelowManeuver(c, ac);

						if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
							return rv;
						}
					}
				}
			}
		}
		// Cruising now, descending at the conflict. 
		else if ((ConflictUtil.getState(ac) == 0) &&
			     (ConflictUtil.getStateAtConflict(ac) == -1) &&
			     (ac.getFirstLossOfSeparation().getAltitude() >
			       ac.finalFixAltitudeFeet + AACParams.getFixDelta())) {
			// This requires the loss point to be more than the fix delta above the final fix
			// altitude, so that a descent below it is possible.
			rv = m_resolver.tryDescentTempAltBelowManeuver(c, ac);
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
				return rv;
			}	
		}

		return rv;
	}
    
    /** 
     * Try delay (path stretch) maneuvers. 
     * 
     * @param c The conflict.
     * @param ac The aircraft.
     * @param slowdownOnly Try slowdown only.
     * @return The maneuver results.
     */
    private ManeuverResults tryDelayManeuvers(Conflict c, 
                                              ConflictFlightData ac, 
                                              boolean slowdownOnly) {
    	ManeuverResults rv = null;
    	
    	// The done flag is set before the attempt, so a failed stretch for this aircraft is not
    	// repeated later in the same conflict, whichever caller asks.
    	if ((ac.flightId == c.firstFlight.flightId) &&
    		(m_ac1_ps_done)) {
    		return null;
    	}
    	else if (ac.flightId == c.firstFlight.flightId) {
    		m_ac1_ps_done = true;
    	}
    	if ((ac.flightId == c.secondFlight.flightId) &&
        	(m_ac2_ps_done)) {
        		return null;
        	}
    	else if (ac.flightId == c.secondFlight.flightId) {
        		m_ac2_ps_done = true;
        	}

    	// If trying a path stretch by extending final fix time. 
    	if (!slowdownOnly) {
    		
    		// Arrivals stretch without a time window.
    		if (!Util.isArrival(ac)) {
    			// Non-arrivals stretch within a 0 to 180000 window. Arrivals call the overload
    			// without a window.
    			rv = m_resolver.tryPathStretchManeuverFA(c, ac, 0, 180000);
    		}
    		else {
    			rv = m_resolver.tryPathStretchManeuverFA(c, ac);
    		}
    	}
		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
			return rv;
		}

		// If trying a path stretch by extending final fix time. 
		if (Util.isArrival(ac) && 
				(ConflictUtil.isSameFinalFix(c)) && 
				(ConflictUtil.isSameFinalFixAlt(c))) {
			rv = m_resolver.tryPathStretchManeuverFA(c, 
											         ac, 
											         ConflictUtil.getArrivalSpeed(ac));
		}
		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
			return rv;
		}
		
		// Only a success in first-resolution mode is returned. Every other outcome gives null, so
		// callers never see a failed delay result.
		return null;
    }
    
    /** 
     * Try delay (path stretch) maneuvers. 
     * 
     * @param c The conflict.
     * @param slowdownOnly Try slowdown only.
     * @return The maneuver results.
     */
    private ManeuverResults tryArrivalDelayManeuvers(Conflict c, 
                                                     boolean slowdownOnly) {
    	ManeuverResults rv = null;

    	// Set path stretch booleans set to true, since we will do them now in 
    	// delay maneuvers.
    	m_ac1_ps_done = true;
    	m_ac2_ps_done = true;
    	ConflictFlightData tryFirst;
    	ConflictFlightData trySecond;

    	// The aircraft with the later final fix time is stretched first. On equal times, the
    	// second flight goes first.
    	if (ConflictUtil.getFinalFixTime(c.firstFlight) > 
    		ConflictUtil.getFinalFixTime(c.secondFlight)) {
    		tryFirst = c.firstFlight;
    		trySecond = c.secondFlight;
    	}
    	else {
    		tryFirst = c.secondFlight;
    		trySecond = c.firstFlight;
    	}
    	
    	// If trying a path stretch by extending final fix time.
    	if (!slowdownOnly) { 
    		// The order is a short window for each aircraft, then the window from 121000 to the
    		// maximum for each. The arrival-speed variants below repeat the same order. For
    		// example, the first flight is tried in the 0 to 120000 window, then the second flight
    		// in that window, then the first flight in the longer window.
    		rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, 0, 120000);
    		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    			return rv;
    		}
    		rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, 0, 120000);

    		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    			return rv;
    		}
    		rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, 121000, Long.MAX_VALUE);

    		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    			return rv;
    		}
    		rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, 121000, Long.MAX_VALUE);

    		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    			return rv;
    		}

    	}

    	// If trying a path stretch by extending final fix time. 
    	rv = m_resolver.tryPathStretchManeuverFA(c, 
    			tryFirst,
    			ConflictUtil.getArrivalSpeed(tryFirst),
    			0, 120000);
    	if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    		return rv;
    	}

    	rv = m_resolver.tryPathStretchManeuverFA(c,       			           
    			trySecond,
    			ConflictUtil.getArrivalSpeed(trySecond),
    			0, 120000);
    	if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    		return rv;
    	}

    	rv = m_resolver.tryPathStretchManeuverFA(c, 
    			tryFirst,
    			ConflictUtil.getArrivalSpeed(tryFirst),
    			121000, Long.MAX_VALUE);
    	if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    		return rv;
    	}

    	rv = m_resolver.tryPathStretchManeuverFA(c,       			           
    			trySecond,
    			ConflictUtil.getArrivalSpeed(trySecond),
    			121000, Long.MAX_VALUE);
    	if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
    		return rv;
    	}

    	return null;
    }

	/**
	 * Try horizontal maneuvers.
	 * 
     * @param c The conflict.
     * @param cdata Conflict description.
     * @return The maneuver results.
	 */
	private ManeuverResults tryHorizontalManeuvers(Conflict c, ConflictDescriptionData cdata) {
    	ManeuverResults rv = null;
    	ConflictFlightData tryFirst;
    	ConflictFlightData trySecond;

		// TEST ANALYTICAL CONFLICT RESOLUTION.
		// Ensure aircraft are not changing altitude.
		try {
			// The analytical turn is tried at most once per conflict. It needs both aircraft level
			// within 30 ft of each other now and at the loss point, each within 5000 ft of its own
			// loss altitude, and a collision angle over 20 degrees. It also needs straight paths
			// and two non-arrivals.
			if ( (!m_analyticalTurnsDone) && 
				 ( Math.abs(c.firstFlight.currentPosition.altitudeFeet -
						    c.secondFlight.currentPosition.altitudeFeet) < 30 ) &&
				 ( Math.abs(c.firstFlight.firstLossOfSeparation.altitudeFeet -
		                    c.secondFlight.firstLossOfSeparation.altitudeFeet) < 30 ) &&
		         ( Math.abs(c.firstFlight.currentPosition.altitudeFeet -
				             c.firstFlight.firstLossOfSeparation.altitudeFeet) < 5000 ) &&
		         ( Math.abs(c.secondFlight.currentPosition.altitudeFeet -
			                c.secondFlight.firstLossOfSeparation.altitudeFeet) < 5000 ) &&
			     ( c.getCollisionAngleDegrees() > 20 ) &&
			     ( 
			     	 ( ConflictUtil.isPathStraight(new Position(c.firstFlight.currentPosition), c.firstFlight.futureRoute, 150) ) &&
			     	 ( ConflictUtil.isPathStraight(new Position(c.secondFlight.currentPosition), c.secondFlight.futureRoute, 150) ) ) &&
			     ( !Util.isArrival(c.firstFlight) ) &&
			     ( !Util.isArrival(c.secondFlight) ) 	) {

				rv = m_resolver.tryAnalyticalTurnManeuver(c);
				m_analyticalTurnsDone = true;

				if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
					return rv;
				}

			}
		}
		catch (Exception e) {
			// Any exception here is printed, and the remaining horizontal maneuvers still run.
			e.printStackTrace(System.err);
		}
		// Path stretch arrivals combined where seq or m_merged.
		// Here we stretch path rather than trying resolution on a particular
		// aircraft.
		if ((Util.isArrival(c.firstFlight)) &&
			(Util.isArrival(c.secondFlight)) &&
			(ConflictUtil.isSameFinalFix(c)) &&
			(ConflictUtil.isSameFinalFixAlt(c))) {

			// When both aircraft are arrivals sharing the fix and its altitude, this result is
			// returned directly. The turn order and speed maneuvers below are skipped.
			return tryArrivalDelayManeuvers(c, false);	
		}

		// FIRST FLIGHT should be set to the aircraft that is going to
		// execute the first maneuver.
		if (m_resolver.isInTempAltManeuver(c.secondFlight) ) {
			// An aircraft already in a temporary altitude maneuver is tried second.
			tryFirst = c.firstFlight;
			trySecond = c.secondFlight;
		}
		else if (m_resolver.isInTempAltManeuver(c.firstFlight) ) {
			tryFirst = c.secondFlight;
			trySecond = c.firstFlight;
		}
		else if (( Util.isArrival(c.firstFlight)) &&
		         ( Util.isArrival(c.secondFlight)) &&
		         ( ConflictUtil.isSameFinalFix(c) ) ) {

			if (c.firstFlight.finalFixAltitudeFeet < 
				c.secondFlight.finalFixAltitudeFeet) {
				tryFirst = c.firstFlight;
				trySecond = c.secondFlight;
			}
			else if (c.secondFlight.finalFixAltitudeFeet <
					 c.firstFlight.finalFixAltitudeFeet ) {
				tryFirst = c.secondFlight;
				trySecond = c.firstFlight;
			}
			else {
				// On equal fix altitudes the second flight is tried first.
				tryFirst = c.secondFlight;
				trySecond = c.firstFlight;
			}
		}
		else if ( (cdata.isIntrail) ) {
			// When in trail, the slower aircraft is tried first.
			if (c.firstFlight.currentPosition.trueAirspeedKnots <
				c.secondFlight.currentPosition.trueAirspeedKnots ) {
				tryFirst = c.firstFlight;
				trySecond = c.secondFlight;
			}
			else {
				tryFirst = c.secondFlight;
				trySecond = c.firstFlight;
			}
		}
		else if (ConflictUtil.getFinalFixDistance(c.firstFlight) >
				 ConflictUtil.getFinalFixDistance(c.secondFlight) ) {
			// Otherwise the aircraft farther from its final fix is tried first. On a tie the
			// second flight goes first.
			tryFirst = c.firstFlight;
			trySecond = c.secondFlight;
		}
		else {
			tryFirst = c.secondFlight;
			trySecond = c.firstFlight;
		}

		// Either call returns null at once if that aircraft was already stretched for this
		// conflict.
		rv = tryDelayManeuvers(c, tryFirst, false);
		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
			return rv;
		}

		rv = tryDelayManeuvers(c, trySecond, false);
		if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
			return rv;
		}

		// Speed maneuvers are tried only for in-trail conflicts.
		if ((cdata.isIntrail) ) {
			rv = m_resolver.trySpeedManeuver(c, tryFirst);		

			// If success, then done. If not, try something else.
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
				return rv;
			}

			rv = m_resolver.trySpeedManeuver(c, trySecond);		

			// If success, then done. If not, try something else.
			if ((rv != null) && (rv.succeeded) && (AACParams.doFirstResolution())) {
				return rv;
			}
		}
        
		return rv;
	}

	/**
	 * Is the aircraft an overflight.
	 * 
	 * @param ac The aircraft.
	 * @return True if it is an overflight situation.
	 */
	private boolean isOverflight(Conflict c, ConflictFlightData ac) {
		// An overflight is in cruise now and at the conflict, and farther than the minimum range
		// from its final fix. c is not used.
		return  ((ConflictUtil.getState(ac) == 0) && (ConflictUtil.getStateAtConflict(ac) == 0)) && (ConflictUtil.getFinalFixDistance(ac) > AACParams.getMinRange());
	}
	
	/**
	 * Is the aircraft an arrival. 
	 * 
	 * @param ac The aircraft.
	 * @return True if it is an arrival.
	 */
	private boolean isArrival(ConflictFlightData ac) {
		// This local test is separate from Util.isArrival. getResolutionOrder applies
		// Util.isArrival first and this one only in the later overflight cases.
		return (ac.isInCruise() && (ac.isDescendingAtConflict() || ac.isInCruiseAtConflict()) && (ConflictUtil.getFinalFixDistance(ac) <= AACParams.getMinRange()));
	}	
	
	/**
	 * Is the aircraft on a descending final. 
	 * 
	 * @param ac The aircraft.
	 * @return True if it is descending to an arrival fix.
	 */
	private boolean isOnFinal(ConflictFlightData ac) {
		return (ac.isDescending() && (ac.isDescendingAtConflict() || ac.isInCruiseAtConflict()) && (ac.finalFixAltitudeFeet == ac.cruiseAltitudeFeet));
	}	
	
	/**
	 * Is the aircraft changing altitude to a new cruise and at the time of the
	 * conflict will still not be at its new cruise.
	 * 
	 * @param ac The aircraft.
	 * @return True if it is descending to a new lower cruise.
	 */
	private boolean isAcquiringNewCruise(ConflictFlightData ac) {
		return (ac.isDescending() && 
				(ac.isDescendingAtConflict() ||	
				 ac.isInCruiseAtConflict()) && 
				(ac.finalFixAltitudeFeet != ac.cruiseAltitudeFeet));
	}	
	
	/**
	 * Is the aircraft a departure. 
	 * 
	 * @param ac The aircraft.
	 * @return True if it is a departure.
	 */
	private boolean isDeparture(ConflictFlightData ac) {
		return (ac.isClimbing() && (ac.isClimbingAtConflict() || ac.isInCruiseAtConflict()) );
	}
	
	/**
	 * Is the aircraft maneuvering. 
	 * 
	 * @param ac The aircraft.
	 * @return Always false.
	 */
	private boolean isManeuvering(ConflictFlightData ac) {
		return false;
	}
	
	/**
	 * Get the order with which to resolve the two aircraft by matching 
	 * parameters to a known set of resolution patterns.
	 */
	private ResolutionOrder getResolutionOrder(Conflict c) {
		
		// If the second aircraft is in a temporary altitude maneuver, try the
		// first aircraft first.
		if (m_resolver.isInTempAltManeuver(c.secondFlight)) {
			
			// The rules are checked in priority order, and the first match decides.
			return new ResolutionOrder(c.firstFlight,
										 c.secondFlight);
		}
		// If the first aircraft is in a temporary altitude maneuver, try the
		// second aircraft first.
		else if (m_resolver.isInTempAltManeuver(c.firstFlight)) {
			return new ResolutionOrder(c.secondFlight,
										c.firstFlight);
		}
		
		// If both arrivals we must try both. Order is based on state.
		else if (Util.isArrival(c.getFirstFlight()) &&
				  Util.isArrival(c.getSecondFlight())) {
			
			// If same final fix, then the one expected to arrive first goes
			// first.
			if (ConflictUtil.isSameFinalFix(c)) {
				// The aircraft with the earlier final fix time goes first. On equal times, the
				// second flight goes first.
				if (ConflictUtil.getFinalFixTime(c.firstFlight) <
					ConflictUtil.getFinalFixTime(c.secondFlight)) {
					
					return new ResolutionOrder(c.getFirstFlight(),
												c.getSecondFlight());
				} else {
					return new ResolutionOrder(c.getSecondFlight(),
										        c.getFirstFlight());
				}
			}
			// If not same fix, then lowest goes first.
			else {					
				// On equal altitudes the second flight goes first.
				if (c.getFirstFlight().currentPosition.altitudeFeet <
					c.getSecondFlight().currentPosition.altitudeFeet) {
					
					return new ResolutionOrder(c.getFirstFlight(),
												c.getSecondFlight());
				} else {
					return new ResolutionOrder(c.getSecondFlight(),
										        c.getFirstFlight());
				}
			}
		}
		
		// One lands, one overflies.
		else if (Util.isArrival(c.firstFlight) &&
			     !Util.isArrival(c.secondFlight)) {
			
			// When exactly one aircraft is an arrival, the non-arrival is tried first.
			return new ResolutionOrder(c.secondFlight,
										c.firstFlight);
		}
		
		// One lands, one overflies.
		else if (Util.isArrival(c.getSecondFlight()) &&
			     !Util.isArrival(c.firstFlight)) {
			
			return new ResolutionOrder(c.firstFlight,
										c.secondFlight);
		}
		// First aircraft is involved in another conflict.
		else if (m_resolver.isMultipleConflict(c, c.firstFlight) ) {
			
			// The first flight is checked before the second, so if both have other conflicts the
			// first flight goes first.
			return new ResolutionOrder(c.firstFlight,
										c.secondFlight);
		}
		// Second aircraft is involved in another conflict.
		else if (m_resolver.isMultipleConflict(c, c.secondFlight) ) {
			
			return new ResolutionOrder(c.secondFlight,
										c.firstFlight);
		}
		
		// Both departures.
		else if (isDeparture(c.getFirstFlight()) &&
				 isDeparture(c.getSecondFlight())) {

			// Higher cruise altitude goes first.
			if (c.getFirstFlight().cruiseAltitudeFeet > 
			    c.getSecondFlight().cruiseAltitudeFeet) {
				
				// On equal cruise altitudes the second flight goes first.
				return new ResolutionOrder(c.getFirstFlight(),
										   c.getSecondFlight());
			} else {
				return new ResolutionOrder(c.getSecondFlight(),
									       c.getFirstFlight());
			}
		}
		
		// One is departing, one is overflight.
		else if (isDeparture(c.getFirstFlight()) &&
				 isOverflight(c, c.getSecondFlight())) {
			
			// Above a 10 degree collision angle the departure goes first. Otherwise the overflight
			// goes first.
			if (c.getCollisionAngleDegrees() > 10) {

				return new ResolutionOrder(c.getFirstFlight(),
										   c.getSecondFlight());
			} else {						
				return new ResolutionOrder(c.getSecondFlight(),
									       c.getFirstFlight());
			}
		}
		
		else if (isDeparture(c.getSecondFlight()) &&
				 isOverflight(c, c.getFirstFlight())) {
			
			if (c.getCollisionAngleDegrees() > 10) {

				return new ResolutionOrder(c.getSecondFlight(),
										   c.getFirstFlight());
			} else {						
				return new ResolutionOrder(c.getFirstFlight(),
									       c.getSecondFlight());
			}
		}
		
		// One is arriving, one is overflight.
		else if (isOverflight(c, c.getFirstFlight()) &&
				 isArrival(c.getSecondFlight())) {
			
			if (c.getCollisionAngleDegrees() > 10) {
				// Above a 10 degree collision angle the arrival goes first. Otherwise the
				// overflight goes first.
				return new ResolutionOrder(c.getSecondFlight(),
										    c.getFirstFlight());
			} else {
				return new ResolutionOrder(c.getFirstFlight(),
										    c.getSecondFlight());
			}
		}
		
		// One is arriving, one is overflight.
		else if (isOverflight(c, c.getSecondFlight()) &&
				 isArrival(c.getFirstFlight())) {
			  
			if (c.getCollisionAngleDegrees() > 10) {
				  return new ResolutionOrder(c.getFirstFlight(),
						                     c.getSecondFlight());
			} else {
				return new ResolutionOrder(c.getSecondFlight(),
									        c.getFirstFlight());
			}
		}
		
		// Both are overflights. 
		else if (isOverflight(c, c.getFirstFlight()) &&
				 isOverflight(c, c.getSecondFlight())) {
			
			// The one farthest from the fix goes first.
			if (ConflictUtil.getFinalFixDistance(c.firstFlight) >
			    ConflictUtil.getFinalFixDistance(c.secondFlight)) {
				
				// On equal distances the second flight goes first.
				return new ResolutionOrder(c.getFirstFlight(),
										   c.getSecondFlight());
			}
			else {
				return new ResolutionOrder(c.getSecondFlight(),
									       c.getFirstFlight());
			}
		}
		
		// Else return in order.
		return new ResolutionOrder(c.getFirstFlight(),
								   c.getSecondFlight());
	}
}

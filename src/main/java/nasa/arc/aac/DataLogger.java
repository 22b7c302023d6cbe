package nasa.arc.aac;

import jalvotec.nasagents.collectable.ConflictData;
import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.collectable.TrialPlanDetails;
import jalvotec.nasagents.collectable.TrialPlanTrackingData;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class contains many of the resolution and tracking data logging
 * functions used by the resolution code in order to provide a uniform
 * way to log from the various resolution classes. The data is logged by
 * being converted into the appropriate object and then passed into
 * doLogging(Serializable[]).
 */
public abstract class DataLogger {


	
	/**
	 * Fill in the common fields of a resolution for this conflict.
	 * 
	 * @param c The conflict for which we are filling out the resolution information.
	 */
	public Resolution fillResolutionMessage(Conflict c, AdvancedConflictResolver resolver) {
		Resolution rv = new Resolution();

		// The description data is only used for the in-trail and merge flags further down.
		ConflictDescriptionData cdata = new ConflictDescriptionData(resolver,c);
		rv.simtime = c.detectionTime;
		
		rv.firstFlightId = c.getFirstFlight().getFlightId();
		rv.secondFlightId = c.getSecondFlight().getFlightId();
		rv.firstFlight = c.getFirstFlight().getFlightName();
		rv.secondFlight = c.getSecondFlight().getFlightName();
		// A resolution starts as not succeeded; callers must set it once a resolution works.
		rv.succeeded = false;
		rv.timeOfFirstLoss = c.firstLossOfSeparationTime;
		// This is in milliseconds, the same unit as the detection and loss times.
		rv.timeUntilFirstLoss = c.getFirstLossOfSeparationTime() - c.detectionTime;
		rv.timeOfMinSep = Util.timeFormat.format(new Date(c.getClosestApproachTime()));
		// compute the initial separation
		rv.initSep = 
			Util.distanceBetween(c.firstFlight.currentPosition.latitudeDegrees, 
					c.firstFlight.currentPosition.longitudeDegrees, 
					c.secondFlight.currentPosition.latitudeDegrees, 
					c.secondFlight.currentPosition.longitudeDegrees);
		
		rv.isSequenced = ConflictUtil.isSequencedConflict(c);
		rv.isPartiallySequenced = ConflictUtil.isParitallySequencedConflict(c);
		
		// record current and at-conflict states
		int ac1_curr_state = ConflictUtil.getState(c.firstFlight);
		int ac2_curr_state = ConflictUtil.getState(c.secondFlight);	
		int ac1_con_state = ConflictUtil.getStateAtConflict(c.firstFlight);
		int ac2_con_state = ConflictUtil.getStateAtConflict(c.secondFlight);		
		rv.conflictType = 
			ConflictUtil.stateToString(ac1_con_state)+"/"+
			ConflictUtil.stateToString(ac2_con_state);
		rv.currentType = 
			ConflictUtil.stateToString(ac1_curr_state)+"/"+
			ConflictUtil.stateToString(ac2_curr_state);
		// The distances are rounded to whole units and joined as "first/second", e.g. 12.4 and
		// 30.6 give "12/31".
		rv.finalFixDistances = (Math.round(ConflictUtil.getFinalFixDistance(c.firstFlight)) + "/" + 
				Math.round(ConflictUtil.getFinalFixDistance(c.secondFlight)));
		// Without a resolver, multipleConflict keeps its default value.
		if (resolver != null) {
			rv.multipleConflict = resolver.isMultipleConflict(c,c.firstFlight) || resolver.isMultipleConflict(c,c.secondFlight);
		}

		// log final fix distances and times, then the aircraft types
		rv.FF1 = Math.round(ConflictUtil.getFinalFixDistance(c.firstFlight));
		rv.FF2 = Math.round(ConflictUtil.getFinalFixDistance(c.secondFlight));
		// Final fix times are only filled for arrivals; the fields keep their defaults for other
		// flights.
		if (Util.isArrival(c.firstFlight)) 
			rv.finalFixTime1 = ConflictUtil.getFinalFixTime(c.firstFlight);
		if (Util.isArrival(c.secondFlight)) 
			rv.finalFixTime2 = ConflictUtil.getFinalFixTime(c.secondFlight);
		rv.acType1 = c.getFirstFlight().getAircraftType();
		rv.acType2 = c.getSecondFlight().getAircraftType();
		rv.theta = Util.roundTo(c.getCollisionAngleDegrees(), 1);			
		rv.isIntrail = cdata.isIntrail;
		rv.isMerge = cdata.isMerge;

		
		// Both the final fix and its altitude must match for the aircraft to count as sharing a
		// final fix.
		rv.sameFinalFix = ConflictUtil.isSameFinalFix(c) && ConflictUtil.isSameFinalFixAlt(c);
		
		// log whether both aircraft lose separation close to their final fix altitude
		double ac1Alt = c.getFirstFlight().getFirstLossOfSeparation().getAltitude() - c.getFirstFlight().finalFixAltitudeFeet;
		double ac2Alt = c.getSecondFlight().getFirstLossOfSeparation().getAltitude() - c.getSecondFlight().finalFixAltitudeFeet;
		// Both aircraft must lose separation no more than the fix delta above their final fix
		// altitude. For example, a loss at 11000 ft with a 10000 ft fix gives 1000 and counts only
		// if the delta is at least 1000. Losses below the fix altitude give negative values and
		// always count.
		if (ac1Alt <= AACParams.getFixDelta() && ac2Alt <= AACParams.getFixDelta())
			rv.lowConflictAltitude = true;
		else
			rv.lowConflictAltitude = false;
	
		// This is false when there is no resolver. Otherwise both first-loss points must lie in
		// the center, or both aircraft must be arrivals whose final fixes both lie in the center.
		rv.isInCenter = resolver != null && (
			(resolver.isInCenter(c.firstFlight.firstLossOfSeparation.latitudeDegrees,c.firstFlight.firstLossOfSeparation.longitudeDegrees) &&
			resolver.isInCenter(c.secondFlight.firstLossOfSeparation.latitudeDegrees,c.secondFlight.firstLossOfSeparation.longitudeDegrees)) ||
			(Util.isArrival(c.firstFlight) && Util.isArrival(c.secondFlight) && 
			resolver.isInCenter(c.firstFlight.getFinalFix().latitudeDegrees,c.firstFlight.getFinalFix().longitudeDegrees) &&
			resolver.isInCenter(c.secondFlight.getFinalFix().latitudeDegrees,c.secondFlight.getFinalFix().longitudeDegrees)));
		return rv;
	}


	/**
	 * logs data about an aircraft in the conflict detailed in cfd.
	 *  
	 * @param c The conflict.
	 * @param cfd The conflict data of the aircraft for which data needs to be logged.
	 * @param trialPlanId The current trial plan index.
	 */
	public void logFlightData(Conflict c, ConflictFlightData cfd, int trialPlanId) {
	    // Put in all the details about the flight.
		ConflictData log = new ConflictData();
		log.simtime = c.detectionTime;
		log.time = Util.timeFormat.format(new Date(c.detectionTime));
		log.losTime = Util.timeFormat.format(new Date(c.getFirstLossOfSeparationTime()));
		log.losTimeMillis = c.firstLossOfSeparationTime;
		log.minsepTime = Util.timeFormat.format(new Date(c.getClosestApproachTime()));
		log.minsepTimeMillis = c.closestApproachTime;
		log.isArrival = Util.isArrival(cfd);
		log.theta = c.getCollisionAngleDegrees();
		
		// add trial plan index
		log.trialPlanId = trialPlanId;

		// add further collision details
		log.min_vsep = Math.abs(c.firstFlight.closestApproach.altitudeFeet - c.secondFlight.closestApproach.altitudeFeet);
		// This is the horizontal distance between the two aircraft's closest-approach positions.
		// The vertical counterpart above is an absolute altitude difference, so it is never
		// negative.
		log.min_hsep = Util.distanceBetween(c.firstFlight.closestApproach.latitudeDegrees,c.firstFlight.closestApproach.longitudeDegrees,c.secondFlight.closestApproach.latitudeDegrees,c.secondFlight.closestApproach.longitudeDegrees);

		// log min metrics -- need to do some time-range calculations in order to correctly
		// log min vertical separation

		long maxtime;
		// The window for the minimum-separation scan is the conflict-free range, or the arrival
		// range if either aircraft is an arrival. Only trajectory points up to maxtime count.
		if (!(Util.isArrival(c.firstFlight) || Util.isArrival(c.secondFlight)))
			maxtime = c.detectionTime + AACParams.getConflictFreeRange();
		else
			maxtime = c.detectionTime + AACParams.getArrivalRangeMillis();

		log.min_hsep_alt = ConflictUtil.getMinSep(c.firstFlight.shortTermTrajectory,c.secondFlight.shortTermTrajectory,maxtime);
		log.min_vsep_alt = ConflictUtil.getMinVerticalSep(c.firstFlight.shortTermTrajectory,c.secondFlight.shortTermTrajectory,maxtime);

		// log flight names
		log.flightindex = cfd.getFlightId();
		log.firstConflictFlight = c.getFirstFlight().getFlightName();
		log.firstFlightIndex = c.getFirstFlight().getFlightId();
		log.secondConflictFlight = c.getSecondFlight().getFlightName();
		log.secondFlightIndex = c.getSecondFlight().getFlightId();

		// log states
		log.current_state = ConflictUtil.stateToString(ConflictUtil.getState(cfd));
		log.conflict_state = ConflictUtil.stateToString(ConflictUtil.getStateAtConflict(cfd));

		// log current flight data
		log.flightid = cfd.getFlightName();
		log.aircraftType = cfd.getAircraftType();

		// log climb data, if there is any
		log.cruiseAlt = cfd.cruiseAltitudeFeet;
		log.cruiseTAS = cfd.cruiseSpeedKnots;
		// Climb and descent points are logged only when both exist. If only one is present,
		// neither is recorded.
		if (cfd.topOfClimb != null && cfd.topOfDescent != null) {
			log.TOC = Util.timeFormat.format(new Date(cfd.getTopOfClimb().getTime()));
			log.TOD = Util.timeFormat.format(new Date(cfd.getTopOfDescent().getTime()));
			log.TOC_raw = cfd.topOfClimb.time;
			log.TOD_raw = cfd.topOfDescent.time;
			log.tod_lat = cfd.getTopOfDescent().getLatitude();
			log.tod_lon = cfd.getTopOfDescent().getLongitude();
			log.toc_lat = cfd.getTopOfClimb().getLatitude();
			log.toc_lon = cfd.getTopOfClimb().getLongitude();
		}

		// log the rest of flight data
		log.alt = cfd.currentPosition.altitudeFeet;
		log.hdg = cfd.currentPosition.headingDegrees;
		log.speed = cfd.currentPosition.trueAirspeedKnots;
		log.lat = cfd.currentPosition.latitudeDegrees;
		log.lon = cfd.currentPosition.longitudeDegrees;

		log.los_alt = cfd.firstLossOfSeparation.altitudeFeet;
		log.los_hdg = cfd.firstLossOfSeparation.headingDegrees;
		log.los_speed = cfd.firstLossOfSeparation.trueAirspeedKnots;
		log.los_lat = cfd.firstLossOfSeparation.latitudeDegrees;
		log.los_lon = cfd.firstLossOfSeparation.longitudeDegrees;

		log.minsep_alt = Util.roundTo(cfd.getClosestApproach().getAltitude(),1);
		log.minsep_hdg = Util.roundTo(cfd.getClosestApproach().getHeading(),1);
		log.minsep_speed = Util.roundTo(cfd.getClosestApproach().getTrueAirspeed(),1);
		log.minsep_lat = Util.roundTo(cfd.getClosestApproach().getLatitude(),3);
		log.minsep_lon = Util.roundTo(cfd.getClosestApproach().getLongitude(),3);


		// log the waypoints of the future route
		String waypointString = "";
		ArrayList waypoints = cfd.futureRoute;
		// This builds "lat lon lat lon ..." with three decimals and single spaces, and no trailing
		// space. An empty route gives an empty string.
		for (int i=0; i<waypoints.size(); i++) {
		    waypointString += Util.roundTo(((ConflictFlightData.RoutePoint) waypoints.get(i)).getLatitude(),3);
		    waypointString += " ";
		    waypointString += Util.roundTo(((ConflictFlightData.RoutePoint) waypoints.get(i)).getLongitude(),3);
		    if (i < waypoints.size() - 1)
			waypointString += " ";
		}
		log.future_waypoints = waypointString;
		log.final_fix_distance = Util.roundTo(ConflictUtil.getFinalFixDistance(cfd),1);
		log.final_fix_time = ConflictUtil.getFinalFixTime(cfd);
		
		// log climb/descent cas to mach/mach to cas settings
		log.climbCas = cfd.climbCas;
		log.climbMach = cfd.climbMach;
		log.descentCas = cfd.descentCas;
		log.descentMach = cfd.descentMach;
		
		// log the information about this flight, to be handled by doLogging
		Serializable[] params = {log};
		// Each call logs exactly one ConflictData record for the one aircraft in cfd.
		doLogging(params);
		
	}

	/**
	 * logs data about a trial plan trajectory for the given conflict.
	 * 
	 * @param c the conflict
	 * @param trialPlan the trial plan
	 * @param trialPlanId the current trial plan index  
	 */
	public abstract void logTrialPlanTrajectory(Conflict c, Object trialPlan, int trialPlanId);

	/**
	 * Logs the trajectory details of the cfd object.
	 * 
	 * @param c the conflict
	 * @param cfd ground-truth information about the aircraft in the conflict that we are trying to log
	 * @param trialPlanId the current trial plan index
	 * 
	 */
	public void logFlightTrajectory(Conflict c, ConflictFlightData cfd, int trialPlanId) {
		
		int flightid = cfd.getFlightId();
		ArrayList trajectory = cfd.getShortTermTrajectory();
		// A null trajectory logs nothing. Otherwise one record is logged per trajectory point, and
		// the conflict fields are repeated in each record.
		if (trajectory != null) {
			for (int i=0; i<trajectory.size(); i++) {
				TrialPlanTrackingData log = new TrialPlanTrackingData();
				log.ac1 = c.getFirstFlight().getFlightName();
				log.ac1id= c.firstFlight.flightId;
				log.ac2 = c.getSecondFlight().getFlightName();
				log.ac2id = c.secondFlight.flightId;
				log.firstLossTime = Util.timeFormat.format(new Date(c.getFirstLossOfSeparationTime()));
				log.lossTime = c.firstLossOfSeparationTime;
				log.currentTime = Util.timeFormat.format(new Date(c.detectionTime));
				log.resolutionTime = c.detectionTime;
				log.planId = trialPlanId;

				ConflictPoint cp = (ConflictPoint) trajectory.get(i);
				log.altitude = Math.round(cp.getAltitude());
				// Mach is derived from the point's indicated airspeed and altitude rather than
				// stored in the trajectory.
				log.mach = Util.roundTo(Util.cas2mach(cp.indicatedAirspeedKnots, cp.altitudeFeet),3);
				log.cas = cp.getIndicatedAirspeed();
				log.time = Util.timeFormat.format(new Date(cp.getTime()));
				log.lat = cp.latitudeDegrees;
				log.lon = cp.longitudeDegrees;
				log.tas = cp.trueAirspeedKnots;
				log.flightid = cfd.flightName;
				log.flightindex = flightid;
				log.heading = cp.headingDegrees;
				log.rawTime = cp.time;
				log.hDot = cp.altitudeRateFpm;
				
				Serializable[] params = {log};
				doLogging(params);
			}
		}
	}

	/**
	 * Logs the trajectory of the trial plan.
	 * @param c the conflict associated with this trajectory
	 * @param flightid the flight identifier of the aircraft for which this trajectory should be logged
	 * @param trajectory a trial plan trajectory for flight "flightid"
	 * @param trialPlanID the index of the current trial plan trajectory
	 */
	public void logTrialPlanTrajectory(Conflict c, int flightid, ArrayList trajectory, int trialPlanID) {
	    
		// A null trajectory logs nothing. Values here are rounded to one decimal place, while mach
		// is rounded to three.
		if (trajectory != null) {
			for (int i=0; i<trajectory.size(); i++) {
				TrialPlanTrackingData log = new TrialPlanTrackingData();
				log.ac1 = c.getFirstFlight().getFlightName();
				log.ac1id= c.firstFlight.flightId;
				log.ac2 = c.getSecondFlight().getFlightName();
				log.ac2id = c.secondFlight.flightId;
				log.firstLossTime = Util.timeFormat.format(new Date(c.firstLossOfSeparationTime));
				log.lossTime = c.firstLossOfSeparationTime;
				log.currentTime = Util.timeFormat.format(new Date(c.detectionTime));
				log.resolutionTime = c.detectionTime;
				log.planId = trialPlanID;

				ConflictPoint cp = (ConflictPoint) trajectory.get(i);
				log.altitude = Util.roundTo(cp.altitudeFeet,1);
				log.mach = Util.roundTo(Util.cas2mach(cp.indicatedAirspeedKnots, cp.altitudeFeet),3);
				log.cas = Util.roundTo(cp.indicatedAirspeedKnots,1);
				log.time = Util.timeFormat.format(new Date(cp.time));
				log.lat = cp.latitudeDegrees;
				log.lon = cp.longitudeDegrees;
				log.tas = Util.roundTo(cp.trueAirspeedKnots,1);
				// The name is chosen by ID. Any ID other than the first flight's is labelled with
				// the second flight's name.
				if (flightid == c.getFirstFlight().getFlightId()) {
					log.flightid = c.getFirstFlight().getFlightName();
				}
				else {
					log.flightid = c.getSecondFlight().getFlightName();
				}
				log.flightindex = flightid;
				log.heading = Util.roundTo(cp.headingDegrees,1);
				log.rawTime = cp.getTime();
				log.hDot = Util.roundTo(cp.altitudeRateFpm,1);

				Serializable[] params = {log};
				doLogging(params);
			}
		}
	}


	/**
	 * Log a resolution attempt which cannot be handled and thus is aborted.
	 * 
	 * @param c the conflict for which we are attempting resolution
	 */
	public void logFailure(Conflict c) {

		ResolutionAttempt log = new ResolutionAttempt();
		log.time = Util.timeFormat.format(new Date(c.detectionTime));
		log.firstFlight = c.getFirstFlight().getFlightName();
		log.firstFlightId = c.firstFlight.flightId;
		log.secondFlight = c.getSecondFlight().getFlightName();
		log.secondFlightId = c.secondFlight.flightId;
		log.simtime = c.detectionTime;
		log.resolutionType = ResolutionAttempt.TYPE_FAILURE;
		log.succeeded = false;
		
		// Pick the error code by whether first loss is more than two minutes away.
		if (c.getFirstLossOfSeparationTime() - c.detectionTime > 120000L) {
			// More than 120000 ms (two minutes) between detection and first loss gives ERR_DELAY.
			// Exactly two minutes or less gives ERR_IRRESOLVABLE.
			log.errcode = Resolution.ERR_DELAY;	
		}
		else {
			log.errcode = Resolution.ERR_IRRESOLVABLE;	
		}		

		// record the states at conflict
		int ac1_con_state = ConflictUtil.getStateAtConflict(c.firstFlight);
		int ac2_con_state = ConflictUtil.getStateAtConflict(c.secondFlight);		
		log.conflictType = 
			ConflictUtil.stateToString(ac1_con_state)+"/"+
			ConflictUtil.stateToString(ac2_con_state);
		log.acTypes = c.getFirstFlight().getAircraftType() + "/" + c.getSecondFlight().getAircraftType();
		
		log.timeUntilLOS = Util.millisToMinSec(c.getFirstLossOfSeparationTime() - c.detectionTime);
		log.timeUntilMinSep = Util.millisToMinSec(c.getClosestApproachTime() - c.detectionTime);
		log.firstLossTime = Util.timeFormat.format(new Date(c.firstLossOfSeparationTime));
		log.timeOfFL = c.firstLossOfSeparationTime;
		
		
		Serializable params[] = {log};
		
		// log the information
		doLogging(params);
	}



	/**
	 * Logs a resolution descriptor for the given resolution types. 
	 * 
	 * @param c the conflict for which the descriptor was created
	 * @param res the resolution to within which the descriptor is contained
	 * @param trialPlanID the current trial plan index
	 */
	public void logResolutionAttempt(Conflict c, ResolutionDescriptor res, int trialPlanID) {
		
		// The log record is the descriptor object itself, so every field set below also changes
		// res.descriptor. Fields already filled there, such as newFirstLossTime, survive unless
		// overwritten.
		ResolutionAttempt log = res.descriptor;
		ConflictFlightData maneuveredAc, otherAc;
		// The maneuvered aircraft is inferred from the descriptor: no first-aircraft adjustment
		// and no new first-aircraft waypoints means the second flight was maneuvered, otherwise
		// the first. The same test chooses log.maneuveredAc further down, so both must change
		// together.
		if (res.descriptor.adjustment1 == 0 && res.descriptor.newWaypoints1.equals("")) {
			maneuveredAc = c.secondFlight;
			otherAc = c.firstFlight;
		}
		else {
			maneuveredAc = c.firstFlight;
			otherAc = c.secondFlight;
		} 		

		// set time of conflict
		log.simtime = c.detectionTime;
		log.time = Util.timeFormat.format(new Date(c.detectionTime));

		// set initial information
		log.firstFlight = c.getFirstFlight().getFlightName();
		log.firstFlightId = c.getFirstFlight().getFlightId();
		log.secondFlight = c.getSecondFlight().getFlightName();
		log.secondFlightId = c.getSecondFlight().getFlightId();
		log.acTypes = c.getFirstFlight().getAircraftType() + "/" + c.getSecondFlight().getAircraftType();
		log.firstLossTime = Util.timeFormat.format(new Date(c.firstLossOfSeparationTime));
		log.timeOfFL = c.firstLossOfSeparationTime;
		log.timeUntilLOS = Util.millisToMinSec(c.getFirstLossOfSeparationTime() - c.detectionTime);
		log.rawTimeUntilLOS = c.getFirstLossOfSeparationTime() - c.detectionTime;
		log.timeUntilMinSep = Util.millisToMinSec(c.getClosestApproachTime() - c.detectionTime);
		// these error codes count as success
		log.succeeded = (res.error.errcode == 0 || 
				res.error.errcode == Resolution.SUCCEEDED_REDUCED ||
				res.error.errcode == Resolution.SUCCEEDED_REDUCED_SEP || 
				res.error.errcode == Resolution.SUCCEEDED_ARRIVAL);
		// The error code also drives trialPlanID below: for the listed refusal and turn errors the
		// ID is logged as 0 rather than the caller's index.
		log.errcode = res.error.errcode;
		
		// Determine conflict type
		log.conflictType = Conflict.CONFLICT_DESCRIPTORS[c.getConflictType()];

		// report the trial plan ID unless the error code is one of these
		if (log.errcode == Resolution.ERR_AC_ALREADY_MANEUVERING ||
				log.errcode == Resolution.ERR_DELAY ||
				log.errcode == Resolution.ERR_IRRESOLVABLE ||
				log.errcode == Resolution.ERR_OUT_OF_ENVELOPE ||
				log.errcode == Resolution.ERR_OUT_OF_RANGE ||
				log.errcode == Resolution.ERR_TURN_NO_SEPARATION ||
				log.errcode == Resolution.ERR_TURN_NO_TURN ||
				log.errcode == Resolution.ERR_TURN_NO_TURNBACK ||
				log.errcode == Resolution.ERR_TURN_TURNBACK_TOO_FAR ||
				log.errcode == Resolution.ERR_TURN_TURN_TOO_FAR)
			log.trialPlanID = 0;
		else
			log.trialPlanID = trialPlanID;



		// note which aircraft was maneuvered
		if (res.descriptor.adjustment1 == 0 && res.descriptor.newWaypoints1.equals("")) {
			log.maneuveredAc = c.getSecondFlight().flightName;
			log.maneuveredAcId = c.secondFlight.flightId;
		}
		else {
			log.maneuveredAc = c.getFirstFlight().flightName;
			log.maneuveredAcId = c.firstFlight.flightId;
		}

		// log the trial plan line by line if there is one
		if (res.trialPlan != null) {
			String description = res.trialPlan.toString();
			// Each line of the plan text becomes its own record, with lineNumber counting from 0.
			// String.split drops trailing empty lines, so a description ending in newlines logs no
			// empty records.
			String []lines = description.split("\n");
			for (int i=0; i<lines.length; i++) {
				TrialPlanDetails tpd = new TrialPlanDetails();
				tpd.ac1id = c.firstFlight.flightId;
				tpd.ac1String = c.firstFlight.flightName;
				tpd.ac2id = c.secondFlight.flightId;
				tpd.ac2String = c.secondFlight.flightName;
				tpd.data = new String(lines[i]);
				tpd.firstLossTime = c.firstLossOfSeparationTime;
				tpd.firstLossTimeStr = Util.timeFormat.format(new Date(c.firstLossOfSeparationTime));
				tpd.lineNumber = i;
				tpd.resolutionTime = c.detectionTime;
				tpd.resolutionTimeStr = Util.timeFormat.format(new Date(c.detectionTime));
				// This must run after trialPlanID and maneuveredAc are set above, so each detail
				// line carries the same plan ID (possibly 0) and aircraft name as the attempt
				// record.
				tpd.trialPlanId = log.trialPlanID;
				tpd.acPlanString = log.maneuveredAc;
				
			    // Log it as a collectable
			    Serializable[] params = {tpd};
			    doLogging(params);
			}
		}

		Conflict newConflict = res.error.newConflict;
		// report new conflict if there is one
		if (newConflict != null && !Util.sameAc(c,newConflict)) {
			log.hasSecondary = true;
		}


		// set postconditions
		if (res.descriptor.newMinsep != 0) {
			// newMinsep comes from the first source available. A nonzero descriptor value wins.
			// Next is a new conflict between the same two aircraft. Otherwise it is computed from
			// the other aircraft's trajectory against the trial plan trajectory, up to maxtime.
			log.newMinsep = res.descriptor.newMinsep;		    
			log.newVerticalMinsep = res.descriptor.newVerticalMinsep;
		}
		else if (newConflict != null && Util.sameAc(newConflict,c)) {		    
			log.newMinsep = newConflict.minimumSeparation;	
			log.newVerticalMinsep = 
			Math.abs(newConflict.firstFlight.closestApproach.altitudeFeet -
					newConflict.secondFlight.closestApproach.altitudeFeet);
		}
		else {

			// do some time-range considerations for min-sep
			long maxtime;
			if (!(Util.isArrival(otherAc) || Util.isArrival(maneuveredAc)))
				maxtime = c.detectionTime + AACParams.getConflictFreeRange();
			else
				maxtime = c.detectionTime + AACParams.getArrivalRangeMillis();

			log.newMinsep = 
				ConflictUtil.getMinSep(otherAc.shortTermTrajectory,getTrialPlanTrajectory(res.trialPlan),maxtime);
			log.newVerticalMinsep = ConflictUtil.getMinVerticalSep(otherAc.shortTermTrajectory, getTrialPlanTrajectory(res.trialPlan),maxtime);
		}

		if (newConflict != null) {
			log.newFirstLossTime = Util.timeFormat.format(new Date(newConflict.firstLossOfSeparationTime));
			log.newTimeUntilFirstLoss = Util.millisToMinSec(newConflict.firstLossOfSeparationTime - c.detectionTime);
			ConflictFlightData conflictAc = null, manAc = null;
			// Whichever aircraft of the new conflict has the maneuvered ID is treated as manAc,
			// and the other as the conflicting aircraft. The conflict position is taken from
			// manAc's first loss point.
			if (log.maneuveredAcId == newConflict.firstFlight.flightId) {
				conflictAc = newConflict.secondFlight;
				manAc = newConflict.firstFlight;
			}
			else {
				conflictAc = newConflict.firstFlight;
				manAc = newConflict.secondFlight;
			}
			
			log.newConflictAC = conflictAc.flightName;
			log.newConflictAcId = conflictAc.flightId;
			log.newConflictLatitude = manAc.firstLossOfSeparation.latitudeDegrees;
			log.newConflictLongitude = manAc.firstLossOfSeparation.longitudeDegrees;
			log.newConflictAcArrivalTime = ConflictUtil.getFinalFixTime(conflictAc);
			// Long.MAX_VALUE from getFinalFixTime is recorded as 0, so the logged arrival time is
			// either a real time or 0.
			if (log.newConflictAcArrivalTime == Long.MAX_VALUE)
				log.newConflictAcArrivalTime = (long)0;
			// Any positive updated arrival delay for the conflicting aircraft counts as delayed;
			// zero or negative does not.
			if (AdvancedConflictResolver.getUpdatedArrivalDelay(conflictAc.flightId) > 0) {
				log.newConflictAcDelayed = true;
			}
			else {
				log.newConflictAcDelayed = false;
			}
				
			// record the figures
			if (!Util.sameAc(newConflict,c)) {
				// The secondary trajectory ID is only copied when the new conflict involves a
				// different aircraft pair. A new conflict between the same pair sets neither this
				// nor hasSecondary.
				log.secondaryTrajectoryID = res.error.newConflictTrajectoryID;			
				log.hasSecondary = true;
			}
		}
		else {
			// "N/A" is only written when the descriptor has no value yet, so a value set earlier
			// on the descriptor is kept.
			if (log.newFirstLossTime == null)
				log.newFirstLossTime = "N/A";
			if (log.newTimeUntilFirstLoss == null)
				log.newTimeUntilFirstLoss = "N/A";
			log.newConflictAC = "";
			log.secondaryTrajectoryID = 0;

			// get minsep info from the trial plan trajectory -- only in the
			// case where we don't have secondary conflict info
			if (res.trialPlan != null) {
				// Minimum separation is only recomputed here when there is no new conflict and a
				// trial plan with a non-null trajectory exists. Otherwise the value from the
				// branch above stands.
				ArrayList trialPlanTrajectory = getTrialPlanTrajectory(res.trialPlan);
				if (trialPlanTrajectory != null) {
					long maxtime;
					if (!(Util.isArrival(otherAc) || Util.isArrival(maneuveredAc)))
						maxtime = c.detectionTime + AACParams.getConflictFreeRange();
					else
						maxtime = c.detectionTime + AACParams.getArrivalRangeMillis();

					log.newMinsep = ConflictUtil.getMinSep(trialPlanTrajectory, otherAc.shortTermTrajectory, maxtime);
					log.newVerticalMinsep = ConflictUtil.getMinVerticalSep(trialPlanTrajectory, otherAc.shortTermTrajectory, maxtime);
				}
			}

		}	


		Serializable[] params = {log};
		doLogging(params);
	}


	/**
	 * Passes the given information on to doLogging.
	 */
	public void logSomeStuff(Serializable[] params) {
		doLogging(params);
	}

	public void logSomeStuff(Serializable param) {
		// This wraps a single object in a one-element array so that doLogging always receives an
		// array.
		Serializable[] params = {param};
		doLogging(params);
	}

	/**
	 * Handles the logging of the given objects.
	 */
	public abstract void doLogging(Serializable[] data);
	
	/**
	 * Returns the trial plan trajectory associated with a trial plan object.
	 * 
	 * @param trialPlan the trial plan from which we are extracting the associated trajectory.
	 * @return the trajectory associated with trialPlan
	 */
	public abstract ArrayList getTrialPlanTrajectory(Object trialPlan);

}

package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.collectable.UpdatedArrivalInfo;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Resolver object.  This object does nothing but set up the
 * initial conditions for the AAC ConflictResolver, then hand off control to the
 * resolver.
 */


public class AdvancedConflictResolver implements Serializable,
						 ResolutionGenerator {
  /**
   * trialPlanCounter is reset to 0 by preResolutionCheck; 0 is the id of the unmaneuvered baseline
   * trajectories. secondaryCounter only counts down.
   */
  int trialPlanCounter = 0;
  int secondaryCounter = -1;
  /**
   * This static schedule is shared by all resolvers and keyed by Integer flight id. There is one
   * entry per flight, replaced on each save. Entries are purged once their current arrival time is
   * more than 10 minutes before the current time.
   */
  private static HashMap m_arrivalScehdule = new HashMap();
  private long m_currentTime = 0;
  private TrialPlanningAdaptor m_trialPlanner = null;
  private TrialPlanFactory m_planGenerator = null;

  /**
   * The logger is static, so every constructor call replaces it for all instances.
   */
  private static DataLogger m_logger = null;

  // Constraints on which maneuvers are allowed for the current resolution.
  private Collection m_constraints = null;

  // Resolution attempts of the current resolution, used by findBestStoredResolution().
  private ArrayList resolutionLog;

  /**
   * Returns the logger of the most recently constructed resolver, or null before any resolver has
   * been constructed.
   */
  public static DataLogger getDataLogger() {
    return m_logger;
  }

  private static  Class m_resolverClass = AACParams.getResolver();

  /**
     Create a Resolver.
     @param planner - A TrialPlanFactory that will create new TrialPlans if
     conflict resolution is to be performed.
     @param logger - A DataLogger to which data will be written.
  
  */
  public AdvancedConflictResolver(TrialPlanFactory planner,
				  DataLogger logger) {
    // The logger is static, so this replaces it for every resolver instance.
    m_planGenerator = planner;
    m_logger = logger;
  }
  
  public int getTrialPlanID() {
    return trialPlanCounter;
  }
  
    /**
	Determines if an aircraft can maneuver.
	@return true if a maneuver can be applied to the supplied aircraft
	given the trajectory state of the given conflict.
    */
    boolean canManeuver(Conflict c, ConflictFlightData ac) {
	// This relies on m_trialPlanner having been set by preResolutionCheck.
	return m_trialPlanner.canManeuver(c,ac);
    }

    /**
       Test if a flight is inside the center (ARTCC) that this resolver
       is operating in.
       @param lat - Latitude, degrees.
       @param lon - Longitude, degrees.
       @return true if the lat/lon coordinates reside within the responsibile
       ARTCC. false otherwise, or if a determination cannot be made with the
       information given.
    */
    public  boolean isInCenter(double lat, double lon) {
	// Before preResolutionCheck has set a planner, the answer is false.
	if (m_trialPlanner != null) {
	    return m_trialPlanner.isInCenter(lat,lon);
	} else {
	    return false;
	}
    }

    /**
       Get the current arrival delay (in milliseconds), if the flight
       id has been put into an arrival management queue by the resolver.
       @param flightid - The flight id (aircraft id).
       @return A long with the difference between the flight's updated arrival time
       and its original final fix arrival time in milliseconds, or 0L if
       arrival management is not enabled or the flight id provided is not in arrival
       management.
       @see UpdatedArrivalInfo
    */
    public static long getUpdatedArrivalDelay(int flightid) {
	long rv = 0;
	if (! AACParams.isArrivalManagementEnabled()) {
	    return rv;
	} 
	// The Integer key matches the keys stored by saveUpdatedArrivalTime by value.
	UpdatedArrivalInfo info = (UpdatedArrivalInfo) m_arrivalScehdule.get(new Integer(flightid));
	if (info == null) {
	    return rv;
	}
	// Example: a current arrival time of 36,120,000 and an original of 36,000,000 give 120,000 ms,
	// which is 2 minutes.
	rv = info.currentArrivalTime - info.originalArrivalTime;
	return rv;
    }

    /**
     * Returns a TrialPlan carrying a message when no resolution should be attempted, or null to
     * proceed. It resets the per-resolution state: counter, resolutionLog, planner and
     * constraints. It must run before any try* method, since those rely on that state.
     */
    public TrialPlan preResolutionCheck(Conflict conflict,
					TrialPlanningAdaptor trialPlanner,
					Collection constraints) {
	
	trialPlanCounter = 0;
        resolutionLog = new ArrayList();
  
        // initialize all variables
        m_trialPlanner = trialPlanner;
        m_constraints = constraints;  
        // The current time only moves forward. The arrival schedule is purged only when a later
        // detection time arrives.
        if (conflict.detectionTime > m_currentTime) {
	    m_currentTime = conflict.detectionTime;
	    timeUpdated();
        }
        
	// Check if either aircraft can even be maneuvered.  If not, don't attempt
	// resolution
	if ((! trialPlanner.canManeuver(conflict,conflict.firstFlight)) &&
	    (! trialPlanner.canManeuver(conflict,conflict.secondFlight))) {
	    return new TrialPlan("Neither plane able to maneuver");
	    
	}

	if ((! Constraint.canManeuver(constraints,conflict.firstFlight.flightId)) &&
	    (! Constraint.canManeuver(constraints,conflict.secondFlight.flightId))) {
	    return new TrialPlan("Neither plane able to maneuver");
	    
	}
	
        if (ConflictUtil.currentlyInViolation(conflict)) {
	    // Log it if requested
            if (AACParams.getLogAll()) {
		Resolution log = m_logger.fillResolutionMessage(conflict,this);
		log.succeeded = false;
		m_logger.logSomeStuff(new Serializable[] { log });
	    }
            return new TrialPlan("Planes already in violation!");
        } else if (conflict.firstFlight.firstLossOfSeparation.altitudeFeet <= 10000.0 &&
		   conflict.secondFlight.firstLossOfSeparation.altitudeFeet <= 10000.0 &&
		   ! Util.isArrival(conflict.firstFlight) && ! Util.isArrival(conflict.secondFlight) &&
		   Util.isBeforeClimb(conflict.firstFlight) && Util.isBeforeClimb(conflict.secondFlight)) {
	    // Log it if requested
	    if (AACParams.getLogAll()) {
		Resolution log = m_logger.fillResolutionMessage(conflict,this);
		log.succeeded = false;
		m_logger.logSomeStuff(new Serializable[] { log });
	    }
	    // Reached only when both losses of separation are at or below 10,000 ft, neither flight is
	    // an arrival, and both are before climb.
	    return new TrialPlan("Conflict during initial climbout and below 10,000ft - no attempt at resolution");
            
        } else if (conflict.firstLossOfSeparationTime - conflict.detectionTime >
		   AACParams.getStartResolutionsAt() &&
		   ! Util.isArrival(conflict.firstFlight) &&! Util.isArrival(conflict.secondFlight)) {
	    // Log it if requested
	    if (AACParams.getLogAll()) {
		Resolution log = m_logger.fillResolutionMessage(conflict,this);
		log.succeeded = false;
		m_logger.logSomeStuff(new Serializable[] { log });
	    }
	    // The horizon check is skipped when either flight is an arrival, so arrival conflicts are
	    // attempted at any lead time.
	    return new TrialPlan("Conflict is beyond resolution horizon.");
        }
	
        // The boundary is inclusive: a lead time exactly equal to the TSAFE time is not resolved.
        if (conflict.firstLossOfSeparationTime - conflict.detectionTime <=
	    AACParams.getTSAFEtime()) {
	    m_logger.logFailure(conflict);
            return new TrialPlan("Conflict is before tsafe horizon.");
        }
	
	// Log some beginning data about the conflict and maneuvered aircraft.
	m_logger.logFlightTrajectory(conflict,conflict.firstFlight,trialPlanCounter);
	m_logger.logFlightTrajectory(conflict,conflict.secondFlight,trialPlanCounter);
	
	m_logger.logFlightData(conflict,conflict.firstFlight,trialPlanCounter);
	m_logger.logFlightData(conflict,conflict.secondFlight,trialPlanCounter);
	
	// Don't attempt to resolve aircraft with climb-cruise-descent profile during climb-cruise
	int ac1stateNow = ConflictUtil.getState(conflict.firstFlight);
	int ac1stateConflict = ConflictUtil.getStateAtConflict(conflict.firstFlight);
	int ac2stateNow = ConflictUtil.getState(conflict.secondFlight);
	int ac2stateConflict = ConflictUtil.getStateAtConflict(conflict.secondFlight);
	
        // A product of -1 means the state now and the state at conflict are opposite, climbing (1)
        // against descending (-1).
        if((ac1stateNow * ac1stateConflict == -1) || (ac2stateNow * ac2stateConflict == -1)) {
	    m_logger.logFailure(conflict);
            return new TrialPlan("Will not attempt to resolve climb-cruise-descent aircraft.");
        }
	
	// null: continue with resolution
	return null;
	
    }
    
    /**
       Perform conflict resolution on a Conflict.  Multiple ResolutionAttempts
       may be returned.
       @param conflict - The Conflict to be resolved.  
       @param trialPlanner - A TrialPlanningAdaptor roughly corresponding to the
       physical layout of the airspace where the conflict is to be resolved.  See
       class documentation for TrialPlanningAdaptor.
       @return - An empty ArrayList if no recommended resolutions were found
       for this conflict, or a List of recommended ResolutionAttempt objects
       (one or more) based on the ResolutionPolicy of the resolution class.

    */
    public ArrayList multipleResolveConflict(Conflict conflict,
					     TrialPlanningAdaptor trialPlanner) {
	return multipleResolveConflict(conflict,trialPlanner,new ArrayList());
    }
    
    /**
     * Resolve a possible conflict scenario within the given trial planning adaptor.
       @param conflict - The Conflict to be resolved.  
       @param trialPlanner - A TrialPlanningAdaptor roughly corresponding to the
       physical layout of the airspace where the conflict is to be resolved.  See
       class documentation for TrialPlanningAdaptor.
       @return - An empty ArrayList if no recommended resolutions were found
       for this conflict, or a List of recommended TrialPlan objects
     */
    public ArrayList multipleResolveConflict(Conflict conflict,
					     TrialPlanningAdaptor trialPlanner,
					     Collection constraints) {
	ArrayList rv = new ArrayList();

	TrialPlan tp = preResolutionCheck(conflict,trialPlanner,constraints);
	if (tp != null) {
	    rv.add(tp);
	    return rv;
	}
	
	try {
	    // A new Resolver is created for each call from the class configured in AACParams, so it
	    // needs an accessible no-argument constructor. The resolver then calls back into this
	    // object's try* methods.
	    Resolver resolver = (Resolver) AACParams.getResolver().newInstance();
	    rv = resolver.multipleResolve(conflict,this,m_logger);
	    // An empty result is logged as a failure but still returned empty.
	    if (rv.isEmpty()) {
		m_logger.logFailure(conflict);
	    }
	    return rv;
	} catch (IllegalAccessException e) {
	    throw new RuntimeException("Improperly configured AAC resolver!");
	} catch (InstantiationException e) {
	    throw new RuntimeException("Improperly configured AAC resolver!");
	}
    }
    
    /**
       Perform conflict resolution on a Conflict without constraints.
       @param conflict - The Conflict to be resolved.  
       @param trialPlanner - A TrialPlanningAdaptor roughly corresponding to the
       physical layout of the airspace where the conflict is to be resolved.  See
       class documentation for TrialPlanningAdaptor.
       @return - see resolveConflict(Conflict,TrialPlanningAdaptor,Collection).

    */
    public TrialPlan resolveConflict(Conflict conflict,
				     TrialPlanningAdaptor trialPlanner) {
	return resolveConflict(conflict,trialPlanner,new ArrayList());
    }
    
    /**
       Perform conflict resolution on a Conflict.  Only one resolution will
       be returned, based on the resolution policy of the given resolver.
       @param conflict - The Conflict to be resolved.  
       @param trialPlanner - A TrialPlanningAdaptor roughly corresponding to the
       physical layout of the airspace where the conflict is to be resolved.  See
       class documentation for TrialPlanningAdaptor.
       @return - a TrialPlan with a message if no resolution is attempted,
       otherwise the TrialPlan found by the resolver (null if none was found).

    */
    public TrialPlan resolveConflict(Conflict conflict,
				     TrialPlanningAdaptor trialPlanner,
				     Collection constraints) {

	TrialPlan tp = preResolutionCheck(conflict,trialPlanner,constraints);
	if (tp != null) {
	    return tp;
	}
	
	try {
	    TrialPlan plan = null;
	    Resolver resolver = (Resolver) AACParams.getResolver().newInstance();
	    plan = resolver.resolve(conflict,this,m_logger);
	    // A plan with a null trialPlan is a message-only plan and is returned as it is.
	    if (plan == null || plan.trialPlan == null) {
		m_logger.logFailure(conflict);
		return plan;
	    } else {
		ConflictFlightData maneuveredAc;
	    
		// Any acid that is not the first flight's id is treated as the second flight.
		if (plan.acid == conflict.firstFlight.flightId) {
		    maneuveredAc = conflict.firstFlight;
		} else {
		    maneuveredAc = conflict.secondFlight;
		}
		// The arrival schedule changes only for sequenced or partially sequenced conflicts with a
		// nonzero estimated delay.
		if (ConflictUtil.isSequencedConflict(conflict) ||
		    ConflictUtil.isParitallySequencedConflict(conflict) ) {
		    if (plan.estimatedDelay == 0) {
			// no updated arrival delay
			return plan;
		    }
		    UpdatedArrivalInfo arrivalInfo = new  UpdatedArrivalInfo();
		    arrivalInfo.flightId = plan.acid;
		    arrivalInfo.currentArrivalTime = ConflictUtil.getFinalFixTime(maneuveredAc)
			+ plan.estimatedDelay;
		    arrivalInfo.flightid1 = conflict.firstFlight.flightId;
		    arrivalInfo.flightid2 = conflict.secondFlight.flightId;
		    
		    // The original arrival time comes from the earliest stored entry for this flight, so
		    // later delays are measured against that first value. It is 0 when there is no entry
		    // or arrival management is off, and then the current final fix time is used. Example:
		    // final fix 1,000,000 and delay 60,000 store original 1,000,000 and current 1,060,000.
		    long arrivalTime = getOriginalArrivalTime(plan.acid);
		    if (arrivalTime == 0) {
			arrivalTime = ConflictUtil.getFinalFixTime(maneuveredAc);
		    }
		    // log the original arrival time
		    arrivalInfo.originalArrivalTime = arrivalTime;
		    arrivalInfo.simtime = conflict.detectionTime;
	    
		    // Nothing is saved when arrival management is disabled.
		    saveUpdatedArrivalTime(arrivalInfo);
		}
	    }
	    return plan;
	} catch (IllegalAccessException e) {
	    throw new RuntimeException("Improperly configured AAC resolver!");
	} catch (InstantiationException e) {
	    throw new RuntimeException("Improperly configured AAC resolver!");
	}
    }
    
    // arrival management
    private void  timeUpdated() {
	if (AACParams.isArrivalManagementEnabled()) {
	    updateArrivalSchedule();
	}
    }

    private void updateArrivalSchedule() {
	if (! AACParams.isArrivalManagementEnabled()) {
	    return;
	}

	// The keys are copied first so that entries can be removed from the map without modifying it
	// during iteration of its key set.
	Iterator it = m_arrivalScehdule.keySet().iterator();
	ArrayList keys = new ArrayList();
	while (it.hasNext()) {
	    Integer key = (Integer) it.next();
	    keys.add(key);
	}
	// Example: a current time of 3,600,000 gives a window of 3,000,000. Entries whose current
	// arrival time is below 3,000,000 are removed.
	long arrivalWindow = m_currentTime - 10*60000;
	it = keys.iterator();
	while (it.hasNext()) {
	    Integer flightId =(Integer) it.next();
	    UpdatedArrivalInfo info = (UpdatedArrivalInfo) m_arrivalScehdule.get(flightId);
	    if (info.currentArrivalTime < arrivalWindow) {
		// Planned arrival time is more than 10 min before current time,
		// so it is removed from the schedule.
		m_arrivalScehdule.remove(flightId);
	    }
	}
    }

    // Stores the updated arrival time of a flight, replacing any earlier entry
    // for the same flight id.
    private void saveUpdatedArrivalTime(UpdatedArrivalInfo time) {
	if (AACParams.isArrivalManagementEnabled()) {
	    m_arrivalScehdule.put(new Integer(time.flightId),time);
	    m_logger.logSomeStuff(time);
	}
    }

    /**
       Get the current arrival time (millseconds), if the flight
       id has been put into an arrival management queue by the resolver.
       @param flightid - The flight id (aircraft id).
       @return The flight's updated arrival time in milliseconds, or 0L if
       arrival management is not enabled or the flight id provided is not in arrival
       management.
       @see UpdatedArrivalInfo
    */
    private long  getCurrentArrivalTime(int flightid) {
	if (AACParams.isArrivalManagementEnabled()) {
	    UpdatedArrivalInfo time = (UpdatedArrivalInfo) m_arrivalScehdule.get(new Integer(flightid));
	    if (time == null) {
		return 0;
	    } else {
		return time.currentArrivalTime;
	    }
	} else {
	    return 0;
	}
    }

    private long getOriginalArrivalTime(int flightid) {
	if (AACParams.isArrivalManagementEnabled()) {
	    UpdatedArrivalInfo time = (UpdatedArrivalInfo) m_arrivalScehdule.get(new Integer(flightid));
	    if (time == null) {
		return 0;
	    } else {
		return time.originalArrivalTime;
	    }
	} else {
	    return 0;
	}
    }
  
    public boolean isMultipleConflict(Conflict c, ConflictFlightData ac) {
        // This relies on m_trialPlanner having been set by preResolutionCheck.
        return m_trialPlanner.isMultipleConflict(c,ac);
    }

    /**
       Run conflict detection on the trial plan. New conflicts that are far
       enough in the future, or that can be deferred under arrival management,
       are treated as success.
    */
    private ResolutionError tryResolution(Object trialPlan, Conflict c,
                              int maneuveredAc, int planType) {

	// A constraint rejection returns before detection runs and before the trial plan counter
	// moves.
	if (! Constraint.checkConstraints(m_constraints,maneuveredAc,planType)) {
	    // maneuver not allowed by the constraints
	    return new ResolutionError(Resolution.ERR_AC_ALREADY_MANEUVERING,null,null);
	}

	// Logs resolution in Trial Planner under trialPlanCounter id.
	trialPlanCounter++;
	ResolutionError rv = m_trialPlanner.detectConflicts(c, trialPlan,trialPlanCounter);  
	
	// No conflicts generated by the new waypoint.
	if (rv.newConflict == null) {
	    return rv;
	} else if (rv.newConflict.firstLossOfSeparationTime <= rv.newConflict.detectionTime +
		   AACParams.getConflictFreeRange() ||
		   ((Util.isArrival(rv.newConflict.firstFlight) || Util.isArrival(rv.newConflict.secondFlight)) &&
		    rv.newConflict.firstLossOfSeparationTime <= rv.newConflict.detectionTime  +
		    AACParams.getArrivalRangeMillis())) {
	    
	    // log the caused conflict and the trajectory of the other aircraft
	    ConflictFlightData newConflictFlight;
	    if (! Util.involvesAc(c,rv.newConflict.firstFlight.flightId)) {
		newConflictFlight = rv.newConflict.firstFlight;
	    } else {
		newConflictFlight = rv.newConflict.secondFlight;
	    }
	    
	    m_logger.logFlightData(rv.newConflict,rv.newConflict.firstFlight,trialPlanCounter);
	    m_logger.logFlightData(rv.newConflict,rv.newConflict.secondFlight,trialPlanCounter);
	    
	    // Secondary trajectories get ids -1, -2, … from secondaryCounter. It is never reset, so
	    // these ids stay distinct across resolutions and apart from the positive trial plan ids.
	    rv.newConflictTrajectoryID = secondaryCounter;
	    m_logger.logTrialPlanTrajectory(rv.newConflict,newConflictFlight.flightId,
					    newConflictFlight.shortTermTrajectory,
					    secondaryCounter--);
	    
	}
	
	// From here rv.newConflict is non-null, because a null new conflict was returned above. Each
	// branch below accepts the new conflict as a success and clears it. The first branch measures
	// from the original detection time, the second from the new conflict's own detection time.
	if (! Util.isArrival(c.firstFlight) && ! Util.isArrival(c.secondFlight) &&
	    rv.newConflict.firstLossOfSeparationTime > c.detectionTime +
	    AACParams.getConflictFreeRange()) {
	    // New conflict is beyond the conflict free range.
	    rv.success = true;
	    rv.errcode = 0;
	    rv.newConflict = null;
	    return rv;
	} else if (rv.newConflict.firstLossOfSeparationTime > rv.newConflict.detectionTime  +
		   AACParams.getArrivalRangeMillis()) {
	    rv.success = true;
	    rv.errcode = 0;
	    rv.newConflict = null;
	    return rv;
	} else if (!Util.isArrival(c.firstFlight) &&
		   Util.involvesAcExcl(rv.newConflict, c.firstFlight.flightId, c.secondFlight.flightId)  &&
		   rv.newConflict.firstLossOfSeparationTime > c.detectionTime +
		   AACParams.getConflictFreeRange()) {
	    rv.success = true;
	    rv.errcode = 0;
	    rv.newConflict = null;
	    return rv;
	} else if (!Util.isArrival(c.secondFlight)  &&
		   Util.involvesAcExcl(rv.newConflict, c.secondFlight.flightId, c.firstFlight.flightId)  &&
		   rv.newConflict.firstLossOfSeparationTime > c.detectionTime +
		   AACParams.getConflictFreeRange()) {
	    rv.success = true;
	    rv.errcode = 0;
	    rv.newConflict = null;
	    return rv;
	} else if (AACParams.isArrivalManagementEnabled() && ! rv.success &&
		   (rv.errcode == Resolution.ERR_TERTIARY_CONFLICTS || rv.errcode == Resolution.ERR_DOWNSTREAM_CONFLICTS)) {
	    // maybe this generated conflict is acceptable, if the other aircraft
	    // can be maneuvered for it later.
	    ConflictFlightData newConflictFlight = null, maneuveredFlight = null,
		originalFlight = null;
	
	    // Find the aircraft of the new conflict that is not in the original conflict
	    if (! Util.involvesAc(c,rv.newConflict.firstFlight.flightId)) {
		newConflictFlight = rv.newConflict.firstFlight;
		maneuveredFlight = rv.newConflict.secondFlight;
	    } else {
		newConflictFlight = rv.newConflict.secondFlight;
		maneuveredFlight = rv.newConflict.firstFlight;
	    }
	    if (maneuveredFlight.flightId == c.firstFlight.flightId) {
		originalFlight = c.firstFlight;
	    } else {
		originalFlight = c.secondFlight;
	    }
	
	    // A new conflict with no arrivals, beyond the start-resolutions horizon, is left for a
	    // later resolution and counts as a plain success.
	    if (! Util.isArrival(rv.newConflict.firstFlight) && !
		Util.isArrival(rv.newConflict.secondFlight) &&
		rv.newConflict.firstLossOfSeparationTime > rv.newConflict.detectionTime +
		AACParams.getStartResolutionsAt()) {
	    
		rv.success = true;
		rv.newConflict = null;
		rv.errcode = 0;
	    } else if (Util.isArrival(originalFlight) &&
		       m_trialPlanner.canManeuver(rv.newConflict,newConflictFlight))
	    {
		// The new conflict is deferred if:
		// 1.) it is a later sequenced conflict with an aircraft that has no arrival delay yet, or
		// 2.) it is with an overflight more than 4 min out that reaches its final fix later.
		boolean arrivalDeferral = (ConflictUtil.isSequencedConflict(rv.newConflict) &&
					   (rv.newConflict.firstLossOfSeparationTime >
					    c.firstLossOfSeparationTime) &&
					   getUpdatedArrivalDelay(newConflictFlight.flightId) == 0);
		boolean overflightDeferral = (! Util.isArrival(newConflictFlight) &&
					      rv.newConflict.firstLossOfSeparationTime >
					      c.detectionTime + 240000.0);
		if (arrivalDeferral ||
		    (overflightDeferral &&
		     ConflictUtil.getFinalFixTime(newConflictFlight) >
		     ConflictUtil.getFinalFixTime(originalFlight))) {
		    rv.success = true;
		    rv.errcode = Resolution.SUCCEEDED_ARRIVAL;
		}
	    }
	}
	// When no branch accepts the new conflict, the detection result is returned unchanged, with
	// its new conflict still attached.
	return rv;
    }

    public ManeuverResults tryStepDescentManeuver(Conflict c,
						  ConflictFlightData maneuveredAircraft) {
	// Check for Step Descent
	double minAlt = maneuveredAircraft.currentPosition.altitudeFeet -
	    3500;
	// The +25 treats an altitude up to 25 ft below a thousand as at it. Example: 35,010 ft gives
	// 35,000, so the first level is 34,000. With minAlt 31,510, the levels tried are 34,000,
	// 33,000 and 32,000.
	double tempAlt = Math.floor((maneuveredAircraft.currentPosition.altitudeFeet
				     + 25)/1000)*1000;
	tempAlt -=1000;
	ManeuverResults rv = null;
	while (tempAlt > minAlt) {
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    double altChange = tempAlt - maneuveredAircraft.getCurrentPosition().getAltitude();
	    Object trialPlan = m_planGenerator.createStepAltManeuver(maneuveredAircraft,
								     tempAlt, getStepAltHoldTime( maneuveredAircraft,altChange));
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
						ResolutionAttempt.TYPE_STEP_ALTITUDE_DESCENT);
	    rd.error = err;
	    double adj1 = 0, adj2 = 0;
	    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		adj1 = tempAlt;
	    } else {
		adj2 = tempAlt;
	    }
	    rd.descriptor.adjustment1 = adj1;
	    rd.descriptor.adjustment2 = adj2;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_STEP_ALTITUDE_DESCENT;
	    rd.descriptor.duration = Util.millisToMinSec(getStepAltHoldTime(maneuveredAircraft,altChange));
	    rd.trialPlan = trialPlan;
	    long tpDelay = ConflictUtil.getDelayToAltitude(maneuveredAircraft.shortTermTrajectory,
							   rd.error.newTrajectory,maneuveredAircraft.cruiseAltitudeFeet,
							   getStepAltHoldTime(maneuveredAircraft,altChange));
	    rd.descriptor.trialPlanDelay = tpDelay;
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    storeResolution(rd);
	    // With doFirstResolution the first success is returned at once. Otherwise the first
	    // success is kept and the search goes on. ERR_OUT_OF_ENVELOPE stops the search and returns
	    // that kept result, which may be null.
	    if (err.success && AACParams.doFirstResolution()) {
		return new ManeuverResults(trialPlan,true,
					   getStepAltHoldTime( maneuveredAircraft,altChange),
					   tempAlt,rd);
	    } else if (err.success && rv == null) {
		rv = new ManeuverResults(trialPlan,true,
					 getStepAltHoldTime(maneuveredAircraft,altChange),
					 tempAlt,rd);
	    } else if (err.errcode == Resolution.ERR_OUT_OF_ENVELOPE) {
		return rv;
	    }
	    tempAlt-=1000;
	}
	return rv;
    }
    
    
	public ManeuverResults tryStepClimbManeuver(Conflict c,
													 ConflictFlightData maneuveredAircraft) {
		// Check for Step Climb
		double maxAlt = maneuveredAircraft.currentPosition.altitudeFeet +
		2500;
		// Example: 35,010 ft gives ceil(34,985/1000)*1000 = 35,000, so the first level is 36,000.
		// With maxAlt 37,510, the levels tried are 36,000 and 37,000.
		double tempAlt = Math.ceil((maneuveredAircraft.currentPosition.altitudeFeet
									- 25)/1000)*1000;
		tempAlt +=1000;
		ManeuverResults rv = null;
		while (tempAlt < maxAlt) {
			ResolutionDescriptor rd = new ResolutionDescriptor();
			rd.descriptor = new ResolutionAttempt(c.detectionTime);
			double altChange = tempAlt - maneuveredAircraft.getCurrentPosition().getAltitude();
			Object trialPlan = m_planGenerator.createStepAltManeuver(maneuveredAircraft,
																	 tempAlt,	getStepAltHoldTime(maneuveredAircraft,altChange));
			ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
												ResolutionAttempt.TYPE_STEP_ALTITUDE_CLIMB);
			double adj1 = 0, adj2 = 0;
			if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
				adj1 = tempAlt;
			} else {
				adj2 = tempAlt;
			}
			rd.trialPlan = trialPlan;
			rd.error = err;
			rd.descriptor.adjustment1 = adj1;
			rd.descriptor.adjustment2 = adj2;
			rd.descriptor.resolutionType = ResolutionAttempt.TYPE_STEP_ALTITUDE_CLIMB;
			rd.descriptor.duration = Util.millisToMinSec(getStepAltHoldTime(maneuveredAircraft,altChange));
			
			long tpDelay = ConflictUtil.getDelayToAltitude(maneuveredAircraft.shortTermTrajectory,
														   rd.error.newTrajectory,maneuveredAircraft.cruiseAltitudeFeet,
														   getStepAltHoldTime(maneuveredAircraft,altChange));
			rd.descriptor.trialPlanDelay = tpDelay;
			if (rd.error.newConflict != null) {
				ConflictFlightData originalAc = null;
				if (rd.error.newConflict.firstFlight.flightId == maneuveredAircraft.flightId) {
					originalAc = rd.error.newConflict.firstFlight;
				} else {
					originalAc = rd.error.newConflict.secondFlight;
				}
				// A new conflict within 30 ft of the step altitude counts as occurring at that
				// altitude.
				if (Math.abs(originalAc.firstLossOfSeparation.altitudeFeet - tempAlt) < 30) {
					// the new conflict is at the step altitude
					rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_DURING;
				} else if (ConflictUtil.getStateAtConflict(originalAc) == 1) {
					// the secondary conflict is during a climb
					rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
				} else if (ConflictUtil.getStateAtConflict(originalAc) == -1) {
					// the secondary conflict is during a descent
					rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_RETURN;
				}  else if (rd.error.newConflict.firstLossOfSeparationTime >
							rd.error.newConflict.detectionTime + AACParams.getStartResolutionsAt())
				{
					rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_AFTER;
				} else {
					// default
					rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
				}
			}
			m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
			storeResolution(rd);
			if (err.success && AACParams.doFirstResolution()) {
				return new ManeuverResults(trialPlan,true,
										   getStepAltHoldTime( maneuveredAircraft,altChange),
										   tempAlt, rd);
			} else if (err.success && rv == null) {
				rv = new ManeuverResults(trialPlan,true,
										 getStepAltHoldTime(maneuveredAircraft,altChange), tempAlt, rd);
			} else if (err.errcode == Resolution.ERR_OUT_OF_ENVELOPE) {
				return rv;
			}
			tempAlt+=1000;
	    }
		return rv;
	}
	
	
	// Step up (sign 1) or down (sign -1) by up to nSteps thousand feet, extending
	// the hold time while the new conflict is after the step.
	public ManeuverResults tryStepManeuver(Conflict c, ConflictFlightData maneuveredAircraft,
										   int nSteps, int sign) {
	    ManeuverResults rv = null;
	    // Both directions round with ceil after subtracting 25. Example: 34,990 ft gives 35,000,
	    // so three descent steps try 34,000, 33,000 and 32,000.
	    double currAlt = Math.ceil((maneuveredAircraft.currentPosition.altitudeFeet
					- 25)/1000)*1000;
	    int type;
	    if (sign == 1) {
		type = ResolutionAttempt.TYPE_STEP_ALTITUDE_CLIMB;
	    } else {
		type = ResolutionAttempt.TYPE_STEP_ALTITUDE_DESCENT;
	    }
	    for (int i=1; i<=nSteps; i++) {
		double altChange = sign*i*1000;
		double tempAlt = currAlt + altChange;
		long holdTime = getStepAltHoldTime(maneuveredAircraft,altChange);
		// The hold grows in 30 s steps but never past the conflict-free range. If the first hold
		// time already exceeds that range, the step is skipped.
		while (holdTime <= AACParams.getConflictFreeRange()) {
		    ResolutionDescriptor rd = new ResolutionDescriptor();
		    rd.descriptor = new ResolutionAttempt(c.detectionTime);
		    Object trialPlan =
			m_planGenerator.createStepAltManeuver(maneuveredAircraft,
							      tempAlt,holdTime);
		    ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,type);
		    double adj1 = 0, adj2 = 0;
		    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
			adj1 = tempAlt;
		    } else {
			adj2 = tempAlt;
		    }
		    rd.trialPlan = trialPlan;
		    rd.error = err;
		    rd.descriptor.adjustment1 = adj1;
		    rd.descriptor.adjustment2 = adj2;
		    rd.descriptor.resolutionType = type;
		    rd.descriptor.duration = Util.millisToMinSec(holdTime);
		    long tpDelay = ConflictUtil.getDelayToAltitude(maneuveredAircraft.shortTermTrajectory,
								   rd.error.newTrajectory,
								   maneuveredAircraft.cruiseAltitudeFeet, holdTime);
		    rd.descriptor.trialPlanDelay = tpDelay;
		    // The secondary location is classified only for failures with a new conflict;
		    // otherwise it is left as it was.
		    if (! rd.error.success && rd.error.newConflict != null) {
			ConflictFlightData originalAc = null;
			if (rd.error.newConflict.firstFlight.flightId == maneuveredAircraft.flightId) {
			    originalAc = rd.error.newConflict.firstFlight;
			} else {
			    originalAc = rd.error.newConflict.secondFlight;
			}
			if (Math.abs(originalAc.firstLossOfSeparation.altitudeFeet - tempAlt) < 30) {
			    // the new conflict is at the step altitude
			    rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_DURING;
			} else if (ConflictUtil.getStateAtConflict(originalAc) == sign) {
			    rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
			} else if (ConflictUtil.getStateAtConflict(originalAc) == -1*sign) {
			    rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_RETURN;
			} else if (rd.error.newConflict.firstLossOfSeparationTime >
				   rd.error.newConflict.detectionTime + AACParams.getStartResolutionsAt())
			    {
				rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_AFTER;
			    } else {
				// default
				rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
			    }
		    }
		    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
		    ManeuverResults mr = new ManeuverResults(trialPlan,true,
							     holdTime, tempAlt,rd);
		    storeResolution(rd);
		    // Non-arrivals return at the first success. Arrivals keep searching unless
		    // doFirstResolution is set, and return the first success found.
		    if (err.success &&
			(AACParams.doFirstResolution() || ! Util.isArrival(maneuveredAircraft))) {
			return mr;
		    } else if (err.success && rv == null) {
			rv = mr;
		    } else if (err.errcode == Resolution.ERR_OUT_OF_ENVELOPE) {
			return rv;
		    }
		    
		    // only a longer hold can help when the new conflict is after the step
		    if (rd.descriptor.secondaryLocation != ResolutionAttempt.SECONDARY_RETURN &&
			rd.descriptor.secondaryLocation != ResolutionAttempt.SECONDARY_AFTER) {
			break;
		    }
		    holdTime += 30000;
		}
	    }
	
	return rv;
    }
    
    public ManeuverResults tryExtendAltManeuver(Conflict c,
						ConflictFlightData maneuveredAircraft)
    {
	// Check for Level FLight
	ResolutionDescriptor rd = new ResolutionDescriptor();
	rd.descriptor = new ResolutionAttempt(c.detectionTime);
	
	// This is the time from detection until first loss mirrored about closest approach. Example:
	// detection 0, first loss 300,000, closest approach 420,000 give 540,000 ms, which is 9
	// minutes.
	long holdTime = 2*c.closestApproachTime - c.firstLossOfSeparationTime - c.detectionTime;
	
	if (holdTime < 2*60000) {
	    holdTime = 2*60000;
	}
	if (c.closestApproachTime == c.firstLossOfSeparationTime) {
	    // never violate, so go a little bit longer
	    holdTime += 1*60000;
	}
	// The cap is applied last, so it overrides the 2-minute floor and the extra minute.
	if (holdTime > AACParams.getStartResolutionsAt()) {
	    holdTime = AACParams.getStartResolutionsAt();
	}
	Object trialPlan = m_planGenerator.createHoldAltManeuver(maneuveredAircraft,holdTime);
	ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
					    ResolutionAttempt.TYPE_EXTEND_ALTITUDE);
	double adj1 = 0, adj2 =0;
	if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
	    // The hold is recorded in whole seconds (long division).
	    adj1 = holdTime/1000;
	} else {
	    adj2 = holdTime/1000;
	}
	rd.trialPlan = trialPlan;
	rd.error = err;
	rd.descriptor.adjustment1 = adj1;
	rd.descriptor.adjustment2 = adj2;
	rd.descriptor.resolutionType = ResolutionAttempt.TYPE_EXTEND_ALTITUDE;
	rd.descriptor.duration = Util.millisToMinSec(holdTime);
	m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	storeResolution(rd);
	if (err.success) {
	    // A hold keeps the aircraft level, so the current altitude is reported.
	    return new ManeuverResults(trialPlan,true,holdTime, maneuveredAircraft.currentPosition.altitudeFeet,rd);
	} else {
	    return null;
	}
    }
    
    
    /**
       Try step climb and step descent maneuvers on the given aircraft.
       @return null if no resolution can be found, or an resolution object if one can be found.
    */
    public ManeuverResults tryStepAltManeuver(Conflict c,  ConflictFlightData maneuveredAircraft) {
	
	ManeuverResults res = null;
	
	if ( c == null || maneuveredAircraft == null) {
	    throw new IllegalArgumentException("Invalid Parameter passed to tryAltitudeManeuver()");
	}
	
	//---------------------------
	// Try the step climb first, then the step descent. For arrivals a successful
	// step descent is preferred over a successful step climb.
	//---------------------------
	
	res = tryStepManeuver(c,maneuveredAircraft, 2, 1);
	// Up to 2 climb steps and 3 descent steps are tried. For an arrival without doFirstResolution,
	// the descent is tried even after a successful climb, and it wins if it also succeeds.
	if (res != null && res.succeeded && (AACParams.doFirstResolution() ||
					     ! Util.isArrival(maneuveredAircraft))) {
	    return res;
	}
	
	ManeuverResults res2 = tryStepManeuver(c,maneuveredAircraft, 3, -1);
	if (res2 != null && res2.succeeded) {
	    return res2;
	}
    
	else if (res != null && res.succeeded) {
	    // If we can't do a step descent, use the step climb
	    return res;
	}
	
	return null;
	
    }
    
    
    public ManeuverResults tryDescentTempAltAboveManeuver(Conflict c,
							  ConflictFlightData maneuveredAircraft)
    {
	double altInc = AACParams.getTempAltitudeIncrement();
	
	// Start one increment above the altitude at first loss of separation.
	double tempAlt = Math.ceil((maneuveredAircraft.firstLossOfSeparation.altitudeFeet + 100)/1000)*1000 + altInc;
	// This out-of-range attempt is logged but not stored, so findBestStoredResolution never sees
	// it.
	if (tempAlt >= maneuveredAircraft.getCurrentPosition().getAltitude()) {
	    // out of bounds
	    double adj1 = 0, adj2 = 0;
	    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		adj1 = tempAlt;
	    } else {
		adj2 = tempAlt;
	    }
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    rd.error = new ResolutionError(Resolution.ERR_OUT_OF_RANGE, null,null);
	    rd.descriptor.adjustment1 = adj1;
	    rd.descriptor.adjustment2 = adj2;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_ABOVE;
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    return null;
	}
	ManeuverResults rv = null;
	while(tempAlt < maneuveredAircraft.currentPosition.altitudeFeet) {
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    Object trialPlan = m_planGenerator.createTempAltDescentManeuver(maneuveredAircraft,tempAlt);
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
						ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_ABOVE);
	    double adj1 = 0, adj2 = 0;
	    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		adj1 = tempAlt;
	    } else {
		adj2 = tempAlt;
	    }
	    rd.trialPlan = trialPlan;
	    rd.error = err;
	    rd.descriptor.adjustment1 = adj1;
	    rd.descriptor.adjustment2 = adj2;
	    rd.descriptor.duration = "to ToD";
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_ABOVE;
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    storeResolution(rd);
	    if (err.success && AACParams.doFirstResolution()) {
		// A hold time of -1 marks a temporary altitude held until top of descent ("to ToD").
		return new ManeuverResults(trialPlan,true,-1,tempAlt,rd);
	    } else if (err.success && rv == null) {
		rv = new ManeuverResults(trialPlan,true,-1,
					 tempAlt,rd);
	    }
	    tempAlt += altInc;
	}
	return rv;
    }
    
    /**
     * The SUCCEEDED_TEST filter applies only at the time of this call. Descriptors that callers
     * mark SUCCEEDED_TEST afterwards stay in resolutionLog, and findBestStoredResolution counts
     * them as successes. The printed delay is truncated to whole seconds.
     */
    void storeResolution(ResolutionDescriptor rd) {
	if (rd.error.errcode != Resolution.SUCCEEDED_TEST &&
	    rd.descriptor.errcode != Resolution.SUCCEEDED_TEST) {
	    resolutionLog.add(rd);
	}
	long delay = rd.descriptor.trialPlanDelay/1000;
	System.out.println(" DELAY: " + delay + " seconds");
    }
    
    public ManeuverResults tryClimbTempAltManeuver(Conflict c,
						   ConflictFlightData maneuveredAircraft)
    {
	
	double altInc = AACParams.getTempAltitudeIncrement();
	
	// Example: first loss at 30,950 ft with an increment of 1000 gives 31,000 - 1000 = 30,000.
	// Lower levels are tried while they stay more than 500 ft above the current altitude.
	double tempAlt = Math.floor( (maneuveredAircraft.firstLossOfSeparation.altitudeFeet  + 100)/1000) * 1000 - altInc;
	if (tempAlt <= maneuveredAircraft.getCurrentPosition().getAltitude()) {
	    // out of bounds .. create an error descriptor
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);

	    double adj1 = 0, adj2 = 0;
	    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		adj1 = tempAlt;
	    } else {
		adj2 = tempAlt;
	    }
	    rd.descriptor.adjustment1 = adj1;
	    rd.descriptor.adjustment2 = adj2;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_TEMP_ALTITUDE_CLIMB;
	    
	    rd.error = new ResolutionError(Resolution.ERR_OUT_OF_RANGE, null,null);
	    rd.trialPlan = null;
	    // This attempt is logged but not stored, so findBestStoredResolution never sees it.
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    return null;
	} 
	
	ManeuverResults rv = null;
	while(tempAlt > maneuveredAircraft.getCurrentPosition().getAltitude() + 500) {
	    long holdTimeMillis = getTempAltClimbHoldTime(c,maneuveredAircraft,tempAlt);
	    while (true) {
		ResolutionDescriptor rd = new ResolutionDescriptor();
		rd.descriptor = new ResolutionAttempt(c.detectionTime);
		
		Object trialPlan = m_planGenerator.createTempAltClimbTrialPlan
		    (maneuveredAircraft,tempAlt,holdTimeMillis);
		ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
						    ResolutionAttempt.TYPE_TEMP_ALTITUDE_CLIMB);
		rd.error = err;
		rd.trialPlan = trialPlan;
		double adj1 = 0, adj2 = 0;
		if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		    adj1 = tempAlt;
		} else {
		    adj2 = tempAlt;
		}
		rd.descriptor.adjustment1 = adj1;
		rd.descriptor.adjustment2 = adj2;
		rd.descriptor.resolutionType = ResolutionAttempt.TYPE_TEMP_ALTITUDE_CLIMB;
		rd.descriptor.duration = Util.millisToMinSec(holdTimeMillis);
		
		long tpDelay = ConflictUtil.getDelayToAltitude(maneuveredAircraft.shortTermTrajectory,
							       rd.error.newTrajectory,maneuveredAircraft.cruiseAltitudeFeet);
		rd.descriptor.trialPlanDelay = tpDelay;
		// Unlike the step maneuvers, the location is classified by altitude: below the temporary
		// altitude is outbound, above it is after.
		if (rd.error.newConflict != null) {
		    ConflictFlightData originalAc = null;
		    if (rd.error.newConflict.firstFlight.flightId == maneuveredAircraft.flightId) {
			originalAc  = rd.error.newConflict.firstFlight;
		    } else {
			originalAc  = rd.error.newConflict.secondFlight;
		    }
		    // does the conflict happen at the temp alt?
		    // (constraining the stepping-stone altitude)
		    if (Math.abs(originalAc.firstLossOfSeparation.altitudeFeet - tempAlt) < 30) {
			rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_DURING;
		    } else  if (originalAc.firstLossOfSeparation.altitudeFeet < tempAlt) {
			rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
		    } else {
			rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_AFTER;
		    }
		}
		m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
		storeResolution(rd);
		ManeuverResults mr = new ManeuverResults(trialPlan,true,holdTimeMillis,tempAlt,rd);
		if (err.success && (AACParams.doFirstResolution() || ! Util.isArrival(maneuveredAircraft))) {
		    return mr;
		} else if (err.success && rv == null) {
		    rv = mr;
		} 
		
		// Could hold be extended?
		if (! err.success && rd.descriptor.secondaryLocation != ResolutionAttempt.SECONDARY_DURING &&
		    rd.descriptor.secondaryLocation != ResolutionAttempt.SECONDARY_OUTBOUND &&
		    err.newConflict != null) {
		    
		    long newMinsepTime = err.newConflict.closestApproachTime -  c.detectionTime;
		    if (newMinsepTime >= holdTimeMillis) {
			// keep extending the hold time
			holdTimeMillis = Math.max(holdTimeMillis + 2*60000, newMinsepTime);
			if (holdTimeMillis <=  AACParams.getConflictFreeRange()) {
			    continue;
			}
		    }
		}
		tempAlt -= altInc;
		break;
	    }
	}
	return rv;
    }
    
    public ManeuverResults tryDescentTempAltBelowManeuver(Conflict c,
							  ConflictFlightData maneuveredAircraft)
    {
	ConflictFlightData otherAircraft = null;
    
	if (c.getFirstFlight().getFlightId() == maneuveredAircraft.getFlightId()) {
	    otherAircraft = c.getSecondFlight();
	} else {
	    otherAircraft = c.getFirstFlight();
	}
	
	double altInc = AACParams.getTempAltitudeIncrement();

	// The search starts one increment below the other aircraft's first-loss altitude and goes down
	// at most 5 increments, never below final fix altitude + fix delta. If that floor is above the
	// start, nothing is tried and null is returned.
	double tempAlt = Math.floor((otherAircraft.firstLossOfSeparation.altitudeFeet + 100)/1000)
	    * 1000 - altInc;
	double minAlt = tempAlt -  altInc*5;
	if (minAlt < maneuveredAircraft.finalFixAltitudeFeet + AACParams.getFixDelta()) {
	    minAlt =  maneuveredAircraft.finalFixAltitudeFeet + AACParams.getFixDelta();
	}
	ManeuverResults rv = null;
	while (tempAlt >= minAlt) {
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    Object trialPlan = m_planGenerator.createTempAltDescentManeuver(maneuveredAircraft,tempAlt);
	    rd.trialPlan = trialPlan;
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAircraft.flightId,
						ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_BELOW);
	    rd.error = err;
	    double adj1 = 0, adj2 = 0;
	    if (maneuveredAircraft.getFlightId() == c.getFirstFlight().getFlightId()) {
		adj1 = tempAlt;
	    } else {
		adj2 = tempAlt;
	    }
	    rd.descriptor.adjustment1 = adj1;
	    rd.descriptor.adjustment2 = adj2;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_BELOW;
	    rd.descriptor.duration = "to ToD";
	    
	    // get the descent time
	    long tpDelay = - ConflictUtil.getDelayToAltitude(rd.error.newTrajectory,
							     maneuveredAircraft.shortTermTrajectory,tempAlt);
	    rd.descriptor.trialPlanDelay = tpDelay;
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    
	    // A constraint rejection ends the whole search. The attempt is logged but not stored.
	    if (err.errcode == Resolution.ERR_AC_ALREADY_MANEUVERING) {
		return null;
	    }
	    storeResolution(rd);
	    ManeuverResults mr  = new  ManeuverResults(trialPlan,true,
						       -1,tempAlt, rd);
	    if (err.success && (AACParams.doFirstResolution() || ! Util.isArrival(maneuveredAircraft))) {
		return mr;
	    } else if (err.success && rv == null) {
		rv = mr;
	    } 
	    
	    // step down, ending exactly at the minimum altitude
	    if (tempAlt - altInc < minAlt && tempAlt != minAlt) {
		tempAlt = minAlt;
	    } else {
		tempAlt -= altInc;
	    }
	}
	
	return rv;
    }

    /**
       Try changing the speed of an airplane so it doesn't conflict with its pair.
    */
    public ManeuverResults trySpeedManeuver(Conflict c, ConflictFlightData maneuveredAc) {
	
	// which plane is the other plane?
	ConflictFlightData otherAc = null;
	if (maneuveredAc.flightId == c.firstFlight.flightId) {
	    otherAc = c.secondFlight;
	} else {
	    otherAc = c.firstFlight;
	}
	int sign = 0;
	double maxChange = 0;
	
	if (Util.isArrival(maneuveredAc)) {
	    if (ConflictUtil.getFinalFixTime(maneuveredAc) > ConflictUtil.getFinalFixTime(otherAc))
	    {
		// the ac is arriving later than it's pair, so slow it down.
		sign = -1;
		maxChange = AACParams.getMaxSpeedDecrease();
	    } else {
		sign = 1;
		maxChange = AACParams.getMaxSpeedIncrease();
	    }
	} else {
	    if (maneuveredAc.currentPosition.indicatedAirspeedKnots >
		otherAc.currentPosition.indicatedAirspeedKnots) {
		// the maneuvered aircraft is flying *faster* than the other aircraft,
		// so slow it down.
		sign = -1;
	    } else {
		sign = 1;
	    }
	}
	
	if (sign == 1) {
	    maxChange = AACParams.getMaxSpeedIncrease();
	} else {
	    maxChange = AACParams.getMaxSpeedDecrease();
	}
	Object lastGoodPlan = null;
	ResolutionDescriptor lastGoodResolution = null;
	int lastGoodTrial = 0;
	
	// start at the largest speed change and work down in 5 knot steps
	double delCas = maxChange * sign;
	// Changes from the maximum downward in 5-knot steps are tried while they exceed the current
	// speed difference of the pair. Example: a maximum of 30 with a difference of 12 tries 30, 25,
	// 20 and 15. The loop stops at the first failure, so the last good plan is the smallest
	// successful change.
	while ((Math.abs(delCas) > Math.abs(c.firstFlight.currentPosition.indicatedAirspeedKnots -
					    c.secondFlight.currentPosition.indicatedAirspeedKnots))) {
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    Object trialPlan = m_planGenerator.createSpeedTrialPlan(maneuveredAc,delCas);
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAc.flightId,
						ResolutionAttempt.TYPE_SPEED);
	    rd.trialPlan = trialPlan;
	    rd.error = err;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_SPEED;
	    rd.descriptor.duration = "perm";
	    if (maneuveredAc.flightId == c.firstFlight.flightId) {
		rd.descriptor.adjustment1 = delCas;
	    } else {
		rd.descriptor.adjustment2 = delCas;
	    }
	    rd.descriptor.maneuveredAc = maneuveredAc.flightName;
	    // Here SUCCEEDED_TEST is set before storeResolution, so intermediate speed successes stay
	    // out of resolutionLog. The errcode is reset to 0 below for the final log.
	    if (rd.error.errcode == 0 && AACParams.getDoSpeedIterations()) {
		// intermediate successes are logged as updates
		rd.error.errcode = Resolution.SUCCEEDED_TEST;
	    } 
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    storeResolution(rd);
	    if (!err.success) {
		break;
	    } else if (err.success && (AACParams.getDoSpeedIterations() ||
				       !AACParams.doFirstResolution())) {
		lastGoodTrial = trialPlanCounter;
		lastGoodResolution = rd;
		lastGoodResolution.error.errcode = 0;
		lastGoodPlan = trialPlan;
	    } else if (err.success) {
		return new ManeuverResults(trialPlan,true,-1, delCas,rd);
	    }
	    delCas+= 5*(-sign);
	}
	if (lastGoodPlan != null) {
	    m_logger.logResolutionAttempt(c,lastGoodResolution,lastGoodTrial);
	    // The speed change is in the descriptor; the adjustment passed here is 0.
	    return new ManeuverResults(lastGoodPlan,true,-1,0,lastGoodResolution);
	} else {
	    return null;
	}
    }
    
    
    public ManeuverResults trySimpleSpeedManeuver(Conflict c, ConflictFlightData maneuveredAc)
    {
	return trySimpleSpeedManeuver(c,maneuveredAc,0);
    }
    
    
    public ManeuverResults trySimpleSpeedManeuver(Conflict c, ConflictFlightData maneuveredAc,
						  int direction)
    {
	// which plane is the other plane?
	ConflictFlightData otherAc = null;
	if (maneuveredAc.flightId == c.firstFlight.flightId) {
	    otherAc = c.secondFlight;
	} else {
	    otherAc = c.firstFlight;
	}
	int sign = 0;
	// Tries 15, 10 and 5 knots in the chosen direction. It stops at the first failure and returns
	// the last success, or the 15-knot result at once when doFirstResolution is set.
	double maxChange = 15;
	
	if (direction == 0) {
	    if (maneuveredAc.currentPosition.indicatedAirspeedKnots >
		otherAc.currentPosition.indicatedAirspeedKnots) {
		// the maneuvered aircraft is flying *faster* than the other aircraft,
		// so slow it down.
		sign = -1;
	    } else {
		sign = 1;
	    }
	} else {
	    // A nonzero direction overrides the speed comparison; only its sign is used.
	    sign = Util.sign(direction);
	}
	
	ManeuverResults rv = null;
	
	// start at the largest speed change and work down in 5 knot steps
	double delCas = maxChange * sign;
	while (Math.abs(delCas) >= 5) {
	    
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    Object trialPlan = m_planGenerator.createSpeedTrialPlan(maneuveredAc,delCas);
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAc.flightId,
						ResolutionAttempt.TYPE_SPEED);
	    rd.trialPlan = trialPlan;
	    rd.error = err;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_SPEED;
	    rd.descriptor.duration = "perm";
	    if (maneuveredAc.flightId == c.firstFlight.flightId) {
		rd.descriptor.adjustment1 = delCas;
	    } else {
		rd.descriptor.adjustment2 = delCas;
	    }
	    // delay at the final fix
	    if (Util.isArrival(maneuveredAc)) {
		long tpDelay = ConflictUtil.getDelayToFinalFix(maneuveredAc.shortTermTrajectory,
							       m_logger.getTrialPlanTrajectory(rd.trialPlan));
		
		rd.descriptor.trialPlanDelay = tpDelay;
	    }
	    rd.descriptor.maneuveredAc = maneuveredAc.flightName;
	    
	    storeResolution(rd);
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    ManeuverResults mr = new ManeuverResults(trialPlan,true,-1, delCas,rd);
	    
	    if (!err.success) {
		return rv;
	    } else {
		rv = mr;
	    }
	    if (AACParams.doFirstResolution()) {
		return rv;
	    }
	    
	    delCas-= 5*sign;
	}
	return rv;
    }
	
	/**
	 Perform a speed maneuver that is intended to change the order in
	 which the aircraft arrive at the final fix.
	 @param c - the conlfict
	 @param maneuveredAc - the aircraft which is being maneuvered
	 @return - a ManeuverResult with a success, and a resolution
	 descriptor describing the solution, or null.
    */
    public ManeuverResults tryArrivalSpeedManeuver(Conflict c,
						   ConflictFlightData maneuveredAc) {
	ConflictFlightData otherAc;
	if (maneuveredAc.flightId == c.firstFlight.flightId) {
	    otherAc = c.secondFlight;
	} else {
	    otherAc = c.firstFlight;
	}
	
	// A flight already delayed in the arrival schedule keeps its slot, so this aircraft is slowed.
	long otherAcDelay = getUpdatedArrivalDelay(otherAc.flightId);
	
	int sign = 0;
	if (otherAcDelay > 0) {
	    // the other aircraft already has an arrival delay, so slow this one down
	    sign = -1;
	} else if (ConflictUtil.getFinalFixTime(maneuveredAc) >
		   ConflictUtil.getFinalFixTime(otherAc)) {
	    // this aircraft arrives later, so slow it down
	    sign = -1;
	} else {
	    // increase priority of this aircraft
	    sign = 1;
	}
	return tryArrivalSpeedManeuver(c, maneuveredAc, sign);
    }
	
	
	/**
	 Perform a speed maneuver that is intended to change the order in
	 which the aircraft arrive at the final fix.
	 @param c - the conlfict
	 @param maneuveredAc - the aircraft which is being maneuvered
	 @param speedChangeDir - sign of the speed change
	 @return - a ManeuverResult with a success, and a resolution
	 descriptor describing the solution, or null.
    */
    public ManeuverResults tryArrivalSpeedManeuver(Conflict c,
						   ConflictFlightData maneuveredAc,
						   int speedChangeDir) {
	
	ManeuverResults rv = null;
	Object lastGoodPlan = null;
	ResolutionDescriptor lastGoodResolution = null;
	int lastGoodTrial = 0, lastGoodErrcode = 0;
	// A zero direction returns null without trying anything.
	int sign = Util.sign(speedChangeDir);
	if (sign == 0) {
	    return null;
	}
	
	int maxChange = 5;
	// Tries magnitudes 5 down to 1 in the chosen direction.
	for (int i=maxChange; i >= 1; i--) {
	    ResolutionDescriptor rd = new ResolutionDescriptor();
	    rd.descriptor = new ResolutionAttempt(c.detectionTime);
	    Object trialPlan = m_planGenerator.createArrivalSpeedManeuver(maneuveredAc,
									  sign*i);
	    ResolutionError err = tryResolution(trialPlan,c,maneuveredAc.flightId,
						ResolutionAttempt.TYPE_ARRIVAL_SPEED);
	    rd.trialPlan = trialPlan;
	    rd.error = err;
	    rd.descriptor.resolutionType = ResolutionAttempt.TYPE_ARRIVAL_SPEED;
	    rd.descriptor.duration = "perm";
	    // delay at the final fix
	    long tpDelay = ConflictUtil.getDelayToFinalFix(maneuveredAc.shortTermTrajectory,
							   m_logger.getTrialPlanTrajectory(rd.trialPlan));
	    
	    rd.descriptor.trialPlanDelay = tpDelay;
	    
	    if (maneuveredAc.flightId == c.firstFlight.flightId) {
		rd.descriptor.adjustment1 = sign*i;
	    } else {
		rd.descriptor.adjustment2 = sign*i;
	    }
	    rd.descriptor.maneuveredAc = maneuveredAc.flightName;

	    storeResolution(rd);
	    
	    // just count arrival changes as "updates" and not full
	    if (rd.error.success && AACParams.getDoSpeedIterations()) {
		lastGoodErrcode = rd.error.errcode;
		rd.error.errcode = Resolution.SUCCEEDED_TEST;
		rd.descriptor.errcode =  Resolution.SUCCEEDED_TEST;
	    }
	    
	    m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	    
	    if (err.success && (AACParams.getDoSpeedIterations() ||
				! AACParams.doFirstResolution())) {
		lastGoodTrial = trialPlanCounter;
		lastGoodResolution = rd;
		// This restores the errcode saved above, or 0 when speed iterations are off, before the
		// final log.
		lastGoodResolution.error.errcode = lastGoodErrcode;
		lastGoodResolution.error.success = true;
		lastGoodResolution.descriptor.errcode = lastGoodErrcode;
		lastGoodResolution.descriptor.succeeded = true;
		lastGoodPlan = trialPlan;
	    } else if (err.success && AACParams.doFirstResolution() &&
		       ! AACParams.getDoSpeedIterations()) {
		return new ManeuverResults(trialPlan,true,-1, sign*i,rd);
	    }
	    // A smaller change is tried only after a success or after tertiary or downstream
	    // conflicts.
	    if (! err.success && !( err.errcode == Resolution.ERR_TERTIARY_CONFLICTS ||
				    err.errcode == Resolution.ERR_DOWNSTREAM_CONFLICTS)) {
		// no need to keep trying -- speed change probably does nothing
		break;
	    }
	    
	}
	
	if (lastGoodResolution != null) {
	    m_logger.logResolutionAttempt(c,lastGoodResolution,lastGoodTrial);
	    double adjustment = (lastGoodResolution.descriptor.maneuveredAcId ==
				 lastGoodResolution.descriptor.firstFlightId ?
				 lastGoodResolution.descriptor.adjustment1 :
				 lastGoodResolution.descriptor.adjustment2);
	    return new ManeuverResults(lastGoodPlan,true,-1,adjustment,lastGoodResolution);
	} else {
	    return null;
	}
    }
	
    /**
       Try an analytical turn resolution. See AnalyticalTurns.
    */
    public ManeuverResults tryAnalyticalTurnManeuver(Conflict c,
						     ConflictFlightData ac)
    {
	ArrayList turns = AnalyticalTurnUtil.getAnalyticalTurns(c,ac);
	// With iterate set, turns are tried in angle order. The success with the smallest trial plan
	// delay is returned.
	return handleTurns(c,ac,turns,true);
    }
    
    /**
       Try analytical turn managuevers for both aircraft.
    */
    public ManeuverResults tryAnalyticalTurnManeuver(Conflict c) {
	// Turns for both aircraft are combined without the per-aircraft filter.
	ArrayList turns = AnalyticalTurnUtil.getAnalyticalTurns(c,c.firstFlight);
	turns.addAll(AnalyticalTurnUtil.getAnalyticalTurns(c,c.secondFlight));
	return handleTurns(c,turns,true);
    }

    // FA delay maneuver wrapper -- create turns around the destination wp's that will result
    // in delays within a range.
    public ManeuverResults tryPathStretchManeuverFA(Conflict c, ConflictFlightData ac) {
	return tryPathStretchManeuverFA(c,ac,0,Long.MAX_VALUE);
    }

    /**
       FA delay maneuver wrapper -- create turns around the destination wp's that will result
       in delays within a range. Turns larger than the maximum vector turn are discarded.
    */
    public ManeuverResults tryPathStretchManeuverFA(Conflict c, ConflictFlightData ac,
						    long minDelay, long maxDelay)
    {
	TurnUtil.TurnParams p = new TurnUtil.TurnParams(c, TurnUtil.TYPE_PATH_STRETCH);
	// The delay bounds are converted from ms to whole minutes: 90,000 becomes 1. Long.MAX_VALUE
	// leaves the maximum effectively open.
	ArrayList turns = PathStretchUtil.getDelayManeuvers(c,p,
							    minDelay/60000, maxDelay/60000);

	// Remove turns larger than the maximum vector turn
	Iterator it = turns.iterator();
	while (it.hasNext()) {
	    TurnUtil.Turn t = (TurnUtil.Turn) it.next();
	    // The angle is rounded before comparing. With a maximum of 30, 30.4 is kept and 30.5 is
	    // removed.
	    if (Math.round(Math.abs(t.turnAngle)) >  AACParams.getMaxVectorTurn()) {
		it.remove();
	    }
	}
	return handleTurns(c,ac,turns);
    }
    
    /**
       FA speed maneuver wrapper -- create turns around the destination wp's that will result
       in delays within a range.
    */
    public ManeuverResults tryPathStretchManeuverFA(Conflict c, ConflictFlightData ac,
						    double newCas)
    {
	return tryPathStretchManeuverFA(c,ac,newCas, 0, Long.MAX_VALUE);
    }

    /**
       FA speed maneuver wrapper -- create turns around the destination wp's that will result
       in delays within a range.
    */
    public ManeuverResults tryPathStretchManeuverFA(Conflict c, ConflictFlightData ac,
						    double newCas, long minDelay, long maxDelay)
    {
	TurnUtil.TurnParams p;
	if (ac.flightId == c.firstFlight.flightId) {
	    p = new TurnUtil.TurnParams(c, TurnUtil.TYPE_PATH_STRETCH);
	} else {
	    p = new TurnUtil.TurnParams(c, TurnUtil.TYPE_PATH_STRETCH);
	}
	ArrayList turns = PathStretchUtil.getDelayManeuvers(c,p, 
							    minDelay/60000, maxDelay/60000);

	// Remove turns larger than the maximum vector turn, mark the rest as speed turns
	Iterator it = turns.iterator();
	while (it.hasNext()) {
	    TurnUtil.Turn t = (TurnUtil.Turn) it.next();
	    if (Math.round(Math.abs(t.turnAngle)) >  AACParams.getMaxVectorTurn()) {
		it.remove();
	    } else {
		t.type = TurnUtil.TYPE_PATH_STRETCH_WITH_SPEED;
	    }
	}
	return handleTurns(c,ac,turns);
    }
    
    
	/**
	 Try a direct-to maneuver via an auxiliary waypoint ahead of the aircraft.
	 
	 @param c  The conflict
	 @param ac The aircraft you're trying to maneuver
	 @param auxWpLat  latitude of the auxiliary waypoint
	 @param auxWpLong longitude of the auxiliary waypoint
	 @param d2wpind  the index of the route waypoint to return to
	 @param turnAngle input for logger
	 @param trial    mark a successful result as a trial (errcode 16)
     */
    ResolutionDescriptor tryDirectTo(Conflict c, ConflictFlightData ac,
					    double auxWpLat, double auxWpLong, int d2wpind,
					    double turnAngle, boolean trial) {
	// A direct-to here is a TYPE_TURN through the auxiliary waypoint, with no return waypoint and
	// no speed change.
	return tryTurn(c,ac,auxWpLat,auxWpLong,0,0,d2wpind,turnAngle,
		       ResolutionAttempt.TYPE_TURN,0,trial,0);
    }

	/**
	 Try a turn through the auxiliary waypoint (and the return waypoint, if given)
	 back to the route at index d2wpind.
    */
   
    private ResolutionDescriptor tryTurn(Conflict c, ConflictFlightData ac,
				      double auxWpLat, double auxWpLong,
				      double rtWpLat, double rtWpLong,
				      int d2wpind, double turnAngle, int type,
				      long calcDelay,
				     boolean trial, int speed) {
	// the logged resolution type may differ from the requested type
	int turnType = type;
	
	ResolutionDescriptor rd = new ResolutionDescriptor();
	rd.descriptor = new ResolutionAttempt(c.detectionTime);
	Object trialPlan;
	if (type == ResolutionAttempt.TYPE_DIRECT_TO) {
	    // then create the "direct-to" trial plan style
	    trialPlan = m_planGenerator.createD2TrialPlan(ac,d2wpind);
	} else if (speed != 0) {
	    // a turn combined with an arrival speed change
	    trialPlan = m_planGenerator.createArrivalTurnTrialPlan(ac,auxWpLat,auxWpLong,
								   rtWpLat,rtWpLong,d2wpind,speed);
	    turnType = ResolutionAttempt.TYPE_PATH_STRETCH_WITH_SPEED;
	} else if (! isInTempAltManeuver(ac)) {
	    trialPlan = m_planGenerator.createTurnTrialPlan(ac,auxWpLat,auxWpLong,
							    rtWpLat,rtWpLong,d2wpind);
	} else {
	    // the turn will add a little bit of time to the temp alt maneuver
	    trialPlan = m_planGenerator.createTurnTempAltTrialPlan(ac,auxWpLat,auxWpLong,
								   rtWpLat,rtWpLong,d2wpind,calcDelay);
	}
	rd.trialPlan = trialPlan;
	ResolutionError err = tryResolution(trialPlan,c,ac.flightId,type);
	rd.error = err;
	
	// build a "New waypoints" string

	String futureWaypoints = new String();
	ArrayList futureRoute = ac.futureRoute;

	futureWaypoints += Util.roundTo(auxWpLat,3) + " " + Util.roundTo(auxWpLong,3);
	// A return waypoint counts as given only when both its latitude and longitude are nonzero;
	// (0,0) means the turn rejoins the route at index d2wpind, and a point with either coordinate
	// exactly 0 is treated the same way.
	if (rtWpLat != 0 && rtWpLong != 0) {
	    futureWaypoints += " " + Util.roundTo(rtWpLat,3)  + " " + Util.roundTo(rtWpLong,3);
	}

	if (d2wpind != -1) {
	    for (int i=d2wpind; i < futureRoute.size(); i++) {
		ConflictFlightData.RoutePoint rp = (ConflictFlightData.RoutePoint) futureRoute.get(i);
		futureWaypoints += " ";
		futureWaypoints += Util.roundTo(rp.getLatitude(),3)  + " "
		    + Util.roundTo(rp.getLongitude(),3);
	    }
	}
	
	// see where the new conflict is ..at the first waypoint in the vector or the AC.
	if (rd.error.newConflict != null) {
	    ConflictFlightData maneuveredAc;
	    if (rd.error.newConflict.firstFlight.flightId == ac.flightId) {
		maneuveredAc = rd.error.newConflict.firstFlight;
	    } else {
		maneuveredAc = rd.error.newConflict.secondFlight;
	    }
	    if (! Util.sameAc(c,rd.error.newConflict)) {
		rd.descriptor.hasSecondary = true;
	    }

	    // The new conflict is placed by comparing its loss time with when the maneuvered
	    // trajectory passes the turn point and the return point.
	    long wp_time = ConflictUtil.getClosestApproachTime(auxWpLat, auxWpLong,
							       maneuveredAc.shortTermTrajectory);
	    long return_time;
	    if (rtWpLat != 0 && rtWpLong != 0) {
		return_time = ConflictUtil.getClosestApproachTime(rtWpLat, rtWpLong,
								  maneuveredAc.shortTermTrajectory);
	    } else {
		ConflictFlightData.RoutePoint ret_wp =  (ConflictFlightData.RoutePoint)
		    ac.futureRoute.get(d2wpind);
		return_time = ConflictUtil.getClosestApproachTime(ret_wp.latitudeDegrees,
								  ret_wp.longitudeDegrees, maneuveredAc.shortTermTrajectory);
	    }
	    if (rd.error.newConflict.firstLossOfSeparationTime < wp_time) {
		// it is during the maneuver
		rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_OUTBOUND;
	    } else if (rd.error.newConflict.firstLossOfSeparationTime < return_time) {
		rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_RETURN;
	    } else {
		rd.descriptor.secondaryLocation = ResolutionAttempt.SECONDARY_AFTER;
	    }
	}
	
	ConflictFlightData otherAc =
	    (c.firstFlight.flightId == ac.flightId ? c.secondFlight : c.firstFlight); 
	ConflictFlightData originalAc =
	    (c.firstFlight.flightId == ac.flightId ? c.firstFlight : c.secondFlight); 
	
	// The look-ahead window for that check is the conflict-free range when neither aircraft is an
	// arrival, and the arrival range otherwise.
	long maxtime;
	
	if (! Util.isArrival(otherAc)  && ! Util.isArrival(ac)) {
	    maxtime = c.detectionTime + AACParams.getConflictFreeRange();
	} else {
	    maxtime = c.detectionTime + AACParams.getArrivalRangeMillis();
	}
	
	// A clean success is checked again against the other aircraft on the trial trajectory. A loss
	// of separation more than 5 minutes (300,000 ms) before the maneuvered aircraft's final fix
	// time turns it into ERR_CONFLICT_NOT_CLEARED. Losses in the last 5 minutes before the final
	// fix are tolerated.
	if (err.errcode == 0) {
	    rd.descriptor.newMinsep = ConflictUtil.
		getMinSep(otherAc.shortTermTrajectory,
			  m_logger.getTrialPlanTrajectory(trialPlan),maxtime);
	} 
	if (err.errcode == 0) {
	    ConflictPoint firstLoss = null;
	    firstLoss = ConflictUtil.detectConflict(m_logger.getTrialPlanTrajectory(trialPlan),
						    otherAc.shortTermTrajectory,
						    AACParams.getR_sep(),Util.VERTICAL_SEPARATION_FT,maxtime);
	    
	    if (firstLoss != null && firstLoss.time < ConflictUtil.getFinalFixTime(originalAc) -
		300000) {
		rd.descriptor.errcode = Resolution.ERR_CONFLICT_NOT_CLEARED;
		rd.descriptor.succeeded = false;
		
		rd.error.errcode = Resolution.ERR_CONFLICT_NOT_CLEARED;
		rd.error.success = false;
		rd.descriptor.newTimeUntilFirstLoss =
		    Util.millisToMinSec(firstLoss.time - c.detectionTime);
		rd.descriptor.newFirstLossTime =
		    Util.timeFormat.format(new Date(firstLoss.time));
	    }
	}
	
	rd.descriptor.resolutionType = turnType;
	rd.descriptor.calculatedDelay = calcDelay;
	long tpDelay;
	if (rtWpLat != 0 && rtWpLong != 0) {
	    tpDelay = ConflictUtil.getDelayToWaypoint(ac.shortTermTrajectory,
						      rd.error.newTrajectory,
						      new ConflictPoint(rtWpLat,rtWpLong));
	} else {
	    ConflictFlightData.RoutePoint wp = (ConflictFlightData.RoutePoint) ac.futureRoute.get(d2wpind);
	    tpDelay = ConflictUtil.getDelayToWaypoint(ac.shortTermTrajectory,
						      rd.error.newTrajectory,
						      new ConflictPoint(wp.latitudeDegrees,wp.longitudeDegrees));
	    
	}
	// When getDelayToWaypoint returns Long.MAX_VALUE, the calculated delay is used instead.
	if (tpDelay != Long.MAX_VALUE)
	    rd.descriptor.trialPlanDelay  = tpDelay;
	else
	    rd.descriptor.trialPlanDelay = rd.descriptor.calculatedDelay;
    
	rd.descriptor.duration = "perm";
	
	if (c.getFirstFlight().getFlightId() == ac.getFlightId()) {
	    rd.descriptor.newWaypoints1 = futureWaypoints;
	    rd.descriptor.adjustment1 = turnAngle;
	} else {
	    rd.descriptor.newWaypoints2 = futureWaypoints;
	    rd.descriptor.adjustment2 = turnAngle;
	}
	// A trial success is marked before storeResolution, so it stays out of resolutionLog.
	if (rd.error.success && trial) {
	    // successful trials are logged as updates
	    rd.descriptor.errcode = Resolution.SUCCEEDED_TEST;
	    rd.error.errcode =  Resolution.SUCCEEDED_TEST;
	}

	m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	storeResolution(rd);
	return rd;
    }
    
    ManeuverResults tryDirectTo(Conflict c, ConflictFlightData ac, int wpind) {
	ResolutionDescriptor rd = new ResolutionDescriptor();
	rd.descriptor = new ResolutionAttempt(c.detectionTime);
	Object trialPlan = m_planGenerator.createD2TrialPlan(ac,wpind);
	ResolutionError err = tryResolution( trialPlan,c,ac.flightId,ResolutionAttempt.TYPE_DIRECT_TO);
	rd.trialPlan = trialPlan;
	rd.error = err;
	rd.descriptor.resolutionType = ResolutionAttempt.TYPE_DIRECT_TO;
	
	String futureWaypoints = new String();
	ArrayList futureRoute = ac.futureRoute;
	for (int i=wpind; i < futureRoute.size(); i++) {
	    ConflictFlightData.RoutePoint rp = (ConflictFlightData.RoutePoint) futureRoute.get(i);
	    if (i != wpind) {
		futureWaypoints += " ";
	    }
	    futureWaypoints += Util.roundTo(rp.getLatitude(),3)  + " " + Util.roundTo(rp.getLongitude(),3);
	}
	
	if (c.getFirstFlight().getFlightId() == ac.getFlightId()) {
	    rd.descriptor.adjustment1 = wpind;
	    rd.descriptor.newWaypoints1 = futureWaypoints;
	} else {
	    rd.descriptor.adjustment2 = wpind;
	    rd.descriptor.newWaypoints2 = futureWaypoints;
	}
	
	m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
	// Only failed direct-to attempts are stored; a success is returned without going into
	// resolutionLog.
	if (! err.success) {
	    storeResolution(rd);
	    return null;
	} else {
	    return new ManeuverResults(trialPlan,true,-1, 0,rd);
	}
    }
    
    private ManeuverResults handleTurns(Conflict c, ConflictFlightData ac, ArrayList turns,
					boolean iter) {
	TurnUtil.TurnFilter filter =
	    new TurnUtil.AcFilter((ac.flightId == c.firstFlight.flightId) ? 2 : 1);
	TurnUtil.filterTurns(turns,filter);
	return handleTurns(c,turns,iter);
    }
    
    private ManeuverResults handleTurns(Conflict c, ConflictFlightData ac, ArrayList turns) {
	return handleTurns(c,ac,turns,false);
    }
    
    private ManeuverResults handleTurns(Conflict c, ArrayList turns,boolean iterate) {
	// With iterate unset, turns are sorted by delay and the first success is returned immediately.
	if (iterate) {
	    Util.sort(turns,TurnUtil.Turn.ORDER_BY_ANGLE);
	} else {
	    Util.sort(turns,TurnUtil.Turn.ORDER_BY_DELAY);
	}
	int failedac = -1;
    
	ManeuverResults firstSuccess = null;
	ResolutionDescriptor bestSuccess = null; // updated arrival trials.
	int firstTpId = 0,bestTpId = 0;
	// failures whose new conflict is less than 5 min away
	ArrayList failures = new ArrayList(); 
	ArrayList failuresTpId = new ArrayList(); 

	// turns.size() is read on every pass because the removals below shrink the list past index i.
	for (int i=0; i < turns.size(); i++) {
	    TurnUtil.Turn turn = (TurnUtil.Turn) turns.get(i);
	    ConflictFlightData ac;
	    if (turn.ac == 1) {
		ac = c.firstFlight;
	    } else {
		ac = c.secondFlight;
	    }	
	    
	    // Optimization 1: skip turns of the aircraft whose trial plan failed with errcode 7.
	    if (ac.flightId == failedac) {
		continue;
	    }
	    
	    int turnType;
	    if (turn.type == TurnUtil.TYPE_CLASSICAL) {
		turnType = ResolutionAttempt.TYPE_TURN;
	    } else if (turn.type == TurnUtil.TYPE_D2) {
		turnType = ResolutionAttempt.TYPE_DIRECT_TO;
	    } else if (turn.type == TurnUtil.TYPE_VECTOR) {
		turnType = ResolutionAttempt.TYPE_VECTOR_TURN;
	    } else if (turn.type == TurnUtil.TYPE_PATH_STRETCH) {
		turnType = ResolutionAttempt.TYPE_PATH_STRETCH;
	    } else if (turn.type == TurnUtil.TYPE_PATH_STRETCH_WITH_SPEED) {
		turnType = ResolutionAttempt.TYPE_PATH_STRETCH_WITH_SPEED;
	    } else {
		turnType = ResolutionAttempt.TYPE_NONE;
	    }
	    // Invalid turns are only logged. They get no trial plan, are not stored, and do not
	    // advance the counter.
	    if (! turn.isValid) {
		// because sorted, we'll get invalid int he proper order
		ResolutionDescriptor rd = new ResolutionDescriptor();
		rd.descriptor = new ResolutionAttempt(c.detectionTime);
		rd.error  = new ResolutionError(turn.errcode,null,null);
		rd.descriptor.resolutionType = turnType;
		// The turn delay is in minutes: 1.5 becomes 90,000 ms.
		rd.descriptor.calculatedDelay = (long) (turn.delay * 60000);
		rd.descriptor.succeeded = false;
		if (turn.errcode == Resolution.ERR_TURN_NO_SEPARATION) {
		    rd.descriptor.newMinsep = turn.calcMinsep;
		}
		if (ac.flightId == c.firstFlight.flightId) {
		    rd.descriptor.adjustment1 = turn.turnAngle;
		} else {
		    rd.descriptor.adjustment2 = turn.turnAngle;
		}
		m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
		continue;
	    }
	    
	    // Optimization 2: place the turn point just ahead of the aircraft along its heading.
	    if (turnType == ResolutionAttempt.TYPE_DIRECT_TO) {
		// Positions are passed in radians and converted back to degrees.
		ConflictPoint cp = Util.getLatLngPosition(Math.toRadians(ac.currentPosition.latitudeDegrees),
							  Math.toRadians(ac.currentPosition.longitudeDegrees),
							  Math.toRadians(ac.currentPosition.headingDegrees),
							  0.1);
		turn.lattb = Math.toDegrees(cp.latitudeDegrees);
		turn.lngtb = Math.toDegrees(cp.longitudeDegrees);
	    }
	    
	    int speed;
	    if (turnType == ResolutionAttempt.TYPE_PATH_STRETCH_WITH_SPEED) {
		// This creates a 5-knot arrival speed reduction together with the path stretch.
		speed = -5;//create a 5 knot arrival speed vector
	    } else {
		speed = 0;
	    }
	    
	    ResolutionDescriptor rd = tryTurn(c,ac,turn.lattb,turn.lngtb,
					      turn.latrt,turn.lngrt,turn.wpind,
					      turn.turnAngle,turnType,(long)(turn.delay*60000.0),iterate,speed);
		    
	    if (rd.error.errcode == Resolution.ERR_CONFLICT_NOT_CLEARED ||
		rd.error.errcode == Resolution.ERR_TERTIARY_CONFLICTS) {
				
		// Only path stretch failures with newMinsep above 4.0 and a new loss under 5 minutes are
		// kept as fallbacks. The 600,000 ms default (10 minutes) excludes an entry when no loss
		// time is known.
		if (rd.descriptor.newMinsep > 4.0 &&
		    (turnType == ResolutionAttempt.TYPE_PATH_STRETCH ||
		     turnType == ResolutionAttempt.TYPE_PATH_STRETCH_WITH_SPEED)) {
		    Conflict newConflict = rd.error.newConflict;
		    long newTimeUntilFirstLoss = 600000L;
		    if (newConflict != null) {
			newTimeUntilFirstLoss = newConflict.firstLossOfSeparationTime - c.detectionTime;
		    } else if (rd.descriptor.newTimeUntilFirstLoss != null &&
			       ! rd.descriptor.newTimeUntilFirstLoss.equals("N/A")) {
			newTimeUntilFirstLoss  = Util.minSecToMills( rd.descriptor.newTimeUntilFirstLoss);
		    }
		    if (newTimeUntilFirstLoss < 5*60000) {
			failures.add(rd);
			failuresTpId.add(new Integer(trialPlanCounter));
		    }
		}	
	    }
	    
	    // Optimization 3: after an errcode 7 failure, skip the rest of that aircraft's
	    // turns; a second such failure ends the search.
	    if  (rd.error.errcode == Resolution.ERR_AC_ALREADY_MANEUVERING) {
		if (failedac != -1) {
		    break;
		} else {
		    failedac = ac.flightId;
		}
	    }
	    
	    // Optimization 5: If a secondary conflict was generated back in the maneuver,
	    // don't try any more with the same turn angle; if it is within 2 minutes,
	    // don't try any more in the same direction.
	    if (rd.descriptor.hasSecondary) {
		if (rd.descriptor.secondaryLocation == ResolutionAttempt.SECONDARY_OUTBOUND) {
		    removeTurnAngle(turns,turn.ac,turn.turnAngle,i+1);
		}
		// Removal starts at i+1, so only turns not yet tried are dropped. 120000 ms is 2 minutes.
		if (rd.descriptor.secondaryLocation == ResolutionAttempt.SECONDARY_OUTBOUND &&
		    rd.error.newConflict.firstLossOfSeparationTime <=
		    c.detectionTime +   120000) {
		    removeTurnDirection(turns,turn.ac,turn.turnAngle,i+1);
		}
	    }
	    
	    if (rd.error.success && ! iterate) {
		return new ManeuverResults(rd.trialPlan,true, 0,0,rd);
	    } else if (rd.error.success && iterate) {
		rd.error.errcode = Resolution.SUCCEEDED_TEST;
		rd.descriptor.errcode =  Resolution.SUCCEEDED_TEST;
		if (bestSuccess == null ||
		    rd.descriptor.trialPlanDelay < bestSuccess.descriptor.trialPlanDelay) {
		    bestSuccess = rd;
		    bestTpId = trialPlanCounter;
		}
	    } else if (rd.error.success && firstSuccess == null){
		rd.error.errcode = 0;
		rd.descriptor.errcode =  0;
		m_logger.logResolutionAttempt(c,rd,trialPlanCounter);
		firstSuccess = new ManeuverResults(rd.trialPlan,true, 0,0,rd);
		firstTpId = trialPlanCounter;
	    }
	}
	
	if (AACParams.doFirstResolution() && ! iterate) {
	    return firstSuccess;
	}
	
	if (bestSuccess == null) {
	    // if no success, return the "failure" with the largest min sep, if any.
	    int TpId = 0;
	    ResolutionDescriptor bestFailure = findBestFailure(failures, TpId);
	    if (bestFailure != null) {
		// failures and failuresTpId are parallel lists, so the same index gives the trial plan id.
		TpId = failures.indexOf(bestFailure);
		// returned as a success, marked with errcode 22
		bestFailure.error.errcode = Resolution.SUCCEEDED_REDUCED_SEP;
		bestFailure.descriptor.errcode = Resolution.SUCCEEDED_REDUCED_SEP;
		m_logger.logResolutionAttempt(c,bestFailure,((Integer)
							     failuresTpId.get(TpId)).intValue());
		return new ManeuverResults(bestFailure.trialPlan,true, 0,0,bestFailure);
	    } else {
		return  null;
	    }
	} else {
	    // return the success with the smallest trial plan delay
	    bestSuccess.descriptor.errcode = 0;
	    bestSuccess.error.errcode = 0;
	    m_logger.logResolutionAttempt(c,bestSuccess,bestTpId);
	    return new ManeuverResults(bestSuccess.trialPlan,true, 0,0,bestSuccess);
	}
	
	
    }
    
    /**
       @return The ResolutionDescriptor with the maximum minimum separation
       from a ResolutionDescriptor list.
    */
    private ResolutionDescriptor findBestFailure(ArrayList failures, int TpId) {
	ResolutionDescriptor bestFailure = null;
	
	for (int i=0; i < failures.size(); i++) {
	    ResolutionDescriptor rd = (ResolutionDescriptor) failures.get(i);
	    // Ties keep the earlier failure.
	    if ((bestFailure == null)
		|| rd.descriptor.newMinsep > bestFailure.descriptor.newMinsep) {
		bestFailure  = rd;
		TpId = i;
	    }
	}
	
	return bestFailure;
    }
    
    /**
       True if the aircraft is level at a thousand-foot altitude away from its
       cruise altitude, above 10950 ft.
    */
    boolean isInTempAltManeuver(ConflictFlightData ac) {
	
	   // Example: 31,020 ft passes the thousand-foot test and 30,990 ft does not.
	   if (ConflictUtil.getState(ac)== 0 &&
	   Math.abs(ac.currentPosition.altitudeFeet - ac.cruiseAltitudeFeet) > 30 &&
	   ac.currentPosition.altitudeFeet%1000 < 30 &&
	   ac.currentPosition.altitudeFeet > 10950.0){
	   return true;
	   }
	   return false;
    }
    
    private long getTempAltClimbHoldTime(Conflict c, ConflictFlightData ac, double tempAlt) {
	
	long currentTime = c.detectionTime;
	long firstLoss = ac.getFirstLossOfSeparation().getTime() - currentTime;
	long minsep = ac.getClosestApproach().getTime() - currentTime;
	
	// time at which the trajectory reaches tempAlt
	long delT1 = 0;
	// The first trajectory point within 30 ft of tempAlt gives the time to reach it. Times here
	// are relative to the detection time.
	for (int i=0; i<ac.shortTermTrajectory.size(); i++) {
	    ConflictPoint cp = (ConflictPoint) ac.shortTermTrajectory.get(i);
	    if (Math.abs(cp.altitudeFeet - tempAlt) < 30) {
	    	delT1 = cp.time - currentTime;
	    	break;
	    } 
	}
	if (delT1 == 0) {
	    // The estimate is in whole minutes before the ×60000. Example: 2,000 ft at 1,500 fpm gives
	    // 1.33, truncated to 1, so 60,000 ms.
	    delT1 = (long)((tempAlt - 
			    ac.getCurrentPosition().getAltitude())/
			   ac.getCurrentPosition().altitudeRateFpm)*60000;
	}
	
	// see if we can get the Ac to tempAlt by firstLoss time.
	long tempAltTime = delT1 < firstLoss ? delT1 : firstLoss/2;
	// delt-t
	long delt2 = firstLoss - tempAltTime;
	// delt -t + 2* (t-lostime)
	long tempAltHoldTime = delt2 + 2*(minsep - firstLoss) + 60000;
	
	if (tempAltHoldTime > AACParams.getStartResolutionsAt()) {
	    tempAltHoldTime = AACParams.getStartResolutionsAt();
	}
	// The floor is applied after the cap, so 2 minutes is the minimum even if the cap is lower.
	if (tempAltHoldTime < 2*60000) {
	    // never less than 2 min;
	    tempAltHoldTime = 2*60000;
	}
	
	return tempAltHoldTime;
    }
    
    private long getStepAltHoldTime(ConflictFlightData ac, double altChange) {
	
	// time the aircraft exits the conflict
	long exitTime = ac.getFirstLossOfSeparation().getTime() +
	    2*(ac.getClosestApproach().getTime() - ac.getFirstLossOfSeparation().getTime());
	long altChangeInt = (long)Math.abs(altChange);
	
	// The altitude change is assumed to take place at 1500 fpm. Example: exit 840,000, current
	// time 0 and 1000 ft (40,000 ms) give a hold of 800,000.
	long holdTime = exitTime - ac.currentPosition.time - altChangeInt*60000/1500;
	//make sure it isn't too long
	if (holdTime > AACParams.getStartResolutionsAt()) {
	    holdTime = AACParams.getStartResolutionsAt();
	}
	if (holdTime < 2*60000) {
	    // never less than 2 min;
	    holdTime = 2*60000;
	}
	
	return holdTime;
    }

    // Find the best resolution stored by this instance of the AdvancedConflictResolver:
    // the success with the smallest trial plan delay (calculated delay breaks ties), otherwise the
    // failure whose new conflict has the latest first loss of separation.
    ResolutionDescriptor findBestStoredResolution() {
	ResolutionDescriptor bestSucceeded = null, bestFailed =  null;
	for (int i=0; i<resolutionLog.size(); i++) {
	    ResolutionDescriptor res = (ResolutionDescriptor) resolutionLog.get(i);
	    // Returns null when resolutionLog is empty. A failure without a new conflict is replaced
	    // by any failure that has one.
	    if (res.error.success ||
		res.error.errcode == Resolution.SUCCEEDED_TEST) {
		if (bestSucceeded == null) {
		    bestSucceeded = res;
		} else if (bestSucceeded.descriptor.trialPlanDelay >
			   res.descriptor.trialPlanDelay) {
		    bestSucceeded = res;
		} else if (bestSucceeded.descriptor.trialPlanDelay ==
			   res.descriptor.trialPlanDelay &&
			   bestSucceeded.descriptor.calculatedDelay >
			   res.descriptor.calculatedDelay) {
		    bestSucceeded = res;
		}	 
	    } else {
		if (bestFailed == null) {
		    bestFailed = res;
		} else  if (res.error != null && res.error.newConflict != null &&
			    (bestFailed.error.newConflict == null ||
			     res.error.newConflict.firstLossOfSeparationTime >
			     bestFailed.error.newConflict.firstLossOfSeparationTime)) {
		    bestFailed = res;
		}
	    }
	}
	return (bestSucceeded != null ? bestSucceeded : bestFailed);
    }  
    
    private static void removeTurnAngle(ArrayList turns, int turnac, double turnAngle, int startAt) {
	int i = startAt;
	while (i  < turns.size()) {
	    TurnUtil.Turn t = (TurnUtil.Turn) turns.get(i);
	    // The tolerance is 0.1 degree. The index is not advanced after a removal, since the next
	    // element shifts into i.
	    if (t.ac == turnac && Math.abs(t.turnAngle - turnAngle) < 0.1 ) {
		turns.remove(i);
	    } else {
		i++;
	    }
	}
    }
    
    private static void removeTurnDirection(ArrayList turns, int turnac, double turnAngle, int startAt)
    {
	int i = startAt;
	while (i  < turns.size()) {
	    TurnUtil.Turn t = (TurnUtil.Turn) turns.get(i);
	    // Same sign means same turn direction; a zero angle matches only other zero angles.
	    if (t.ac == turnac && Util.sign(t.turnAngle) == Util.sign(turnAngle)) {
		turns.remove(i);
	    } else {
		i++;
	    }
	}
    }
}

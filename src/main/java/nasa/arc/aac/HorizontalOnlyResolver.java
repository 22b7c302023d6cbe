/*
 * Resolves a two-aircraft conflict using only horizontal and speed maneuvers, with each candidate
 * maneuver built and evaluated by the AdvancedConflictResolver passed to resolve. resolve first
 * tries an analytical turn, then picks which aircraft to maneuver first, then tries path
 * stretches, slowdowns and in-trail speed changes in a fixed order. When
 * AACParams.doFirstResolution is on, the first successful attempt ends the search. Otherwise the
 * resolver's best stored attempt is used, or, for an imminent or arrival conflict, a
 * reduced-success fallback. The outcome is logged as a Resolution message and returned as a
 * TrialPlan.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.io.Serializable;

//----------------------------------------------
// Resolves conflicts using horizontal maneuvers only.
//
public class HorizontalOnlyResolver extends Resolver implements Serializable {

  /**
   * Set at the start of every resolve call, so every helper below depends on resolve having run
   * first with the current resolver.
   */
  private AdvancedConflictResolver m_resolver;
  private DataLogger m_logger;
  /**
   * Ensures the analytical turn is tried at most once per resolve call; resolve resets it to
   * false.
   */
  private boolean m_analyticalTurnsDone = false;
  /**
   * Set by tryDelayManeuvers as soon as it starts on the conflict's first flight, even if that
   * attempt fails, so it never runs a second time in the same resolve call.
   */
  private boolean m_ac1_ps_done = false;
  private boolean m_ac2_ps_done = false;


  /**
   * Pairs the aircraft to maneuver first with the one to try next; built by the ordering logic in
   * tryArrivalManeuver and getResolutionOrder.
   */
  private class ResolutionOrder {
    ConflictFlightData tryFirst;
    ConflictFlightData trySecond;

    ResolutionOrder(ConflictFlightData ac1, ConflictFlightData ac2) {
      tryFirst = ac1;
      trySecond = ac2;
    }
  }


  //---------------------------------------
  // Main resolver algorithm driver.
  @Override
  public TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
    // The resolver and logger are stored in fields because the private try methods use them
    // instead of taking them as parameters.
    m_resolver = theResolver;
    m_logger = theLogger;
    Object resolution = null;
    // The three per-conflict flags must be reset here, or a turn or path stretch tried for an
    // earlier conflict would block the same attempt for this one.
    m_analyticalTurnsDone = false;
    m_ac1_ps_done = false;
    m_ac2_ps_done = false;
    // cdata supplies conflict geometry used by the ordering and speed logic, such as in-trail,
    // sequenced, inter-stream and which aircraft reaches the fix first.
    ConflictDescriptionData cdata = new ConflictDescriptionData(theResolver, conflict);
    // The message starts as a template filled from the conflict; the branches below set its
    // success fields, and it is logged even on failure.
    Resolution resolutionMsg = m_logger.fillResolutionMessage(conflict, theResolver);

    ManeuverResults rv = null;
    // The order returned here is discarded; tryHorizontalManeuvers computes its own order.
    getResolutionOrder(conflict);

    // Try horizontal maneuvers.
    //
    rv = tryHorizontalManeuvers(conflict, cdata);

    // First-resolution mode: the first successful maneuver from tryHorizontalManeuvers is taken
    // directly, with its plan type, aircraft and error code copied into the log message.
    if (AACParams.doFirstResolution() && rv != null && rv.succeeded) {
      resolution = rv.trialPlan;
      resolutionMsg.succeeded = true;
      resolutionMsg.succeededWith = rv.planType;
      resolutionMsg.maneuveredAc = rv.maneuveredAc;
      resolutionMsg.succeededType = rv.errcode;
    } else {

      // Best-resolution mode: tryHorizontalManeuvers does not stop at a success, so the winning
      // attempt is read back from the resolver's stored results instead of from rv.
      if (!AACParams.doFirstResolution()) {
        ResolutionDescriptor rd = m_resolver.findBestStoredResolution();
        if (rd != null) {
          if (rd.error.success) {
            m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
            resolutionMsg.succeeded = true;
            resolutionMsg.succeededWith = rd.descriptor.resolutionType;
            resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
            resolutionMsg.succeededType = rd.error.errcode;
            resolution = rd.trialPlan;
            // rv is rebuilt from the stored descriptor, with zero delay, so the TrialPlan built at
            // the end uses that descriptor's maneuvered aircraft.
            rv = new ManeuverResults(rd.trialPlan, true, 0L, 0.0, rd);
          }
          else {
            // Time from detection to first loss of separation. Example: detection at 1000 and loss
            // at 200000 give 199000, which is above 180000, so a non-arrival conflict gets no
            // resolution this cycle.
            long timeToLoS = conflict.firstLossOfSeparationTime - conflict.detectionTime;
            if (timeToLoS > 180000 && !ConflictUtil.isArrivalConflict(conflict)) {
              // Conflict not imminent.  Return no resolution.
            }
            else if (rd != null && (rd.error.newConflict == null || (rd.error.newConflict.firstLossOfSeparationTime - conflict.detectionTime) < 300000)) {
              // Reduced success: the best failed attempt is accepted if it creates no new
              // conflict, or if its new conflict's loss of separation comes less than 300000 after
              // detection. Example: detection 0 and new loss at 250000 give 250000 < 300000, so
              // the attempt is accepted. The descriptor's own error is changed to success before
              // logging.
              rd.error.errcode = Resolution.SUCCEEDED_REDUCED;
              rd.error.success = true;
              m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
              resolutionMsg.succeeded = true;
              resolutionMsg.succeededWith = rd.descriptor.resolutionType;
              resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
              resolutionMsg.succeededType = rd.error.errcode;
              resolution = rd.trialPlan;
              rv = new ManeuverResults(rd.trialPlan, true, 0L, 0.0, rd);
            }
          }
        }
      }

      else {
        // Same imminence rule as in best-resolution mode: only a conflict with at most 180000 to
        // loss of separation, or an arrival conflict, may fall back to a stored attempt.
        long timeToLoS = conflict.firstLossOfSeparationTime - conflict.detectionTime;
        if (timeToLoS <= 180000 || ConflictUtil.isArrivalConflict(conflict)) {
          ResolutionDescriptor rd = m_resolver.findBestStoredResolution();
          // Stored attempts still exist in first-resolution mode because each failed try is kept
          // by the resolver; the best one is accepted under the same 300000 new-conflict rule.
          if (rd != null && (rd.error.newConflict == null || ((rd.error.newConflict.firstLossOfSeparationTime - conflict.detectionTime) < 300000))) {
            rd.error.errcode = Resolution.SUCCEEDED_REDUCED;
            rd.error.success = true;
            m_logger.logResolutionAttempt(conflict, rd, m_resolver.trialPlanCounter);
            resolutionMsg.succeeded = true;
            resolutionMsg.succeededWith = rd.descriptor.resolutionType;
            resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;
            resolutionMsg.succeededType = rd.error.errcode;
            resolution = rd.trialPlan;
            rv = new ManeuverResults(rd.trialPlan, true, 0L, 0.0, rd);
          }
        }
      }

      // If there is a failure of a non-arrival conflict then
      // all attempts at manuevers have failed, explicitly
      // set the solution to false.
      //
      if (resolution == null) {
        // With no trial plan chosen, the message is explicitly marked as failed.
        resolutionMsg.succeeded = false;
      }
    }

    // The message is passed to the logger wrapped in a one-element Serializable array.
    Serializable[] params = new Serializable[1];
    params[0] = resolutionMsg;
    m_logger.doLogging(params);

    // Determine trial plan to return.
    //
    int acid = (resolutionMsg.maneuveredAc.equals(conflict.firstFlight.flightName)) ?
      (conflict.firstFlight.flightId) : (conflict.secondFlight.flightId);

    // The acid just above is the ID of the flight whose name matches the message's maneuvered
    // aircraft, else the second flight's. A created conflict is passed on only for
    // SUCCEEDED_ARRIVAL results; for every other result it is dropped.
    if (rv != null && rv.errcode != Resolution.SUCCEEDED_ARRIVAL) {
      rv.createdConflict = null;
    }
    // With a maneuver result, the plan carries its type, delay and maneuvered aircraft ID; without
    // one, it is a TYPE_NONE plan with zero delay, for acid.
    return (rv != null) ?
      (new TrialPlan(resolution, rv.type, rv.planDelay, rv.theManeuver.descriptor.maneuveredAcId, rv.createdConflict)) :
        (new TrialPlan(resolution, ResolutionAttempt.TYPE_NONE, 0L, acid, null));
  }

  /**
   * Handles a conflict in which at least one flight is an arrival and both share the same final
   * fix. It orders the pair by their updated arrival delays, then tries speed on the first
   * aircraft, delay on it, and speed on the second.
   */
  private ManeuverResults tryArrivalManeuver(Conflict c, ConflictDescriptionData cdata) {
    ManeuverResults rv = null;

    // See if we have an arrival and that this is inter-stream.
    //
    if (!Util.isArrival(c.firstFlight) && !Util.isArrival(c.secondFlight)) {
      // Neither flight is an arrival, so there is nothing for this method to order.
      return rv;
    }

    if (!ConflictUtil.isSameFinalFix(c)) {
      return rv;
    }

    // Updated arrival delays for both flights; their signs and relative sizes decide the order
    // below.
    long ac1delay = m_resolver.getUpdatedArrivalDelay(c.firstFlight.flightId);
    long ac2delay = m_resolver.getUpdatedArrivalDelay(c.secondFlight.flightId);

    ResolutionOrder attemptOrder;

    // Determine order of resolution.
    //
    if (!Util.isArrival(c.firstFlight)) {
      // This non-arrival-first order is always replaced by one of the two branches that follow.
      attemptOrder = new ResolutionOrder(c.firstFlight, c.secondFlight);
    }
    else if (!Util.isArrival(c.secondFlight)) {
      attemptOrder = new ResolutionOrder(c.secondFlight, c.firstFlight);
    }

    // If both arrivals are on the ground, then there is no need to
    // resolve only to get aboard later.  Let the ground sort this out.
    //
    if (ac1delay <= 0 && ac2delay <= 0) {
      // Both are on the ground.
      // Determine resolution order by final fix altitude.
      //
      if (c.firstFlight.finalFixAltitudeFeet < c.secondFlight.finalFixAltitudeFeet) {
        // Both delays are zero or negative: the flight with the lower final-fix altitude goes
        // first. On a tie, cdata's order at the fix is used.
        attemptOrder = new ResolutionOrder(c.firstFlight, c.secondFlight);
      }
      else if (c.firstFlight.finalFixAltitudeFeet > c.secondFlight.finalFixAltitudeFeet) {
        attemptOrder = new ResolutionOrder(c.secondFlight, c.firstFlight);
      }
      else {
        attemptOrder = new ResolutionOrder(cdata.firstAtFix, cdata.secondAtFix);
      }
    }

    // If one is on the ground, then prioritize
    // that one first for resolution.
    //
    else {
      // Figure out who is on the ground
      //
      if (ac1delay > 0 && ac1delay > ac2delay) {
        // Example: ac1delay 60000 and ac2delay 0 give a positive delay larger than the other one,
        // so the second flight is tried first. ac1delay 0 and ac2delay 50 keep the first flight
        // first.
        attemptOrder = new ResolutionOrder(c.secondFlight, c.firstFlight);
      }
      else {
        attemptOrder = new ResolutionOrder(c.firstFlight, c.secondFlight);
      }
    }

    // --------------------------------------------------------------------------------------

    rv = tryArrivalSpeedManeuvers(c, cdata, attemptOrder.tryFirst);
    // Speed is tried first on the first aircraft; in first-resolution mode a success returns at
    // once.
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    if (attemptOrder.tryFirst != null) {
      // A delay is tried only if the second aircraft still has a positive delay or the conflict is
      // inter-stream. The delay is a full path stretch only for inter-stream conflicts; otherwise
      // it is limited to slowdown.
      if (m_resolver.getUpdatedArrivalDelay(attemptOrder.trySecond.flightId) > 0 || cdata.isInterStream) {
        if (cdata.isInterStream) {
          rv = tryDelayManeuvers(c, attemptOrder.tryFirst, false);
        }
        else {
          rv = tryDelayManeuvers(c, attemptOrder.tryFirst, true);
        }

        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }
      }
    }

    // --------------------------------------------------------------------------------------

    rv = tryArrivalSpeedManeuvers(c, cdata, attemptOrder.trySecond);
    // Last, speed is tried on the second aircraft; its result is returned whether or not it
    // succeeded.
    return rv;
  }

  /**
   * Returns null for a null aircraft; otherwise the last attempt's result, which may be a failure.
   */
  private ManeuverResults tryArrivalSpeedManeuvers(Conflict c, ConflictDescriptionData cdata, ConflictFlightData ac) {
    ManeuverResults rv = null;

    if (ac == null) return null;

    // The second aircraft at the fix gets sign -1 and any other gets +1; the sign is passed to the
    // simple speed maneuver and to the sequenced arrival speed maneuver.
    int sign = (ac == cdata.secondAtFix) ? -1 : 1;

    // The simple speed change is tried only when the aircraft is within 30 ft of its cruise
    // altitude, has a level path (checked with 300000), is more than 2000 ft above its final-fix
    // altitude and is in state 0.
    if (Math.abs(ac.currentPosition.altitudeFeet - ac.cruiseAltitudeFeet) < 30 && ConflictUtil.isPathLevel(ac, 300000) && ac.currentPosition.altitudeFeet > ac.finalFixAltitudeFeet + 2000 && ConflictUtil.getState(ac) == 0) {
      rv = m_resolver.trySimpleSpeedManeuver(c, ac, sign);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    // Arrival speed maneuvers need the same margin of more than 2000 ft above the final-fix
    // altitude. Example: fix at 11000 ft allows an aircraft at 13500 ft but not one at 12800 ft.
    if (ac.currentPosition.altitudeFeet > ac.finalFixAltitudeFeet + 2000) {
      // For an unsequenced pair both directions are tried, +1 and then -1; a sequenced pair gets
      // only the cdata-derived sign.
      if (!cdata.isSequenced) {
        // Try pull in first.
        //
        rv = m_resolver.tryArrivalSpeedManeuver(c, ac, 1); // Non-sequenced
        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }

        // Then try pull out.
        //
        rv = m_resolver.tryArrivalSpeedManeuver(c, ac, -1); // Non-sequenced
        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }
      }
      else {
        // Pull up if we are sequenced.
        //
        rv = m_resolver.tryArrivalSpeedManeuver(c, ac, sign); // Sequenced
        // In best-resolution mode every attempt above still runs, so later attempts overwrite rv.
        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }
      }
    }
    return rv;
  }

  /**
   * Tries to extend a temporary altitude maneuver already in progress, first for the first
   * aircraft of the order, then for the second. It returns the last attempt made, or null if
   * neither aircraft is in one.
   */
  private ManeuverResults tryExtendManeuvers(Conflict c, ResolutionOrder attemptOrder) {
    ManeuverResults rv = null;
    if (m_resolver.isInTempAltManeuver(attemptOrder.tryFirst)) {
      rv = m_resolver.tryExtendAltManeuver(c, attemptOrder.tryFirst);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    // Try other maneuver.
    //
    if (m_resolver.isInTempAltManeuver(attemptOrder.trySecond)) {
      rv = m_resolver.tryExtendAltManeuver(c, attemptOrder.trySecond);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    return rv;
  }

  /**
   * Chooses between a temporary climb, no action, and cruise maneuvers from the aircraft's current
   * vertical state and its state at the conflict.
   */
  private ManeuverResults tryAltManeuvers(Conflict c, ConflictFlightData ac) {
    ManeuverResults rv = null;

    // Climbing means state 1 now, a state at the conflict of 0 or more, and still below the
    // loss-of-separation altitude.
    boolean isClimbing = ConflictUtil.getState(ac) == 1 && ConflictUtil.getStateAtConflict(ac) >= 0 && ac.currentPosition.altitudeFeet < ac.firstLossOfSeparation.altitudeFeet;
    // Also climbing if it will be climbing at the conflict and is more than 4000 ft below cruise.
    // Example: 30000 ft with cruise at 35000 qualifies, but 32000 ft does not.
    isClimbing = isClimbing || (ConflictUtil.getStateAtConflict(ac) == 1 && ac.currentPosition.altitudeFeet < ac.cruiseAltitudeFeet - 4000);
    if (isClimbing) {
      rv = m_resolver.tryClimbTempAltManeuver(c, ac);
      // In first-resolution mode the climb result is returned even when it failed, so cruise
      // maneuvers are not tried.
      if (AACParams.doFirstResolution()) {
        return rv;
      }
    }

    // A descending aircraft that is still above its loss-of-separation altitude gets no further
    // maneuver; rv holds the climb result, if any.
    boolean isDescending = ConflictUtil.getState(ac) == -1 && ConflictUtil.getStateAtConflict(ac) <= 0 && ac.currentPosition.altitudeFeet > ac.firstLossOfSeparation.altitudeFeet;
    if (isDescending) {
      return rv;
    }

    // Every other aircraft, including a climbing one in best-resolution mode, falls through to the
    // cruise maneuvers.
    return tryCruiseManeuvers(c, ac);
  }

  /**
   * Tries altitude-based maneuvers for an aircraft that is level now. A step altitude is used far
   * from the final fix, and a temporary altitude below is used nearer to it or when descent starts
   * before the conflict.
   */
  private ManeuverResults tryCruiseManeuvers(Conflict c, ConflictFlightData ac) {
    ManeuverResults rv = null;

    // Try step altitude if ac not in non-cruise maneuver.
    //
    if (ConflictUtil.getState(ac) == 0 && ConflictUtil.getStateAtConflict(ac) == 0 && Math.abs(ac.getCurrentPosition().getAltitude() - ac.getFirstLossOfSeparation().getAltitude()) < 100) {
      // Reached only if the aircraft is level now and at the conflict, with less than 100 ft
      // between its current and loss-of-separation altitudes. At or beyond the maximum range from
      // the final fix, a step altitude is tried.
      if (ConflictUtil.getFinalFixDistance(ac) >= AACParams.getMaxRange()) {
        rv = m_resolver.tryStepAltManeuver(c, ac);
        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }
      }
      else if (ConflictUtil.getFinalFixDistance(ac) < AACParams.getMaxRange() && ConflictUtil.isPathLevel(ac, 300000) && ac.firstLossOfSeparation.altitudeFeet > ac.finalFixAltitudeFeet + AACParams.getFixDelta()) {
        // Within the maximum range, dropping below is tried only on a level path and if the
        // loss-of-separation altitude is more than the fix delta above the final-fix altitude.
        rv = m_resolver.tryDescentTempAltBelowManeuver(c, ac);
        if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
          return rv;
        }
      }
    }
    else if (ConflictUtil.getState(ac) == 0 && ConflictUtil.getStateAtConflict(ac) == -1 && ac.getFirstLossOfSeparation().getAltitude() > ac.finalFixAltitudeFeet + AACParams.getFixDelta()) {
      // Level now but descending at the conflict: the same above-fix-plus-delta check applies
      // before trying to go below.
      rv = m_resolver.tryDescentTempAltBelowManeuver(c, ac);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    return rv;
  }

  /**
   * Tries a path stretch (unless slowdownOnly), then, for same-fix same-altitude arrivals, a
   * stretch at arrival speed. Returns null unless a success is taken in first-resolution mode.
   */
  private ManeuverResults tryDelayManeuvers(Conflict c, ConflictFlightData ac, boolean slowdownOnly) {

    // See if this aircraft has already been tried with
    // path stretch maneuvers.  This prevents the code from
    // calling the PS method more than once if it already
    // has failed.
    //
    if (ac.flightId == c.firstFlight.flightId && m_ac1_ps_done) {
      return null;
    }
    // The done flag is set before any attempt, so a failed or skipped attempt still blocks later
    // calls for that aircraft within this resolve call.
    if (ac.flightId == c.firstFlight.flightId) {
      m_ac1_ps_done = true;
    }
    if (ac.flightId == c.secondFlight.flightId && m_ac2_ps_done) {
      return null;
    }
    if (ac.flightId == c.secondFlight.flightId) {
      m_ac2_ps_done = true;
    }
    ManeuverResults rv = null;

    // Try to delay resolution by stretching the route.
    //
    if (!slowdownOnly) {
      // A non-arrival aircraft's stretch is limited to the 0 to 180000 window passed here; an
      // arrival gets the resolver's default window.
      if (!Util.isArrival(ac)) {
        rv = m_resolver.tryPathStretchManeuverFA(c, ac, 0L, 180000L);
      }
      else {
        rv = m_resolver.tryPathStretchManeuverFA(c, ac);
      }
    }
    // In best-resolution mode a success is not returned here; it is picked up later through
    // findBestStoredResolution.
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    // If both arrivals are going to the same fix at the same altitude,
    // try slowing down to arrival speed.
    //
    if (Util.isArrival(ac) && ConflictUtil.isSameFinalFix(c) && ConflictUtil.isSameFinalFixAlt(c)) {
      // The arrival-speed stretch runs even when slowdownOnly is set, which makes it the only
      // attempt in that case.
      rv = m_resolver.tryPathStretchManeuverFA(c, ac, ConflictUtil.getArrivalSpeed(ac));
    }
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    // Returns null even after a success in best-resolution mode, since the success is recovered
    // from the resolver's stored attempts.
    return null;
  }

  /**
   * Works through up to eight path-stretch attempts for two arrivals sharing a final fix,
   * alternating between the two aircraft over two time windows.
   */
  private ManeuverResults tryArrivalDelayManeuvers(Conflict c, boolean slowdownOnly) {
    // Both flags are set, so any later tryDelayManeuvers call in the same resolve call returns
    // null at once.
    m_ac1_ps_done = true;
    m_ac2_ps_done = true;
    ConflictFlightData tryFirst;
    ConflictFlightData trySecond;

    // Find arrival with greater final fix time and try it first.
    //
    if (ConflictUtil.getFinalFixTime(c.firstFlight) > ConflictUtil.getFinalFixTime(c.secondFlight)) {
      // The flight with the later final-fix time goes first; on equal times the second flight goes
      // first.
      tryFirst = c.firstFlight;
      trySecond = c.secondFlight;
    }
    else {
      tryFirst = c.secondFlight;
      trySecond = c.firstFlight;
    }

    ManeuverResults rv = null;

    if (!slowdownOnly) {
      // Try to stretch route to both
      //
      rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, 0L, 120000L);
      // Order: stretch on the first aircraft, then the second, in the 0 to 120000 window, then
      // both again in the window from 121000 with no upper bound.
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }

      rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, 0L, 120000L);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }

      rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, 121000L, Long.MAX_VALUE);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }

      rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, 121000L, Long.MAX_VALUE);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    // Try to slow down both aircraft on approach.
    //
    rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, ConflictUtil.getArrivalSpeed(tryFirst), 0L, 120000L);
    // The same four-step pattern is then repeated at each aircraft's arrival speed, and it runs
    // even when slowdownOnly is false.
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, ConflictUtil.getArrivalSpeed(trySecond), 0L, 120000L);
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    rv = m_resolver.tryPathStretchManeuverFA(c, tryFirst, ConflictUtil.getArrivalSpeed(tryFirst), 121000L, Long.MAX_VALUE);
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    rv = m_resolver.tryPathStretchManeuverFA(c, trySecond, ConflictUtil.getArrivalSpeed(trySecond), 121000L, Long.MAX_VALUE);
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    // As in tryDelayManeuvers, the result is null unless first-resolution mode returned a success.
    return null;
  }

  /**
   * Main horizontal search used by resolve. It tries a one-time analytical turn, sends same-fix
   * same-altitude arrivals to the arrival delay routine, and otherwise orders the pair and tries
   * path stretches, then in-trail speed changes.
   */
  private ManeuverResults tryHorizontalManeuvers(Conflict c, ConflictDescriptionData cdata) {
    ManeuverResults rv = null;
    ConflictFlightData tryFirst;
    ConflictFlightData trySecond;

    // Try analytical turns once for level, straight, non-arrival crossing conflicts.
    try {
      // The whole turn step is wrapped so that an exception is printed to standard error and the
      // search goes on to the delay maneuvers.
      if (!m_analyticalTurnsDone) {
        // A turn is tried only if both aircraft are within 30 ft of each other now and at loss of
        // separation, each is within 5000 ft of its loss-of-separation altitude, the crossing
        // angle is over 20 degrees, both paths are straight (150) and neither flight is an
        // arrival.
        if (Math.abs(c.firstFlight.currentPosition.altitudeFeet - c.secondFlight.currentPosition.altitudeFeet) < 30 &&
            Math.abs(c.firstFlight.firstLossOfSeparation.altitudeFeet - c.secondFlight.firstLossOfSeparation.altitudeFeet) < 30 &&
            Math.abs(c.firstFlight.currentPosition.altitudeFeet - c.firstFlight.firstLossOfSeparation.altitudeFeet) < 5000 &&
            Math.abs(c.secondFlight.currentPosition.altitudeFeet - c.secondFlight.firstLossOfSeparation.altitudeFeet) < 5000 &&
            c.getCollisionAngleDegrees() > 20 && ConflictUtil.isPathStraight(new Position(c.firstFlight.currentPosition), c.firstFlight.futureRoute, 150) &&
            ConflictUtil.isPathStraight(new Position(c.secondFlight.currentPosition), c.secondFlight.futureRoute, 150) && !Util.isArrival(c.firstFlight) && !Util.isArrival(c.secondFlight)) {

          rv = m_resolver.tryAnalyticalTurnManeuver(c);
          // The flag is set after the attempt, so if the attempt throws, it is not marked done and
          // a later call in this resolve call would try it again.
          m_analyticalTurnsDone = true;
          if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
            return rv;
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
    // ------------------ Classify conflict types. -------------------

    // If both arrivals converging on the same fix
    // perform on delay.
    //
    if (Util.isArrival(c.firstFlight) && Util.isArrival(c.secondFlight) && ConflictUtil.isSameFinalFix(c) && ConflictUtil.isSameFinalFixAlt(c)) {
      // Same-fix, same-altitude arrivals return here with whatever the arrival delay routine
      // gives, including null; no other maneuvers are tried for them.
      rv = tryArrivalDelayManeuvers(c, false);
      return rv;
    }

    // If one aircraft is in a temporary altitude maneuver,
    // try the other one first.
    //
    if (m_resolver.isInTempAltManeuver(c.secondFlight)) {
      // An aircraft already in a temporary altitude maneuver is tried last. If both are in one,
      // the second flight's check wins and the first flight goes first.
      tryFirst = c.firstFlight;
      trySecond = c.secondFlight;
    }
    else if (m_resolver.isInTempAltManeuver(c.firstFlight)) {
      tryFirst = c.secondFlight;
      trySecond = c.firstFlight;
    }
    else if (Util.isArrival(c.firstFlight) && Util.isArrival(c.secondFlight) && ConflictUtil.isSameFinalFix(c)) {
      // If both are arriving to the same fix, then try first the one with the lower final fix altitude.
      //
      if (c.firstFlight.finalFixAltitudeFeet < c.secondFlight.finalFixAltitudeFeet) {
        // For arrivals to the same fix (at different altitudes here), the lower final-fix altitude
        // goes first; on equal altitudes the second flight goes first.
        tryFirst = c.firstFlight;
        trySecond = c.secondFlight;
      }
      else if (c.secondFlight.finalFixAltitudeFeet < c.firstFlight.finalFixAltitudeFeet) {
        tryFirst = c.secondFlight;
        trySecond = c.firstFlight;
      }
      else { // Altitudes are equal
        tryFirst = c.secondFlight;
        trySecond = c.firstFlight;
      }
    }
    else if (cdata.isIntrail) {
      // If both are in trail, then try the slower one first.
      //
      if (c.firstFlight.currentPosition.trueAirspeedKnots < c.secondFlight.currentPosition.trueAirspeedKnots) {
        // In trail, the aircraft with the lower true airspeed goes first; on equal speeds the
        // second flight goes first.
        tryFirst = c.firstFlight;
        trySecond = c.secondFlight;
      }
      else {
        tryFirst = c.secondFlight;
        trySecond = c.firstFlight;
      }
    }

    // Otherwise try the one that is farthest from its final fix first.
    //
    else if (ConflictUtil.getFinalFixDistance(c.firstFlight) > ConflictUtil.getFinalFixDistance(c.secondFlight)) {
      // Default: the aircraft farther from its final fix goes first; on equal distance the second
      // flight goes first.
      tryFirst = c.firstFlight;
      trySecond = c.secondFlight;
    }
    else {
      tryFirst = c.secondFlight;
      trySecond = c.firstFlight;
    }

    // --------------------------------------------------------------------------------------

    // Try first then second then slowdowns.

    rv = tryDelayManeuvers(c, tryFirst, false);
    // Path stretch is tried on each aircraft in order; each call is subject to the per-aircraft
    // done flags.
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    rv = tryDelayManeuvers(c, trySecond, false);
    if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
      return rv;
    }

    // Try first then second in Speed Maneuver.
    if (cdata.isIntrail) {
      // Speed maneuvers are added only for in-trail conflicts, in the same order.
      rv = m_resolver.trySpeedManeuver(c, tryFirst);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
      rv = m_resolver.trySpeedManeuver(c, trySecond);
      if (rv != null && rv.succeeded && AACParams.doFirstResolution()) {
        return rv;
      }
    }

    // Returns the last attempt, which may be a failed speed result, or the null from
    // tryDelayManeuvers.
    return rv;
  }



  /**
   * Overflight: level now and at the conflict and more than the minimum range from its final fix.
   */
  private boolean isOverflight(Conflict c, ConflictFlightData ac) {
    return ConflictUtil.getState(ac) == 0 && ConflictUtil.getStateAtConflict(ac) == 0 && ConflictUtil.getFinalFixDistance(ac) > AACParams.getMinRange();
  }

  /**
   * This local arrival test differs from Util.isArrival: it requires cruise now, descent or cruise
   * at the conflict, and being within the minimum range of the final fix.
   */
  private boolean isArrival(ConflictFlightData ac) {
    return ac.isInCruise() && (ac.isDescendingAtConflict() || ac.isInCruiseAtConflict()) && ConflictUtil.getFinalFixDistance(ac) <= AACParams.getMinRange();
  }

  /**
   * isOnFinal and isAcquiringNewCruise share the descent conditions and differ only in whether the
   * final-fix altitude equals the cruise altitude.
   */
  private boolean isOnFinal(ConflictFlightData ac) {
    return ac.isDescending() && (ac.isDescendingAtConflict() || ac.isInCruiseAtConflict()) && ac.finalFixAltitudeFeet == ac.cruiseAltitudeFeet;
  }

  private boolean isAcquiringNewCruise(ConflictFlightData ac) {
    return ac.isDescending() && (ac.isDescendingAtConflict() || ac.isInCruiseAtConflict()) && ac.finalFixAltitudeFeet != ac.cruiseAltitudeFeet;
  }

  /**
   * Departure here means climbing now and still climbing, or in cruise, at the conflict.
   */
  private boolean isDeparture(ConflictFlightData ac) {
    return ac.isClimbing() && (ac.isClimbingAtConflict() || ac.isInCruiseAtConflict());
  }

  private boolean isManeuvering(ConflictFlightData ac) {
    return false;
  }

  /**
   * Returns the first rule that matches, in priority order: a temporary altitude maneuver in
   * progress, arrival status, multiple conflicts, then pairs of departures, overflights and local
   * arrivals. If none matches, the first flight goes first.
   */
  private ResolutionOrder getResolutionOrder(Conflict c) {

    // Find aircraft that is already on a temp altitude maneuver.
    // Try to maneuver around it first.

    if (m_resolver.isInTempAltManeuver(c.secondFlight)) {
      // The aircraft not in a temporary altitude maneuver goes first; the second flight is checked
      // first, so when both are in one, the first flight leads.
      return new ResolutionOrder(c.firstFlight, c.secondFlight);
    }
    else if (m_resolver.isInTempAltManeuver(c.firstFlight)) {
      return new ResolutionOrder(c.secondFlight, c.firstFlight);
    }
    else if (Util.isArrival(c.getFirstFlight()) && Util.isArrival(c.getSecondFlight())) {
      if (ConflictUtil.isSameFinalFix(c)) {
        // For arrivals to the same fix, the one with the earlier final-fix time goes first; a tie
        // puts the second flight first.
        if (ConflictUtil.getFinalFixTime(c.firstFlight) < ConflictUtil.getFinalFixTime(c.secondFlight)) {
          return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
        }
        else {
          return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
        }
      }
      else {
        // For arrivals to different fixes, the lower aircraft goes first.
        if (c.getFirstFlight().currentPosition.altitudeFeet < c.getSecondFlight().currentPosition.altitudeFeet) {
          return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
        }
        else {
          return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
        }
      }
    }
    else if (Util.isArrival(c.firstFlight) && !Util.isArrival(c.secondFlight)) {
      // For one arrival and one non-arrival, the non-arrival goes first.
      return new ResolutionOrder(c.secondFlight, c.firstFlight);
    }
    else if (Util.isArrival(c.getSecondFlight()) && !Util.isArrival(c.firstFlight)) {
      return new ResolutionOrder(c.firstFlight, c.secondFlight);
    }
    else if (m_resolver.isMultipleConflict(c, c.firstFlight)) {
      // An aircraft that the resolver reports as being in multiple conflicts goes first, with the
      // first flight checked before the second.
      return new ResolutionOrder(c.firstFlight, c.secondFlight);
    }
    else if (m_resolver.isMultipleConflict(c, c.secondFlight)) {
      return new ResolutionOrder(c.secondFlight, c.firstFlight);
    }
    else if (isDeparture(c.getFirstFlight()) && isDeparture(c.getSecondFlight())) {
      // Both climbing: try the one with the higher cruise altitude first.
      if (c.getFirstFlight().cruiseAltitudeFeet > c.getSecondFlight().cruiseAltitudeFeet) {
        // Both departures: the higher cruise altitude goes first; equal altitudes put the second
        // flight first.
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
      else {
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
    }
    else if (isDeparture(c.getFirstFlight()) && isOverflight(c, c.getSecondFlight())) {
      // Try the departure first if the angle is steep,
      // otherwise the overflight.
      if (c.getCollisionAngleDegrees() > 10) {
        // For a departure against an overflight, an angle over 10 degrees puts the departure
        // first. Example: 45 degrees gives departure first, and 10 degrees exactly gives
        // overflight first.
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
      else {
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
    }
    else if (isDeparture(c.getSecondFlight()) && isOverflight(c, c.getFirstFlight())) {
      // Try the departure first if the angle is steep,
      // otherwise the overflight.
      if (c.getCollisionAngleDegrees() > 10) {
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
      else {
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
    }
    else if (isOverflight(c, c.getFirstFlight()) && isArrival(c.getSecondFlight())) {
      // Try the arrival first if the angle is steep,
      // otherwise the overflight.
      if (c.getCollisionAngleDegrees() > 10) {
        // The same 10-degree rule picks the local arrival first on steep angles.
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
      else {
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
    }
    else if (isOverflight(c, c.getSecondFlight()) && isArrival(c.getFirstFlight())) {
      // Try the arrival first if the angle is steep,
      // otherwise the overflight.
      if (c.getCollisionAngleDegrees() > 10) {
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
      else {
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
    }
    else if (isOverflight(c, c.getFirstFlight()) && isOverflight(c, c.getSecondFlight())) {
      // Try to solve the one farther from its final fix.
      if (ConflictUtil.getFinalFixDistance(c.firstFlight) > ConflictUtil.getFinalFixDistance(c.secondFlight)) {
        // Two overflights: the one farther from its final fix goes first, with ties to the second
        // flight.
        return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
      }
      else {
        return new ResolutionOrder(c.getSecondFlight(), c.getFirstFlight());
      }
    }
    else {
      // No rule matched, so the conflict's own flight order is kept.
      return new ResolutionOrder(c.getFirstFlight(), c.getSecondFlight());
    }
  }

}

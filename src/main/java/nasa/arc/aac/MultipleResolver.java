/*
 * Resolves one conflict by running a fixed sequence of maneuver trials for each aircraft allowed
 * to maneuver, storing successful results in one list per flight. It then either chooses a single
 * plan (resolve) or returns every stored plan with the best first (multipleResolve). Both entry
 * points call init before generateResolutions, which fills the lists that getBestResolution and
 * getPreferredResolution read. The inner ResolutionProcess uses the outer fields directly and
 * passes each trial through addResolution, whose false return ends that aircraft's sequence. init
 * does not empty the lists, so repeated calls on one instance add to earlier results.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleResolver extends Resolver implements Serializable {
    //stores a list of results from the resolution attempts
    private ArrayList m_ac1_resolutions = new ArrayList();
    /**
     * Results for the conflict's second flight; addResolution sends a result here whenever the
     * maneuvered aircraft's name differs from the first flight's name.
     */
    private ArrayList m_ac2_resolutions = new ArrayList();

    //determines whether to find just one resolution that works or multiple resolutions
    private boolean doOneOnly =  AACParams.doFirstResolution();

    private boolean doFindAll = !AACParams.doFirstResolution();
    private AdvancedConflictResolver m_resolver;
    private DataLogger m_logger;
    /**
     * Conflict flags such as in-trail, turn eligibility, sequencing and which flight is first or
     * second at the fix. It is rebuilt by each init and read by the trial methods and
     * getPreferredResolution.
     */
    private ConflictDescriptionData m_cdata;

    private Conflict m_conflict;

    /**
     * Each try method returns true to go on and false to stop. A trial whose preconditions do not
     * hold returns true without calling the resolver.
     */
    private class ResolutionProcess {
        //try the maneuvers in order and store the results of each attempt
        void doResolution(Conflict c, ConflictFlightData ac) {
            boolean cont = true;

            // Extending an existing temporary altitude maneuver always comes first. A false return
            // ends the sequence for this aircraft only; generateResolutions still runs the other
            // aircraft.
            cont = tryExtendAltManeuver(c,ac);
            if (!cont) { return;}

            // With horizontal-first off the order is extend, altitude, cruise, turn, delay; with
            // it on, the altitude and cruise trials move after turn and delay.
            if (!AACParams.getDoHorizontalFirst()) {
                cont = tryAltManeuvers(c,ac);
                if (!cont) { return;}

                cont = tryCruiseManeuvers(c,ac);
                if (!cont) { return;}
            }

            cont = tryAnalyticTurnManeuver(c,ac);
            if (!cont) { return;}

            cont = tryDelayManeuvers(c,ac);
            if (!cont) { return;}

            if (AACParams.getDoHorizontalFirst()) {
                cont = tryAltManeuvers(c,ac);
                if (!cont) { return;}

                cont = tryCruiseManeuvers(c,ac);
                if (!cont) { return;}
            }

        }
        private boolean tryExtendAltManeuver(Conflict c,ConflictFlightData ac) {
            if (!m_resolver.isInTempAltManeuver(ac)) {
                return true;
            }
            ManeuverResults rv = m_resolver.tryExtendAltManeuver(c,ac);
            return addResolution(c,ac,rv);
        }
        /**
         * Tried only when ConflictDescriptionData marks the conflict as in-trail.
         */
        private boolean trySpeedManeuver(Conflict c,ConflictFlightData ac) {
            if (!m_cdata.isIntrail) {
                return true;
            }
            ManeuverResults rv = m_resolver.trySpeedManeuver(c,ac);
            return addResolution(c,ac,rv);
        }
        /**
         * Tried only when ConflictDescriptionData marks the conflict eligible for an analytical
         * turn.
         */
        private boolean tryAnalyticTurnManeuver(Conflict c,ConflictFlightData ac) {
            if (!m_cdata.isAnalyticalTurnEligable) {
                return true;
            }
            ManeuverResults rv = m_resolver.tryAnalyticalTurnManeuver(c,ac);
            return addResolution(c,ac,rv);
        }
        /**
         * Non-arrivals try one path stretch with the arguments 0L and 180000L. Arrivals try the
         * resolver's default path stretch, then one more at the aircraft's arrival speed when both
         * flights share the final fix and its altitude.
         */
        private boolean tryDelayManeuvers(Conflict c, ConflictFlightData ac) {
            ManeuverResults rv = null;
            boolean cont;
            if (!Util.isArrival(ac)) {
                rv = m_resolver.tryPathStretchManeuverFA(c, ac, 0L, 180000L);
                cont = addResolution(c, ac, rv);
                if (!cont) {
                    return false;
                }
            } else  {
                rv = m_resolver.tryPathStretchManeuverFA(c,ac);
                cont = addResolution(c,ac,rv);
                if (!cont) { return false;}

                if (Util.isArrival(ac)) {

                    //TRY maneuvers involving arrival speed
                    if (ConflictUtil.isSameFinalFix(c) &&
                        ConflictUtil.isSameFinalFixAlt(c)) {

                        rv = m_resolver.tryPathStretchManeuverFA(c,ac,ConflictUtil.getArrivalSpeed(ac));
                        cont = addResolution(c,ac,rv);
                        if (!cont) { return false;}
                    }

                }
            }
            return true;
        }
        /**
         * Speed trials for arrivals only. The sign is -1 when this aircraft is the one second at
         * the fix and 1 otherwise.
         */
        private boolean tryArrivalManeuvers( Conflict c,ConflictFlightData ac) {


            if (Util.isArrival(ac)) {
                int sign;
                if (ac == m_cdata.secondAtFix) sign = -1;
                else sign=1;
                //at cruise altitude on a level path well above the final fix: TRY speed first
                if (Math.abs(ac.currentPosition.altitudeFeet - ac.cruiseAltitudeFeet) < 30.0 &&
                    ConflictUtil.isPathLevel(ac, 300000L) &&
                    ac.currentPosition.altitudeFeet > ac.finalFixAltitudeFeet + 2000.0 &&
                    ConflictUtil.getState(ac) == 0) {

                    // Reached only at cruise altitude within 30 ft, with a level path over the
                    // 300000L window passed to isPathLevel, more than 2000 ft above the final fix
                    // and in the level state.
                    ManeuverResults rv = m_resolver.trySimpleSpeedManeuver(c,ac,sign);
                    boolean cont = addResolution(c,ac,rv);
                    if (!cont) { return false;}

                }

                // Any arrival more than 2000 ft above its final fix tries arrival speed: both
                // signs, 1 then -1, when unsequenced, and only the computed sign when sequenced. A
                // final fix at 10000 ft and a current altitude of 12500 ft qualify, since 12500 >
                // 12000.
                if (ac.currentPosition.altitudeFeet > ac.finalFixAltitudeFeet + 2000.0) {
                    if (!m_cdata.isSequenced) {
                        ManeuverResults rv = m_resolver.tryArrivalSpeedManeuver(c, ac, 1);
                        boolean cont = addResolution(c, ac, rv);
                        if (!cont) { return false; }

                        rv = m_resolver.tryArrivalSpeedManeuver(c, ac, -1);
                        cont = addResolution(c, ac, rv);
                        if (!cont) { return false;}
                    } else {
                        ManeuverResults rv = m_resolver.tryArrivalSpeedManeuver(c, ac, sign);
                        boolean cont = addResolution(c, ac, rv);
                        if (!cont) { return false; }
                    }

                }
            }
            return true;
        }

        //Try a temporary altitude maneuver when the aircraft is climbing
        private boolean tryAltManeuvers(Conflict c, ConflictFlightData ac) {
            ManeuverResults rv=null;

            // Climbing means either climbing now, not descending at the conflict and still below
            // the loss-of-separation altitude, or climbing at the conflict while more than 4000 ft
            // under cruise. With cruise at 35000 ft, 30000 ft passes the second test since 30000 <
            // 31000.
            boolean isClimbing =
                    (ConflictUtil.getState(ac) == 1 &&
                            ConflictUtil.getStateAtConflict(ac) >= 0 &&
                            ac.currentPosition.altitudeFeet <
                                    ac.firstLossOfSeparation.altitudeFeet);

            isClimbing = isClimbing || (ConflictUtil.getStateAtConflict(ac) == 1 &&
                    ac.currentPosition.altitudeFeet < ac.cruiseAltitudeFeet - 4000.0);

            if (isClimbing) {
                rv = m_resolver.tryClimbTempAltManeuver(c, ac);
                boolean cont = addResolution(c, ac, rv);
                if (!cont) {
                    return false;
                }
            }

            boolean isDescending =
                    (ConflictUtil.getState(ac) == -1 &&
                     ConflictUtil.getStateAtConflict(ac) <= 0 &&
                     ac.currentPosition.altitudeFeet >
                             ac.firstLossOfSeparation.altitudeFeet);

            return true;
        }


        /**
         * Cruise-phase vertical trials. When the aircraft is level now and at the conflict, with
         * altitudes less than 100 apart, a step altitude is tried if the final fix is at least the
         * maximum range away. Nearer, with a level path, a temporary descent below is tried only
         * if the loss point lies more than the fix delta above the final fix altitude.
         */
        private boolean tryCruiseManeuvers(Conflict c, ConflictFlightData ac) {
            ManeuverResults rv=null;

            //if LEVEL now and at conflict, at about the same altitude
            if (ConflictUtil.getState(ac) == 0 && ConflictUtil.getStateAtConflict(ac) == 0 &&
                Math.abs(ac.getCurrentPosition().getAltitude()-ac.getFirstLossOfSeparation().getAltitude())<100) {

                //if beyond the final fix distance buffer
                if (ConflictUtil.getFinalFixDistance(ac) >= AACParams.getMaxRange()) {
                    //try a step altitude maneuver
                    rv = m_resolver.tryStepAltManeuver(c, ac);
                    boolean cont = addResolution(c, ac, rv);
                    if (!cont) {
                        return false;
                    }

                } else if ((ConflictUtil.getFinalFixDistance(ac) < AACParams.getMaxRange()) &&
                        ConflictUtil.isPathLevel(ac, 300000L)) {
                    if (ac.firstLossOfSeparation.altitudeFeet >
                            ac.finalFixAltitudeFeet + AACParams.getFixDelta()) {
                        rv = m_resolver.tryDescentTempAltBelowManeuver(c, ac);
                        boolean cont = addResolution(c, ac, rv);
                        if (!cont) {
                            return false;
                        }
                    }
                }
            } else if (ConflictUtil.getState(ac) == 0 && ConflictUtil.getStateAtConflict(ac) == -1) {

                // Level now but descending at the conflict: the same descent-below trial, under
                // the same fix-delta margin.
                if (ac.getFirstLossOfSeparation().getAltitude() >
                        ac.finalFixAltitudeFeet + AACParams.getFixDelta()) {

                    rv = m_resolver.tryDescentTempAltBelowManeuver(c,ac);
                    boolean cont = addResolution(c,ac,rv);
                    if (!cont) { return false;}
                }
            }
            return true;
        }
    }

    //store a result in the list
    private boolean addResolution(Conflict c, ConflictFlightData ac, ManeuverResults man) {
        if (man!=null) {
            if (!man.succeeded) {
                return true;
            }
            // The aircraft is matched by name; any name other than the first flight's counts as
            // the second flight.
            int acid = (man.maneuveredAc.equals(c.firstFlight.flightName) ? c.firstFlight.flightId : c.secondFlight.flightId);
            if (acid==c.firstFlight.flightId) {
                // A result is stored unless the list already holds an error-free result of the
                // same maneuver class. Flawed results of a class can therefore accumulate, while a
                // second error-free one is dropped.
                if (m_ac1_resolutions.isEmpty() || !hasResolutionType(m_ac1_resolutions,man.type) ) {
                    m_ac1_resolutions.add(man);

                    //if we're doing at most one resolution return false to prevent more resolution attempts
                    if (doOneOnly && man.errcode == 0) {
                        return false;
                    }
                }
            } else {
                if (m_ac2_resolutions.isEmpty() || !hasResolutionType(m_ac2_resolutions,man.type) ) {
                    m_ac2_resolutions.add(man);
                    //if we're doing at most one resolution return false to prevent more resolution attempts
                    if (doOneOnly && man.errcode == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    //Go through the list of resolution results
    //to find the best or preferred resolution
    public ManeuverResults getBestResolution(ArrayList resolutions) {
        ManeuverResults rv = null; //the best found so far
        int preferredType = ResolutionAttempt.CLASS_OTHER; //default is the one with the shortest delay

        // The preferred class follows the horizontal-first setting: horizontal when it is on,
        // vertical when it is off.
        if (AACParams.getDoHorizontalFirst()) {preferredType = ResolutionAttempt.CLASS_HORIZONTAL;}
        else {preferredType = ResolutionAttempt.CLASS_VERTICAL;}

        for (int i = 0; i < resolutions.size() ; i++) {
            ManeuverResults res = (ManeuverResults) resolutions.get(i);
            // The first entry seeds the pick, and an error-free result replaces a flawed pick; an
            // empty list returns null.
            if (rv==null || ( rv.errcode!=0 && res.errcode==0)) {
                rv = res;
            } else if (rv.errcode==0 && res.errcode!=0) {
                continue; // a flawed resolution never replaces an error-free one
            } else if (preferredType == ResolutionAttempt.CLASS_HORIZONTAL && rv.type!=ResolutionAttempt.CLASS_HORIZONTAL && res.type == ResolutionAttempt.CLASS_HORIZONTAL && res.planDelay <= 2*60*1000) {
                    rv = res;
            } else if (preferredType == ResolutionAttempt.CLASS_VERTICAL && rv.type!=ResolutionAttempt.CLASS_VERTICAL && res.type == ResolutionAttempt.CLASS_VERTICAL && res.planDelay <= 2*60*1000) {
                     rv = res;
            } else {
                // Otherwise the shorter planDelay wins, so a later result of another class still
                // displaces a preferred pick if its delay is shorter. Equal delays keep the
                // earlier pick.
                if (res.planDelay < rv.planDelay) {
                    rv = res;
                }
            }
        }
        return rv;
    }

    /**
     * True only for an error-free result of the given class; flawed results of that class do not
     * count.
     */
    private static boolean hasResolutionType(ArrayList resolutions, int resType) {
        for (int i = 0; i < resolutions.size(); i++) {
            ManeuverResults res = (ManeuverResults)resolutions.get(i);
            if (res.type == resType && res.errcode == 0) { return true;}
        }
        return false;
    }

    //Choose which aircraft's resolutions to prefer (by arrival status, final fix altitude,
    // arrival delay, cruising state and multiple conflicts) and take its best one;
    // fall back to the other aircraft's best when the preferred one isn't successful
    public ManeuverResults getPreferredResolution(Conflict c) {
        ArrayList allResolutions = new ArrayList();
        allResolutions.addAll(m_ac1_resolutions);
        allResolutions.addAll(m_ac2_resolutions);
        // With one list empty the other list's best is returned, which is null when both are
        // empty.
        if (m_ac1_resolutions.isEmpty()) { return getBestResolution(m_ac2_resolutions);}
        if (m_ac2_resolutions.isEmpty()) { return getBestResolution(m_ac1_resolutions);}

        ArrayList preferredAc = null;
        ManeuverResults ac1_best = getBestResolution(m_ac1_resolutions);
        ManeuverResults ac2_best = getBestResolution(m_ac2_resolutions);
         // Both flights are arrivals: the flight with the lower final fix altitude is preferred.
         // On a tie, the flight with the larger positive arrival delay is spared, so with delays
         // 60000 and 0 the second flight maneuvers. With equal delays, the first-at-fix flight
         // maneuvers only if its best plan has a negative delay.
         if (Util.isArrival(c.firstFlight) && Util.isArrival(c.secondFlight)) {
            long ac1delay = AdvancedConflictResolver.getUpdatedArrivalDelay(c.firstFlight.flightId);
            long ac2delay = AdvancedConflictResolver.getUpdatedArrivalDelay(c.secondFlight.flightId);

           if (c.firstFlight.finalFixAltitudeFeet < c.secondFlight.finalFixAltitudeFeet) {
              preferredAc = m_ac1_resolutions;
           } else if (c.secondFlight.finalFixAltitudeFeet < c.firstFlight.finalFixAltitudeFeet) {
               preferredAc = m_ac2_resolutions;
           } else if (ac1delay > 0 && ac1delay > ac2delay) {
                preferredAc = m_ac2_resolutions;
            } else if (ac2delay > 0 && ac2delay > ac1delay) {
                preferredAc = m_ac1_resolutions;
            } else if (m_cdata.firstAtFix == c.firstFlight) {
                if (ac1_best.planDelay < 0) {
                     preferredAc = m_ac1_resolutions;
                } else  {
                    preferredAc = m_ac2_resolutions;
                }
            } else if (m_cdata.firstAtFix == c.secondFlight) {
                if (ac2_best.planDelay < 0) {
                    preferredAc = m_ac2_resolutions;
                } else  {
                    preferredAc = m_ac1_resolutions;
                }
            }
        } else if (ConflictUtil.isArrivalConflict(c) && m_cdata.isSequenced)   {
           if (m_cdata.firstAtFix == c.firstFlight && ac1_best.planDelay<0 ) {
               preferredAc = m_ac1_resolutions;
           } else if (m_cdata.firstAtFix == c.firstFlight) {
               preferredAc = m_ac2_resolutions;
           } else if (m_cdata.firstAtFix == c.secondFlight && ac2_best.planDelay<0 ) {
               preferredAc = m_ac2_resolutions;
           } else {
               preferredAc = m_ac1_resolutions;
           }
        } else if (Util.isArrival(c.firstFlight) && !Util.isArrival(c.secondFlight)) {
               preferredAc = m_ac2_resolutions;
        } else if (Util.isArrival(c.secondFlight) && !Util.isArrival(c.firstFlight)) {
               preferredAc = m_ac1_resolutions;
        } else if (ConflictUtil.isCruising(c.firstFlight) && ! ConflictUtil.isCruising(c.secondFlight)) {
            preferredAc = m_ac1_resolutions;
        } else if (ConflictUtil.isCruising(c.secondFlight) && ! ConflictUtil.isCruising(c.firstFlight)) {
               preferredAc = m_ac2_resolutions;
        } else if (m_resolver.isMultipleConflict(c,c.firstFlight) && !m_resolver.isMultipleConflict(c,c.secondFlight)) {
            preferredAc = m_ac1_resolutions;
        } else if (m_resolver.isMultipleConflict(c,c.secondFlight)&& !m_resolver.isMultipleConflict(c,c.firstFlight)) {
            preferredAc = m_ac2_resolutions;
        }
        // When no rule decides, the best over both lists is returned.
        if (preferredAc==null) { return getBestResolution(allResolutions);}

        //so get the best found from preferred AC and other
        ManeuverResults rv = null;
        rv = getBestResolution(preferredAc);

        // An error-free preferred pick wins outright; otherwise the other flight's best replaces
        // it only if that one is error-free.
        if (rv!=null && rv.errcode==0) { return rv;}

        ManeuverResults otherResolution = null;
        if (preferredAc==m_ac1_resolutions) {
            otherResolution = getBestResolution(m_ac2_resolutions);
        } else {
            otherResolution = getBestResolution(m_ac1_resolutions);
        }
        if (rv!=null) {
            if (rv.errcode!=0 && otherResolution.errcode==0) {
                rv=otherResolution;
            }
        } else {
            rv = otherResolution;
        }
        return rv;
    }

    /**
     * Must run before generateResolutions, since the trial methods read m_resolver and m_cdata.
     */
    public void init(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
        m_conflict = conflict;
        this.m_resolver = theResolver;
        this.m_logger = theLogger;
        m_cdata = new ConflictDescriptionData(theResolver,conflict);
    }

    /**
     * Runs the trial sequence for the first flight and then the second, each only if the resolver
     * allows that flight to maneuver.
     */
    public void generateResolutions() {
        ResolutionProcess resolver = new ResolutionProcess();
        if (m_resolver.canManeuver(m_conflict,m_conflict.firstFlight)) {
            resolver.doResolution(m_conflict,m_conflict.firstFlight);
        }
        if (m_resolver.canManeuver(m_conflict,m_conflict.secondFlight))  {
            resolver.doResolution(m_conflict,m_conflict.secondFlight);
        }
    }

    @Override
    public ArrayList multipleResolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
        this.init(conflict,theResolver,theLogger);
        this.generateResolutions();

        ArrayList allResolutions = new ArrayList();
        allResolutions.addAll(m_ac1_resolutions);
        allResolutions.addAll(m_ac2_resolutions);

        ArrayList rv = new ArrayList();

        //Send back best 1st and then the rest
        ManeuverResults best = getBestResolution(allResolutions);
        if (best != null) {
            rv.add(new TrialPlan(best.trialPlan, best.type, best.planDelay,
                    best.theManeuver.descriptor.maneuveredAcId, best.createdConflict));
        }

        for (int i = 0; i < allResolutions.size(); i++) {
            ManeuverResults mr = (ManeuverResults) allResolutions.get(i);
            rv.add(new TrialPlan(mr.trialPlan, mr.type, mr.planDelay, mr.theManeuver.descriptor.maneuveredAcId, mr.createdConflict));
        }


        Resolution resolutionMsg = m_logger.fillResolutionMessage(conflict, theResolver);


        // The message counts as succeeded whenever any plan is returned, and the logger receives
        // it either way.
        if (rv.size() > 0) {
            resolutionMsg.succeeded = true;
        }
        //doLogging
        Serializable params[] = {resolutionMsg};
        m_logger.doLogging(params);

        if (!rv.isEmpty()) return rv;
        else return new ArrayList();
    }


    @Override
    public TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
        this.init(conflict, theResolver, theLogger);
        this.generateResolutions();

        Resolution resolutionMsg = m_logger.fillResolutionMessage(conflict, theResolver);

        ManeuverResults rv = getPreferredResolution(conflict);

        Object resolution = null;
        // Every stored result succeeded, since addResolution drops the rest, so any non-null pick
        // takes this branch.
        if (rv!=null && rv.succeeded) {

            resolution = rv.trialPlan;

            resolutionMsg.succeeded = true;
            resolutionMsg.succeededWith = rv.planType;
            resolutionMsg.maneuveredAc = rv.maneuveredAc;

            // A SUCCEEDED_TEST code on the descriptor is reset to 0 before the attempt is marked
            // executed and logged.
            if (rv.theManeuver.descriptor.errcode==Resolution.SUCCEEDED_TEST)
                rv.theManeuver.descriptor.errcode=0;
            resolutionMsg.succeededType = rv.errcode;

            rv.theManeuver.descriptor.executed = true;
            m_logger.logResolutionAttempt(conflict, rv.theManeuver, rv.theManeuver.descriptor.trialPlanID);
        } else {
            //SEE IF AN OLDER GOOD SOLUTION IS STILL VALID
            // by looking through the stored solutions for the best acceptable one
            ResolutionDescriptor rd = m_resolver.findBestStoredResolution();
            // A stored fallback is used as it is when its error record reports success.
            if (rd!=null) {
                if (rd.error.success == true) {
                    rd.descriptor.executed = true;
                    m_logger.logResolutionAttempt(conflict, rd, rd.descriptor.trialPlanID);

                    resolutionMsg.succeeded = true;
                    resolutionMsg.succeededWith = rd.descriptor.resolutionType;
                    resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;

                    resolutionMsg.succeededType = rd.error.errcode;
                    resolution = rd.trialPlan;
                    // Success is true here, so the constructor keeps the plan's new conflict and
                    // copies its errcode.
                    rv = new ManeuverResults(rd.trialPlan, true, 0L, 0.0, rd);

                //ALLOW RESOLUTION to be conflictive if nothing else
                } else if (
                        (conflict.firstLossOfSeparationTime - conflict.detectionTime <= 3*60*1000 || ConflictUtil.isArrivalConflict(conflict)) &&
                        (rd.error.newConflict.firstLossOfSeparationTime - conflict.detectionTime < 5*60*1000 && (ConflictUtil.isArrivalConflict(conflict) || rd.error.newConflict.firstLossOfSeparationTime - conflict.firstLossOfSeparationTime >= 3*60*1000) )) {
                        // A failed stored plan is still accepted as reduced when the original loss
                        // comes within 3 min of detection, or the conflict is an arrival conflict.
                        // The conflict the plan creates must also start under 5 min after
                        // detection and, for non-arrival conflicts, at least 3 min after the
                        // original. With detection at 0, original loss at 60000 and new loss at
                        // 250000: 250000 < 300000 and 190000 >= 180000, so the plan passes.
                        rd.error.errcode = Resolution.SUCCEEDED_REDUCED;
                        rd.error.success = true;

                    rd.descriptor.executed = true;
                    m_logger.logResolutionAttempt(conflict, rd, rd.descriptor.trialPlanID);

                    resolutionMsg.succeeded = true;
                    resolutionMsg.succeededWith = rd.descriptor.resolutionType;
                    resolutionMsg.maneuveredAc = rd.descriptor.maneuveredAc;

                    resolutionMsg.succeededType = rd.error.errcode;
                    resolution = rd.trialPlan;
                    // Built after success is set, so createdConflict holds the new conflict and
                    // errcode is SUCCEEDED_REDUCED, which the check below keeps.
                    rv = new ManeuverResults(rd.trialPlan, true, 0L, 0.0, rd);
                }
            }
        }

        //doLogging
        Serializable params[] = {resolutionMsg};
        m_logger.doLogging(params);

        //return the resolution

        int acid = resolutionMsg.maneuveredAc.equals(conflict.firstFlight.flightName) ? conflict.firstFlight.flightId : conflict.secondFlight.flightId;
        //only these result codes keep the conflict created by the plan

        if (rv != null && !(rv.errcode == Resolution.SUCCEEDED_ARRIVAL || rv.errcode == Resolution.SUCCEEDED_REDUCED ||
                rv.errcode == Resolution.SUCCEEDED_REDUCED_SEP)) {
            rv.createdConflict = null;
        }

        // With no result at all, the plan is empty, with TYPE_NONE, zero delay and the aircraft id
        // matched from the message's maneuvered aircraft name.
        if (rv != null) {
            return new TrialPlan(resolution, rv.type, rv.planDelay, rv.theManeuver.descriptor.maneuveredAcId, rv.createdConflict);
        } else {

            return new TrialPlan(null, ResolutionAttempt.TYPE_NONE, 0, acid, null);
        }
    }
}

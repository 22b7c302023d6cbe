/*
 * Bundles the outcome of one maneuver trial: the trial plan, whether it succeeded, and values
 * copied from the descriptor's resolution type, maneuvered aircraft and plan delay. The maneuver
 * class comes from that type through Util.getManeuverClass. The constructor reads
 * theDescriptor.descriptor unconditionally, so every descriptor passed in must carry one.
 */
package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

//
// A class for storing the results of a maneuver attempt
//
class ManeuverResults {
    final Object trialPlan;
    final boolean succeeded;
    final int planType;
    final String maneuveredAc;
    final long planDuration;
    final double planMod;
    Conflict createdConflict;
    final int errcode;
    final long planDelay;
    final int type;
    final ResolutionDescriptor theManeuver;

    public ManeuverResults(Object trialPlan, boolean succeeded, long planDuration, double planMod, ResolutionDescriptor theDescriptor) {
        this.trialPlan = trialPlan;
        this.succeeded = succeeded;
        planType = theDescriptor.descriptor.resolutionType;
        maneuveredAc = theDescriptor.descriptor.maneuveredAc;
        this.planDuration = planDuration;
        this.planMod = planMod;
        planDelay = theDescriptor.descriptor.trialPlanDelay;
        type = Util.getManeuverClass(planType);
        theManeuver = theDescriptor;

        // A created conflict is kept only when an error record exists, reports success and names a
        // new conflict.
        if (theDescriptor.error!=null && theDescriptor.error.success && theDescriptor.error.newConflict!=null) {
            createdConflict = theDescriptor.error.newConflict;
        } else {
            createdConflict = null;
        }
        // Without an error record errcode becomes -1, which is never 0, so such a result never
        // counts as error-free.
        if (theDescriptor.error!=null) {
            errcode = theDescriptor.error.errcode;
        } else {
            errcode = -1;
        }
    }
}

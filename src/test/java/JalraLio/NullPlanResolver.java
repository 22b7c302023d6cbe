package JalraLio;

import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;

import nasa.arc.aac.AdvancedConflictResolver;
import nasa.arc.aac.DataLogger;
import nasa.arc.aac.TrialPlan;

/**
 * A resolver for the tests that finds EightPlansResolver's resolutions, but
 * the third (climbing to 2 feet) without a trial plan, as one left unresolved.
 */
public class NullPlanResolver extends EightPlansResolver {

    public ArrayList multipleResolve(Conflict conflict, AdvancedConflictResolver theResolver,
                                     DataLogger theLogger) {
        ArrayList rv = super.multipleResolve(conflict, theResolver, theLogger);
        // Index 2 is the plan climbing to 2.0. A null trial plan marks it unresolved, and the
        // answer leaves it out.
        rv.set(2, new TrialPlan(null, 11, 0L, 101, null));
        return rv;
    }
}

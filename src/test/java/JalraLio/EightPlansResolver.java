package JalraLio;

import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;

import nasa.arc.aac.AdvancedConflictResolver;
import nasa.arc.aac.DataLogger;
import nasa.arc.aac.Resolver;
import nasa.arc.aac.TrialPlan;

/**
 * A resolver for the tests that finds eight resolutions, the i-th (from 0)
 * climbing to i feet with a delay of i seconds.
 */
public class EightPlansResolver extends Resolver {

    public TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver,
                             DataLogger theLogger) {
        // Only multipleResolve yields plans here; a single resolve gets null.
        return null;
    }

    public ArrayList multipleResolve(Conflict conflict, AdvancedConflictResolver theResolver,
                                     DataLogger theLogger) {
        ArrayList rv = new ArrayList();
        for (int i = 0; i < 8; i++)
            rv.add(new TrialPlan(new CdtiTrialPlan("1 101 " + (double)i), 1, i * 1000L, 101, null));
        return rv;
    }
}

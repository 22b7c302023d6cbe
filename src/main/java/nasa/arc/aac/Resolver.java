package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;

/**
 * Base for resolution strategies. Subclasses supply resolve, and multipleResolve wraps its single
 * result.
 */
public abstract class Resolver {
	/**
	 * This method resolves a Conflict by returning a TrialPlan for a maneuver
	 * that resolves the provided conflict. The returned TrialPlan
	 * may contain information about how much the flight could be delayed if it
	 * were meant to implement the maneuver.
	 * 
	 * @param conflict
	 *            Conflict to be resolved
	 * @param theResolver
	 *            AdvancedConflictResolver
	 * @return The resolution (TrialPlan)
	 */
	public abstract TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger);

	/*
	 * This function is same as resolve(Conflict, AdvancedConflictResolver,
	 * DataLogger), except for returning its TrialPlan in a list (empty if
	 * resolve returns null).
	 */
	public ArrayList multipleResolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
		// A subclass that returns a message-only TrialPlan instead of null still yields a
		// one-element list.
		TrialPlan tp = resolve(conflict, theResolver, theLogger);
		ArrayList rv = new ArrayList();
		if ( tp != null ) {
			rv.add(tp);
		}
		return rv;
	}
}

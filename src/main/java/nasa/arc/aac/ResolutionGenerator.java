package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Strategy that turns a conflict into trial plans, checking candidates through the given adaptor.
 */
public interface ResolutionGenerator {
	/**
	 * Resolves a conflict
	 * 
	 * @param conflict
	 *            The conflict to resolve
	 * @param tpa
	 *            A trial planner adapter
	 * @return resolution
	 */
	TrialPlan resolveConflict(Conflict conflict, TrialPlanningAdaptor tpa);

	// places: Collection of excluded Lat/Long places, in which the resolution should never be in
	TrialPlan resolveConflict(Conflict conflict, TrialPlanningAdaptor tpa,
			Collection places);

	/*
	 * This function is same as resolveConflict(Conflict, TrialPlanningAdaptor),
	 * except for returning Collection of TrialPlan, in its last attempt,
	 * although, it doesn't differentiate among the succeeded or failed state.
	 */
	public ArrayList multipleResolveConflict(Conflict conflict, TrialPlanningAdaptor tpa);

	/**
	 * Same as the two-argument multiple form, but honours the excluded places.
	 */
	public ArrayList multipleResolveConflict(Conflict conflict, TrialPlanningAdaptor tpa, Collection places);

	/**
	 * Returns the next available TrialPlan ID.
	 * 
	 * @return ID number
	 */
	int getTrialPlanID();
}

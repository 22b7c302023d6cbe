package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

/**
 * Bridge to the trial planner. It checks a candidate plan for new conflicts, answers whether a
 * flight can be maneuvered, and tests airspace membership. The coordinates passed here are
 * radians, matching Position.
 */
public interface TrialPlanningAdaptor {
	/**
	 * Trial planner needds to have a method to actually perform conflict
	 * detection
	 * 
	 * @param conf
	 *            - conflict object
	 * @param trialPlan
	 *            - the trial plan as Object to handle new conflicts that may
	 *            arise from this trial plan
	 * @param acid
	 *            - the id of the aircraft getting maneuvered (usually
	 *            conflict.firstId, however, this can be different in case of
	 *            nested conflicts where the maneuvered aircraft difers from the
	 *            conflicts's firstId)
	 * @return complete conflicts
	 */

	public ResolutionError detectConflicts(Conflict conf, Object trialPlan, int acid);

	/**
	 * 
	 * @param conflict
	 * @param flight
	 *            should be first or second flight of the conflict accordingly
	 * @return true if the aircraft needs more than 2 vertices to be maneuvered
	 */
	public boolean isMultipleConflict(Conflict conflict, ConflictFlightData flight);

	/**
	 * 
	 * @param conflict
	 * @param flight
	 *            should be first or second flight
	 * @return true if the aircraft can be maneuvered, false if the aircraft is
	 *         over fix and dogleg cannot be performed; note if true is returned
	 *         it does not guarantee that a maneuver can be found, it only means
	 *         it's possible to do so.
	 */
	public boolean canManeuver(Conflict conflict, ConflictFlightData flight);

	/**
	 * 
	 * @param latRadians
	 * @param lngRadians
	 * @return true if the given point is in the center.
	 */
	public boolean isInCenter(double latRadians, double lngRadians);
}

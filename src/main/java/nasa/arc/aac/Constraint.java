/*
 * Limits which maneuver kinds a resolution may use for one aircraft id. A trial plan's resolution
 * type is mapped to a maneuver class, and the plan is rejected only when a constraint on the same
 * aircraft bans that class or bans all maneuvering. The static helpers apply every constraint in a
 * collection and treat a null collection as unconstrained.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.ResolutionAttempt;

import java.util.Collection;
import java.util.Iterator;

public class Constraint {
	public final int acid;
	public boolean canManeuver = true;
	public boolean allowVertical = true;
	public boolean allowHorizontal = true;
	public boolean allowSpeed = true;
	
	public Constraint(int acid, boolean canManeuver, boolean allowVertical, boolean allowHorizontal, boolean allowSpeed) {
		this.acid = acid;
		this.canManeuver = canManeuver;
		this.allowVertical = allowVertical;
		this.allowHorizontal = allowHorizontal;
		this.allowSpeed = allowSpeed;
	}
	
	public boolean checkConstraint(TrialPlan trialPlan) {
		return checkConstraint(trialPlan.acid, trialPlan.resolutionType);
	}
	
	/**
	 * Constraints for other aircraft always pass. For the matching id, canManeuver false rejects
	 * every type; otherwise only the disallowed class is rejected.
	 */
	public boolean checkConstraint(int acid, int resolutionType) {
		int kind = Util.getManeuverClass(resolutionType);

		// violation only if constraint directly specifies to not allow a
		// specific maneuver type for this plan
		// (maneuver classes: 0 = horizontal, 1 = vertical, 2 = speed)
		if (this.acid == acid) {
			if (!canManeuver)
	            return false;
			else if (!allowVertical && kind == ResolutionAttempt.CLASS_VERTICAL)
	            return false;
			else if (!allowHorizontal && kind == ResolutionAttempt.CLASS_HORIZONTAL)
	            return false;
			else if (!allowSpeed && kind == ResolutionAttempt.CLASS_SPEED)
	            return false;
		}
        return true;
	}
	
	/**
	 * Any constraint banning all maneuvers for the id gives false. Otherwise it returns true if at
	 * least one of plan types 0, 1 or 2 passes every constraint.
	 */
	public static boolean canManeuver(Collection constraints, int acid) {
		if (constraints == null) return true;
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			Constraint c = (Constraint) it.next();
			if (c.acid == acid && !c.canManeuver) return false;
		}
		return (checkConstraints(constraints, acid, 0) ||
		        checkConstraints(constraints, acid, 1) ||
		        checkConstraints(constraints, acid, 2));
	}
	/**
	 * Check Constraint.
	 * @return true if no constraint violation and false otherwise
	 */
	public static boolean checkConstraints(Collection constraints, int acid, int planType) {
		if (constraints == null)
			return true;

		// The first constraint that rejects the plan ends the check. An empty collection returns
		// true.
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			Constraint c = (Constraint) it.next();
			if (!c.checkConstraint(acid,planType)) {
				return false;
			}
		}
		return true;
	}

}

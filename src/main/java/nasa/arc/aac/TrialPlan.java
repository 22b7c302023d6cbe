package nasa.arc.aac;

import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;

/*
 * Holds the trial plan produced by resolving a conflict, together with the
 * maneuvered aircraft, the resolution type and the estimated delay.
 */
public class TrialPlan {
	/**
	 * Null when no resolution was chosen. Callers must check this as well as the TrialPlan
	 * reference.
	 */
	public final Object trialPlan;

	public final long estimatedDelay;

	public final int acid;

	public final int resolutionType;

	public String message = null;

	// if a conflicts between two aircraft was resolved for one aircraft, this
	// member is used
	// to store the conflict between the two aircraft, such that if the conflict
	// resolution is
	// accepted, this tells which maneuvered aircraft conflicts with which other
	// one ....
	public Conflict createdConflict;

	public TrialPlan(Object trialPlan, int type, long delay, int acid, Conflict createdConflict) {
		this.trialPlan = trialPlan;
		this.estimatedDelay = delay;
		this.acid = acid;
		this.createdConflict = createdConflict;
		this.resolutionType = type;
	}

	/**
	 * Message-only plan explaining why a resolver declined. The plan is null and createdConflict
	 * stays null.
	 */
	public TrialPlan(String message) {
		trialPlan = null;
		estimatedDelay = 0;
		acid = 0;
		this.message = message;
		resolutionType = ResolutionAttempt.TYPE_NONE;
	}
}

/*
 * Plain holder linking a resolution error, attempt record and trial plan.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.ResolutionAttempt;

public class ResolutionDescriptor {
	public ResolutionError error;
	public ResolutionAttempt descriptor;
	public Object trialPlan;
}

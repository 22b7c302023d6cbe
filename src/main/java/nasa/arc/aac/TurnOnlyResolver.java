/*
 * Resolves a conflict only with an analytical turn. It builds a resolution message, checks that
 * more than the TSAFE time remains and that the conflict is turn-eligible, asks the resolver for
 * the turn, and logs the message. The returned plan carries the maneuver's details whenever one
 * was attempted.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;

import java.io.Serializable;

public class TurnOnlyResolver extends Resolver implements Serializable {
	private AdvancedConflictResolver m_resolver;

	private DataLogger m_logger;

	private static long time = 0;

	/**
	 * @param c
	 *            The conflict to resolve
	 * @param cr
	 *            The advanced conflict resolver to use
	 * @return The TrialPlan describing the maneuver.
	 */
	@Override
	public TrialPlan resolve(Conflict c, AdvancedConflictResolver cr, DataLogger logger) {
		m_resolver = cr;
		m_logger = logger;
		Object resolution = null;

		Resolution resolutionMsg = m_logger.fillResolutionMessage(c, cr);

		ManeuverResults rv = null;

		// first of all, check if the conflict is still solvable?
		if ((c.getFirstLossOfSeparationTime() - c.detectionTime > AACParams.getTSAFEtime())) {
			// Eligibility for the analytical turn is computed from the resolver and conflict.
			ConflictDescriptionData cdata = new ConflictDescriptionData(cr, c);
			if (cdata.isAnalyticalTurnEligable) {
				rv = m_resolver.tryAnalyticalTurnManeuver(c);
			}

			if (rv != null && rv.succeeded) {
				// With resolution invocation off, a successful turn still leaves the plan null and
				// the message unsucceeded.
				if (AACParams.getInvokeResolution()) {
					resolution = rv.trialPlan;
					resolutionMsg.succeeded = true;
					resolutionMsg.succeededWith = rv.planType;
					resolutionMsg.maneuveredAc = rv.maneuveredAc;
				}
			}
		}

		Serializable params[] = { resolutionMsg };
		m_logger.logSomeStuff(params);

		// If a turn was attempted, its type, delay, maneuvered aircraft and created conflict are
		// returned even when it failed or was not invoked.
		if (rv != null)
			return new TrialPlan(resolution, rv.type, rv.planDelay, rv.theManeuver.descriptor.maneuveredAcId, rv.createdConflict);
		else
			return new TrialPlan(resolution, ResolutionAttempt.TYPE_NONE, 0L, 0, null);
	}
}

/*
 * Resolves a conflict only by slowing an arriving flight. It fills a resolution message from the
 * logger, tries an arrival speed maneuver on each eligible flight, records success or failure in
 * the message and logs it. The resolver and logger passed in are kept in fields for the call.
 */
package nasa.arc.aac;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.conflicts.Conflict;

import java.io.Serializable;

public class SpeedProfileOnlyResolver extends Resolver implements Serializable {
	private AdvancedConflictResolver m_resolver;

	private DataLogger m_logger;

	private static long time = 0;

	@Override
	public TrialPlan resolve(Conflict conflict, AdvancedConflictResolver theResolver, DataLogger theLogger) {
		m_resolver = theResolver;
		Object resolution = null;
		m_logger = theLogger;
		Resolution resolutionMsg = m_logger.fillResolutionMessage(conflict, theResolver);

		// When no more than the TSAFE time remains between detection and first loss of separation,
		// no maneuver is tried and a failure is logged.
		if ((conflict.firstLossOfSeparationTime - conflict.detectionTime <= AACParams.getTSAFEtime())) // conflict cannot be fixed
		{
			m_logger.logFailure(conflict);
			resolutionMsg.succeeded = false;
		} else {
			ManeuverResults rv1 = null;
			ManeuverResults rv2 = null;
			ManeuverResults rv = null;

			// Both flights are tried whenever eligible (arrival in state 0), even if the first
			// already succeeds.
			if (Util.isArrival(conflict.firstFlight) && ConflictUtil.getState(conflict.firstFlight) == 0) {
				rv1 = m_resolver.tryArrivalSpeedManeuver(conflict, conflict.firstFlight);
			}
			if (Util.isArrival(conflict.secondFlight) && ConflictUtil.getState(conflict.secondFlight) == 0) {
				rv2 = m_resolver.tryArrivalSpeedManeuver(conflict, conflict.secondFlight);
			}

			// A success on the first flight is preferred over one on the second.
			if (rv1 != null && rv1.succeeded) {
				rv = rv1;
			} else if (rv2 != null && rv2.succeeded) {
				rv = rv2;
			}

			if (rv != null && rv.succeeded) {
				resolution = rv.trialPlan;
				resolutionMsg.succeeded = true;
				resolutionMsg.succeededWith = rv.planType;
			} else {
				resolutionMsg.succeeded = false;
				m_logger.logFailure(conflict);
			}
		}

		Serializable params[] = { resolutionMsg };
		m_logger.doLogging(params);
		// The plan object is null on failure; type, delay and aircraft id are always zero here.
		return new TrialPlan(resolution, 0, 0L, 0, null);
	}
}

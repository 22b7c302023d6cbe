/*
 * Gates conflicts to a single shared VerticalFirstResolver, passing one on only when both flights
 * report state 0 both now and at the conflict.
 */
package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

import java.io.Serializable;

public class SimpleResolver extends Resolver implements Serializable 
{
	private static Resolver m_Resolver = new VerticalFirstResolver();
	
	public TrialPlan resolve(Conflict c, AdvancedConflictResolver cr, DataLogger logger) {
		if (ConflictUtil.getState(c.firstFlight) == 0 &&
				ConflictUtil.getState(c.secondFlight) == 0 &&
				ConflictUtil.getStateAtConflict(c.firstFlight) == 0 &&
				ConflictUtil.getStateAtConflict(c.secondFlight) == 0){
		  return m_Resolver.resolve(c,cr,logger);
		}
		// Message-only result: no plan, no aircraft and resolution type TYPE_NONE.
		return new TrialPlan("Conflict cannot be resolved by this resolver (nasa.arc.aac.SimpleResolver)");
	}
	
}

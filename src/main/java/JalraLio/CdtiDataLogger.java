package JalraLio;

import jalvotec.nasagents.conflicts.Conflict;

import java.io.Serializable;
import java.util.ArrayList;

import nasa.arc.aac.DataLogger;

/**
 * Logger that records nothing. Every override is a no-op, and callers of getTrialPlanTrajectory
 * must handle null.
 */
public class CdtiDataLogger extends DataLogger {

    /** No logging is performed. */
    @Override
    public void doLogging(Serializable[] data) {
    }

    /**
     * Trial plan trajectories are not logged.
     */
	@Override
	public void logTrialPlanTrajectory(Conflict c, Object trialPlan,
			int trialPlanID) {

		return;
	}
	 /**
     * No trial plan trajectories are saved.
     * @return always null.
     */
    @Override
    public  ArrayList getTrialPlanTrajectory(Object trialPlan) {
		return null;
    	
    }
}

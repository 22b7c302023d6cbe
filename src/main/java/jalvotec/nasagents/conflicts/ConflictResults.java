package jalvotec.nasagents.conflicts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A container class to store the ConflictData as well as any errors from the TrialPlan.
 * 
 */
public class ConflictResults implements Serializable {

	public ArrayList conflicts = new ArrayList();
	public ArrayList trialPlanErrors = new ArrayList();
	
	public ConflictResults(ArrayList newConflicts, ArrayList newTrialPlanErrors) {
		// The initial empty lists are replaced, so a null argument leaves the field null.
		conflicts = newConflicts;
		trialPlanErrors = newTrialPlanErrors;
	}
}

/*
 * Outcome of conflict detection on a trial plan: an error code, whether it counts as success, any
 * new conflict found and optionally the resulting trajectory.
 */
package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;

import java.io.Serializable;
import java.util.ArrayList;

public class ResolutionError implements Serializable {
	public boolean success = false;
	public int errcode = 0;
	public Conflict newConflict = null;
	int newConflictTrajectoryID = 0;
	ArrayList newTrajectory = null;
	ResolutionDescriptor descriptor = null;

	public ResolutionError() {}

	public ResolutionError(int errCode, Conflict newConflict) {
		// Success is derived only from the code: errCode 0 gives true, any other value such as 3
		// gives false.
		success = (errCode == 0);
		errcode = errCode;
		this.newConflict = newConflict;
	}

	public ResolutionError(int errCode, Conflict newConflict, ArrayList trajectory) {
		this(errCode, newConflict);
		this.newTrajectory = trajectory;
	}
}

/*
 * A Serializable record of one resolution attempt for a flight pair. It records the maneuvered
 * aircraft, whether the attempt was executed and succeeded, any secondary conflict it caused, the
 * adjustments and new waypoints, the loss and minimum-separation timing, and the delays. Static
 * constants define secondary-conflict locations, trial plan types and resolution classes.
 */
package jalvotec.nasagents.collectable;

import java.io.Serializable;

public class ResolutionAttempt implements Serializable {
	
    public long simtime;

    public String time = "";
    public String firstFlight = "";
    public int firstFlightId;
    public String secondFlight = "";
    public int secondFlightId;
    public String maneuveredAc = "";
    public int maneuveredAcId;
    public boolean executed = false;

    public int trialPlanID;
    public int secondaryTrajectoryID;
    public boolean succeeded;
    public int errcode;
    public boolean hasSecondary = false;
    /**
     * The default of 0 matches none of the SECONDARY_ constants, which run from 1 to 4.
     */
    public int secondaryLocation = 0;
    public String newFirstLossTime = "";
    public String newTimeUntilFirstLoss = "";
    public String newConflictAC = "";
    public int newConflictAcId;
    public double newConflictLatitude;
    public double newConflictLongitude;
    public double newMinsep;
    public double newVerticalMinsep;
    public long newConflictAcArrivalTime;
    public boolean newConflictAcDelayed;
    
    public int resolutionType;
    public double adjustment1;
    public String newWaypoints1 = "";
    public double adjustment2;
    public String newWaypoints2 = "";
    
    public String duration = "";
    public String acTypes = "";
    public String firstLossTime = "";
    public long timeOfFL;
    public String timeUntilLOS = "";
    public long rawTimeUntilLOS;
    public String timeUntilMinSep = "";
    public long timeOfMinsep;
    public String conflictCurrentState = "";
    public String conflictType = "";
    
    // delay data:
    public long calculatedDelay;
    public long actualDelay;
    public long trialPlanDelay;
    
    // secondary conflict locations
    public static final short SECONDARY_OUTBOUND = 1;
    public static final short SECONDARY_DURING = 2;
    public static final short SECONDARY_RETURN = 3;
    public static final short SECONDARY_AFTER = 4;

    // trial plan types
    public static final int TYPE_TEMP_ALTITUDE_CLIMB = 1;
    public static final int TYPE_TEMP_ALTITUDE_DESCENT_ABOVE = 2;
    public static final int TYPE_STEP_ALTITUDE_DESCENT = 4;
    public static final int TYPE_STEP_ALTITUDE_CLIMB = 3;
    
    public static final int TYPE_EXTEND_ALTITUDE = 15;
    
    public static final int TYPE_DIRECT_TO = 5;
    public static final int TYPE_TURN = 6;
    
    public static final int TYPE_VECTOR_TURN = 12;
    public static final int TYPE_PATH_STRETCH = 13;
    public static final int TYPE_PATH_STRETCH_WITH_SPEED = 17;
    public static final int TYPE_TEMP_ALTITUDE_DESCENT_BELOW = 7;
    
    public static final int TYPE_SPEED = 8;
    public static final int TYPE_ARRIVAL_SPEED = 16;
    public static final int TYPE_INCIDENTAL = 9;
    public static final int TYPE_FAILURE = 10;
    public static final int TYPE_NONE = 11;
    public static final int TYPE_TSAFE = 14;

    public static final int TYPE_IGNORE_CONFLICT = 99;

    // resolution classes
    public static final int CLASS_HORIZONTAL = 0;
    public static final int CLASS_VERTICAL = 1;
    public static final int CLASS_SPEED = 2;
    public static final int CLASS_FAILURE = 3;
    public static final int CLASS_OTHER = 4;
    
    public ResolutionAttempt() {
    	
    }
    
    /**
     * Sets only simtime and leaves every other field at its initializer or default.
     */
    public ResolutionAttempt(long simtime) {
    	this.simtime = simtime;
    }
    
}

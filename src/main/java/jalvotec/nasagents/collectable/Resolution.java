package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable outcome record for resolving one conflict between two flights. It holds their
 * identities, types, geometry flags, loss timing, attempt and solution counts, final-fix data, the
 * maneuvered aircraft and several routing flags. The status constants are plain ints that no field
 * here is declared to use.
 */
public class Resolution implements Serializable {

    // Statuses
    public final static int SUCCEEDED = 0;
    public final static int ERR_NOT_COMPLETE_BY_ARTCC_EXIT = 1;
    public final static int ERR_OUT_OF_ENVELOPE = 2;
    public final static int ERR_CONFLICT_NOT_CLEARED = 3;
    public final static int ERR_TERTIARY_CONFLICTS = 4;
    public final static int ERR_DOWNSTREAM_CONFLICTS = 5;
    public final static int ERR_OUT_OF_RANGE = 6;
    public final static int ERR_AC_ALREADY_MANEUVERING = 7;
    public final static int ERR_IRRESOLVABLE = 8;
    public final static int ERR_DELAY = 9;
    public final static int ERR_TURN_NO_TURNBACK = 10;
    public final static int ERR_FAILED_LATER = 11;
    public final static int SUCCEEDED_REDUCED = 12;
    public final static int ERR_TURN_NO_TURN = 13;
    public final static int ERR_TURN_TURNBACK_TOO_FAR = 14;
    public final static int ERR_TURN_TURN_TOO_FAR = 15;
    public final static int SUCCEEDED_TEST = 16;
    public final static int SUCCEEDED_ARRIVAL = 17;
    public final static int ERR_UNKNOWN = 20;
    public final static int ERR_TURN_NO_SEPARATION = 21;
    public final static int SUCCEEDED_REDUCED_SEP = 22;
    
    public long simtime;
    
    public long seqid;

    public String firstFlight = "";
    public String secondFlight = "";
    public String acType1 = "";
    public String acType2 = "";
    public double theta;
    public boolean isIntrail = false;
    public boolean isMerge = false;
    public int firstFlightId;
    public int secondFlightId;
    public long timeUntilFirstLoss = 0;
    public long timeOfFirstLoss = 0;
    public String timeOfMinSep = "";
    public double initSep = 0.0;
    public String conflictType = "";
    public String currentType = "";
    public String finalFixDistances = "";

    /**
     * succeeded is a separate boolean and is not derived from succeededType or succeededWith.
     */
    public boolean succeeded;
    public int succeededType;
    public int succeededWith;
    public int numAttempts;
    public int numSecondaries;
    public int numSolutions;
    
    public long FF1;
    public long FF2;
    public long finalFixTime1;
    public long finalFixTime2;

    public boolean hasComment = false;
    public int commentId = 0;
    public String maneuveredAc = "";
    public String delay = "";
    public String debugData = "";
    public String ac1origin = "";
    public String ac2origin = ""; 
    public String ac1destination = "";
    public String ac2destination = "";
    public boolean sameFinalFix;
    public boolean sameArrivalAirport;
    public boolean lowConflictAltitude;
    public boolean multipleConflict;
    public boolean isInCenter;
    public boolean isSequenced;
    public boolean isPartiallySequenced;
    
}

package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable debug record naming two flights, the maneuvered flight and a new flight, with a
 * plan id, deferral and maneuver flags, and old and new long values.
 */
public class TestDebugData implements Serializable {

    public String flight1 = "";
    public String flight2 = "";
    public String maneueveredFlight = "";
    public String newFlight = "";
    public int tpid;
    public boolean arrivalDeferral;
    public boolean overflightDeferral;
    public boolean isArrival;
    public boolean canManeuver;
    public long oldFL;
    public long newFL;

}

package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * Extends FlightTrackingData with the aircraft pair, the plan id, and the loss and resolution
 * times. Declaring Serializable again adds nothing, because the parent already implements it.
 */
public class TrialPlanTrackingData extends FlightTrackingData implements
        Serializable {

    public String ac1 = "";
    public String ac2 = "";
    public String firstLossTime = "";
    public String currentTime = "";
    public int planId;
    public int ac1id;
    public int ac2id;
    public long lossTime;
    public long resolutionTime;

}

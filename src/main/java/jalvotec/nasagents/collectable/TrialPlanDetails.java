package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable description of a trial plan for a pair of aircraft: ids and names, loss and
 * resolution times as raw and text, the plan id, a line number and free data text. The time
 * strings and data default to null.
 */
public class TrialPlanDetails implements Serializable {

    public int ac1id;
    public int ac2id;
    public int acPlan;

    public String ac1String = "";
    public String ac2String = "";
    public String acPlanString = "";
    public long firstLossTime;
    public String firstLossTimeStr;
    public long resolutionTime;
    public String resolutionTimeStr;
    public int trialPlanId;
    public int lineNumber;
    public String data;
}

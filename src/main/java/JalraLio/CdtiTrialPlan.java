package JalraLio;

/**
 * Trial plan holding a string representation of a maneuver.
 */
public class CdtiTrialPlan {
    public String m_strManeuver;
    /**
     * Every new plan starts with a delay of 0.
     */
    public long  m_lDelay;

    /**
     * Creates a new trial plan object that is a String holding a representation of the constructed trial plan.
     * @param manvr string version of trial plan
     */
    public CdtiTrialPlan(String manvr) {
        // A null maneuver throws NullPointerException here, so a plan never holds a null maneuver
        // at construction.
        m_strManeuver = new String(manvr);
        m_lDelay = 0;
    }

    /**
     * Returns the maneuver in the trial plan.
     * @return a new instance of the String containing the trial plan maneuver is returned.
     */
    public String getManeuver() {
        return new String(m_strManeuver);
    }
}

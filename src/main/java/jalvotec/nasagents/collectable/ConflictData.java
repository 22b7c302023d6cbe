/*
 * A Serializable snapshot of one flight in a conflict with another. It holds times both as text
 * and as raw millisecond longs. It records position, altitude, heading and speed for the current
 * moment, at loss of separation (los_) and at minimum separation (minsep_), together with cruise,
 * climb and descent parameters and top-of-climb and top-of-descent data.
 */
package jalvotec.nasagents.collectable;

import java.io.Serializable;

public class ConflictData implements Serializable {

	public long simtime;
	public String time = "";
	
	public String losTime = "";
	public String minsepTime = "";
	public long losTimeMillis = 0L;
	public long minsepTimeMillis = 0L;
	
	public double theta;
	public boolean isArrival;
	public String firstConflictFlight = "";
	public String secondConflictFlight = "";
	
	public String flightid = "";
	public int firstFlightIndex;
	public int secondFlightIndex;
	public int flightindex;	
	
	// The trial plan ID, if any.  N.B. The trial plan ID at
	// the conflict start will be 0.
	public int trialPlanId = 0;
	
	public double min_hsep;
	public double min_vsep;
	public double min_hsep_alt;
	public double min_vsep_alt;
	public String aircraftType = ""; 
	/**
	 * Unlike most strings here, current_state, conflict_state and future_waypoints have no initial
	 * value, so they are null until set.
	 */
	public String current_state;
	public String conflict_state;
	public double cruiseAlt;
	public double cruiseTAS;
	public String TOC = "";
	public String TOD = "";
	/**
	 * The raw forms sit beside the TOC and TOD strings, and nothing here keeps the two forms
	 * consistent.
	 */
	public long TOC_raw;
	public long TOD_raw;
	public double alt;
	public double los_alt;
	public double minsep_alt;
	public double lat;
	public double lon;
	public double los_lat;
	public double los_lon;
	public double minsep_lat;
	public double minsep_lon;
	public double hdg;
	public double los_hdg;
	public double minsep_hdg;
	public double speed;
	public double los_speed;
	public double minsep_speed;
	public double final_fix_distance;
	public long final_fix_time;
	public double climbMach;
	public double climbCas;
	public double descentMach;
	public double descentCas;
	public double tod_lat;
	public double tod_lon;
	public double toc_lat;
	public double toc_lon;
	public String ac1dest = "";
	public String ac2dest = "";
	public String future_waypoints;
}

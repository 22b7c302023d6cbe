package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable sample of one flight's state at one moment: time as raw and as text, altitude,
 * speeds, heading, position, distance to the final fix, vertical rate and thrust.
 * TrialPlanTrackingData extends it.
 */
public class FlightTrackingData implements Serializable {

	public String flightid = "";
	public int flightindex;
	public long rawTime;
	public String time = "";
	public double altitude;
	public double cas;
	public double mach;
	public double tas;
	public double heading;
	public double lat;
	public double lon;
	public double distanceToFinalFix;
	public double hDot;
	public double thrust;
	public double maximumThrust;
}

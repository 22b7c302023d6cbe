package jalvotec.nasagents.conflicts;

import java.io.Serializable;

/**
 * Data class to store information about a conflict-related point. Most fields are redundant from other trajectories,
 * but provide information on flights in a self contained way that can be received asynchronous to trajectory updates.
 * 
 */
public class ConflictPoint implements Serializable {
	public final double latitudeDegrees;
	public final double longitudeDegrees;
	public final double altitudeFeet;
	public final long time;
	public final double trueAirspeedKnots;
	public final double indicatedAirspeedKnots;
	public final double headingDegrees;
	public final double trueCourseDegrees;
	public final double altitudeRateFpm;
	/**
	 * Both constructors set the origin to this point's own coordinates. localX and localY keep
	 * their 0.0 defaults.
	 */
	private double originLatitude=0.0;
	private double originLongitude=0.0;
	private double localX=0.0;
	private double localY=0.0;
	/**
	 * Static fields are shared by every instance and are not serialized, so each receiving client
	 * keeps its own value.
	 */
	private static double horizontalBufferSeparation=0.0;
	private static boolean isHorizontalBufferSeparationSet=false;

	/**
	 * Creates a conflict point at the given parameters
	 * @param newLatitudeDegrees
	 * @param newLongitudeDegrees
	 * @param newAltitudeFeet
	 * @param newTime
	 * @param newTrueAirspeedKnots
	 * @param newIndicatedAirspeedKnots
	 * @param newHeadingDegrees
	 * @param newTrueCourseDegrees
	 * @param newAltitudeRateFpm
	 */
	public ConflictPoint(double newLatitudeDegrees,
						 double newLongitudeDegrees,
						 double newAltitudeFeet,
					 	 long newTime,
						 double newTrueAirspeedKnots,
						 double newIndicatedAirspeedKnots,
						 double newHeadingDegrees,
						 double newTrueCourseDegrees,
						 double newAltitudeRateFpm) {
		latitudeDegrees = newLatitudeDegrees;
		longitudeDegrees = newLongitudeDegrees;
		altitudeFeet = newAltitudeFeet;
		time = newTime;
		trueAirspeedKnots = newTrueAirspeedKnots;
		indicatedAirspeedKnots = newIndicatedAirspeedKnots;
		headingDegrees = newHeadingDegrees;
		trueCourseDegrees = newTrueCourseDegrees;
		originLatitude = newLatitudeDegrees;
		originLongitude = newLongitudeDegrees;
		altitudeRateFpm = newAltitudeRateFpm;
	}
	/**
	 * Creates a conflict point at the given latitude and longitude, with default (0) values for all remaining fields.
	 * @param newLatitudeDegrees
	 * @param newLongitudeDegrees
	 */	
	public ConflictPoint(double newLatitudeDegrees, double newLongitudeDegrees) {
		latitudeDegrees = newLatitudeDegrees;
		longitudeDegrees = newLongitudeDegrees;
		// An altitude rate of 0 means ConflictFlightData treats a point built this way as cruise.
		altitudeFeet = 0.0;
		time = 0;
		trueAirspeedKnots = 0.0;
		indicatedAirspeedKnots = 0.0;
		headingDegrees = 0.0;
		trueCourseDegrees = 0.0;
		originLatitude = newLatitudeDegrees;
		originLongitude = newLongitudeDegrees;
		altitudeRateFpm = 0.0;
	}
		
	public double getLatitude(){return latitudeDegrees;}
	public double getLongitude(){return longitudeDegrees;}
	public double getAltitude(){return altitudeFeet;}
	public long getTime(){return time;}
	public double getTrueAirspeed(){return trueAirspeedKnots;}
	public double getIndicatedAirspeed(){return indicatedAirspeedKnots;}
	public double getHeading(){return headingDegrees;}
	public double getTrueCourse(){return trueCourseDegrees;}
}

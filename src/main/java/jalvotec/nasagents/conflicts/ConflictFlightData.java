package jalvotec.nasagents.conflicts;

import java.io.Serializable;
import java.util.ArrayList;

import nasa.arc.aac.Util;

/**
 * Data class for flight data related to a conflict. 
 * Most fields are redundant from other trajectories, but provide information on flights in a self contained 
 * way that can be received asynchronous to trajectory updates.
 * 
 */
public class ConflictFlightData implements Serializable{
	public final int flightId;
	public final String aircraftType;
	public final ConflictPoint topOfClimb;
	public final ConflictPoint topOfDescent;
	public final ConflictPoint currentPosition;
	public final ConflictPoint closestApproach;
	public final ConflictPoint firstLossOfSeparation;
	public final ArrayList shortTermTrajectory; 
	public final ArrayList futureRoute;
	public final double climbCas;
	public final double climbMach;
	public final double descentCas;
	public final double descentMach;
	public final double cruiseAltitudeFeet;
	public final double cruiseSpeedKnots;
	public final String flightName;
	/**
	 * An altitude rate of at least 200 ft/min in magnitude counts as climb or descent; anything
	 * smaller is cruise.
	 */
	private static final double CLIMBING_CRITERION_FPM = 200;	// (ft/min)
	private static final double ALTITUDE_CRITERION_FEET = 25;	// (ft)
	public final double finalFixAltitudeFeet;
	
	/**
	 * Cruise altitude and speed come between the climb and descent values here, unlike the field
	 * order, so positional arguments are easy to swap.
	 */
	public ConflictFlightData(int newFlightId,
							  String newAircraftType,
							  ConflictPoint newTopOfClimb,
							  ConflictPoint newTopOfDescent,
							  ConflictPoint newCurrentPosition,
							  ConflictPoint newClosestApproach,
							  ConflictPoint newFirstLossOfSeparation,
							  ArrayList newShortTermTrajectory,
							  ArrayList newFutureRoute,
							  double newClimbCas,
							  double newClimbMach,
							  double newCruiseAltitudeFeet, // (ft)
							  double newCruiseSpeedKnots,
							  double newDescentCas,
							  double newDescentMach,
							  String newFlightName,
							  double newFinalFixAltitude) {
		flightId = newFlightId;
		aircraftType = newAircraftType;
		topOfClimb = newTopOfClimb;
		topOfDescent = newTopOfDescent;
		currentPosition = newCurrentPosition;
		closestApproach = newClosestApproach;
		firstLossOfSeparation = newFirstLossOfSeparation;
		// Both lists are stored as given, not copied. futureRoute must hold RoutePoint elements,
		// since the final-fix methods cast to that type.
		shortTermTrajectory = newShortTermTrajectory;
		futureRoute = newFutureRoute;
		climbCas = newClimbCas;
		climbMach = newClimbMach;
		cruiseAltitudeFeet = newCruiseAltitudeFeet;
		cruiseSpeedKnots = newCruiseSpeedKnots;
		descentCas = newDescentCas;
		descentMach = newDescentMach;
		flightName = newFlightName;
		finalFixAltitudeFeet = newFinalFixAltitude;		
	}
	
	/**
	 * Simple class to store basic (non-conflict specific) route point information
	 */
	public static class RoutePoint implements Serializable{
		public final double latitudeDegrees;
		public final double longitudeDegrees;
		
		public RoutePoint(double newLatitudeDegrees, double newLongitudeDegrees) {
			latitudeDegrees = newLatitudeDegrees;
			longitudeDegrees = newLongitudeDegrees;
		}
		
		public double getLatitude() {
			return latitudeDegrees;
		}
		public double getLongitude() {
			return longitudeDegrees;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof RoutePoint))
				return false;
			RoutePoint other_route_point = (RoutePoint)other;
			// Coordinates must match exactly; no tolerance is applied, so a NaN coordinate never
			// compares equal.
			return (latitudeDegrees == other_route_point.latitudeDegrees) && (longitudeDegrees == other_route_point.longitudeDegrees);
		}
	}
	
	
	public int getFlightId(){return flightId;}
	public String getAircraftType(){return aircraftType;}
	public ConflictPoint getTopOfClimb(){return topOfClimb;}
	public ConflictPoint getTopOfDescent(){return topOfDescent;}
	public ConflictPoint getCurrentPosition(){return currentPosition;}
	public ConflictPoint getClosestApproach() {return closestApproach;}
	public ConflictPoint getFirstLossOfSeparation() {return firstLossOfSeparation;}
	public ArrayList getShortTermTrajectory(){return shortTermTrajectory;}
	public ArrayList getFutureRoute(){return futureRoute;}
	public String getFlightName(){return flightName;}
	public double getClimbCas() {return climbCas;}
	public double getClimbMach() {return climbMach;}
	public double getDescentCas() {return descentCas;}
	public double getDescentMach() {return descentMach;}
	public double getCruiseAltitudeFeet() {return cruiseAltitudeFeet;}
	public double getCruiseSpeedKnots() {return cruiseSpeedKnots;}
	
	/**
	 * Determines the current state of the conflict aircraft (climbing, descent, cruise)
	 * @return A String representing the current state
	 */
	public String getFlightState(){
		// The two-letter codes match the halves of Conflict.CONFLICT_DESCRIPTORS.
		if (isClimbing())
			return "CL";
		else if (isDescending())
			return "DE";
		else
			return "CR";
	}
	
	/**
	 * Determines the current state of the conflict aircraft at conflict time (climbing, descent, cruise)
	 * @return A String representing the state at conflict
	 */
	public String getFlightStateAtConflict(){
		if (isClimbingAtConflict())
			return "CL";
		else if (isDescendingAtConflict())
			return "DE";
		else
			return "CR";
	}
	
	/**
	 * Determines the distance to the final fix in nm
	 * @return A double representing the distance to the final fix
	 */
	public double getDistanceToFinalFix(){
		ArrayList route = getFutureRoute();
		// The route must be non-empty: an empty list throws IndexOutOfBoundsException, and a
		// non-RoutePoint element throws ClassCastException. Distance runs from the current
		// position, not along the route.
		ConflictFlightData.RoutePoint last_fix = (ConflictFlightData.RoutePoint)route.get(route.size() - 1);
		double distance = Util.distanceBetween(currentPosition.getLatitude(),currentPosition.getLongitude(), last_fix.getLatitude(), last_fix.getLongitude());
		return distance;
	}
	

	/**
	 * Gets the final fix in the aircraft's future route
	 * @return A RoutePoint representing the final fix
	 */
	public RoutePoint getFinalFix(){
		// Same precondition as getDistanceToFinalFix: a non-empty futureRoute of RoutePoint
		// elements.
		return (RoutePoint) getFutureRoute().get(getFutureRoute().size() - 1);
	}
	
	/**
	 * Indicates whether the flight is currently climbing
	 * @return True if currently climbing
	 */
	public boolean isClimbing() {
		// The boundary counts as climbing: 200 ft/min is climbing, 199 ft/min is cruise.
		return !isInCruise() && getCurrentPosition().altitudeRateFpm >= CLIMBING_CRITERION_FPM;
	}

	/**
	 * Indicates whether the flight is expected to be in climb at the conflict
	 * @return True if flight is expected to be in climb at conflict time
	 */
	public boolean isClimbingAtConflict() {
		return !isInCruiseAtConflict() && getFirstLossOfSeparation().altitudeRateFpm >= CLIMBING_CRITERION_FPM;
	}
	/**
	 * Indicates whether the flight is currently descending
	 * @return True if currently descending
	 */
	public boolean isDescending() {
		// Symmetric with climbing: -200 ft/min is descending, -199 ft/min is cruise.
		return !isInCruise() && getCurrentPosition().altitudeRateFpm <= -CLIMBING_CRITERION_FPM;
	}
	
	/**
	 * Indicates whether the flight is expected to be in descent at the conflict
	 * @return True if flight is expected to be in descent at conflict time
	 */
	public boolean isDescendingAtConflict() {
		return !isInCruiseAtConflict() && getFirstLossOfSeparation().altitudeRateFpm <= -CLIMBING_CRITERION_FPM;
	}
	
	/**
	 * Indicates whether the flight is currently in cruise, or at least within criterion.
	 * @return True if currently in cruise
	 */
	public boolean isInCruise() {
		// The strict comparison makes cruise, climb and descent exclusive, with exactly ±200
		// ft/min falling outside cruise.
		return Math.abs(currentPosition.altitudeRateFpm) < CLIMBING_CRITERION_FPM;
	}

	/**
	 * Indicates whether the flight will be in cruise at the conflict.
	 * @return True if in cruise at the conflict
	 */
	public boolean isInCruiseAtConflict() {
		return Math.abs(firstLossOfSeparation.altitudeRateFpm) < CLIMBING_CRITERION_FPM;
	}
}

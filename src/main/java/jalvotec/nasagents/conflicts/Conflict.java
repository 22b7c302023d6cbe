package jalvotec.nasagents.conflicts;

import java.io.Serializable;

/**
 * A data class to store data about a detected conflict. 
 * Some fields are redundant from the Conflict Detector, but it allows the ability to look at
 * conflicts in a synchronized manor by other viewing clients.
 * 
 */
public class Conflict implements Serializable {
	/**
	 * Equality ignores detectionTime, wind and minimumSeparation, so the same conflict detected
	 * again at a later time compares equal.
	 */
	public final long detectionTime;
	public final ConflictFlightData firstFlight;
	public final ConflictFlightData secondFlight;
	public final long closestApproachTime;
	public final long firstLossOfSeparationTime;
	public final double[] wind;
	public final double minimumSeparation;
	
	public final static int CONFLICT_TYPE_CRUISE_CRUISE = 0;
	public final static int CONFLICT_TYPE_CRUISE_CLIMB = 1;
	public final static int CONFLICT_TYPE_CRUISE_DESCENT = 2;
	public final static int CONFLICT_TYPE_CLIMB_CLIMB = 3;
	public final static int CONFLICT_TYPE_CLIMB_DESCENT = 4;
	public final static int CONFLICT_TYPE_DESCENT_DESCENT = 5;
	
	/**
	 * Indexed by the CONFLICT_TYPE constants, so this order must stay in step with their values 0
	 * to 5.
	 */
	public final static String[] CONFLICT_DESCRIPTORS = {"CR/CR","CR/CL","CR/DE","CL/CL","CL/DE","DE/DE"};

	
	/**
	 * Creates the Conflict 
	 * 
	 * @param newDetectionTime
	 * @param newFirstFlight
	 * @param newSecondFlight
	 * @param newClosestApproachTime
	 * @param newFirstLosTime
	 * @param newWind
	 * @param newMinimumSeparation
	 */
	public Conflict(long newDetectionTime, ConflictFlightData newFirstFlight, ConflictFlightData newSecondFlight, 
			  long newClosestApproachTime, long newFirstLosTime, 
			  double[] newWind, double newMinimumSeparation){
		detectionTime = newDetectionTime;
		firstFlight = newFirstFlight;
		secondFlight = newSecondFlight;
		closestApproachTime = newClosestApproachTime;
		firstLossOfSeparationTime = newFirstLosTime;
		// The array is stored as given, so later changes by the caller show through this final
		// field.
		wind = newWind;
		minimumSeparation = newMinimumSeparation;
	}
	
	public long getDetectionTime(){return detectionTime;}
	public ConflictFlightData getFirstFlight(){return firstFlight;}
	public ConflictFlightData getSecondFlight(){return secondFlight;}
	public long getClosestApproachTime(){return closestApproachTime;}
	public long getFirstLossOfSeparationTime(){return firstLossOfSeparationTime;}
	public double[] getWind(){return wind;}
	public double getMinimumSeparation(){return minimumSeparation;}
	
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Conflict))
			return false;
		
		Conflict other_conflict = (Conflict)object;
		
		if (other_conflict.getFirstLossOfSeparationTime()!=getFirstLossOfSeparationTime())
			return false;
		
		if (other_conflict.getClosestApproachTime()!=getClosestApproachTime())
			return false;
		
		if (!sameAircraftAs(other_conflict))
			return false;
		
		return true;
	}

	/**
	 * Hash code agreeing with equals: the times and the unordered aircraft pair.
	 */
	@Override
	public int hashCode() {
		// Summing the flight ids is order independent, so a swapped pair hashes the same, as
		// equals requires: ids 12 and 30 give 42 either way.
		return (int)(getFirstLossOfSeparationTime() ^ getClosestApproachTime())
			^ (getFirstFlight().getFlightId() + getSecondFlight().getFlightId());
	}
	
	/**
	 * Indicates whether the aircraft in this conflict are the same as the conflict pair.
	 * Note: Order of aircraft in the pair is irrelevant
	 * @param otherFlight Conflict to check for conflict aircraft match
	 * @return True if both conflict aircraft are the same
	 */
	public boolean sameAircraftAs(Conflict otherFlight) {
		return ((otherFlight.getFirstFlight().getFlightId() == this.getFirstFlight().getFlightId()) && (otherFlight.getSecondFlight().getFlightId() == this.getSecondFlight().getFlightId())) || 
			   ((otherFlight.getSecondFlight().getFlightId() == this.getFirstFlight().getFlightId()) && (otherFlight.getFirstFlight().getFlightId() == this.getSecondFlight().getFlightId()));
	}
	
	/**
	 * Calculates the collision angle between the aircraft in this conflict based on the aircrafts' headings at first loss of separation.
	 * @return collision angle in degrees.
	 */
	public double getCollisionAngleDegrees() {
		// Folds the raw difference into 0 to 180 for headings in 0 to 360: headings 350 and 10
		// give 340, folded to 20.
		double theta = Math.abs(getFirstFlight().getFirstLossOfSeparation().getHeading() - getSecondFlight().getFirstLossOfSeparation().getHeading());
		if (theta > 180)
			theta = 360 - theta;
		return theta;
	}
			
	/**
	 * Gets the conflict type based on the state of the aircraft involved in the conflict at conflict time.
	 * CONFLICT_TYPE_CRUISE_CRUISE = 0;
	 * CONFLICT_TYPE_CRUISE_CLIMB = 1;
	 * CONFLICT_TYPE_CRUISE_DESCENT = 2;
	 * CONFLICT_TYPE_CLIMB_CLIMB = 3;
	 * CONFLICT_TYPE_CLIMB_DESCENT = 4;
	 * CONFLICT_TYPE_DESCENT_DESCENT = 5;
	 * @return conflict type
	 */
	public int getConflictType() {
		int conflict_type;
		
		// Classifies by the state at first loss of separation, not the current state.
		if (firstFlight.isClimbingAtConflict()) {
			if (secondFlight.isClimbingAtConflict()) {
				conflict_type = CONFLICT_TYPE_CLIMB_CLIMB;
			}
			else if (secondFlight.isDescendingAtConflict()) {
				conflict_type = CONFLICT_TYPE_CLIMB_DESCENT;
			}
			else {
				conflict_type = CONFLICT_TYPE_CRUISE_CLIMB;
			}
		}
		else if (firstFlight.isDescendingAtConflict()) {
			// A descent/climb pair maps to the same type as climb/descent, so the result never
			// depends on which aircraft is first.
			if (secondFlight.isClimbingAtConflict()) {
				conflict_type = CONFLICT_TYPE_CLIMB_DESCENT;
			}
			else if (secondFlight.isDescendingAtConflict()) {
				conflict_type = CONFLICT_TYPE_DESCENT_DESCENT;
			}
			else {
				conflict_type = CONFLICT_TYPE_CRUISE_DESCENT;
			}
		}
		else { // First flight is in CRUISE at conflict time
			if (secondFlight.isClimbingAtConflict()) {
				conflict_type = CONFLICT_TYPE_CRUISE_CLIMB;
			}
			else if (secondFlight.isDescendingAtConflict()) {
				conflict_type = CONFLICT_TYPE_CRUISE_DESCENT;
			}
			else {
				conflict_type = CONFLICT_TYPE_CRUISE_CRUISE;
			}
		}
		
		return conflict_type;
	}
}

package nasa.arc.aac;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

/**
 * Builds planner-specific trial plans. Each method returns an untyped Object whose real type
 * depends on the implementation, so callers hold it as Object, as TrialPlan.trialPlan does.
 * Altitudes are in feet and delays in seconds where the parameters say so. Start indexes point
 * into the flight's trajectory.
 */
public interface TrialPlanFactory {
	/**
	 * Creates a Trial Altitude maneuver for a {@link ConflictFlightData}. This
	 * maneuver calls for a step-altitude (and hopefully
	 * horizontally-direct-to-destination) maneuver.
	 * 
	 * @param cfd
	 *            {@link ConflictFlightData}
	 * @param stepAltitude
	 *            new step altitude (feet)
	 * @param delay
	 *            estimated delay (seconds)
	 */
	public Object createStepAltManeuver(ConflictFlightData cfd, double stepAltitude, long delay);

	/**
	 * Creates a Trial Altitude maneuver for a {@link ConflictFlightData}. This
	 * maneuver calls for a hold-altitude maneuver.
	 * 
	 * @param cfd
	 * @param delay
	 */
	public Object createHoldAltManeuver(ConflictFlightData cfd, long delay);

	/**
	 * Creates a Trial Altitude maneuver for a {@link ConflictFlightData}. This
	 * maneuver calls for a temporary-altitude maneuver that requires a climb.
	 * 
	 * @param cfd
	 * @param newAlt
	 * @param delay
	 */
	public Object createTempAltClimbTrialPlan(ConflictFlightData cfd, double newAlt, long delay);

	/**
	 * Creates a Trial Altitude maneuver for a {@link ConflictFlightData}. This
	 * maneuver calls for a temporary-altitude maneuver that requires a
	 * descent.
	 * 
	 * @param cfd
	 * @param finishingAlt
	 */
	public Object createTempAltDescentManeuver(ConflictFlightData cfd, double finishingAlt);

	/**
	 * Creates a D2 maneuver for the given {@link ConflictFlightData} at a given
	 * index in the flight's Trajectory.
	 * 
	 * @param cfd
	 *            {@link ConflictFlightData} that needs the maneuver
	 * @param startIndex
	 *            index into the {@link ConflictFlightData}'s trajectory where
	 *            the maneuver should start
	 */
	public Object createD2TrialPlan(ConflictFlightData cfd, int startIndex);

	/**
	 * Create a "Turn trial plan" for the given
	 * {@link ConflictFlightData}.
	 * 
	 * @param cfd
	 * @param sd
	 * @param turnRateRadians
	 * @param turnPointLat
	 * @param turnPointLon
	 * @param startIndex
	 */
	public Object createTurnTrialPlan(ConflictFlightData cfd, double sd, double turnRateRadians,
			double turnPointLat, double turnPointLon, int startIndex);

	/**
	 * Creates a "Turn Temp-Alt trial plan" for the given
	 * {@link ConflictFlightData}.
	 * 
	 * @param cfd
	 *            the flight to create the trial plan for
	 * @param sd
	 * @param newHeadingRadians
	 *            heading after turn in radians
	 * @param turnPointLat
	 *            latitude to turn at
	 * @param turnPointLon
	 *            longitude to turn at
	 * @param startIndex
	 *            index for start of maneuver
	 * @param time
	 */
	public Object createTurnTempAltTrialPlan(ConflictFlightData cfd, double sd,
			double newHeadingRadians, double turnPointLat, double turnPointLon,
			int startIndex, long time);

	/**
	 * Creates a descent Turn maneuver for a {@link ConflictFlightData}.
	 * 
	 * @param cfd
	 *            the {@link ConflictFlightData} to create the trial plan for
	 * @param sd
	 * @param finishingAlt
	 * @param startIndex
	 */
	public Object createDescentTurnTrialPlan(ConflictFlightData cfd, double sd, double finishingAlt, int startIndex);

	/**
	 * Creates a speed maneuver for a {@link ConflictFlightData}.
	 * 
	 * @param cfd
	 * @param newSpeed
	 */
	public Object createSpeedTrialPlan(ConflictFlightData cfd, double newSpeed);

	/**
	 * Creates an arrival speed maneuver.
	 * 
	 * @param cfd
	 * @param newSpeed
	 */
	public Object createArrivalSpeedManeuver(ConflictFlightData cfd, int newSpeed);

	/**
	 * Creates an arrival turn maneuver.
	 * 
	 * @param cfd
	 * @param startLat
	 * @param startLon
	 * @param endLat
	 * @param endLon
	 * @param index
	 * @param type
	 *            representing the point to go to (0 curve start, 1 turn point,
	 *            2 curve end) and the radius
	 */
	public Object createArrivalTurnTrialPlan(ConflictFlightData cfd, double startLat, double startLon, double endLat,
			double endLon, int index, int type);

	/**
	 * This method creates a speed trial plan for this ConflictFlightData. The
	 * trial will direct the aircraft to maintain the speed speed as it flies
	 * from current alt or FCE alt, whichever is higher, to
	 * conflictFlightData.conflictAltitude and then descend to
	 * conflictFlightData.conflictAltitude + 1/20 times the vertical distance
	 * from conflictFlightData.conflictAltitude to destination alt. In reality,
	 * this is a combination of D2 + Speed maneuver...
	 */
	public Object createSpeedTrialPlan(Conflict c, ConflictFlightData cfd);
}

/*
 * A Serializable record of one flight's schedule, with scheduled and actual times for gate
 * departure, takeoff, final fix, landing and gate arrival, plus its identifiers, airports, fixes,
 * fuel used and original route length. The long constructor copies every argument into its field.
 * toString prints only a subset of fields, built by toStringLevel1.
 */
package jalvotec.nasagents.collectable;

import java.io.Serializable;

public class FlightTimeDataMessage implements Serializable 
{		
	public int flightId;
	public int etmsFlightId;
	public String aircraftType;
	public String airlineFlightNumber;
	public String departureAirport;
	public String departureFixId;
	public String arrivalAirport;
	public String arrivalFixId;
	public double fuelUsedWeight; // stored in pounds 
	public long scheduledGateDepartureTime;
	public long scheduledTakeoffTime;
	public long scheduledFinalFixTime;
	public long scheduledLandingTime;
	public long scheduledGateArrivalTime;
	public long actualGateDepartureTime;
	public long actualTakeoffTime;
	public long actualFinalFixTime;
	public long actualLandingTime;
	public long actualGateArrivalTime;	
	public double origLengthOfRoute = 0.0;
	public boolean hasEnRoute;
			
	/**
	 * Leaves the strings null, the numbers zero and origLengthOfRoute at 0.0.
	 */
	public FlightTimeDataMessage() {
		
	}
	/**
	 * The argument order differs from the field order: all ten times come before the airline and
	 * airport strings, and etmsFlightId comes near the end. newLengthOfRoute is stored in
	 * origLengthOfRoute.
	 */
	public FlightTimeDataMessage
	(int newFlightId,
			String newAircraftType,
			double newFuelUsedWeight,
			long newScheduledGateDepartureTime,
			long newScheduledTakeoffTime,
			long newScheduledFinalFixTime,
			long newScheduledLandingTime,
			long newScheduledGateArrivalTime,
			long newActualGateDepartureTime,
			long newActualTakeoffTime,
			long newActualFinalFixTime,
			long newActualLandingTime,
			long newActualGateArrivalTime,
			String newAirlineFlightNumber,
			String newDepartureAirport,
			String newDepartureFixId,
			String newArrivalAirport,
			String newArrivalFixId,
			int newEtmsFlightId,
			double newLengthOfRoute,
			boolean newHasEnRoute) {
			
		flightId = newFlightId;
		aircraftType = newAircraftType;
		fuelUsedWeight = newFuelUsedWeight;

		scheduledGateDepartureTime = newScheduledGateDepartureTime;
		scheduledTakeoffTime = newScheduledTakeoffTime;
		scheduledFinalFixTime = newScheduledFinalFixTime;
		scheduledLandingTime = newScheduledLandingTime;
		scheduledGateArrivalTime = newScheduledGateArrivalTime;
		actualGateDepartureTime = newActualGateDepartureTime;
		actualTakeoffTime = newActualTakeoffTime;
		actualFinalFixTime = newActualFinalFixTime;
		actualLandingTime = newActualLandingTime;
		actualGateArrivalTime = newActualGateArrivalTime;		
		airlineFlightNumber = newAirlineFlightNumber;
		departureAirport = newDepartureAirport;
		departureFixId = newDepartureFixId;
		arrivalAirport = newArrivalAirport;
		arrivalFixId = newArrivalFixId;
		etmsFlightId = newEtmsFlightId;
		origLengthOfRoute = newLengthOfRoute;
		hasEnRoute = newHasEnRoute;
	}

	@Override
	public String toString ()
	{	StringBuffer sb = new StringBuffer ();
		sb = toStringLevel1 (sb);
		return sb.toString ();
	}
	
	/**
	 * Appends to the buffer it is given and returns that same buffer, so output can be added to a
	 * buffer that already has content. flightId and every time field are left out. For example,
	 * with etmsFlightId 7, fuel 1200.0 and null strings, the output starts "etmsFlightId=7
	 * aircraftType=null".
	 */
	public StringBuffer toStringLevel1 (StringBuffer sb)
	{
		sb.append ("etmsFlightId="); sb.append (Integer.toString(etmsFlightId));
		sb.append (" aircraftType="); sb.append (aircraftType);
		sb.append (" airlineFlightNumber="); sb.append (airlineFlightNumber);
		sb.append (" departureAirport="); sb.append (departureAirport);	
		sb.append (" arrivalAirport="); sb.append (arrivalAirport);	
		sb.append (" fuelUsedWeight(pounds)="); sb.append (fuelUsedWeight);
		sb.append (" origLengthOfRoute="); sb.append (Double.toString(origLengthOfRoute));
		sb.append (" hasEnRoute="); sb.append (hasEnRoute);
		return sb;	
	}

}

/*
 * Turns one '%'-separated conflict record into a Conflict. The flight, wind and closing fields go
 * to the sibling decoders, and each one splits on its own delimiter, so nested data never breaks
 * this outer split. Times arrive in whole seconds and are stored in milliseconds.
 */
package JalraLio.decoders;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

public class ConflictDecoder extends ConflictStreamParser{

	public static Conflict decode(String inStr){
		Conflict conflict;
		String[] strConflict = inStr.split(cDelimiter);
		// Exactly seven fields are required; any other count, including an empty string, throws
		// before any parsing.
		if (strConflict.length != numFieldConflict) {
			throw new RuntimeException("Data Stream Parsing Failed!");
		}
		int i = 0;
        //first of all the detection time (seconds -> milliseconds)
        long detectionTime = Long.parseLong(strConflict[i++]);
        // Seconds become milliseconds, e.g. 42 becomes 42000; the CPA and LOS times below are
        // scaled the same way.
        detectionTime *= 1000L;
        //Second, Decode firstFlight
        ConflictFlightData osFlightData = ConflictFlightDataDecoder.decode(strConflict[i++]);
        //Third, Decode secondFlight
        ConflictFlightData intrFlightData = ConflictFlightDataDecoder.decode(strConflict[i++]);
        //forth, Decode closestApproachTime
        long cpaTime = Long.parseLong(strConflict[i++]);
        cpaTime *= 1000L;
        //fifth, Decode firstLossOfSeparation
        long losTime = Long.parseLong(strConflict[i++]);
        losTime *= 1000L;
        //sixth, Decode wind
        double [] wind = WindDecoder.decode(strConflict[i++]);  
        // Last, get minimumTotalSeparation
        double minSep = Double.parseDouble(strConflict[i++]);
		conflict = new Conflict(detectionTime, osFlightData, intrFlightData, cpaTime, losTime, wind, minSep);
		return conflict;
	}

}

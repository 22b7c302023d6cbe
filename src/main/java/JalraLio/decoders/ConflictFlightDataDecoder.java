/*
 * Decodes one '&'-separated flight record into ConflictFlightData, passing its points, trajectory
 * and route to the point, trajectory and route decoders. A running index walks the fields in a
 * fixed order, so each field's position depends on whether the optional toc and tod points are
 * present.
 */
package JalraLio.decoders;

import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.util.ArrayList;

public class ConflictFlightDataDecoder extends ConflictStreamParser{
	public static ConflictFlightData decode(String inStr){
		String[] strCfd =inStr.split(cfdDelimiter);
		// Fewer than 15 fields throws. Exactly 17 selects the layout with toc and tod; any other
		// count of 15 or more is read as the 15-field layout, leaving both null.
		if (strCfd.length < numShortFieldConflictFlightData){
			throw new RuntimeException("Data Stream Parsing Failed!");
		}
		int i = 0;
		int flightId = Integer.parseInt(strCfd[i++]);
		String acType = strCfd[i++];
		ConflictPoint toc = null;
		ConflictPoint tod = null;
		if (strCfd.length == numFullFieldConflictFlightData) {
			toc = ConflictPointDecoder.decode(strCfd[i++]);
			tod = ConflictPointDecoder.decode(strCfd[i++]);
		}
		// From here the index is 2 in the short layout or 4 in the full one, and the remaining
		// thirteen fields keep the same relative order.
		ConflictPoint curPos = ConflictPointDecoder.decode(strCfd[i++]);
		ConflictPoint cpa = ConflictPointDecoder.decode(strCfd[i++]);
		ConflictPoint los = ConflictPointDecoder.decode(strCfd[i++]);
		ArrayList shortTermTrajList = TrajectoryDecoder.decode(strCfd[i++]);
		ArrayList futureRouteList = RouteDecoder.decode(strCfd[i++]);
		double climbCas = Double.parseDouble(strCfd[i++]);
		double climbMach = Double.parseDouble(strCfd[i++]);
		double cruiseAlt = Double.parseDouble(strCfd[i++]);
		double cruiseSpd = Double.parseDouble(strCfd[i++]);
		double descentCas = Double.parseDouble(strCfd[i++]);
		double descentMach = Double.parseDouble(strCfd[i++]);
		String flightName = strCfd[i++];
		double finalFixAlt = Double.parseDouble(strCfd[i++]);
		
		ConflictFlightData cfd = new ConflictFlightData(flightId, acType, 
				toc, tod, curPos, cpa, los,shortTermTrajList, futureRouteList, 
				climbCas, climbMach, cruiseAlt,cruiseSpd, descentCas, descentMach, 
				flightName, finalFixAlt);
		
		return cfd;
	}// end-of-decode()

}

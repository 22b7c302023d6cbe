/*
 * Parses a '#'-separated latitude/longitude pair into a RoutePoint; anything but exactly two
 * fields throws RuntimeException, and unparsable numbers throw NumberFormatException.
 */
package JalraLio.decoders;

import jalvotec.nasagents.conflicts.ConflictFlightData;

public class RoutePointDecoder extends ConflictStreamParser{
	public static ConflictFlightData.RoutePoint decode(String inStr){
		String [] rpStr = inStr.split(rpDelimiter);
		if (rpStr.length != numFieldRoutePoint){
			throw new RuntimeException("Data Stream Parsing Failed!");
		}
		double lat = Double.parseDouble(rpStr[0]);
		double lon = Double.parseDouble(rpStr[1]);
		ConflictFlightData.RoutePoint rp = new ConflictFlightData.RoutePoint (lat, lon);
		return rp;
	}// end-of-decode()
}

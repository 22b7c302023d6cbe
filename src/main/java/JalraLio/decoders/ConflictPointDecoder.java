/*
 * Parses one ':'-separated point of nine numeric fields into a ConflictPoint; any other field
 * count throws, and a malformed number throws NumberFormatException.
 */
package JalraLio.decoders;

import jalvotec.nasagents.conflicts.ConflictPoint;

public class ConflictPointDecoder extends ConflictStreamParser{
	public static ConflictPoint decode(String inStr){
		String[] strCnfPt = inStr.split(cfpDelimiter);
		if (strCnfPt.length != numFieldConflictPoint) {
			throw new RuntimeException("Data Stream Parsing Failed!");
		}
		int i = 0;
		double lat = Double.parseDouble(strCnfPt[i++]);
		double lon = Double.parseDouble(strCnfPt[i++]);
		double alt = Double.parseDouble(strCnfPt[i++]);
		long time = Long.parseLong(strCnfPt[i++]);
		// The time field is whole seconds; scaling turns e.g. 75 into 75000 milliseconds, matching
		// the conflict-level times.
		time *= 1000L;
		double tas = Double.parseDouble(strCnfPt[i++]);
		double ias = Double.parseDouble(strCnfPt[i++]);
		double hdg = Double.parseDouble(strCnfPt[i++]);
		double trk = Double.parseDouble(strCnfPt[i++]);
		double altRate = Double.parseDouble(strCnfPt[i++]);
		ConflictPoint cp = new ConflictPoint(lat, lon, alt, time,  tas, ias, hdg, trk, altRate);
		return cp;
	}// end-of-decode()
}

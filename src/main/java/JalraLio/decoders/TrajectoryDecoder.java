/*
 * Decodes a '!'-separated trajectory into an ordered list of ConflictPoints, each parsed by the
 * point decoder; an empty string throws.
 */
package JalraLio.decoders;

import java.util.ArrayList;

public class TrajectoryDecoder extends ConflictStreamParser{
	public static ArrayList decode(String inStr){
		String [] trajStr = inStr.split(trajDelimiter);
		int trajLength = trajStr.length;
		ArrayList list = new ArrayList();
		for (int i = 0; i < trajLength; i++){
			list.add(ConflictPointDecoder.decode(trajStr[i]));                         
		}
		return list;
	}// end-of-decode()
}

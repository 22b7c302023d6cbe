/*
 * Decodes an '@'-separated route into an ordered list of route points; an empty string gives one
 * empty piece, which throws.
 */
package JalraLio.decoders;

import java.util.ArrayList;

public class RouteDecoder extends ConflictStreamParser{
	public static ArrayList decode(String inStr){
		String [] routeStr = inStr.split(rteDelimiter);
		int routeLength = routeStr.length;
		ArrayList list = new ArrayList();
		for (int i = 0; i < routeLength; i++){
			list.add(RoutePointDecoder.decode(routeStr[i]));
		}
		return list;
	}// end-of-decode()
}

/*
 * Reads the first two '~'-separated values as a two-element wind array; further fields are ignored
 * and fewer throw.
 */
package JalraLio.decoders;

public class WindDecoder extends ConflictStreamParser{
	
	public static double[] decode(String inStr){
		String [] strWind = inStr.split(wndDelimiter);
		double x = Double.parseDouble(strWind[0]);
		double y = Double.parseDouble(strWind[1]);
		double [] dWind = {x, y};
		return dWind;
	}

}

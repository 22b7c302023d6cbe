package JalraLio.decoders;

/**
 * Holds the delimiters and field counts that the decoder subclasses inherit. Each nesting level
 * uses a different single-character delimiter, none a regex metacharacter, so String.split treats
 * them literally and an inner separator never splits an outer record.
 */
public class ConflictStreamParser {
	// Followings are the delimiters
	final static String rsErDelimiter = ";";
	final static String cDelimiter = "%";
	final static String cfdDelimiter = "&";
	final static String cfpDelimiter = ":";
	final static String trajDelimiter = "!";
	final static String rteDelimiter = "@";
	final static String rpDelimiter = "#";
	final static String wndDelimiter = "~";
	// Followings are the fields
	final static int numFullFieldConflictFlightData = 17;
	final static int numShortFieldConflictFlightData = 15;
	final static int numFieldConflictPoint = 9;
	final static int numFieldRoutePoint = 2;
	final static int numFieldConflict = 7;
	final static int numFieldResolutionError = 2;
}

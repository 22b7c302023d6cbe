/*
 * Holds the AAC tuning parameters as process-wide static fields with built-in defaults, and
 * exposes them through static getters. Defaults come from the field initializers and a static
 * block, which loads the default resolver class and sets the R_ separation values.
 * loadFromPropFile can later overwrite any subset of them from a Java properties file, changing
 * only keys that are present. Times are stored in milliseconds, while the file gives them in
 * minutes or seconds, so the loader converts each one as it reads it. A load changes the values
 * seen by every caller that reads afterwards.
 */
package nasa.arc.aac;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/*
 * Parameters used by AAC.  Defaults are set here and can be overridden
 * from a property file.
 */
public class AACParams
{
	/**
	 * Millisecond unit that the time defaults below are built from. Static fields initialize in
	 * textual order, so this and ONE_MINUTE must stay above their users or those users would read
	 * 0.
	 */
	private static long ONE_SECOND = 1000;
	/**
	 * 60 * 1000 = 60000 ms, so for example m_resStartTime below becomes 8 * 60000 = 480000.
	 */
	private static long ONE_MINUTE = 60 * ONE_SECOND;

	/**
	 * Returned by getMinimumSeparation; no property key writes it, so it keeps this default. The
	 * R_sep_nm key sets m_R_sep instead.
	 */
	protected static double m_minSeparation = 5.0; // 5 nm separation
	protected static double m_maxRange = 150.0; // max final fix range (nm)
	/**
	 * Overridden by MinFinalFixRangeNm; the upper bound comes from MaxFinalFixRangeNm.
	 */
	protected static double m_minRange = 150.0; // min final fix range (nm)
	protected static double m_minAboveFix = 3000; // minimum height above fix (feet)
	protected static double m_tempAltitudeIncrementFeet = 1000;
	/**
	 * Default is 480000 ms; StartResolvingAtMins replaces it after multiplying by 60000.
	 */
	protected static long m_resStartTime = 8 * ONE_MINUTE;
	protected static long m_TSafeTime = 3 * ONE_MINUTE;
	protected static long m_conflictFreeTime = 20*ONE_MINUTE;
	/**
	 * Each of the three maneuver start delays defaults to 5000 ms; the matching *Secs keys are
	 * multiplied by 1000.
	 */
	protected static long m_vertManeuverStartDelay = 5* ONE_SECOND;
	protected static long m_speedManeuverStartDelay = 5* ONE_SECOND;
	protected static long m_horizManeuverStartDelay = 5* ONE_SECOND;
	/**
	 * Default is 720000 ms; no property key changes it.
	 */
	protected static long m_trajectoryLength = 12*ONE_MINUTE;  // 12 minutes
	/**
	 * Default is 1200000 ms; ArrivalRangeMins replaces it.
	 */
	protected static long m_arrivalRange = 20 * ONE_MINUTE;  // 20 min range
	protected static double m_maxSpeedIncrease = 15.0;
	protected static double m_maxSpeedDecrease = 25.0;
	protected static double m_maxTurnbackRange =350.0;
	protected static double m_maxTurnRange = 80.0;
	protected static double m_maxVectorTurn = 90.0;
	protected static double m_minAuxWpRangeFactor = 2.0;
	/**
	 * Read by both doFirstResolution and getInvokeResolution, and set by the DoFirstSuccess key.
	 */
	protected static boolean m_invokeResolution= false;
	protected static boolean m_doSpeedIterations= false;
	protected static boolean m_logAll = false;  // only save events or everything
	protected static boolean m_doHorizontalFirst = false;
	protected static boolean m_enableArrivalManagement = true;
	protected static boolean m_enableBinaryLogging = false;
	protected static boolean m_enableExtraWaypoints = true;
	protected static boolean m_useConstantRadiusTurns = false;
	/**
	 * The getters hand back these arrays themselves, so an element written by one caller is seen
	 * by all others. The loader replaces a whole array, never individual elements.
	 */
	protected static int[] m_pathStretchDelays = {40,60,120,180,300};
	protected static int[] m_analyticalTurnAngles = {10,15,20,25,30,45};
	protected static int m_maxTurnbackCandidates = 2;
	
	/**
	 * No key in loadFromPropFile sets this, so after a load it still holds this value.
	 */
	protected static String m_center = "";
	
	/**
	 * Set in the static block and possibly replaced by the Resolver key.
	 */
	protected static Class m_resolverClass;
	
	// separation and range parameters
	public static double m_R_sep;
	/**
	 * m_R_max and m_R_inc are assigned only in the static block and have no getter or property key
	 * here; callers read the public fields directly.
	 */
	public static double m_R_max;
	public static double m_R_inc;

	// property file tags
	public static final String NAME_RSEP = "R_sep_nm";
	public static final String NAME_TURNBACK_RANGE = "MaxTurnbackRange";
	public static final String NAME_MAX_TURN_RANGE = "MaxRangeToAuxWp";
	public static final String NAME_MIN_AUXWP_DIST_FACTOR = "MinRangeToAuxWpFactor";
	/**
	 * Keys ending in Mins are multiplied by 60000 on load and keys ending in Secs by 1000, giving
	 * milliseconds.
	 */
	public static final String NAME_CONFLICT_FREE_RANGE_MINS = "ConflictFreeTimeMins";
	public static final String NAME_TSAFE_TIME = "TsafeTimeMins";
	public static final String NAME_MIN_FIX_HEIGHT = "MinimumHeightAboveFixFeet";
	public static final String NAME_TEMP_ALTITUDE_INCREMENT = "TempAltIncrementFeet";
	/**
	 * This key sets m_invokeResolution.
	 */
	public static final String NAME_INVOKE_RESOLUTION = "DoFirstSuccess";
	public static final String NAME_MAX_SPEED_INC = "MaxSpeedIncreaseKnots";
	public static final String NAME_MAX_SPEED_DEC = "MaxSpeedDecreaseKnots";
	public static final String NAME_MIN_FF_RANGE = "MinFinalFixRangeNm";
	public static final String NAME_MAX_FF_RANGE = "MaxFinalFixRangeNm";
	public static final String NAME_VERT_DELAY_RESOLUTION_START = "VertDelayResolutionStartSecs";
	public static final String NAME_SPEED_DELAY_RESOLUTION_START = "SpeedDelayResolutionStartSecs";
	public static final String NAME_HORIZ_DELAY_RESOLUTION_START = "HorizDelayResolutionStartSecs";
	public static final String NAME_START_RESOLVING_AT = "StartResolvingAtMins";
	public static final String NAME_ENABLE_INTERMEDIATE_WAYPOINTS = "EnableInsertedWaypoints";
	public static final String NAME_USE_CONSTANT_RADIUS_TURNS = "UseConstantRadiusTurns";
	/**
	 * The value must be a fully qualified class name, because it goes straight to Class.forName.
	 */
	public static final String NAME_USE_RESOLVER = "Resolver";
	/**
	 * This value and AnalyticalTurnAnglesDegrees are comma-separated integer lists.
	 */
	public static final String NAME_PATH_STRETCH_DELAYS = "PathStretchDelaysSecs";
	public static final String NAME_ANALYTICAL_TURN_ANGLES = "AnalyticalTurnAnglesDegrees";
	public static final String NAME_DO_SPEED_ITERATIONS = "DoSpeedIterations";
	public static final String NAME_MAX_VECTOR_TURN = "MaxVectorAngleDegrees";
	
	public static final String NAME_LOG_EVERYTHING = "LogEveryConflict";
	public static final String NAME_HORIZONTAL_FIRST = "DoHorizontalFirst";
	public static final String NAME_ENABLE_ARRIVAL_MANAGEMENT = "EnableArrivalManagement";
	public static final String NAME_ENABLE_BINARY_LOGGING = "EnableBinaryLogging";
	/**
	 * Parsed with Integer.parseInt, so a value such as "2.0" throws.
	 */
	public static final String NAME_MAX_TURNBACK_CANDIDATES = "MaxPSTurnbackCandidates";
	public static final String NAME_ARRIVAL_RANGE_MINS = "ArrivalRangeMins";
	
	/**
	 * Runs once when the class is initialized, before any getter can return a value.
	 */
	static
	{
		try
		{
			// If the class cannot be found, the RuntimeException escapes class initialization. The
			// JVM reports that as ExceptionInInitializerError, and later uses of AACParams fail
			// with NoClassDefFoundError.
			m_resolverClass = Class.forName("nasa.arc.aac.MultipleResolver");
		} 
		catch (ClassNotFoundException e) 
		{
			throw new RuntimeException("Serious configuration error in AAC - unable to load " +
					"default resolver nasa.arc.aac.IndividualResolver.");
		}
		
		// m_R_sep may be overridden by the R_sep_nm key; m_R_max and m_R_inc cannot.
		AACParams.m_R_sep = 7.0 ;            // minimum separation of Rsep_nm;
		AACParams.m_R_max = 12.0 ;           // maximum range
		AACParams.m_R_inc = 5.0 ;  
	}

    /**
     * get center name
     */
	public static String getCenter()
	{
		// return a copy so callers can't share the stored instance
		return new String(m_center);
	}
	
    /**
     * should we do resolution immediately at implement time?
     */
	public static boolean doFirstResolution()
	{
		return m_invokeResolution;
	}
    /**
     * Get max planning time in milliseconds
     */
	public static long getTrajectoryLimitMillis()
	{
		// Milliseconds: 720000 by default.
		return m_trajectoryLength;
	}

	public static boolean getLogAll()
	{
		return m_logAll;
	}
  /**
    * Returns min separation (miles)
    */
 	public static double getMinimumSeparation()
 	{
	  return m_minSeparation;
	 }
  /**
    * Returns time (milliseconds) at which to start resolving
    */
  public static long getStartResolutionsAt()
  {
	  // Milliseconds; a file value of 2.5 minutes gives 150000.
	  return m_resStartTime;
  }
   /**
    * Returns max range 
    */
 	public static double getMaxRange()
 	{
	  return m_maxRange;
	 }
   /**
    * Returns min range 
    */
 	public static double getMinRange()
 	{
	  return m_minRange;
	 }
   /**
    * Returns max speed increase
    */
 	public static double  getMaxSpeedIncrease()
 	{
	  return m_maxSpeedIncrease;
	 }
 	  /**
    * Returns max speed decrease
    */
 	public static double  getMaxSpeedDecrease()
 	{
	  return m_maxSpeedDecrease;
	 }
	 public static boolean getInvokeResolution()
 	{
	  return m_invokeResolution;
	}
	 public static double  getFixDelta()
 	{
	  return m_minAboveFix;
	 }
	 /**
	  * Milliseconds, 180000 by default, from TsafeTimeMins.
	  */
	 public static long getTSAFEtime()
 	{
	  return m_TSafeTime;
	}
	 /**
	  * Returns a time in milliseconds, 1200000 by default, from ConflictFreeTimeMins.
	  */
	 public static long getConflictFreeRange()
	{
		return m_conflictFreeTime;
	}
	 public static double  getMaxTurnbackRange()
	{
		return m_maxTurnbackRange;
	}
	 public static double  getMaxVectorTurn()
	{
		return m_maxVectorTurn;
	}
	 /**
	  * Returns m_maxTurnRange, which the MaxRangeToAuxWp key sets.
	  */
	 public static double  getMaxAuxWpRange()
	{
		return m_maxTurnRange;
	}
	 public static long getVertManeuverStartDelay()
	{
		return m_vertManeuverStartDelay;
	}
	 public static long getSpeedManeuverStartDelay()
	{
		return m_speedManeuverStartDelay;
	}
	 public static long getHorizManeuverStartDelay()
	{
		return m_horizManeuverStartDelay;
	}
	 /**
	  * Returns the class loaded at initialization, or the one named by the last Resolver key that
	  * resolved.
	  */
	 public static Class getResolver()
	{
		return m_resolverClass;
	}

	 public static double getR_sep()
		{
			return m_R_sep;
		}
	 public static boolean getDoSpeedIterations()
		{
			return m_doSpeedIterations;
		}
	 public static boolean getDoHorizontalFirst()
		{
			return m_doHorizontalFirst;
		}
	 public static boolean isArrivalManagementEnabled()
	   {
	       return m_enableArrivalManagement;
	   }
	 public static boolean isBinaryLoggingEnabled()
		{
	      return m_enableBinaryLogging;
		}
	 public static boolean isAddingWaypointsEnabled()
	 {
		 return m_enableExtraWaypoints;
	 }
	 public static boolean isUseConstantRadiusTurnsEnabled()
	 {
		 return m_useConstantRadiusTurns;
	 }
	 /**
	  * Returns the stored array itself, so writing into it changes the shared setting.
	  */
	 public static int[] getPathStretchDelays()
	 {
		 return m_pathStretchDelays;
	 }
	 public static int[] getAnalyticalTurnAngles()
	 {
		 return m_analyticalTurnAngles;
	 }
	 public static double getTempAltitudeIncrement()
	 {
		 return m_tempAltitudeIncrementFeet;
	 }
	 public static double getMinAuxWpRangeFactor()
	 {
		 return m_minAuxWpRangeFactor;
	 }
	 public static int getMaxTurnbackCandidates()
	 {
		 return m_maxTurnbackCandidates;
	 }
	 public static long getArrivalRangeMillis()
	 {
		 return m_arrivalRange;	 
	 }
	 
 /**
  * A relative name resolves against the JVM working directory, as java.io.File does.
  */
 public static void loadFromPropFile(String propFileName)
 {
     // load properties
     File propFile = new File(propFileName);
     loadFromPropFile(propFile);
 }
 
 public static void loadFromPropFile(File propFile)
 { 
	 try 
	 {
		 // A missing file throws FileNotFoundException, an IOException. The outer catch then
		 // prints a message and leaves every value as it was.
		 FileInputStream stream = new FileInputStream(propFile);
		 Properties properties = new Properties();
		 try
		 {
			 // The finally closes the stream even when load throws.
			 properties.load(stream);
		 }
		 finally
		 {
			 stream.close();
		 }
		 
		 String value;
		 
		 // Each block assigns value and tests it in one step, so an absent key leaves the current
		 // value. Double.parseDouble throws NumberFormatException, which the IOException catch
		 // does not handle. A bad number therefore escapes this method: keys handled before it
		 // keep their new values and later keys are never read.
		 if ((value = properties.getProperty(NAME_MAX_FF_RANGE)) != null)
		 {
			 m_maxRange = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_MIN_FF_RANGE)) != null)
		 {
			 m_minRange = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_START_RESOLVING_AT)) != null)
		 {
			 // Minutes to milliseconds, for example 1.5 gives 90000; the long cast drops any
			 // fractional millisecond.
			 m_resStartTime = (long) (60000 * Double.parseDouble(value));
		 }

		 if ((value = properties.getProperty(NAME_MAX_SPEED_INC)) != null)
		 {
			 m_maxSpeedIncrease = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_MAX_SPEED_DEC)) != null)
		 {
			 m_maxSpeedDecrease = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_MAX_VECTOR_TURN)) != null)
		 {
			 m_maxVectorTurn = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_INVOKE_RESOLUTION)) != null)
		 {
			 // new Boolean(String) is true only for "true" in any letter case, so "yes" or "1"
			 // gives false. The result is auto-unboxed into the field.
			 m_invokeResolution = new Boolean(value);
		 }

		 if ((value = properties.getProperty(NAME_DO_SPEED_ITERATIONS)) != null)
		 {
			 m_doSpeedIterations = new Boolean(value);
		 }

		 if ((value = properties.getProperty(NAME_MIN_FIX_HEIGHT)) != null)
		 {
			 m_minAboveFix = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_TSAFE_TIME)) != null)
		 {
			 m_TSafeTime = (long) (60000 * Double.parseDouble(value));
		 }

		 if ((value = properties.getProperty(NAME_CONFLICT_FREE_RANGE_MINS)) != null)
		 {
			 m_conflictFreeTime = (long) (60000 * Double.parseDouble(value));
		 }

		 if ((value = properties.getProperty(NAME_TURNBACK_RANGE)) != null)
		 {
			 m_maxTurnbackRange = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_MIN_AUXWP_DIST_FACTOR)) != null)
		 {
			 m_minAuxWpRangeFactor = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_MAX_TURN_RANGE)) != null)
		 {
			 m_maxTurnRange = Double.parseDouble(value);
		 }

		 if ((value = properties.getProperty(NAME_VERT_DELAY_RESOLUTION_START)) != null)
		 {
			 // Seconds to milliseconds, for example 2.5 gives 2500.
			 m_vertManeuverStartDelay = (long) (1000 * Double.parseDouble(value));
		 }
		 if ((value = properties.getProperty(NAME_SPEED_DELAY_RESOLUTION_START)) != null)
		 {
			 m_speedManeuverStartDelay = (long) (1000 * Double.parseDouble(value));
		 }
		 if ((value = properties.getProperty(NAME_HORIZ_DELAY_RESOLUTION_START)) != null)
		 {
			 m_horizManeuverStartDelay = (long) (1000 * Double.parseDouble(value));
		 }
		 if ((value = properties.getProperty(NAME_RSEP)) != null)
		 {
			 m_R_sep = Double.parseDouble(value);
		 }
		 if ((value = properties.getProperty(NAME_TEMP_ALTITUDE_INCREMENT)) != null)
		 {
			 m_tempAltitudeIncrementFeet = Double.parseDouble(value);
		 }
		 if ((value = properties.getProperty(NAME_LOG_EVERYTHING)) != null)
		 {
			 m_logAll = new Boolean(value);
		 }
		 if ((value = properties.getProperty(NAME_USE_RESOLVER)) != null)
		 {
			 try 
			 {
				 // A name that cannot be found is ignored, leaving whichever resolver class was
				 // set before.
				 m_resolverClass = Class.forName(value);
			 } 
			 catch (ClassNotFoundException e) 
			 {
				// continue with default resolver
			 } 
		 }
		 if ((value = properties.getProperty(NAME_HORIZONTAL_FIRST)) != null)
		 {
	         m_doHorizontalFirst = new Boolean(value);
		 }
		 if ((value = properties.getProperty(NAME_ENABLE_ARRIVAL_MANAGEMENT)) != null)
		 {
			 m_enableArrivalManagement = new Boolean(value);
		 }
		 if ((value = properties.getProperty(NAME_ENABLE_BINARY_LOGGING)) != null)
		 {
             m_enableBinaryLogging = new Boolean(value);
		 }		 
		 if ((value = properties.getProperty(NAME_ENABLE_INTERMEDIATE_WAYPOINTS)) != null)
		 {
             m_enableExtraWaypoints = new Boolean(value);
		 }
		 if ((value = properties.getProperty(NAME_USE_CONSTANT_RADIUS_TURNS)) != null)
		 {
             m_useConstantRadiusTurns = new Boolean(value);
		 }		 		 
		 if ((value = properties.getProperty(NAME_MAX_TURNBACK_CANDIDATES)) != null)
		 {
             // Decimal text here throws out of the method, as described for parseDouble above.
             m_maxTurnbackCandidates = Integer.parseInt(value);
		 }	
		 if ((value = properties.getProperty(NAME_ARRIVAL_RANGE_MINS)) != null)
		 {
             // Minutes to milliseconds, the same conversion as StartResolvingAtMins.
             m_arrivalRange = (long) (60000 * Double.parseDouble(value));
		 }
		
         try
         {
         	// This inner catch takes any Exception, so a single bad entry keeps the previous array
         	// whole instead of aborting the rest of the load.
         	if ((value = properties.getProperty(NAME_PATH_STRETCH_DELAYS)) != null)
         	{
         		// Entries are not trimmed, so "40, 60" fails on " 60" and the old delays remain.
         		String[] delays = value.split(",");
         		int[] parsedDelays = new int[delays.length];
         		for (int i = 0; i < delays.length; i++) 
         		{
         			parsedDelays[i] = Integer.parseInt(delays[i]);
         		}
         		// Assigned only after every entry parses, so a partly parsed list never replaces
         		// the setting.
         		m_pathStretchDelays = parsedDelays;
         	}
         }
         catch (Exception e)
         {
             // use default delays
        	 System.err.println("Parse error loading path stretch properties!");
         }
         
         try
         {
         	if ((value = properties.getProperty(NAME_ANALYTICAL_TURN_ANGLES)) != null)
         	{
         		// The same split and parse rules as the delay list apply to the turn angles.
         		String[] angles = value.split(",");
         		int[] parsedAngles = new int[angles.length];
         		for (int i = 0; i < angles.length; i++) 
         		{
         			parsedAngles[i] = Integer.parseInt(angles[i]);
         		}
         		// Replaced only after every angle has parsed.
         		m_analyticalTurnAngles = parsedAngles;
         	}
         }
         catch (Exception e)
         {
             // use default angles
        	 System.err.println("Parse error loading path stretch properties!");
         }

	 }
	 catch (IOException e)
	 {
         // Reached when opening, reading or closing the file fails. Settings already applied stay
         // in place, and an absolute path is printed to help locate a relative name.
         System.err.println("Failed to load AAC properties");
         System.err.println("Propfile = " + propFile.getAbsolutePath());
	 }
 }
}

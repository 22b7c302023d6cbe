package JalraLio;

import nasa.arc.aac.AACParams;

/**
 * Static resolver settings for the AAC process. The constructor changes nothing here because
 * initialize() is empty, so the setters and use* methods hold all configuration.
 */
public class CdtiAacParams extends AACParams {
   // codes used to determine the class of the Resolver used in the simulation:
   public static final int VERTICAL_RESOLVER = 1; // use the VerticalFirstResolver
   public static final int HORIZONTAL_RESOLVER = 2; // use the HorizontalOnlyResolver
   public static final int MULTIPLE_RESOLVER = 3; // use the MultipleResolver


   /** Constructor. */
   public CdtiAacParams() {
      // Call static method to provide initialization.
      initialize();
   }
   
   
   public static void initialize(){
   }
   /**
    * Use this method to change the timer duration that controls how long
    * an aircraft will continue performing a resolution maneuver before returning to
    * its flight plan.
    * @param time
    */
   public static void setResStartTime(long time) {
      m_resStartTime = time;
   }

   /**
    * This method is used to set the timer used to control how long it will take after
    * a resolution maneuver begins before the aircraft begins looking for conflicts at its current active waypoint
    * @param time
    */
   public static void setConflictFreeTime(long time) {
      m_conflictFreeTime = time;

   }

   /**
    * This method sets a flag that determines whether a resolver is to first attempt
    * to resolve conflicts horizontally, before changing altitude.
    *
    * @param bDoFirst
    */
   public static void setDoHorizontalFirst(boolean bDoFirst) {
      m_doHorizontalFirst = bDoFirst;
   }


   /**
    * Stores the flag in m_invokeResolution. The use* methods set it to true only for the
    * vertical-first resolver.
    */
   public static void acceptFirstSuccess(boolean bAccept) {
      m_invokeResolution = bAccept;
   }

   /**
    * This method sets the value of the future time period in which
    * the aircraft is to find a conflict in order to determine whether a separation
    * violation is predicted.
    * @param tsafeTime the future time period in which potential
    * conflicts are detected.
    */
   public static void setTsafeTime(long tsafeTime) {
      m_TSafeTime = tsafeTime;
   }

   /**
    * Each use* method sets the resolver class before the two flags. If the class cannot be loaded,
    * the RuntimeException leaves both flags as they were.
    */
   protected static void useVerticalFirstResolver() {
      setResolverClass("nasa.arc.aac.VerticalFirstResolver");
      setDoHorizontalFirst(false); // preempted by altitude
      acceptFirstSuccess(true);

   }
    protected static void useHorizontalOnlyResolver() {
      setResolverClass("nasa.arc.aac.HorizontalOnlyResolver");
      setDoHorizontalFirst(true); // horizontal first & only
      acceptFirstSuccess(false);
   }

   /** use the multiple plan resolver */
   protected static void useMultipleResolver() {
      setResolverClass("nasa.arc.aac.MultipleResolver");
      setDoHorizontalFirst(false); // not used in multiple Resolver
      acceptFirstSuccess(false); // not used in multiple Resolver
   }
    /** Set the  resolver class to be used in the AAC process.*/
   public static void setResolverClass(String name) {
      // ClassNotFoundException is rethrown unchecked, so callers declare nothing. On failure
      // m_resolverClass keeps its previous value.
      try {
         m_resolverClass = Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new RuntimeException("Serious configuration error in AAC - " +
                                    "unable to load default resolver nasa.arc.aac.IndividualResolver.");
      }
   }
   
}

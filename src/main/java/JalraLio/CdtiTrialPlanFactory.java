package JalraLio;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import nasa.arc.aac.AACParams;
import nasa.arc.aac.TrialPlanFactory;
import nasa.arc.aac.Util;

/**
 * Creates trial plans whose maneuvers are encoded as strings.
 */

public class CdtiTrialPlanFactory implements TrialPlanFactory {
   /**
    * Every maneuver string begins with one of these codes, followed by space-separated fields. The
    * first field is usually the flight id.
    */
   public final static int STEP_ALT = 1;
   public final static int HOLD_ALT = 2;
   public final static int TEMP_ALT_CLIMB = 3;
   public final static int TEMP_ALT_DESCENT = 4;
   public final static int DIRECT_TO = 5;
   public final static int ONE_POINT_TURN = 6;
   public final static int TWO_POINT_TURN = 7;
   public final static int TWO_POINT_TURN_HOLD_ALT = 8;
   public final static int ONE_POINT_DESCENT_TURN = 9;

   public final static int DELTA_CAS = 10;
   public final static int ARRIVAL_SPD_INCREMENT = 11;
   public final static int NEW_CAS = 12;
   public final static int TWO_POINT_ARRIVAL_TURN = 13;
   public final static int NO_MANVR_AVAILABLE = 99; // no more resolutions available


   /**
    * Creates and returns a new CdtiTrialPlan object that contains the
    * maneuver string required to create a trial plan for a temporary climb/descent.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param tempAlt the altitude the aircraft is to climb/descend to
    * @param holdTimeMillis how long the aircraft is to hold at the temporary altitude
    * before returning to its original altitude.
    * @return a TrialPlan object
    */
    public Object createStepAltManeuver(ConflictFlightData ac, double tempAlt, long holdTimeMillis) {
        // Math.abs makes a negative hold time count the same as a positive one. Integer division
        // truncates to whole seconds, so 2500 ms gives 2 s, and with the buffer 182.
        long deltaT = Math.abs(holdTimeMillis) / 1000L ;
        // add a fixed 180 second buffer to the hold time
        deltaT = (long) (deltaT + 180.0);
        // Format "1 <flightId> <alt to 1 decimal> <seconds>", e.g. "1 <id> 33000.0 182".
        String manvr = STEP_ALT + " " + ac.flightId + " " + Util.roundTo(tempAlt, 1) + " " +
            deltaT;
        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
        return tp;
    }

   /**
    * Creates and returns a new CdtiTrialPlan object that contains the
    * maneuver string required to create a trial plan for
    * holding the aircraft at the current location by delaying advancing to the next waypoint.
     * @param ac CFD for the aircraft in conflict with which this trial plan is associated
     * @param timeMillis how long the aircraft is to remain at the waypoint.
    * @return a TrialPlan object
    */
    public Object createHoldAltManeuver(ConflictFlightData ac, long timeMillis) {
      // Unlike the step and climb plans, no 180 s buffer is added: 90000 ms gives "2 <id> 90".
      long deltaT = Math.abs(timeMillis) / 1000L;
      String manvr = HOLD_ALT + " " + ac.flightId + " " +  deltaT;
      CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
      return tp;

    }


    /**
     * Same fields and 180 s buffer as the step-altitude plan, but with code 3.
     */
    public Object createTempAltClimbTrialPlan(ConflictFlightData ac, double tempAlt, long holdTimeMillis) {
        long deltaT = Math.abs(holdTimeMillis) / 1000L;
        // add a fixed 180 second buffer to the hold time
        deltaT = (long) (deltaT + 180.0);
        String manvr = TEMP_ALT_CLIMB + " " + ac.flightId + " " +
            Util.roundTo(tempAlt, 1) + " " + deltaT;
        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
        return tp;
    }

   /**
    * Creates and returns a new CdtiTrialPlan object that contains the
    * maneuver string required to create a trial plan for a temporary descent.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param tempAlt the altitude to which the aircraft is to descend.
    * @return a TrialPlan object
    */
    public Object createTempAltDescentManeuver(ConflictFlightData ac, double tempAlt) {

          // Carries no hold time, only the target altitude.
          String manvr = TEMP_ALT_DESCENT + " " + ac.flightId + " " + Util.roundTo(tempAlt, 1);
         CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
         return tp;
   }

    public Object createD2TrialPlan(ConflictFlightData ac, int D2wp){

       String manvr = DIRECT_TO + " " + ac.flightId + " " + D2wp;
       CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
       return tp;
    }


   /**
    * Creates and returns a TurnTrialPlan object containing the heading that will
    * enable the aircraft to fly back to the rejoin waypoint.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param latWpt1 latitude of waypoint to fly to
    * @param lonWpt1 longitude of waypoint to fly to
    * @param rejoinWptIdx index into ac's routeCondensed arrayList of the waypoint
    * corresponding to the rejoin waypoint for this turn.
    * @return a TurnTrialPlan object
    */
    public Object createTurnTrialPlan(ConflictFlightData ac, double latWpt1, double lonWpt1, int rejoinWptIdx) {

        // Coordinates are rounded to 4 decimal places. The last field is the rejoin index into
        // routeCondensed.
        String manvr = ONE_POINT_TURN + " " + ac.flightId + " "
            + Util.roundTo(latWpt1, 4) + " "
            + Util.roundTo(lonWpt1, 4) + " "
            + rejoinWptIdx;

        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
        return tp;
   }


  /**
    * Creates and returns a TurnTrialPlan object containing the headings that will
    * enable the aircraft to fly to the destination waypoint and back to the rejoin waypoint.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param latWpt1 latitude of first waypoint to fly to
    * @param lonWpt1 longitude of first waypoint to fly to
    * @param latWpt2 latitude of second waypoint to fly to
    * @param lonWpt2 longitude of second waypoint to fly to
    * @param rejoinWptIdx index into ac's routeCondensed arrayList of the waypoint
    * corresponding to the rejoin waypoint for this turn.
    * @return a TurnTrialPlan object
    */
    public Object createTurnTrialPlan(ConflictFlightData ac, double latWpt1, double lonWpt1,
        double latWpt2, double lonWpt2, int rejoinWptIdx) {

        String manvr = TWO_POINT_TURN + " " + ac.flightId + " "
            + Util.roundTo(latWpt1, 4) + " "
            + Util.roundTo(lonWpt1, 4) + " "
            + Util.roundTo(latWpt2, 4) + " "
            + Util.roundTo(lonWpt2, 4) + " "
            + rejoinWptIdx;

        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
        return tp;
   }

   /**
    * Creates a two-point turn trial plan that holds the aircraft's altitude.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param holdTimeMillis how long the altitude is to be held
    * @return a TrialPlan object
    */
   public Object createTurnTempAltTrialPlan(ConflictFlightData ac, double latWpt1, double lonWpt1,
          double latWpt2, double lonWpt2, int rejoinWptIdx, long holdTimeMillis){

      // The hold time is appended last, in whole seconds, with no 180 s buffer.
      long deltaT = Math.abs(holdTimeMillis) / 1000L;
      String manvr = TWO_POINT_TURN_HOLD_ALT + " " + ac.flightId + " "
            + Util.roundTo(latWpt1, 4) + " "
            + Util.roundTo(lonWpt1, 4) + " "
            + Util.roundTo(latWpt2, 4) + " "
            + Util.roundTo(lonWpt2, 4) + " "
            + rejoinWptIdx + " " + deltaT;

        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
        return tp;
   }
   /**
     * Creates and returns a TurnTrialPlan object that will be used to determine
     * if the aircraft can do a one-point flightpath back to its original flight path
     * and still descent to the waypoint's planned crossing altitude.  The new altitude
     * is 750 feet below the current altitude, rounded down to a thousand feet, but
     * above the final fix altitude.
     * @param ac CFD for the aircraft in conflict with which this trial plan is associated
     * @param latWpt1 latitude of first waypoint to fly to
     * @param lonWpt1 longitude of first waypoint to fly to
     * @param rejoinWptIdx index into ac's routeCondensed arrayList of the waypoint
     * corresponding to the rejoin waypoint for this turn.
     * @return a TurnTrialPlan object
     */

   public Object createDescentTurnTrialPlan(ConflictFlightData ac, double latWpt1, double lonWpt1,
       int rejoinWptIdx) {
     // 35400 ft gives floor(34.65) * 1000 = 34000. Because newAlt is a double, it prints as
     // "34000.0".
     double newAlt = Math.floor((ac.currentPosition.altitudeFeet - 750) / 1000) * 1000;
     // If the result is not above the final fix altitude, it becomes 100 ft above it. For example,
     // a fix at 34000 gives 34100.
     if(newAlt <= ac.finalFixAltitudeFeet)
       newAlt = ac.finalFixAltitudeFeet + 100;

     String manvr = ONE_POINT_DESCENT_TURN + " " + ac.flightId + " " + newAlt + " "
         + Util.roundTo(latWpt1, 4) + " "
         + Util.roundTo(lonWpt1, 4) + " "
         + rejoinWptIdx;

     CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
     return tp;

   }

    /**
     * Code 10 carries a speed delta rounded to 2 decimals. Code 12 (below) carries an absolute new
     * speed.
     */
    public Object createSpeedTrialPlan(ConflictFlightData ac, double delCas) {
        String manvr = DELTA_CAS + " " + ac.flightId + " "
            + Util.roundTo(delCas, 2);
        CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
         return tp;

    }

   /**
    * Creates and returns a SpeedTrialPlan that contains a
    * string that contains the information necessary to implement
    * a speed maneuver.   The string will have the format
    * "11 <flightId> inc" where 11 is the speed message identifier, flightId is the flightid of the aircraft
    * to receive the maneuver, and inc is an increment value used either to determine
    * the amount of time the maneuver will be in effect, or the value
    * to which the arrival time is to be adjusted.
    * @param ac the ConflictFlightData for the aircraft to receive the maneuver
    * @param increments the speed increment value.
    * @return a SpeedTrialPlan object
    */
   public Object createArrivalSpeedManeuver(ConflictFlightData ac, int increments) {
      String manvr = ARRIVAL_SPD_INCREMENT + " " + ac.flightId + " "
          + increments;
      CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
       return tp;
   }

   /**
    * Creates a two-point arrival turn trial plan with a speed change.
    * @param ac CFD for the aircraft in conflict with which this trial plan is associated
    * @param speedChange the speed change to apply
    * @return a TrialPlan object
    */
   public Object createArrivalTurnTrialPlan(ConflictFlightData ac, double latWpt1, double lonWpt1,
       double latWpt2, double lonWpt2, int rejoinWptIdx, int speedChange) {

       String manvr = TWO_POINT_ARRIVAL_TURN + " " + ac.flightId + " "
           + Util.roundTo(latWpt1, 4) + " "
           + Util.roundTo(lonWpt1, 4) + " "
           + Util.roundTo(latWpt2, 4) + " "
           + Util.roundTo(lonWpt2, 4) + " "
           + rejoinWptIdx + " " + Util.roundTo(speedChange, 2);

       CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
       return tp;
   }


   /**
    * The speed is derived from the other aircraft in the conflict and clamped by AACParams limits.
    */
   public Object createSpeedTrialPlan(Conflict c, ConflictFlightData ac) {
      double newCas = getSpeedChange(c, ac);
      String manvr = NEW_CAS + " " + ac.flightId + " "
          + Util.roundTo(newCas, 2);
      CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
       return tp;

   }
   /**
     * Creates and returns a new CdtiTrialPlan object that contains the
     * maneuver string indicating NO maneuver can be made to resolve the problem
     * The string will have the format
     * "99 No Manuever Available"
     *
     * @return a TrialPlan object
     */
   public static Object createNoManeuverTrialPlan(){
     // This string has no flight id; the text follows the code directly.
     String manvr = NO_MANVR_AVAILABLE + " No Manuever Available";
     CdtiTrialPlan tp = new CdtiTrialPlan(manvr);
     return tp;
   }

   /**
    * This method calculates and returns the new indicated airspeed
    * for the maneuvered aircraft, using the speed information of the
    * other aircraft in the conflict, limited by the maximum speed
    * decrease and increase.
    * @param c the conflict
    * @param maneuveredCfd the aircraft to receive the maneuver
    * @return a double representing the new indicated airspeed the aircraft is to fly at.
    */
    static double getSpeedChange(Conflict c, ConflictFlightData maneuveredCfd){
      ConflictFlightData otherCfd;
      /** depending on which of the two aircraft in conflict is to receive the maneuver,
       *  determine which of the two aircraft is the 'other'aircraft to be used in determining the
       *  speed change.
      **/
      if(maneuveredCfd.getFlightId() == c.getFirstFlight().getFlightId()){
         otherCfd = c.getSecondFlight();
      }
      else{
         otherCfd = c.getFirstFlight();
      }
      double delTas = maneuveredCfd.currentPosition.getTrueAirspeed() - otherCfd.currentPosition.getTrueAirspeed();
      // This reduces to the other aircraft's TAS: own 450, other 420 gives delTas 30 and newTas
      // 420. It is converted at the maneuvered aircraft's altitude.
      double newTas = maneuveredCfd.currentPosition.getTrueAirspeed() - delTas;
      double newCas = getCalibratedFromTrue(newTas, maneuveredCfd.currentPosition.altitudeFeet);
        double delCas = maneuveredCfd.currentPosition.getIndicatedAirspeed() - newCas;
        // A positive delCas is a slowdown. With IAS 300, newCas 270 and a max decrease of 20, the
        // result is 280. Increases are clamped the same way with getMaxSpeedIncrease.
        if (delCas > 0) {
            if (Math.abs(delCas) > AACParams.getMaxSpeedDecrease()) {
                newCas = maneuveredCfd.currentPosition.getIndicatedAirspeed() - AACParams.getMaxSpeedDecrease();
                delCas = AACParams.getMaxSpeedDecrease();
            }
        } else {
            if (Math.abs(delCas) > AACParams.getMaxSpeedIncrease()) {
                newCas = maneuveredCfd.currentPosition.getIndicatedAirspeed() + AACParams.getMaxSpeedIncrease();
                delCas = AACParams.getMaxSpeedIncrease();
            }
        }
            return newCas;

    }

    /**
     * Passes 0 for dtk and 29.92 for aset, so hp equals the given altitude. The float result is
     * widened back to double by callers.
     */
    public static float getCalibratedFromTrue(double tas_knt, double altitude){
        return getCalibratedFromTrue(0f,  29.92f, (float)altitude, (float) tas_knt );
    }

    public static float getCalibratedFromTrue(float dtk,float aset,float alt,float tas){
        float thetas=0f;
        float deltam=0f, sign=1f;

      float hp = alt-(aset-29.92f)*1000f;
      // 36089 ft is the standard-atmosphere tropopause. Below it, the temperature ratio falls
      // linearly and the pressure ratio is its 5.2561 power. Above it, temperature is constant and
      // pressure decays exponentially.
      if(hp<36089) {
         thetas=1-6.87535e-6f*hp;
         deltam=(float)(Math.pow(thetas,5.2561));
      } else {
         thetas=0.7519f;
         deltam=0.2234f*(float)(Math.pow(2.718, -((hp-36089.0)/20806.0)));
      }
      // 288.15 K is the sea-level standard temperature, offset by dtk.
      float ta=288.15f*thetas+dtk;

      // The product 65.7703 * 0.59249 is about 38.97 per sqrt(K). At 288.15 K this gives about
      // 661.5, the same constant used in the ias formula.
      float sos=65.7703f*(float)Math.sqrt(ta);
      sos*=0.59249f;
      // The sign is stripped before the formula and restored after, so a negative tas gives the
      // mirrored negative result.
      if(tas<0) {sign=-1f; tas=-tas;}
      float mach=tas/sos;
      // 0.2857142857 is 2/7. At hp 0 and dtk 0, deltam is 1 and the expression reduces to 661.5 *
      // mach, so the result equals tas.
      float ias=sign*661.5f*(float)Math.sqrt(5.0*(Math.pow(1.0+(deltam)*(Math.pow(1.0+(0.2*mach*mach),3.5)-1.0),0.2857142857142857)-1.0));
      return ias;
  }

   private static void sop(String s){System.out.println(s);}
}

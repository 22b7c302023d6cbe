package nasa.arc.aac;

import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A collection of utility methods and classes used by the conflict resolution software.
 */
public class Util
{
  /**
   * Conversion factor from degrees to radians.
   */
  public static final double D2R = Math.PI / 180.0;

  /**
   * Durations are in milliseconds; ONE_HOUR is 3,600,000.
   */
  public static final long ONE_SECOND = 1000;
  public static final long ONE_MINUTE = 60 * ONE_SECOND;
  public static final long ONE_HOUR = 60 * ONE_MINUTE;

  /**
   * Vertical speed below which we infer that the aircraft is cruising.
   */
  public static final double CRUISING_CRITERION_FPM = 200.0;

  /**
   * Altitude below which the aircraft is assumed to be "at", "in", "on", etc. an altitude.
   */
  public static final double ALTITUDE_TOLERANCE = 30.0;

  /**
   * Vertical separation minimum used to evaluate conflicts.
   */
  public static final double VERTICAL_SEPARATION_FT = 960.0;

  /**
   * Horizontal separation minimum used to evaluate conflicts.
   */
  public static final double HORIZONTAL_SEPARATION_NM = 5.0;

  /**
   * Radius of the Earth in nautical miles.
   */
  public static final double RE = 3438;

  /**
   * SimpleDateFormat is not synchronized, so this shared instance needs outside locking if used
   * from several threads.
   */
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  /**
   * Return a String representation the <code>millis</code> argument using the format <code>H:M:S</code>.
   *
   * @param millis A raw milliseconds value.
   * @return A formatted String representing the duration of <b>millis</b>.
   */
  public static String millisToMinSec(long millis)
  {
    // Zero counts as non-negative, so "-0" is never produced.
    boolean sign = (millis >= 0 ? true : false);
    millis = Math.abs(millis);
    long totSeconds = millis / 1000;
    long hours = totSeconds / 3600;
    long minutes = (totSeconds % 3600) / 60;
    long seconds = (totSeconds % 60);

    // Hours appear only when non-zero, and minutes are zero-padded only then. 3,725,000 ms gives
    // "1:02:05", 65,000 gives "1:05", and -65,000 gives "-1:05".
    String rv = new String((sign ? "" : "-")
                           + (hours > 0 ? hours + ":" : "")
                           + ((minutes < 10) && (hours > 0) ? "0" : "") + minutes
                           + ":" + (seconds < 10 ? "0" : "") + seconds);

    return rv;
  }

  /**
   * Inverse of <code>millisToMinSec</code>.
   *
   * @param time A String representing a time in the format <code>H:M:S</code>.
   * @return The value of the time in <b>time</b> in milliseconds.
   */
  public static long minSecToMills(String time)
  {
    long rv = 0;

    String[] split = time.split(":");
    int count = 0;
    long base;

    // Fields are read right to left as seconds, minutes, hours; a fourth or later field counts as
    // seconds. "1:02:05" gives 5,000 + 120,000 + 3,600,000 = 3,725,000. A non-numeric field throws
    // NumberFormatException.
    for (int i = split.length - 1; i >= 0; i--)
    {
      switch (count)
      {
        case 0:
          base = ONE_SECOND;
          break;

        case 1:
          base = ONE_MINUTE;
          break;

        case 2:
          base = ONE_HOUR;
          break;

        default:
          base = ONE_SECOND;
      }

      // The int field is widened to long before multiplying by base, so large hour values do not
      // overflow int.
      rv += Integer.parseInt(split[i]) * base;
      count++;
    }

    return rv;
  }

  /**
   * Container class representing essential information about an aircraft waypoint.
   */
  public static class Waypoint
  {
    /**
     * Latitude in radians.
     */
    public double latRadians;

    /**
     * Longitude in radians.
     */
    public double lonRadians;

    /**
     * The time from now until the aircraft reaches this waypoint.
     */
    public double time;

    /**
     * The cumulative distance (nmi) between now and when the aircraft reaches this waypoint.
     */
    public double distance;

    public boolean isOriginal; // true if part of original flight plan

    public Waypoint(double lat, double lon, double time, double distance, boolean isOriginal)
    {
      this.latRadians = lat;
      this.lonRadians = lon;
      this.time = time;
      this.distance = distance;
      this.isOriginal = isOriginal;
    }

    /**
     * The four-argument form marks the waypoint as part of the original plan.
     */
    public Waypoint(double lat, double lon, double time, double distance)
    {
      this(lat, lon, time, distance, true);
    }

    /**
     * time and distance start at 0 until getWayPtTimes fills them.
     */
    public Waypoint(double latRadians, double lonRadians)
    {
      this(latRadians, lonRadians, 0, 0);
    }

    public Waypoint(Waypoint rhs)
    {
      this.latRadians = rhs.latRadians;
      this.lonRadians = rhs.lonRadians;
      this.time = rhs.time;
      this.distance = rhs.distance;
      this.isOriginal = rhs.isOriginal;
    }
  }

  /**
   * Inserts additional waypoints into a flight plan in order to better approximate the effect of
   * performing a great-circle path calculation between those waypoints.
   *
   * @param lat Current latitude.
   * @param lng Current longitude.
   * @param vTru Current true speed.
   * @param wpl The flight plan.
   * @return A flight plan with additional waypoints inserted in order to better approximate a great circle path.
   */
  public static ArrayList expandWaypointList(double lat, double lng, double vTru,
          ArrayList wpl)
  {
    // Leg length thresholds in nm. A leg shorter than xpnd[i] is cut into i + 1 equal parts. For
    // example, a 30 nm leg falls under 36, giving three 10 nm parts and two inserted points.
    double[] xpnd =
    {
      12, 24, 36, 48, 60, 80, 100
    };

    // wpl must not be empty. The list is changed in place, and the same list is returned.
    Waypoint wp = (Waypoint) wpl.get(0);
    double lat1 = wp.latRadians;
    double lng1 = wp.lonRadians;
    double rldist = 0;
    int ntrpt = -1;
    Vector rlv;
    double totalDistance = 0;

    for (int ll = 1; ll < wpl.size(); ll++)
    {
      wp = (Waypoint) wpl.get(ll);

      rlv = getRhumblineVector(lat1, lng1, wp.latRadians, wp.lonRadians);
      ntrpt = -1;

      for (int i = 0; i < xpnd.length; i++)
      {
        if (rlv.distance < xpnd[i])
        {
          rldist = rlv.distance / (i + 1);
          ntrpt = i;
          break;
        }
      }

      // Legs of 100 nm or more are cut into nine parts, with eight inserted points.
      if (ntrpt == -1)
      {
        rldist = rlv.distance / 9;
        ntrpt = 8;
      }

      // With no points inserted, the single part is the whole leg, so its length still counts
      // toward totalDistance.
      if (ntrpt == 0)
      {
        totalDistance += rldist;
      }

      for (int j = 1; j <= ntrpt; j++)
      {
        ConflictPoint newWaypoint = getLatLngPosition(lat1, lng1, rlv.angle,
                rldist);

        // Inserting at ll shifts the leg's end waypoint one place later; the ll++ below keeps ll
        // on it. The loop bound re-reads wpl.size() as the list grows. Inserted points are marked
        // not original, and getWayPtTimes fills in their time and distance afterwards.
        wpl.add(ll, new Waypoint(newWaypoint.latitudeDegrees, newWaypoint.longitudeDegrees,
                0, 0, false));

        totalDistance += rldist;
        ll++;
        // getLatLngPosition works in radians, so these fields are read as radians here.
        lat1 = newWaypoint.latitudeDegrees;
        lng1 = newWaypoint.longitudeDegrees;
      }

      // Once about 130 nm of the route has been expanded, the remaining legs are left unexpanded.
      if (totalDistance > 130)
      {
        break;
      }

      // ll now indexes the leg's original end waypoint, which starts the next leg.
      wp = (Waypoint) wpl.get(ll);
      lat1 = wp.latRadians;
      lng1 = wp.lonRadians;
    }

    // Add times to waypoints
    getWayPtTimes(lat, lng, wpl, vTru);

    return wpl;
  }

  /**
   * Return true if the flight plan position is one of the original flight plan points.
   * code used for expanded flight plans
   *
   * @param lat
   * @param lng
   * @param wpl
   * @return true if the flight plan position is one of the original flight plan points
   */
  public static boolean isOriginalWp(double lat, double lng, ArrayList wpl)
  {

    for (int i = 0; i < wpl.size(); i++)
    {
      Waypoint wp = (Waypoint) wpl.get(i);
      // This is an exact double comparison, so lat and lng must come from this list or from the
      // same computation.
      if (wp.latRadians == lat && wp.lonRadians == lng
              && wp.isOriginal)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Return the flight plan order of the original flight plan point.
   * code is used for expanded flight plans
   *
   * @param lat
   * @param lng
   * @param wpl
   * @return the flight plan order of the original flight plan point
   */
  public static int getOriginalIndex(double lat, double lng, ArrayList wpl)
  {
    // Counts the original waypoints before the match. If the matching point is an inserted one,
    // the index of the next original waypoint is returned. For originals A and B with an inserted
    // point between them, the inserted point gives 1. The result is -1 when nothing matches or no
    // original waypoint follows.
    int originalId = 0;
    boolean done = false;
    for (int i = 0; i < wpl.size(); i++)
    {
      Waypoint wp = (Waypoint) wpl.get(i);
      if (wp.latRadians == lat && wp.lonRadians == lng)
      {
        done = true;
      }

      if (wp.isOriginal && done)
      {
        return originalId;
      }

      if (wp.isOriginal)
      {
        originalId++;
      }
    }

    return -1;
  }

  /**
   * Calculates and inserts time and distance from current position for each flight plan waypoint.
   *
   * @param lat
   * @param lng
   * @param wpl
   * @param vTru
   */
  public static void getWayPtTimes(double lat, double lng, ArrayList wpl,
          double vTru)
  {
    double lat1 = lat, lng1 = lng;
    double time = 0;
    double dist = 0;
    double dTim;

    // The first leg runs from the current position to wpl[0]. Distances are in nm because RE is in
    // nm. With vTru in knots, nm / knots gives hours, and times 60 gives minutes. A zero speed
    // yields infinite or NaN times.
    for (int j = 0; j < wpl.size(); j++)
    {
      Waypoint wp = (Waypoint) wpl.get(j);

      Vector seg = getRhumblineVector(lat1, lng1, wp.latRadians, wp.lonRadians);

      dist += seg.distance;
      double grndSpd = getGroundSpeed(vTru, seg.angle, wp.latRadians, wp.lonRadians);
      dTim = (seg.distance / grndSpd) * 60;
      time += dTim;
      wp.time = time;
      wp.distance = dist;

      lat1 = wp.latRadians;
      lng1 = wp.lonRadians;
    }
  }

  /**
   * Builds the rhumb line segments from the current position through each waypoint.
   *
   * @param currLat
   * @param currLng
   * @param wpl
   * @return The list of segment vectors.
   */
  public static ArrayList getRouteSegments(double currLat, double currLng,
          ArrayList wpl)
  {
    ArrayList route = new ArrayList();
    Vector v;
    double lat = currLat, lng = currLng;

    // One segment is produced per waypoint, the first from the current position. wpl must not be
    // empty.
    Waypoint wp = (Waypoint) wpl.get(0);
    v = getRhumblineVector(lat, lng, wp.latRadians, wp.lonRadians);
    route.add(v);

    for (int i = 1; i < wpl.size(); i++)
    {
      lat = wp.latRadians;
      lng = wp.lonRadians;

      wp = (Waypoint) wpl.get(i);

      v = getRhumblineVector(lat, lng, wp.latRadians, wp.lonRadians);
      route.add(v);
    }

    return route;
  }

  /**
   * Sort an <code>ArrayList</code> by time to closest point of approach.
   *
   * @param list A set of conflicts.
   */
  public static void sort(ArrayList list)
  {
    // sort based on tMin value
    Collections.sort(list);
  }

  /**
   * Sort an <code>ArrayList</code> by a defined <i>sort order.</i>
   *
   * @param list A set of conflicts.
   * @param sortBy Sort order enum value.
   */
  public static void sort(ArrayList list, int sortBy)
  {
    // The order applies to this call only and is put back to ORDER_BY_DELAY afterwards. An
    // exception from the sort skips the reset.
    TurnUtil.Turn.sortOrder = sortBy;
    Collections.sort(list);
    TurnUtil.Turn.sortOrder = TurnUtil.Turn.ORDER_BY_DELAY;
  }

  /**
   * Container class for polar vector coordinates.
   */
  public static class Vector
  {
    /**
     * Direction of the vector in radians on the interval [-Pi,Pi].
     */
    public double angle;

    /**
     * The magnitude of the vector.
     */
    public double distance;

    /**
     * Default constructor.
     */
    public Vector()
    {
    }

    /**
     * Constructs a vector from two scalars.
     *
     * @param heading Direction of the vector in radians on the interval [-Pi,Pi].
     * @param distance The magnitude of the vector.
     */
    public Vector(double heading, double distance)
    {
      this.angle = heading;
      this.distance = distance;
    }

    /**
     * Constructs a copy of an existing vector.
     *
     * @param rhs
     */
    public Vector(Vector rhs)
    {
      this.angle = rhs.angle;
      this.distance = rhs.distance;
    }
  }

  /**
   * Evaluates whether the specified aircraft is arriving at its final fix.
   *
   * @param ac
   * @return true if the aircraft has arrived or is near arrival.
   */
  public static boolean isArrival(ConflictFlightData ac)
  {
    ArrayList trajectory = ac.getShortTermTrajectory();
    // The short-term trajectory must not be empty. The result is true only when the trajectory
    // ends within the arrival range of the current time and its last point lies within
    // HORIZONTAL_SEPARATION_NM of the final fix. distanceBetween takes degrees.
    ConflictPoint lastPoint = (ConflictPoint) trajectory.get(trajectory.size() - 1);

    ConflictFlightData.RoutePoint finalFix = ac.getFinalFix();
    double ffDistance = distanceBetween(lastPoint.latitudeDegrees, lastPoint.longitudeDegrees,
            finalFix.latitudeDegrees, finalFix.longitudeDegrees);

    if (lastPoint.time - ac.currentPosition.time
            < AACParams.getArrivalRangeMillis()
            && ffDistance < Util.HORIZONTAL_SEPARATION_NM)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isBeforeClimb(ConflictFlightData ac)
  {
    ArrayList trajectory = ac.getShortTermTrajectory();
    // Adding 50 before the integer division rounds down to the thousand, except within 50 ft below
    // the next one. 34,960 ft gives 35,000; 34,900 ft gives 34,000. A trajectory point more than
    // 1000 ft above that level counts as a climb.
    int initialAlt = ((int) ac.currentPosition.altitudeFeet + 50) / 1000 * 1000;
    int nextAlt = initialAlt + 1000;

    for (int i = 0; i < trajectory.size(); i++)
    {
      ConflictPoint nextPoint = (ConflictPoint) trajectory.get(i);

      if (nextPoint.altitudeFeet > nextAlt)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Gets the polar vector between two points.
   *
   * @param p1 Position in radians.
   * @param p2 Position in radians.
   * @return A polar vector representing the path from p1 to p2.
   */
  public static Vector getRhumblineVector(ConflictPoint p1, ConflictPoint p2)
  {
    return getRhumblineVector(p1.latitudeDegrees, p1.longitudeDegrees, p2.latitudeDegrees, p2.longitudeDegrees);
  }

  /**
   * Gets the polar vector between two points.
   *
   * @param lat1 First point latitiude in radians.
   * @param lng1 First point longitude in radians.
   * @param lat2 Second point latitiude in radians.
   * @param lng2 Second point longitude in radians.
   * @return A polar vector representing the path from p1 to p2.
   */
  public static Vector getRhumblineVector(double lat1, double lng1,
          double lat2, double lng2)
  {
    Vector rv = new Vector();
    double dlng = lng2 - lng1;
    double d1, d2;

    // ln tan(pi/4 + lat/2) is the Mercator stretched latitude. The course is atan2(east, stretched
    // north), measured clockwise from north. A latitude of plus or minus pi/2 makes it infinite.
    d1 = Math.log(Math.tan((Math.PI / 4.0) + lat1 / 2.0));
    d2 = Math.log(Math.tan((Math.PI / 4.0) + lat2 / 2.0));
    rv.angle = Math.atan2(dlng, d2 - d1);

    // On a constant-latitude course cos(angle) is 0, so the distance is taken along the parallel
    // instead. Two equator points 1 degree (0.01745 rad) apart give 3438 * 0.01745 = 60 nm.
    if (lat2 != lat1)
    {
      rv.distance = Math.abs(RE * (lat2 - lat1) / Math.cos(rv.angle));
    }
    else
    {
      rv.distance = Math.abs(RE * Math.cos(lat1) * dlng);
    }

    return rv;
  }

  /**
   * Gets the polar vector between two points using degrees rather than radians.
   *
   * @param lat1_deg First point latitiude in degrees.
   * @param lng1_deg First point longitude in degrees.
   * @param lat2_deg Second point latitiude in degrees.
   * @param lng2_deg Second point longitude in degrees.
   * @return A polar vector representing the path from p1 to p2.
   */
  public static Vector getRhumblineVectorDegrees(double lat1_deg,
          double lng1_deg, double lat2_deg, double lng2_deg)
  {
    Vector rv = new Vector();
    double lat1 = Math.toRadians(lat1_deg);
    double lng1 = Math.toRadians(lng1_deg);
    double lat2 = Math.toRadians(lat2_deg);
    double lng2 = Math.toRadians(lng2_deg);
    double dlng = lng2 - lng1;
    double d1, d2;

    d1 = Math.log(Math.tan((Math.PI / 4.0) + lat1 / 2.0));
    d2 = Math.log(Math.tan((Math.PI / 4.0) + lat2 / 2.0));
    rv.angle = Math.atan2(dlng, d2 - d1);

    // Same split as the radian version, since cos(angle) is 0 along a parallel.
    if (lat2 != lat1)
    {
      rv.distance = Math.abs(RE * (lat2 - lat1) / Math.cos(rv.angle));
    }
    else
    {
      rv.distance = Math.abs(RE * Math.cos(lat1) * dlng);
    }

    // Only the angle is converted back to degrees; the distance stays in nm.
    rv.angle = Math.toDegrees(rv.angle);

    return rv;
  }

  /**
   * String-ify a flight plan.
   *
   * @param route Flight plan.
   * @return Human readable form of the flight plan.
   */
  public static String route2String(ArrayList route)
  {
    String rv = new String();
    for (int i = 0; i < route.size(); i++)
    {
      if (i > 0)
      {
        rv += " ";
      }

      Waypoint rp = (Waypoint) route.get(i);
      // The values printed are radians rounded to three decimals.
      rv += roundTo(rp.latRadians, 3) + " " + roundTo(rp.lonRadians, 3);
    }

    return rv;
  }

  /**
   * Computes the relative velocity of two aircraft from their track angles and speeds.
   *
   * @param xa
   * @param xb
   * @param va
   * @param vb
   * @return The relative velocity as a polar vector.
   */
  public static Vector getRelativeVelocity(double xa, double xb,
          double va, double vb)
  {
    Vector rv = new Vector();
    double argy;
    double argx;

    // track angle of relative velocity
    argy = va * Math.sin(xa) - vb * Math.sin(xb);
    argx = va * Math.cos(xa) - vb * Math.cos(xb);
    // This is the velocity of a relative to b: east parts from sin, north parts from cos, so the
    // angle is a track from north. Equal velocities give distance 0 and angle 0.
    rv.angle = Math.atan2(argy, argx);

    // speed of relative velocity
    rv.distance = Math.sqrt(Math.pow(argy, 2) + Math.pow(argx, 2));
    return rv;
  }

  /**
   * Returns the true speed unchanged; wind is not taken into account.
   *
   * @param vTru
   * @param trakAngl
   * @param lat
   * @param lng
   * @return The ground speed estimate.
   */
  public static double getGroundSpeed(double vTru, double trakAngl,
          double lat, double lng)
  {
    return vTru;
  }

  /**
   * Returns the true speed unchanged; wind is not taken into account.
   *
   * @param vTru
   * @param trakAngl
   * @param p Position instance.
   * @return The ground speed estimate.
   */
  public static double getGroundSpeed(double vTru, double trakAngl, Position p)
  {
    return getGroundSpeed(vTru, trakAngl, p.latRadians, p.lonRadians);
  }

  /**
   * Gets the position reached by following a rhumb line from a start point.
   *
   * @param lat1 Start latitude in radians.
   * @param lng1 Start longitude in radians.
   * @param rlhdg Rhumb line heading in radians.
   * @param rldis Rhumb line distance in nautical miles.
   * @return The resulting position.
   */
  public static ConflictPoint getLatLngPosition(double lat1, double lng1,
          double rlhdg, double rldis)
  {
    double lat2, lng2;
    double d1, d2;      // temporary intermediates

    // Inverse of getRhumblineVector. The north component rldis * cos(rlhdg) / RE is the latitude
    // change in radians. The longitude change is the stretched-latitude change times tan(rlhdg).
    lat2 = lat1 + rldis * Math.cos(rlhdg) / RE;

    if (lat2 != lat1)
    {
      d1 = Math.log(Math.tan((Math.PI / 4.0) + lat1 / 2.0));
      d2 = Math.log(Math.tan((Math.PI / 4.0) + lat2 / 2.0));
      lng2 = lng1 + (d2 - d1) * Math.tan(rlhdg);
    }
    else
    {
      // On a due east or west course the latitude does not change, so longitude moves rldis / (RE
      // * cos(lat)) radians along the parallel, signed by the heading.
      lng2 = lng1 + sign(rlhdg) * (rldis / (RE * Math.cos(lat1)));
    }

    ConflictPoint rv = new ConflictPoint(lat2, lng2);
    return rv;
  }

  /**
   * Converts a flight plan to use Waypoint objects with all components
   * represented in radians.
   *
   * @param route
   * @return
   */
  public static ArrayList convertRouteToRadians(ArrayList route)
  {
    ArrayList rv = new ArrayList();

    for (int i = 0; i < route.size(); i++)
    {
      ConflictFlightData.RoutePoint rp = (ConflictFlightData.RoutePoint) route.get(i);
      rv.add(new Waypoint(Math.toRadians(rp.latitudeDegrees), Math.toRadians(rp.longitudeDegrees)));
    }

    return rv;
  }

  /**
   * Calculate the return angle to the aircraft's turnback point.
   *
   * First calculates the turn itself which is returning to the guide or auxiliary point.
   * Second calculates the return turn angle from the guide point back to the turnback point.
   * Third calculates the distance turn.
   * Finally, the combination of the three distances is used as input to
   * the Law of Cosines to solve for the angle of intersection.
   *
   * @param currentPosition ConflictPoint representing the current position.  Specified in radians.
   * @param auxWp
   * @param turnbackWp
   * @return the angle from the return point to the turnback point, in radians.
   */
  public static double getReturnAngle(ConflictPoint currentPosition,
          ConflictPoint auxWp,
          ConflictPoint turnbackWp)
  {

    Vector turn = Util.getRhumblineVector(currentPosition,
            auxWp);
    Vector turnback = Util.getRhumblineVector(auxWp,
            turnbackWp);
    Vector heading = Util.getRhumblineVector(currentPosition,
            turnbackWp);
    // Law of cosines with turn opposite the angle, so the result is the angle at turnbackWp
    // between the legs to the current position and to auxWp. For turnback 3, heading 4 and turn 5,
    // arg is 0 and the angle is pi/2.
    double arg = ((Math.pow(heading.distance, 2) + Math.pow(turnback.distance, 2)
            - Math.pow(turn.distance, 2))
            / (2 * heading.distance * turnback.distance));
    // Rhumb distances need not form an exact triangle, so arg can fall outside [-1, 1]. A
    // zero-length leg makes it NaN or infinite. All of these fail the test and give 0.
    if (arg <= 1 && arg >= -1)
    {
      return Math.acos(arg);
    }
    else
    {
      return Math.acos(1);
    }
  }

  /**
   * Rounds a value to an arbitrary level of significant digits.
   *
   * @param d Value to round
   * @param digits Number of significant digits.
   * @return The rounded value.
   */
  public static double roundTo(double d, int digits)
  {
    // Rounds to digits decimal places, half up. roundTo(1.23456, 3) is 1.235.
    return Math.round(d * (Math.pow(10, digits))) / Math.pow(10, digits);
  }

  /**
   * Rounds a numerical heading value as appropriate to represent a heading (interval [-Pi,Pi]).
   *
   * @param heading
   * @return
   */
  public static double headingCheck(double heading)
  {
    // Wraps by one turn only, so inputs in (-3pi, 3pi) land in [-pi, pi]. For example, 4 rad gives
    // 4 - 6.283 = -2.283.
    if (heading > Math.PI)
    {
      return heading - (2 * Math.PI);
    }
    if (heading < -Math.PI)
    {
      return heading + (2 * Math.PI);
    }

    return heading;
  }

  /**
   * Returns the sign of a number.
   *
   * @param num
   * @return 1 if num is zero or positive, -1 if num is negative.
   */
  public static int sign(double num)
  {
    return (num >= 0 ? 1 : -1);
  }

  /**
   * Returns true if either flight of the conflict has the given id.
   *
   * @param c
   * @param acid
   * @return
   */
  public static boolean involvesAc(Conflict c, int acid)
  {
    if ((c.firstFlight.flightId != acid) && (c.secondFlight.flightId != acid))
    {
      return false;
    }
    return true;
  }

  /**
   * @see involvesAc
   * @param c
   * @param acid
   * @param excludeid
   * @return
   */
  public static boolean involvesAcExcl(Conflict c, int acid, int excludeid)
  {
    // If acid equals excludeid, this is always false.
    if (involvesAc(c, acid) && !involvesAc(c, excludeid))
    {
      return true;
    }
    return false;
  }

  /**
   * @see involvesAc
   * @param lhs
   * @param rhs
   * @return
   */
  public static boolean sameAc(Conflict lhs, Conflict rhs)
  {
    // the two flights may match in either order
    if (
            (
            (rhs.getFirstFlight().getFlightId() == lhs.getFirstFlight().getFlightId())
            && (rhs.getSecondFlight().getFlightId() == lhs.getSecondFlight().getFlightId())
            )
            || ((rhs.getSecondFlight().getFlightId() == lhs.getFirstFlight().getFlightId())
            && (rhs.getFirstFlight().getFlightId() == lhs.getSecondFlight().getFlightId())))
    {
      return true;
    }
    return false;
  }

  /**
   * Convert calibrated airspeed to Mach number
   *
   * @param cas - calibrated airspeed (knots)
   * @param altitude
   *
   * @return Mach number
   */
  public static double cas2mach(double cas, double altitude)
  {

    // A fresh atmosphere is built per call. The calibrated airspeed goes through the
    // indicated-airspeed conversion.
    STDayAtm atm = new STDayAtm();

    atm.CalcConditions(altitude);
    return Va2Mach(atm, IAS2Va(atm, cas));
  }

  /**
   * Calculates the spherical earth distance between two points.
   *
   * @param lat1_deg
   * @param long1_deg
   * @param lat2_deg
   * @param long2_deg
   * @return
   */
  //
  //Result is nautical miles if latitudes and longitudes are in degrees
  //
  public static double distanceBetween(double lat1_deg, double long1_deg, double lat2_deg, double long2_deg)
  {
    //convert latitudes and longitudes to radians
    double latitude_radians = Math.toRadians(lat1_deg);
    double latitude_fix_radians = Math.toRadians(lat2_deg);
    double delta_latitude_radians = latitude_fix_radians - latitude_radians;
    // The angle below is the spherical law of cosines in the form cos(dLat) + (cos(dLng) -
    // 1)cos(lat1)cos(lat2). Since cos(dLat) = cos(lat1)cos(lat2) + sin(lat1)sin(lat2), this equals
    // sin(lat1)sin(lat2) + cos(lat1)cos(lat2)cos(dLng).
    double delta_longitude_radians = Math.toRadians(long2_deg - long1_deg);
    //
    //calculate great circle distance between fix and traffic
    //where distance is measured in degrees of arc
    double cos_angle_between =
            Math.cos(delta_latitude_radians)
            + (Math.cos(delta_longitude_radians) - 1)
            * Math.cos(latitude_radians)
            * Math.cos(latitude_fix_radians);
    // Rounding can push the value just outside [-1, 1] for nearly identical or antipodal points.
    // Math.acos would then return NaN.
    cos_angle_between = limit(cos_angle_between, -1, 1);
    // One degree of arc is 60 minutes, and one minute of great-circle arc is one nautical mile, so
    // the result is in nm. A 1 degree latitude difference gives 60 nm.
    double great_circle_distance_nautical_miles = Math.toDegrees(Math.acos(cos_angle_between)) * DEGREES_TO_MINUTES_OF_ARC;
    //
    return great_circle_distance_nautical_miles;
  }

  //restrict argument to be within specified range
  //if argument is less than lower limit, it is set equal to the lower limit
  //if argument is greater than upper limit, it is set equal to the upper limit
  //for interval: argument is returned
  static double limit(double argument, double lowerLimit, double upperLimit)
  {
    double limited_argument = argument;

    // NaN fails both comparisons and is returned unchanged.
    if (argument < lowerLimit)
    {
      limited_argument = lowerLimit;
    }
    else
    {
      if (argument > upperLimit)
      {
        limited_argument = upperLimit;
      }
    }
    return limited_argument;
  }

  ///Calculate Mach number from velocity and astar
  public static double Va2Mach(STDayAtm atm, double va) //tas fps
  {
    // va and astar are both in ft/sec. atm must have had CalcConditions called, or astar is 0.
    return va / atm.get_astar();
  }

  /**
   * Converts indicated airspeed to true airspeed.
   * @param atm
   * @param ias Indicated airspeed (knots).
   * @return True airspeed (feet per second).
   */
  public static double IAS2Va(STDayAtm atm, double ias)
  {
    double astar = atm.get_astar();
    double ias_fps = ias * Util.KNOTS_TO_FEET_PER_SECOND;
    // calculate conditions
    double pres = atm.get_pres();
    // 0.4 is GAMMA - 1. At sea level pr is 1 and the result comes out about equal to the input
    // speed in ft/sec, so indicated and true airspeed agree there.
    double c1 = 2 * astar * astar / 0.4;
    double pr = pres / STDayAtm.PRES_O;
    // C2 * (x + C3) is 1 + 0.2x because 0.2 * 5 = 1. So t1 is (1 + 0.2 (v/a0)^2)^3.5, with a0 the
    // sea-level speed of sound. E1 = 3.5 stands for GAMMA/(GAMMA-1) and E2 = 0.2857 for its
    // reciprocal.
    double t1 = Math.pow(C2 * (ias_fps * ias_fps / ASTAR_STD_SQUARED + C3), E1);

    double t2 = Math.pow((1 / pr) * (t1 + pr - 1), E2);

    return Math.sqrt(c1 * (t2 - 1));
  }

  /**
   * Converts indicated airspeed to true airspeed.
   * @param indicatedAirspeedKnots Indicated airspeed (knots).
   * @param altitudeFeet Altitude (feet).
   * @return True airspeed (knots).
   */
  public static double IAS2TAS(double indicatedAirspeedKnots, double altitudeFeet)
  {
    // standard atmospheric conditions
    STDayAtm standardAtmosphere = new STDayAtm();

    standardAtmosphere.CalcConditions(altitudeFeet);

    double true_airspeed_feet_per_second = IAS2Va(standardAtmosphere, indicatedAirspeedKnots);
    //
    return Va2TAS(true_airspeed_feet_per_second);
  }

  public static double TAS2IAS(double trueAirspeedKnots, double altitudeFeet)
  {
    // standard atmospheric conditions
    STDayAtm standardAtmosphere = new STDayAtm();

    standardAtmosphere.CalcConditions(altitudeFeet);

    double va = TAS2Va(trueAirspeedKnots);

    return Va2IAS(standardAtmosphere, va);
  }

  // convert Feet per sec to Knots
  public static double Va2TAS(double va)
  {
    return (va * FEET_PER_SECOND_TO_KNOTS);
  }

  // convert Knots to Feet per sec
  public static double TAS2Va(double Tas)
  {
    return (Tas * KNOTS_TO_FEET_PER_SECOND);
  }

  /**
   * Converts true airspeed to indicated airspeed.
   * @param atm
   * @param va True airspeed (feet per second).
   * @return Indicated airspeed (knots).
   */
  public static double Va2IAS(STDayAtm atm, double va)
  {
    double astar = atm.get_astar();
    // calculate conditions
    double pres = atm.get_pres();
    double c1 = 5;
    double pr = pres / STDayAtm.PRES_O;
    // 0.2 is (GAMMA-1)/2, and the 3.5 below is GAMMA/(GAMMA-1).
    double t1 = 1 + 0.2 * va * va / (astar * astar);
    double t2 = Math.pow(t1, 3.5);
    double t3 = Math.pow(pr * t2 - pr + 1, 0.2857);
    // sqrt(c1 * t3 - c1) is a Mach-like ratio to the sea-level speed of sound. Multiplying by
    // ASTAR_STD expressed in knots gives the indicated airspeed in knots.
    double ias = NM_PER_HOUR_IN_FPS_TIMES_ASTAR_STD * Math.sqrt(c1 * t3 - c1);

    return ias;
  }

  /*
   * STDayAtm describes the local environment based on
   * the U.S. Standard Atmosphere 1976 Standard Day conditions.
   * There is no wind; vwx = vwy = 0.
   */
  static class STDayAtm
  {

    private final static double GRAVITY = 32.174000;  // 32.174 ft/sec2
    private final static double A = -0.003560;
    private final static double R = 1718.000000; // (ft*ft/sec/sec)/deg Rankine
    private final static double GAMMA = 1.400000; // numberless
    private final static double TS = 518.69000; // deg Rankine
    private final static double PRES_O = 2116.200000; // lb/ft2
    private final static double ISOTHERMAL_TEMP = 389.9960000000001;
    private final static double ASTAR_STD = 1116.4; // ft/sec

    // inputs and outputs:
    private double vwx, vwy;

    // outputs only:
    private double rho, pres, temp, astar;

    // Constructor - Sets up the defaults
    public STDayAtm()
    {
      vwx = 0.0;
      vwy = 0.0;
    }

    @Override
    public Object clone()
    {
      try
      {
        STDayAtm newObject = (STDayAtm) super.clone();
        return newObject;
      }
      catch (CloneNotSupportedException e)
      {
        return null;
      }
    }

    /**
     * Calculate the temperature and pressure
     */
    public void CalcConditions(double h) //altitude in feet
    {

      // Altitudes up to 36,150 ft use the linear lapse rate A, in deg Rankine per foot. The
      // getters return 0 until this method has been called.
      if (h <= 36150.0)
      {
        temp = TS + A * h;
        // The exponent -GRAVITY / (A * R) is about 5.26. Because A is negative, pressure drops as
        // temperature drops with height.
        pres = PRES_O * Math.pow(temp / TS, -GRAVITY / (A * R));
      }
      else
      {
        temp = ISOTHERMAL_TEMP;
        // ISOTHERMAL_TEMP equals TS + A * 36150 (518.69 - 128.694 = 389.996 deg Rankine). This
        // line is therefore the lapse-rate pressure at 36,150 ft, and pressure stays continuous
        // across the layer boundary.
        double pres_36150 = PRES_O * Math.pow(temp / TS, -GRAVITY / (A * R));
        // Above the boundary the temperature is held constant, so pressure falls exponentially
        // with height instead of following the power law.
        pres = pres_36150 * Math.exp(-GRAVITY / R / temp * (h - 36150.0));
      }
      // Speed of sound sqrt(GAMMA * R * temp), in ft/sec. At sea level this is about 1116.9, close
      // to ASTAR_STD.
      astar = Math.sqrt(GAMMA * R * temp);
      // Density from the ideal gas law, p / (R * T).
      rho = pres / R / temp;
    }

    /**
     * @return the rho
     */
    public double get_rho()
    {
      return rho;
    }

    /**
     * @return the pres
     */
    public double get_pres()
    {
      return pres;
    }

    /**
     * @return the temp
     */
    public double get_temp()
    {
      return temp;
    }

    /**
     * @return the astar
     */
    public double get_astar()
    {
      return astar;
    }

    /**
     * @return the vw
     */
    public double getVwx()
    {
      return vwx;
    }

    /**
     * @return the vw
     */
    public double getVwy()
    {
      return vwy;
    }

    public void setVwx(double newVwx)
    {
      vwx = newVwx;
    }

    public void setVwy(double newVwy)
    {
      vwy = newVwy;
    }
  }

  private static final double ASTAR_STD = 1116.4;
  private static final double ASTAR_STD_SQUARED = ASTAR_STD*ASTAR_STD;
  private static final double C2 = 0.2;
  private static final double C3 = 5.0;
  private static final double E1 = 3.5;
  private static final double E2 = 0.2857;
  private static final double HOURS_TO_SECONDS = 60.0*60.0;
  private static final double NAUTICAL_MILES_TO_FEET = 60.76115490000*100.0;
  /**
   * 6076.1155 ft per nm divided by 3600 sec, about 1.688 ft/sec per knot.
   */
  private static final double KNOTS_TO_FEET_PER_SECOND = NAUTICAL_MILES_TO_FEET/HOURS_TO_SECONDS;
  private static final double FEET_PER_SECOND_TO_KNOTS = 1.0/KNOTS_TO_FEET_PER_SECOND;
  /**
   * The sea-level speed of sound in knots, 1116.4 / 1.688, about 661.4.
   */
  private static final double NM_PER_HOUR_IN_FPS_TIMES_ASTAR_STD = ASTAR_STD/KNOTS_TO_FEET_PER_SECOND;
  //
  private static final double DEGREES_TO_MINUTES_OF_ARC = 60.0;

  public static String mapAttemptCodeLong(int code)
  {
    switch (code)
    {
      case 0:
        return "Conflict already cleared by previous resolutions";
      case 1:
        return "Temporary Altitude - Climb";
      case 2:
        return "Temporary Altitude - Descent Above";
      case 3:
        return "Step Altitude - Climb";
      case 4:
        return "Step Altitude - Descent";
      case 5:
        return "Direct-To";
      case 6:
        return "Turn - aux waypoint + Direct-To";
      case 7:
        return "Temporary Altitude - Descent Below";
      case 8:
        return "Speed";
      case 9:
        return "Conflict already cleared by previous resolutions";
      case 10:
        return "TSAFE - Failed resolution";
      case 11:
        return "No resolution attempted";
      case 12:
        return "Vector turn maneuver";
      case 13:
        return "Path Stretch maneuver";
      case 15:
        return "Extend temporary/step altitude maneuver";
      case 16:
        return "Descent profile speed change";
      case 17:
        return "Path stretch with slowdown maneuever";
      // Codes 14, negative codes and codes above 17 are reported as unknown. Codes 0 and 9 share a
      // text.
      default:
        return "Unknown attempt code";
    }
  }

  public static int getManeuverClass(int code)
  {
    switch (code)
    {
      case 0:
        return ResolutionAttempt.CLASS_OTHER;
      case ResolutionAttempt.TYPE_TEMP_ALTITUDE_CLIMB:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_ABOVE:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_STEP_ALTITUDE_CLIMB:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_STEP_ALTITUDE_DESCENT:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_DIRECT_TO:
        return ResolutionAttempt.CLASS_HORIZONTAL;
      case ResolutionAttempt.TYPE_TURN:
        return ResolutionAttempt.CLASS_HORIZONTAL;
      case ResolutionAttempt.TYPE_TEMP_ALTITUDE_DESCENT_BELOW:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_SPEED:
        return ResolutionAttempt.CLASS_SPEED;
      case ResolutionAttempt.TYPE_INCIDENTAL:
        return ResolutionAttempt.CLASS_OTHER;
      case ResolutionAttempt.TYPE_FAILURE:
        return ResolutionAttempt.CLASS_FAILURE;
      case ResolutionAttempt.TYPE_NONE:
        return ResolutionAttempt.CLASS_OTHER;
      case ResolutionAttempt.TYPE_VECTOR_TURN:
        return ResolutionAttempt.CLASS_HORIZONTAL;
      case ResolutionAttempt.TYPE_PATH_STRETCH:
        return ResolutionAttempt.CLASS_HORIZONTAL;
      case ResolutionAttempt.TYPE_TSAFE:
        return ResolutionAttempt.CLASS_OTHER;
      case ResolutionAttempt.TYPE_EXTEND_ALTITUDE:
        return ResolutionAttempt.CLASS_VERTICAL;
      case ResolutionAttempt.TYPE_ARRIVAL_SPEED:
        return ResolutionAttempt.CLASS_SPEED;
      case ResolutionAttempt.TYPE_PATH_STRETCH_WITH_SPEED:
        return ResolutionAttempt.CLASS_HORIZONTAL;
      // Codes not listed are treated as CLASS_OTHER.
      default:
        return ResolutionAttempt.CLASS_OTHER;
    }

  }

  /**
   * @return
   * coordinated turn centrifugal acceleration = 32.2 tan(φ)
   * time to turn 90 degrees = 90 * (π ft/sec) /( 180 degrees * 32.2 tan(φ) )
   * CG = 0.608027 / (41692.32 tan(φ))
   */
  public static double getCG()
  {
    // The result is 0 unless constant-radius turns are enabled. The bank angle is fixed at 25
    // degrees, giving 0.608027 / (41692.32 * 0.4663), about 3.13e-5.
    double rv = 0;
    if(AACParams.isUseConstantRadiusTurnsEnabled())
    {
    
    rv = 0.608027 / (41692.32 * Math.tan(Math.toRadians(25.0)));
    }
    return rv;
  }

  //for testing
  public static void main(String[] argv)
  {
    // The two points are 0.01 degree apart in latitude, about 0.6 nm.
    System.out.println("Distance = " + distanceBetween(42.6870, -82.7075, 42.6770, -82.7085));
  }
}

package nasa.arc.aac;

import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

/**
 * Represents a position in space.  Basically a wrapper class around a 2-tuple
 * of latitude and longitude, but provides methods for standard functions such
 * as determining distances between points, and to find new positions based on
 * offset vectors...
 */
public class Position {
	/**
	 * Both coordinates are held in radians. Every constructor and method converts to radians on
	 * the way in and works in radians.
	 */
	public final double latRadians;
	public final double lonRadians;

	/**
	 * Minutes of arc per degree.
	 */
	private static final double DEGREES_TO_MINUTES_OF_ARC = 60.0;

	/**
	 * Takes radians as they are. Use the three-argument form to pass degrees.
	 */
	public Position(double latRadians, double lonRadians) {
		this.latRadians = latRadians;
		this.lonRadians = lonRadians;
	}

	/**
	 * When convert is true, lat and lon are read as degrees. For example, 90 becomes PI/2.
	 */
	public Position(double lat, double lon, boolean convert) {
		if ( !convert ) {
			latRadians = lat;
			lonRadians = lon;
		} else {
			latRadians = Math.toRadians(lat);
			lonRadians = Math.toRadians(lon);
		}
	}

	public Position(ConflictPoint cp) {
		latRadians = Math.toRadians(cp.latitudeDegrees);
		lonRadians = Math.toRadians(cp.longitudeDegrees);
	}

	public Position(ConflictFlightData.RoutePoint rp) {
		latRadians = Math.toRadians(rp.latitudeDegrees);
		lonRadians = Math.toRadians(rp.longitudeDegrees);
	}

	public Position(Position p) {
		latRadians = p.latRadians;
		lonRadians = p.lonRadians;
	}

	public Position(Waypoint wpt) {
		// Copies the waypoint's location through the Position copy constructor.
		this(wpt.location);
	}

	/** 
	 * Builds a Position from any of the supported location types; prefer the
	 * matching typed constructor.
	 */
	public Position(Object obj) {
		// Matches exact classes only, so a subclass of a supported type is rejected. A null
		// argument, an unknown type or a failed lookup all surface as the same RuntimeException.
		try {
			if (obj.getClass().equals(Class.forName("jalvotec.nasagents.conflicts.ConflictPoint"))) {
				ConflictPoint cp = (ConflictPoint) obj;
				latRadians = Math.toRadians(cp.latitudeDegrees);
				lonRadians = Math.toRadians(cp.longitudeDegrees);
			} else if (obj.getClass().equals(Class.forName("jalvotec.nasagents.conflicts.ConflictFlightData$RoutePoint"))) {
				ConflictFlightData.RoutePoint rp = (ConflictFlightData.RoutePoint) obj;
				latRadians = Math.toRadians(rp.latitudeDegrees);
				lonRadians = Math.toRadians(rp.longitudeDegrees);
			} else if (obj.getClass().equals(Class.forName("nasa.arc.aac.Position"))) {
				Position p = (Position) obj;
				latRadians = p.latRadians;
				lonRadians = p.lonRadians;
			} else if (obj.getClass().equals(Class.forName("nasa.arc.aac.Waypoint"))) {
				Waypoint wp = (Waypoint) obj;
				latRadians = wp.location.latRadians;
				lonRadians = wp.location.lonRadians;
			} else {
				throw new RuntimeException("Illegal construction of Position object!");
			}
		} catch (Exception e) {
			throw new RuntimeException("Illegal construction of Position object!");
		}
	}
	
	/**
	 * Determines the distance from this Position to the other Position.
	 * 
	 * @param p Another Position, ostensibly from somewhere nearby.
	 * 
	 * @return The distance between the points.
	 */
	public double distanceTo(Position p) {
		double delta_latitude_radians = p.latRadians - latRadians;
		double delta_longitude_radians = p.lonRadians - lonRadians;
		// This is the spherical law of cosines rearranged as cos(dlat) + (cos(dlon) -
		// 1)cos(lat1)cos(lat2).
		double cos_angle_between = Math.cos(delta_latitude_radians) + (Math.cos(delta_longitude_radians) - 1.0) * Math.cos(latRadians) * Math.cos(p.latRadians);
		// Rounding can push the value just outside [-1, 1], where acos would return NaN.
		cos_angle_between = Util.limit(cos_angle_between, -1.0, 1.0);
		// One minute of arc is one nautical mile. Points 1 degree apart on a meridian are 60 nm
		// apart.
		double great_circle_distance_nautical_miles = Math.toDegrees(Math.acos(cos_angle_between)) * DEGREES_TO_MINUTES_OF_ARC;
		return great_circle_distance_nautical_miles;
	}

	/**
	 * Determines a Vector from This Position to another Position.
	 * @param p The Position you care about.
	 * @return a Vector from <code>this</code> to <code>p</code>
	 */
	public Util.Vector getRhumlineTo(Position p) {
		Util.Vector rv = new Util.Vector();
		double dlng = p.lonRadians - lonRadians;
		// When both latitudes are equal, d2 - d1 is zero, so a due east or west course is handled
		// apart.
		if ( p.latRadians != latRadians ) {
			// Mercator stretched latitude. It grows without bound near the poles.
			double d1 = Math.log(Math.tan(Math.PI/4 + latRadians/2));
			double d2 = Math.log(Math.tan(Math.PI/4 + p.latRadians/2));
			rv.angle = Math.atan2(dlng, d2 - d1);
			// Along a rhumb line, distance is the latitude change over cos(course), in the units
			// of Util.RE.
			rv.distance = Math.abs(Util.RE * (p.latRadians - latRadians) / Math.cos(rv.angle));
		} else {
			// The course is due east or west, given in radians clockwise from north.
			rv.angle = Util.sign(dlng) * Math.PI/2;
			rv.distance = Math.abs(Util.RE * Math.cos(latRadians) * dlng);
		}
		return rv;
	}

	/**
	 * Determines a new Position, given the initial Position (<code>this</code>)
	 * and the rhumbline offset Vector as defined by distance and angle.
	 * @param offset The rhumbline offset <code>Vector</code>.
	 * @return A new <code>Position</code>.
	 */
	public Position getNewPosition(Util.Vector offset) {
		// Only the north component of the offset changes latitude.
		double lat2 = latRadians + offset.distance * Math.cos(offset.angle) / Util.RE;
		double lng2;
		// An exact east-west offset leaves latitude unchanged, and tan(angle) would blow up there.
		if ( lat2 != latRadians ) {
			double d1 = Math.log(Math.tan(Math.PI/4 + latRadians/2));
			double d2 = Math.log(Math.tan(Math.PI/4 + lat2/2));
			// The resulting longitude is not wrapped into any range.
			lng2 = lonRadians + (d2 - d1) * Math.tan(offset.angle);
		} else {
			lng2 = lonRadians + Math.sin(offset.angle) * offset.distance / (Util.RE * Math.cos(latRadians));
		}
		Position rv = new Position(lat2, lng2);
		return rv;
	}

	/**
	 * Determines a new <code>Position</code> given the Rhumbline offset angle
	 * and distance.
	 * @param offsetDirection The angle the offset is in (clockwise from N in radians.).
	 * @param offsetDistance The distance of the offset (in nautical miles).
	 * @return A new <code>Position</code>.
	 */
	public Position getNewPosition(double offsetDirection, double offsetDistance) {
		return getNewPosition(new Util.Vector(offsetDirection, offsetDistance));
	}
}

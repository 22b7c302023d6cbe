package nasa.arc.aac;

import java.util.ArrayList;

class TurnUtil2 {

	public static class Turn implements Comparable {
		public static final int ORDER_BY_DELAY = 0;	// Ordering methods
		public static final int ORDER_BY_ANGLE = 1;

		public static int sortOrder = ORDER_BY_DELAY;

		public int type;
		public int ac;
		public int wpind;		// Index into the aircraft's waypoint list
		public double lattb;	// Turn-back latitude
		public double lngtb;	// Turn-back longitude
		public double latrt;	// Latitude when return-to-path is achieved
		public double lngrt;	// Longitude when return-to-path is achieved
		
		public double newHeading;	// New heading
		public double turnAngle;	// [optional] Turn angle, degrees: -=left, +=right, used for sorting
		public double R1hdg;		// Initial maneuver heading, degrees

		public double d2tb;		// Distance (nm) from current position to turn-back point along maneuver path
		public double d2wp;		// Distance from turn-back point to specified waypoint (along new path)
		public double dpth;		// Depth (nm) of path re-merge at specified intersecting waypoint, signed to the right

		public double calcMinsep;
		public double delay;

		public boolean isValid;
		public int errcode;

		public Turn(int type, int ac, double newHeading, double turnAngle,
				double calcMinsep, int errcode) {
			this(type, ac, 0, 0.0, 0.0, 0.0, 0.0, newHeading, turnAngle, 0.0,
					0.0, 0.0, 0.0, calcMinsep, 0.0, false, errcode);
		}

		public Turn(int type, int ac, int wpind, double lattb, double lngtb,
				double latrt, double lngrt, double newHeading, double turnAngle,
				double R1hdg, double d2tb, double d2wp, double dpth, double delay) {

			this(type, ac, wpind, lattb, lngtb, latrt, lngrt, newHeading,
					turnAngle, R1hdg, d2tb, d2wp, dpth, 0.0, delay, true, 0);
		}

		public Turn(int type, int ac, int wpind, double lattb, double lngtb,
				double latrt, double lngrt, double newHeading, double turnAngle,
				double R1hdg, double d2tb, double d2wp, double dpth,
				double calcMinsep, double delay, boolean doit, int errcode) {

			this.type = type;
			this.ac = ac;
			this.wpind = wpind;
			this.lattb = lattb;
			this.lngtb = lngtb;

			this.latrt = latrt;
			this.lngrt = lngrt;
			this.newHeading = newHeading;
			this.turnAngle = turnAngle;
			this.R1hdg = R1hdg;
			this.d2tb = d2tb;

			this.d2wp = d2wp;
			this.dpth = dpth;
			this.calcMinsep = calcMinsep;
			this.delay = delay;
			this.isValid = doit;

			this.errcode = errcode;
		}

		public int compareTo(Object rhs) {
			if (!rhs.getClass().equals(this.getClass())) {
				return 0;
			}
			Turn otherTurn = (Turn) rhs;
			
			if (sortOrder==ORDER_BY_DELAY) {
				if (otherTurn.delay - delay < -0.1) {
					return 1;
				}
				if (otherTurn.delay - delay > 0.1) {
					return -1;
				}
			}
			
			if (Math.abs(otherTurn.turnAngle) - Math.abs(this.turnAngle) < -1.0) { // degrees
				return 1;
			}
			if (Math.abs(otherTurn.turnAngle) - Math.abs(this.turnAngle) > 1.0) { // degrees
				return -1;
			}
			
			if (sortOrder==ORDER_BY_ANGLE) {
				if (otherTurn.delay - delay < -0.1) {
					return 1;
				}
				if (otherTurn.delay - delay > 0.1) {
					return -1;
				}
			}
			return 0;
		}
	}
	
	public static class AcFilter implements TurnFilter {
		private int m_ac;
		
		AcFilter(int ac) {
			m_ac = ac;
		}
		
		@Override
		public boolean filter(Turn t) {
			return t.ac == m_ac;
		}
	}
	
	public static void filterTurns(ArrayList turnList, TurnFilter filter) {
		for (int i=0; i < turnList.size();) {
			if (filter.filter((Turn)turnList.get(i))) {
				turnList.remove(i);
			} else {
				++i;
			}
		}
	}
	
	public static interface TurnFilter {
		boolean filter(Turn t);
	}
	
	public static final int TYPE_CLASSICAL 					= 2; 	// First route convergence with conflict point
	public static final int TYPE_VECTOR    					= 3;
	public static final int TYPE_PATH_STRETCH 				= 4;	// Backup leg turnback treatment
	public static final int TYPE_PATH_STRETCH_WITH_SPEED 	= 5;
	public static final int TYPE_D2							= 6;	// D2 maneuvers
	
	
}

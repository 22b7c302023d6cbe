package jalvotec.nasagents.collectable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Serializable record of a route-change case between two aircraft. The six-argument constructor
 * stores the names, ids and raw times and derives HH:mm:ss strings from those times. The many
 * public numeric and waypoint fields are left at zero or empty for callers to fill in directly.
 */
public class ChangeRouteData implements Serializable {

	public int id;
	public int tpid;

	/**
	 * Leaves the strings empty and every number, flag and time at zero.
	 */
	public ChangeRouteData() {
	}
	
	public ChangeRouteData(String ac1,
			String ac2,
			int ac1id,
			int ac2id,
			long losTimeRaw,
			long currentTimeRaw) {
		this.ac1 = ac1;
		this.ac2 = ac2;
		this.ac1id = ac1id;
		this.ac2id = ac2id;
		this.currentTimeRaw = currentTimeRaw;
		this.losTimeRaw = losTimeRaw;
		// Each raw value is read as milliseconds since the epoch and formatted in the JVM's
		// default time zone. For example, 3,600,000 becomes "01:00:00" when the zone is UTC.
		this.currentTime = timeFormat.format(new Date(currentTimeRaw));
		this.losTime = timeFormat.format(new Date(losTimeRaw));
	}
	
	public String ac1 = "";
	public String ac2 = "";
	public String losTime = "";
	public String currentTime = "";
	public int ac1id;
	public int ac2id;
	public long losTimeRaw;
	public long currentTimeRaw;
	public double beta;
	public double mu;
	public double R_min;
	public double dtbR;
	public double sigv;
	public double lat1;
	public double lng1;
	public double V_1;
	public double lat2;
	public double lng2;
	public double V_2;
	public double X_rel;
	public double V_rel;
	public double X_1sl;
	public double X_2sl;
	public double X_los;
	public double D_los;
	public String wpl1 = "";
	public String wpl2 = "";
	public int nwp1;
	public int nwp2;
	public String d2wp = "";
	public String h2wp = "";
	public int iwp;
	public boolean turnForA;
	public double dpth;
	public double X_turn;
	public double X_back;
	public int wpind;
	public double lattb;
	public double lngtb;
	public double dtb;
	public int doit;
	
	/**
	 * The formatter is static, so it is shared by every instance and is not part of the serialized
	 * state.
	 */
	private static final SimpleDateFormat timeFormat =
		new SimpleDateFormat("HH:mm:ss");
}

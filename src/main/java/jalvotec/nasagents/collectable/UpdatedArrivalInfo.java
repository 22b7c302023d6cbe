package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable update to one flight's arrival time, recording the original and current arrival
 * times, the sim time, a sequence id and two more flight ids.
 */
public class UpdatedArrivalInfo implements Serializable {

	public int flightId;
	public long originalArrivalTime;
	public long currentArrivalTime;
	public long simtime;
	public long seqid;
	public int flightid1;
	public int flightid2;

}

/*
 * A Serializable list entry naming two conflicting flights with their indices and the loss time as
 * text and as a raw long. All of its strings default to null.
 */
package jalvotec.nasagents.collectable;

import java.io.Serializable;

public class ConflictListElement
	implements Serializable
{
	public String firstFlight;
	public int firstFlightIndex;
	public String secondFlight;
	public int secondFlightIndex;
	public String losTime;
	public long losTimeRaw;
	public String timeUntilLoss;
}

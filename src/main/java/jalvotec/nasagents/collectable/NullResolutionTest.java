package jalvotec.nasagents.collectable;

import java.io.Serializable;

/**
 * A Serializable result for one aircraft pair with a success flag and a conflict text. time
 * defaults to null, while the other strings start empty.
 */
public class NullResolutionTest implements Serializable
{
	public String time;
	public String ac1 = "";
	public String ac2 = "";
	public int ac1id;
	public int ac2id;
	public boolean succeeded;
	public String conlictString = "";
}

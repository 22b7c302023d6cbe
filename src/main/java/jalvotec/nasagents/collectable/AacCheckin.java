/*
 * A Serializable pair of strings naming a resolver class and a properties file, each defaulting to
 * empty.
 */
package jalvotec.nasagents.collectable;

import java.io.Serializable;

public class AacCheckin implements Serializable {

	public String aacResolverClass = "";
	public String propFile = "";
	
}

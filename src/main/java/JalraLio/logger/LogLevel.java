package JalraLio.logger;

import java.util.logging.Level;

/**
 * Log level of the lines printed to System.out, which BaseLogger captures.
 */
public class LogLevel extends Level {

	/** Level of captured System.out lines; the "stdout" logger lets INFO through. */
	public static final Level STDOUT = new LogLevel("STDOUT", Level.INFO.intValue());

	private LogLevel(String name, int value)
	{
		super(name, value);
	}
}

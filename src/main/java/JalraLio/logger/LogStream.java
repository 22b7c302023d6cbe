package JalraLio.logger;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OutputStream laid under System.out: each line printed becomes one log record.
 */
public class LogStream extends ByteArrayOutputStream {
	private Logger m_Logger;
	private Level m_Level;

	public LogStream(Logger logger, Level level)
	{
		m_Logger = logger;
		m_Level = level;
	}

	/**
	 * Log each whole line written so far at the stream's level; a partial line waits for its end.
	 */
	public synchronized void flush()
	{
		String str = toString();
		int iEnd = str.lastIndexOf('\n');
		if (iEnd < 0)
			return;
		reset();
		// Only the text after the last newline is written back, so a later flush logs it once its
		// line ends.
		byte[] rest = str.substring(iEnd + 1).getBytes();
		write(rest, 0, rest.length);
		// The -1 limit keeps the empty piece after the final newline, so the loop stops one short:
		// "a\r\nb\n" logs "a" and "b".
		String[] lines = str.substring(0, iEnd + 1).split("\r?\n", -1);
		for (int i = 0; i < lines.length - 1; i++)
			m_Logger.log(m_Level, lines[i]);
	}
}

package JalraLio.logger;

import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class BaseLogger {
	
	protected Logger m_Logger;
	
	private boolean m_bUseLogFile = false;		// Default is to use console logging. Else use file
	
	/**
	 * If the log file cannot be opened, this falls back to console logging instead of failing
	 * construction.
	 */
	public BaseLogger (boolean bUseFile)
	{
		m_bUseLogFile = bUseFile;
		try
		{
			initialize();
		}
		catch (IOException e)
		{
			// The exception comes before System.out is redirected, so this still prints to the
			// original stdout.
			sop("IO Error in BaseLogger");
			m_Logger = Logger.getLogger("stdout");	// log to the console instead
			// reset() has already removed the root handlers, so without this handler nothing would
			// be shown.
			Logger.getLogger("").addHandler(new ConsoleHandler());
		}
	}
	/**
	 * Initialize the logger to use one of the following:
	 * 1. Console	 (m_bUseLogFile = false)
	 * 2. File 		 (m_bUseLogFile = true )
	 * @throws IOException
	 */
	private void  initialize() throws IOException
	{
        // Clear current settings, used to turn off JVM logging defaults
        LogManager logManager = LogManager.getLogManager();
        // reset() drops every handler on every logger in the JVM, including any set up before this
        // constructor ran.
        logManager.reset();
        
        Handler hdlr;
        if (m_bUseLogFile)
        {
        	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        	//get current date time with Date()
        	Date date = new Date();
        	String strDate = dateFormat.format(date);
        	// now set the filehandler
        	int limit = 500000; // 500K
        	// Output goes to one file of at most 500000 bytes, opened in append mode. The
        	// timestamp in the name, to the second, normally gives each session its own file.
        	int numLogFiles = 1;
        	boolean append = true;
        	hdlr = new FileHandler("Aac_SessionLog_"+strDate+".txt",limit, numLogFiles, append);
        	
        }else{
        	hdlr = new ConsoleHandler();
        }
        //set the format
        hdlr.setFormatter(new SimpleFormatter());
        // Placed on the root logger, so "stdout" and every other logger publish through this
        // handler.
        Logger.getLogger("").addHandler(hdlr);
        
        // Save current System.out/err printStreams
        final PrintStream stdout = System.out;
        final PrintStream stderr = System.err;

        // Set up logging stream for System.out
        m_Logger = Logger.getLogger("stdout");	// (file) Log  all System.out stuff at log level STDOUT
        LogStream los = new LogStream(m_Logger, LogLevel.STDOUT);
        // ConsoleHandler writes to System.err, so routing System.out into the logger does not feed
        // back into itself. Autoflush pushes each println through.
        System.setOut(new PrintStream (los, true));	// set the LogStream on top of System.out (so prints are captured!)
	}
	
	/**
	 * Log some strings using the internal FileHandler generated Logger
	 * @param s
	 */
	public void logInfo(String s)
	{
		m_Logger.info(s);
	}
	/**
	 * Print out some strings to System.out
	 * @param s
	 */
	public void sop(String s)
	{
		// After initialize() succeeds, this goes through the logger at level STDOUT instead of
		// straight to the console.
		System.out.println(s);
	}// end-of-sop()

}

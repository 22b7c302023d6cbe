/*
 * Serves one client socket as a state machine: run() polls the shared ControllerState every 10 ms,
 * and processNewState acts on whichever state is current. processMessage turns each 4-byte client
 * code into a reply code and the next state. A separate ResolverThread computes resolutions and
 * shares the same ControllerState, queueing DETECT_SECONDARY_CONFLICT for each trial plan it wants
 * checked and RESOLUTION_DONE when it finishes. The controller steers it back through its public
 * flags m_bHaveResolutionRequest and m_bDetectionReturned. Integer codes travel as raw ints and
 * data as newline-ended text lines on the same socket.
 */
package JalraLio;

import JalraLio.decoders.ConflictDecoder;
import JalraLio.decoders.ResolutionErrorDecoder;
import JalraLio.logger.CdtiLogger;
import JalraLio.stats.StatLogger;

import jalvotec.nasagents.conflicts.Conflict;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import nasa.arc.aac.ResolutionError;
import nasa.arc.aac.TrialPlan;

/**
 * Main controller class to manage the connection with the client,
 * including exchanging of messages, reading encoded conflict data,
 * sending manuevers for resolution, and controlling the generation
 * of resolution. One controller per client.
 */
public class ResolutionController extends Thread {
    /**
     * Codes are exchanged as 4-byte ints through readInt/writeInt; CLIENT_TO_HOST values are
     * matched in processMessage and HOST_TO_CLIENT values are written by sendMessage.
     */
    private final static int CLIENT_TO_HOST_ResolveConflict = 200;
    /**
     * The Vert, Hori and Mult requests differ from plain ResolveConflict only in setting the
     * resolver type before conflict data is requested.
     */
    private final static int CLIENT_TO_HOST_ResolveConflictVert = 205;
    private final static int CLIENT_TO_HOST_ResolveConflictHori = 210;
    private final static int CLIENT_TO_HOST_ResolveConflictMult = 215;
    private final static int HOST_TO_CLIENT_SendMeConflictData = 340;
    private final static int HOST_TO_CLIENT_TryTrialPlan = 230;
    private final static int CLIENT_TO_HOST_SendMeTrialPlan = 430;
    private final static int CLIENT_TO_HOST_DetectionDone = 220;
    private final static int HOST_TO_CLIENT_SendMeDectectResult = 250;
    private final static int HOST_TO_CLIENT_ResolutionDone =  400;
    private final static int CLIENT_TO_HOST_SendMeResolution =  450;
    private final static int CLIENT_TO_HOST_RepeatMessage = 500;
    private final static int HOST_TO_CLIENT_RepeatMessage = 520;
    private final static int CLIENT_TO_HOST_Abort = 540;
    private final static int HOST_TO_CLIENT_Abort = 560;


    /**
     * Joins the maneuvers of the multiple resolver into one line; plans with maneuvers m1 and m2
     * are sent as "m1;m2".
     */
    final static String resolutionDelimiter = ";";

    private static long MILLISECONDS_PER_SECOND = 1000L;
    /**
     * 60 × 1000 = 60000 ms, used to build the 20-minute (1,200,000 ms) parameters in initialize.
     */
    private static long MILLISECONDS_PER_MINUTE = 60L*MILLISECONDS_PER_SECOND;

    /**
     * Holds the last code sent by sendMessage so that CLIENT_TO_HOST_RepeatMessage can resend it;
     * data lines written by sendData do not change it.
     */
    private int MSG_SENT;

    private Socket m_Sock;
	private PrintWriter m_Writer;
	private BufferedReader m_Reader;
	private DataInputStream m_MsgIn;
	private DataOutputStream m_MsgOut;

    /**
     * The same object is handed to the resolver thread in RECEIVING_CONFLICT_DATA, so both threads
     * queue states into it.
     */
    public ControllerState m_State;
    private ResolverThread m_Resolver;  // Instance of details resolver.
    private CdtiTrialPlan m_TrialPlan = null;
    /**
     * Raw list of TrialPlan objects taken from the resolver after a multiple resolution; it may be
     * null for the vertical and horizontal resolvers.
     */
    private ArrayList m_ResolutionList = null;

    private CdtiAacParams m_aacParams = null;

    private CdtiLogger m_SessionLogger;
    private StatLogger m_StatLog;
    
    // major event logging flags
    private boolean m_bUseLogFile;
    private boolean m_bLogTrialPlan;
    private boolean m_bLogResErr;
    private boolean m_bLogProtocol;
    private boolean m_bLogResolution;
    private boolean m_bLogConflictData;

    private boolean m_bDoStats;
    
    /**
     * Counts the trial plans sent in the current session for the log, and is reset to 0 when
     * resolutions are sent or the client aborts.
     */
    private int m_iTrialNumber = 0;

    
    /**
     * Same socket input stream that m_Reader wraps; readData touches it before each line read.
     */
    InputStream m_inStream = null;
    

    /**
     * Constructs a properly-initialized ResolutionController object.
     */
    public ResolutionController(Socket sock) {
        // The state object exists before initialize runs, and LISTEN_FOR_CLIENT_SIGNAL is queued
        // last so that run()'s first transition waits for a client code.
        m_State = new ControllerState();
        initialize(sock);
        m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
    }
    
    /**
     * Set logging major event flags.
     */
    private void setLoggingFlags() {
    	// Every flag is switched on here, so all statistics and log categories are written.
    	m_bDoStats = true;
    	m_bUseLogFile = true;
        m_bLogTrialPlan = true;
        m_bLogResErr = true;
        m_bLogProtocol = true;
        m_bLogResolution = true;
        m_bLogConflictData = true;
    }
    
    // Method to initialize the controller object, mainly opening streams
    // for communication, setting resolution parameters and starting the
    // accompanying resolver thread.
    private void initialize(Socket sock) {
    	setLoggingFlags();
        m_SessionLogger = new CdtiLogger(m_bUseLogFile);
        // The stats file name carries the session start time in yyyyMMdd_HHmmss form, so each
        // controller writes its own file.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String strDate = dateFormat.format(date);
        m_StatLog = new StatLogger("Aac_StatLog_" + strDate + ".txt");

        //    Initialize all io streams.
        try {
            m_Sock = sock;
            // Autoflush is on, so each println in sendData reaches the client at once.
            m_Writer = new PrintWriter(m_Sock.getOutputStream(), true);
            m_inStream = m_Sock.getInputStream();
            m_Reader = new BufferedReader(new InputStreamReader(m_inStream));
            m_MsgIn = new DataInputStream(m_Sock.getInputStream());
            m_MsgOut = new DataOutputStream(m_Sock.getOutputStream());
        }
        catch (IOException e) {
            sop("Cannot establish IO.");
            m_StatLog.close();
            try {
                m_Sock.close();    // run() ends at once; other clients go on
            }
            catch (IOException e2) {
            }
            return;
        }

        // only create once aac parameters.
        m_aacParams = new CdtiAacParams();
        // 20 × 60000 = 1,200,000 ms for both the conflict-free time and the resolution start time.
        m_aacParams.setConflictFreeTime(20L*MILLISECONDS_PER_MINUTE);
        m_aacParams.setResStartTime(20L*MILLISECONDS_PER_MINUTE);
        long correctedTsafeTime = 90L;
        // 90 s × 1000 = 90000 ms.
        m_aacParams.setTsafeTime(correctedTsafeTime*MILLISECONDS_PER_SECOND);
        
        // allocate and start resolving playing thread.
        m_Resolver = new ResolverThread();
        // The resolver idles, checking m_bHaveResolutionRequest every 100 ms until
        // RESOLVE_CONFLICT sets it.
        m_Resolver.start();
    }

    /**
     * Controller main loop: processes queued states as they arrive,
     * until the client's socket is closed.
     */
    public void run( ) {
        m_SessionLogger.logInfo("<--------------------- RESOLUTION CONTROLLER INITIALIZED -------------------->");

        // The loop ends once readMessage or initialize has closed the socket.
        while (!m_Sock.isClosed()) {
            if (!m_State.isQueueEmpty()) {
                // transition() advances the state machine before processNewState reads
                // getCurrState(); states queued by either thread are handled one at a time in this
                // thread.
                m_State.transition();
                processNewState();
            }
            else {
                try {
                    sleep(10);
                }
                catch (InterruptedException e) {
                    sop("Thread sleep() failed...continues");
                }
            }
        }
    }

    /**
     * Do controller's job at the current state
     */
    private void processNewState() {
        int iMsg = 0;
        switch (m_State.getCurrState()) {
        // resolver initialized..waiting for input from client
            case ControllerState.LISTEN_FOR_CLIENT_SIGNAL:
                try {
                    // Blocks until the client sends a four-byte code; a closed client surfaces
                    // here as IOException.
                    iMsg = readMessage( );     // waiting for input message.
                }
                catch (IOException e) {
                    // client gone: end the resolver thread and close the stats file
                    sessionCleanup();
                    // The interrupt ends the resolver's idle sleep or its wait in detectConflicts,
                    // which lets its run loop exit.
                    m_Resolver.interrupt();
                    m_StatLog.close();
                    break;
                }
                processMessage(iMsg);
                break;

            // Read conflict encoded data and start resolution of conflict
            case ControllerState.RECEIVING_CONFLICT_DATA:
            {
				String strIn = readData();
				if (strIn == null) {
					m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);    // the next read finds a closed client
					break;
				}
			    // The conflict text is decoded, and its first flight is treated as the owner
			    // flight in statistics and by the resolver.
			    Conflict conflict = ConflictDecoder.decode(strIn);
			    if (m_bDoStats)
			    	m_StatLog.setOsName(conflict.firstFlight.flightName);
			    if (m_bLogConflictData)
			    	m_SessionLogger.logConflictData(conflict, false);
			    // The conflict must be handed over before RESOLVE_CONFLICT sets the request flag,
			    // because resolveConflict reads it immediately.
			    m_Resolver.initialize(conflict, m_State);
			    m_State.queueState(ControllerState.RESOLVE_CONFLICT);
			}
            break;

            // Read encoded resolution data sent by client
            case ControllerState.RECEIVING_DETECTION_RESULT:
            {
         		String strIn = readData();
         		if (strIn == null) {
         			m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
         			break;
         		}
      			// No state is queued in this case; the resolver's next detectConflicts call or its
      			// RESOLUTION_DONE supplies the next one.
      			ResolutionError resErr = ResolutionErrorDecoder.decode(strIn);
      			// add to statistics
              if (m_bDoStats) {
                    boolean bSuccess;
                    // Only errcode 0 counts as a successful trial plan; any other value, such as
                    // 3, is recorded as a failure.
                    if (resErr.errcode == 0)
                        bSuccess = true;
                    else
                        bSuccess = false;
       			 m_StatLog.addTrialPlan(m_TrialPlan, bSuccess);
              }
       			 if (m_bLogResErr)
       				 m_SessionLogger.logResErr(resErr, m_bLogConflictData);
       			 // The error is stored before the flag is raised, because detectConflicts returns
       			 // m_ResError as soon as it sees m_bDetectionReturned become true.
       			 m_Resolver.setResolutionError(resErr);
      			 m_Resolver.m_bDetectionReturned = true;
            }
            break;

            // Set off flag to start resolution
            case ControllerState.RESOLVE_CONFLICT:
                // Nothing is queued here; the controller stays idle until the resolver queues
                // DETECT_SECONDARY_CONFLICT or RESOLUTION_DONE.
                m_Resolver.m_bHaveResolutionRequest = true;
                break;

            // Trial Plan processing for detection object to send to clients;
            // after done, tell clients ready to receive feed back from client..
            case ControllerState.DETECT_SECONDARY_CONFLICT:
                // detectConflicts stores the plan before queueing this state, so the plan read
                // here is the one awaiting detection, and it is kept for SEND_TRIAL_PLAN and the
                // statistics.
                m_TrialPlan = m_Resolver.getTrialPlan();
                MSG_SENT = HOST_TO_CLIENT_TryTrialPlan;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
                break;

            // Resolution done, feedback manueveres to clients
            case ControllerState.RESOLUTION_DONE:
                if (m_ResolutionList != null)
            		 m_ResolutionList.clear();
                m_TrialPlan = m_Resolver.getTrialPlan();
                // Taken together with the final trial plan, this is what SEND_RESOLUTION reads
                // once the client asks with CLIENT_TO_HOST_SendMeResolution.
                m_ResolutionList = m_Resolver.getResolutionList();
                MSG_SENT = HOST_TO_CLIENT_ResolutionDone;
                sendMessage(MSG_SENT);
                if (m_bLogProtocol)
             	   m_SessionLogger.logInfo("HOST_TO_CLIENT_ResolutionDone");
                m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
                break;

            // Send Resolutions to clients
            case ControllerState.SEND_RESOLUTION:
            {
            	String maneuverStr = null;
            	boolean bIsFirstElement = true;
            	
            	switch(m_Resolver.getResolverType()) {
	            	case CdtiAacParams.VERTICAL_RESOLVER:
	            	case CdtiAacParams.HORIZONTAL_RESOLVER:
	            		// For single resolvers the resolver has already appended the delay in
	            		// seconds to this maneuver.
	            		maneuverStr = m_TrialPlan.m_strManeuver;
	            		if (m_bDoStats)
	            			m_StatLog.addResolution(m_TrialPlan.m_strManeuver);
	            		if (m_bLogResolution)
	            			m_SessionLogger.logInfo("Sending resolutions: " + maneuverStr);
	            		break;
	            	case CdtiAacParams.MULTIPLE_RESOLVER:
	            		// Plans without a maneuver are skipped and printed, so plans m1, none and
	            		// m3 are sent as "m1;m3".
	            		if (m_ResolutionList != null && m_ResolutionList.size() > 0) {
	                        TrialPlan tp = null;
	                        CdtiTrialPlan cdtiTp = null;
	                        
	                		Iterator it = m_ResolutionList.listIterator();
	                		while (it.hasNext()) {
	                			tp = (TrialPlan)it.next();
	                			cdtiTp = (CdtiTrialPlan)tp.trialPlan;
	                        	if (m_bDoStats && cdtiTp != null)
	                        		m_StatLog.addResolution(cdtiTp.m_strManeuver);
	                        		
	                			if (cdtiTp != null) {
	                				if (bIsFirstElement) {
	                					maneuverStr = cdtiTp.getManeuver();
	                					bIsFirstElement = false;
	                				}
	                				else {
	                					maneuverStr = maneuverStr + resolutionDelimiter;
	                					maneuverStr = maneuverStr + cdtiTp.getManeuver();
	                				}
	                			}
	                			else
	                				sop("###### Cannot Resolve - ResolutionType: " + tp.resolutionType + " ######");
	                		}
	                		
	                	}
	            		else {
	            	      	  /* ----- Do this when no maneuvers have been found. ----- */
	            			m_TrialPlan = (CdtiTrialPlan)CdtiTrialPlanFactory.createNoManeuverTrialPlan();
	            			// An empty or null list sends the no-maneuver plan's text instead.
	            			maneuverStr = m_TrialPlan.m_strManeuver;
	            		}
		            		
	                    if (m_bLogResolution)
	                    	m_SessionLogger.logInfo("Sending resolutions: " + maneuverStr);
            	}
	            		
          	  if (m_bDoStats)
        		  m_StatLog.generateSummary();
           	  // The whole answer is one text line, after which the session state is cleared and
           	  // the trial counter restarts.
           	  sendData(maneuverStr);
           	  m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
           	  sessionCleanup();
           	  m_iTrialNumber = 0;
           	  break;
            }

            // Feed back trial plans sent to clients
            case ControllerState.SEND_TRIAL_PLAN:
            {
                // A trial plan is sent as its maneuver plus a delay of 0, so maneuver m goes out
                // as "m 0".
                String maneuver = m_TrialPlan.m_strManeuver;
                // add 0 as trial plan delay
                maneuver = maneuver + " " + 0;
                m_iTrialNumber++;
                if (m_bLogTrialPlan)
                	m_SessionLogger.logInfo("sending trial plan: #" + m_iTrialNumber + " :"  + maneuver);
                sendData(maneuver);
                m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
                break;
            }
        }
    }
	
    /**
     * Process socket message codes for respective controller actions during resolving
     */
    private void processMessage(int iMsg) {

        // resolver service loop. (with client)
        switch (iMsg) {
            // Read conflict
            case CLIENT_TO_HOST_ResolveConflict:
                // A plain resolve request keeps whatever resolver type is already set, which is
                // MULTIPLE_RESOLVER on a new resolver thread.
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_ResolveConflict");
                MSG_SENT = HOST_TO_CLIENT_SendMeConflictData;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.RECEIVING_CONFLICT_DATA);
                break;

            case CLIENT_TO_HOST_ResolveConflictVert:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_ResolveConflictVert");
                m_Resolver.setResolverType(CdtiAacParams.VERTICAL_RESOLVER);
                m_aacParams.useVerticalFirstResolver();
                MSG_SENT = HOST_TO_CLIENT_SendMeConflictData;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.RECEIVING_CONFLICT_DATA);
                break;
                
            case CLIENT_TO_HOST_ResolveConflictHori:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_ResolveConflictHori");
                m_Resolver.setResolverType(CdtiAacParams.HORIZONTAL_RESOLVER);
                m_aacParams.useHorizontalOnlyResolver();
                MSG_SENT = HOST_TO_CLIENT_SendMeConflictData;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.RECEIVING_CONFLICT_DATA);
                break;

            case CLIENT_TO_HOST_ResolveConflictMult:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_ResolveConflictMult");
                m_Resolver.setResolverType(CdtiAacParams.MULTIPLE_RESOLVER);
                m_aacParams.useMultipleResolver();
                MSG_SENT = HOST_TO_CLIENT_SendMeConflictData;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.RECEIVING_CONFLICT_DATA);
                break;

            // Detection completed, return resolution errors by clients
            case CLIENT_TO_HOST_DetectionDone:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_DetectionDone");
                MSG_SENT = HOST_TO_CLIENT_SendMeDectectResult;
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.RECEIVING_DETECTION_RESULT);
                break;

            // Return trial plans to clients
            case CLIENT_TO_HOST_SendMeTrialPlan:
                // No reply code is written here; the state itself writes the data line, leaving
                // MSG_SENT unchanged.
                m_State.queueState(ControllerState.SEND_TRIAL_PLAN);
                break;

            // Return found resolutions to clients
            case CLIENT_TO_HOST_SendMeResolution:
                m_State.queueState(ControllerState.SEND_RESOLUTION);
                break;


            case CLIENT_TO_HOST_RepeatMessage:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("CLIENT_TO_HOST_RepeatMessage");
                // Only the code is resent, and the state returns to listening rather than to the
                // state the code first led to.
                sendMessage(MSG_SENT);
                m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
                break;

            case CLIENT_TO_HOST_Abort:
                if (m_bLogProtocol)
                	m_SessionLogger.logInfo("$$$$$$$$$ ATTENTION $$$$$$$$$ ====> CLIENT_TO_HOST_Abort");
                sessionCleanup();
                m_Resolver.interrupt();
                try {
                    // join waits for the old resolver's run loop to leave before a replacement is
                    // started, so two resolvers never share m_State.
                    m_Resolver.join();
                }
                catch (InterruptedException e) {
                    sop("Thread failed to join.");
                }
                m_iTrialNumber = 0;
                m_Resolver = null;
                // The new thread starts with the default MULTIPLE_RESOLVER type and no conflict
                // until the next request.
                m_Resolver = new ResolverThread();
                m_Resolver.start();
                m_State.queueState(ControllerState.LISTEN_FOR_CLIENT_SIGNAL);
                break;
        }
        
    }

    private void sessionCleanup() {
        // Clears the controller's trial plan and the resolver's conflict, plan, error and flags;
        // m_ResolutionList is left as it is.
        m_TrialPlan = null;
        m_Resolver.sessionCleanup();
    }


    /**
     * Read integer from socket channel, and check connection alive;
     * closes the socket and throws when the client is gone.
     */
    private int readMessage( ) throws IOException{
        int iMsg = 0;
        try {
            iMsg = m_MsgIn.readInt();
        }
        catch (IOException e) {
            sop("Client closed socket.");
            // Closing the socket here is what ends run()'s loop after the caller's cleanup.
            m_Sock.close();
            throw e;
        }

        return iMsg;
    }

    /**
     * Send integer message to socket channel
     */    
    private void sendMessage( int iMsg ){
        try
        {
            // A failed write is only printed, and the state machine carries on as though the code
            // had been sent.
            m_MsgOut.writeInt(iMsg);
        }
        catch (IOException e) {
            sop("Socket output failed.");
        }
    }

    /**
     * Read string data from socket channel; check channel alive
     */
    private String readData(){
		String strIn;

        try{
	        m_inStream.available();
			// Reads up to the next newline, which is not included; null comes back at end of
			// stream.
			strIn = m_Reader.readLine();
        }
        catch ( IOException e ){
			sop("Data IO failed. ");
			strIn = null;
        }

        return strIn;
    }

    /**
     * Send string data through socket channel to client
     */
    private void sendData( String strOut ){

		m_Writer.println(strOut);
    }

    /**
     * Simple print to stdout
     */
    private void sop(String s){
        System.out.println(s);
    }
}

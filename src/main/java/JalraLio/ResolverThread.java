package JalraLio;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.util.ArrayList;
import java.util.Iterator;

import nasa.arc.aac.AdvancedConflictResolver;
import nasa.arc.aac.Constraint;
import nasa.arc.aac.ResolutionError;
import nasa.arc.aac.TrialPlan;
import nasa.arc.aac.TrialPlanningAdaptor;

/**
 * This class provides the methods needed to interact with the
 * resolver in AAC. Trial plans are the smallest unit of the
 * resolution/detection package; each one is sent to the client for
 * detection before complete maneuvers are offered.
 * <p/>
 * Within it, it instantiates an advance conflict resolver that does the
 * conflict resolution calculation. The advance resolver's final result is a
 * trial plan or a list of trial plans.
 * 
 */

public class ResolverThread extends Thread implements TrialPlanningAdaptor {
    /**
     * Shared with the controller. This thread queues DETECT_SECONDARY_CONFLICT and RESOLUTION_DONE
     * into it.
     */
    private ControllerState m_CntrlState=null;
    private Conflict m_Conflict=null;

    private CdtiTrialPlan m_TrialPlan=null;
    private ResolutionError m_ResError=null;
    private CdtiDataLogger m_Logger=null;

    private ArrayList m_TpList=null;
    private AdvancedConflictResolver m_AdvConfResolver=null;
    
    private int m_ResolverType = CdtiAacParams.MULTIPLE_RESOLVER;

    /**
     * Set by the controller in RESOLVE_CONFLICT and cleared here once resolveConflict returns.
     */
    public boolean m_bHaveResolutionRequest = false;
    /**
     * True while no detection is pending. detectConflicts sets it false and waits until the
     * controller or sessionCleanup sets it back.
     */
    public boolean m_bDetectionReturned = true;

    /**
     * Both waits poll every 100 ms.
     */
    private static final int DETECTION_WAIT_PERIOD = 100;
    private static final int IDLE_PERIOD = 100;

    private int m_iOsId = 0;        // 0 indicating invalid value; owner flight id.


    /**
     * Constructs a properly-initialized ResolverThread object.
     */
    public ResolverThread() {
        m_Logger = new CdtiDataLogger( );
        m_AdvConfResolver = new AdvancedConflictResolver( new CdtiTrialPlanFactory(), m_Logger);
    }


    /**
     * Sets the conflict to resolve and the controller state to report to.
     */
    public void initialize( Conflict conflict, ControllerState state ) {
        m_Conflict = conflict;
        m_CntrlState = state;
   }

    /**
     * Main thread function. Depending on the flag set in main controller,
     * starts resolving the conflict; otherwise idles.
     */
    public void run( ) {
        // isAlive() is always true for the running thread, so the loop ends only through the break
        // on interrupt.
        while (isAlive()) {
            if(m_bHaveResolutionRequest){
                resolveConflict();
                // Cleared only after the run, so one request starts exactly one resolution.
                m_bHaveResolutionRequest = false;
            }
            else {
                try {
                    sleep(IDLE_PERIOD);
                }
                catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
    
    /**
     * method to use AdvancedConflictResolver to resolve conflict.
     */
    private void resolveConflict() {
    	
    	// Needs initialize() first; sessionCleanup leaves m_Conflict null.
    	m_iOsId = m_Conflict.firstFlight.flightId;
    	
    	ArrayList constraintList = SetupConstraints();
    	
       /* --- calculate resolutions. --- */
       switch (m_ResolverType) {
           case CdtiAacParams.VERTICAL_RESOLVER:
           case CdtiAacParams.HORIZONTAL_RESOLVER:
        	   if (m_TrialPlan != null)
        		   m_TrialPlan = null;
        	   // Passes itself as the adaptor, so the resolver's detection and maneuver queries
        	   // land in the methods below.
        	   TrialPlan tp = m_AdvConfResolver.resolveConflict(m_Conflict,
               	    this, constraintList);

           	if (tp != null && tp.trialPlan != null) {
           		m_TrialPlan = (CdtiTrialPlan)tp.trialPlan;
           		m_TrialPlan.m_lDelay = (long)tp.estimatedDelay;
           		// Converts the delay from ms to whole seconds and drops the sign, so -45,800
           		// becomes 45.
           		long seconds = Math.abs(m_TrialPlan.m_lDelay)/1000;
           		m_TrialPlan.m_strManeuver = m_TrialPlan.m_strManeuver + " " + seconds;
           	}
      	   else {
       	      	  /* ----- Do this when no maneuvers have been found. ----- */
       	      	m_TrialPlan = (CdtiTrialPlan)CdtiTrialPlanFactory.createNoManeuverTrialPlan();
           	}
          
           	break;
              
           case CdtiAacParams.MULTIPLE_RESOLVER:
           	if (m_TpList != null)
           		m_TpList = null;
           			
           	m_TpList = m_AdvConfResolver.multipleResolveConflict(m_Conflict, this,
                                                                       constraintList);
           	// A null list leaves m_TpList null, and the controller then sends a no-maneuver plan.
           	if (m_TpList == null) {
       	      	  /* ----- Do this when m_TpList is null. ----- */
       	      	m_TrialPlan = (CdtiTrialPlan)CdtiTrialPlanFactory.createNoManeuverTrialPlan();
           	}
           	else if (m_TpList != null && m_TpList.size() == 1) {
           		tp = (TrialPlan)m_TpList.get(0);
           		if (tp.trialPlan == null) {

           	      /* ----- Do this when no maneuvers have been found. ----- */
           			m_TpList.remove(0);
           			// A single entry without a plan means nothing was found, so the list is
           			// dropped.
           			m_TpList = null;
           			m_TrialPlan = (CdtiTrialPlan)CdtiTrialPlanFactory.createNoManeuverTrialPlan();
           		}
           		else {
                       // Filtering comes first so that delays are appended only to entries that
                       // are kept.
                       FilterResolutionList();
                       AppendDelayTime();
           		}

           	}
           	else {
                   FilterResolutionList();
                   AppendDelayTime();
           	}
               break;
       }

       // Queued whatever the outcome; the controller reads the plan and list in RESOLUTION_DONE.
       m_CntrlState.queueState(ControllerState.RESOLUTION_DONE);
    }

   /**
    * method to setup constraints to be used by Adapted ConflictResolver.
    */
   private ArrayList SetupConstraints() {
   	// Built on the second flight, the one canManeuver refuses.
   	Constraint noMan = new Constraint(m_Conflict.secondFlight.flightId,
                                               false,false,false,false);
   	
	ArrayList list = new ArrayList();
	list.add(noMan);

	return list;
   }


/**
 * Simple access routine for reading the current trial plan.  
 * 
 * @return the current trial plan. 
 */
    public CdtiTrialPlan getTrialPlan() {
        return m_TrialPlan;
    }

    public ArrayList getResolutionList() {
        return m_TpList;
    }


    /**
     * A general cleanup method before and after resolution generation.
     */
    public void sessionCleanup(){
        // Setting m_bDetectionReturned ends a detectConflicts wait, which then returns the null
        // m_ResError.
        m_Conflict = null;
        m_TrialPlan = null;
        m_ResError = null;
        m_bHaveResolutionRequest = false;
        m_bDetectionReturned = true;
    }

    /**
     * Hands the trial plan to the controller for detection by the client
     * and waits until the result has returned. 
     * 
     * @return resolution errors returned from clients'.
     */
    public ResolutionError detectConflicts(Conflict c, Object trialPlan, int planId){
       // DTA requested for conflict detection.
       // Use the state machine.
       m_TrialPlan = (CdtiTrialPlan) trialPlan;

       // The controller sends this plan to the client for checking.
       m_CntrlState.queueState(ControllerState.DETECT_SECONDARY_CONFLICT);
       m_bDetectionReturned = false;
       while (!m_bDetectionReturned){
            try{
                sleep(DETECTION_WAIT_PERIOD);
            }
            catch (InterruptedException e){
                interrupt();    // keep the flag so run() stops too
                break;
            }

        }

        // Null when the wait was ended by sessionCleanup before a result came in.
        return m_ResError;

}

    /**
     * Final operation before sending resolutions; operation include
     * appending delays caused by maneuvers.
     */
    public void AppendDelayTime() {
        TrialPlan tp = null;
        CdtiTrialPlan cdtiTp = null;
        long seconds;
        
        // Expects a non-null m_TpList.
        Iterator it = m_TpList.listIterator();
        while (it.hasNext()) {
            tp = (TrialPlan)it.next();
            cdtiTp = (CdtiTrialPlan)tp.trialPlan;
            if (cdtiTp == null)
                continue;    // the controller reports it unresolved
            cdtiTp.m_lDelay = (long)tp.estimatedDelay;
            // Integer division keeps the sign: 90,500 ms gives 90, and -30,000 gives -30.
            seconds = cdtiTp.m_lDelay/1000;
            cdtiTp.m_strManeuver = cdtiTp.m_strManeuver + " " + seconds;
        }

    }

/**
 * Final operation before sending resolutions; removes the top response
 * when there are several and limits the list to six resolutions.
 */
    public void FilterResolutionList () {
        // numRes is the size before the first removal.
        int numRes = m_TpList.size();
        
        if (numRes > 1) {
        	m_TpList.remove(0);
        }
        
        // Example: 9 entries become 8 after dropping the first, then indices 7 and 6 go, leaving
        // 6. With 7 entries, 6 remain and the loop removes nothing.
        if (numRes > 6) {
            for (int i = m_TpList.size() - 1; i >= 6; i--)
            	m_TpList.remove(i);    
        }
    }

    /**
     * Access routine for internal resolution errors from m_ResError. 
     */
    public void setResolutionError( ResolutionError resErr ) {
        m_ResError = resErr;
    }

    /**
     * Access routine for internal resolution type. 
     */
    public void setResolverType(int type) {
    	m_ResolverType = type;
    }

    /**
     * Access routine exposing internal resolution type. 
     */
    public int getResolverType() {
    	return m_ResolverType;
    }
	
	/**
	 * isMultipleConflict implmenetation method required by TrialPlanningAdaptor
	 * It returns a boolean to indicate given trial plan, still conflicts with 
	 * other aircraft. For Aac, we always require a single aircraft avoidance
	 */
    public boolean isMultipleConflict(Conflict conflict,
                                      ConflictFlightData ac) {
	   return false;
   }
	
   /**
     * canManeuver implmenetation method required by TrialPlanningAdaptor
     * It returns a boolean to indicate whether the given aircraft (ac)
     * may maneuver; the second flight of the conflict may not.
     */
    public boolean canManeuver(Conflict conflict, ConflictFlightData ac) {
        // Any flight except the conflict's second flight may maneuver.
        return conflict.secondFlight.flightId != ac.flightId;
    }

    /**
     * isInCenter implmenetation method required by TrialPlanningAdaptor
     * It returns a boolean to check if a given location is in resolvers
     * domain; always true here.
     */

    public boolean isInCenter(double lat, double lon) {
        return true;
    }
}

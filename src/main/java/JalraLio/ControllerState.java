/*
 * Tracks a resolution controller's state as three integer codes: current, previous and one pending
 * slot. queueState stores the next state, and transition shifts current into previous, promotes
 * pending to current, and clears pending back to STATE_NOT_SET. Callers queue a state and then
 * call transition; isQueueEmpty reports whether anything is waiting.
 */
package JalraLio;

/**
 * Holds the current, previous and pending states of a resolution controller.
 */

public class ControllerState {
    public static final int STATE_NOT_SET = 0;
    public static final int LISTEN_FOR_CLIENT_SIGNAL = 10;
    public static final int RECEIVING_CONFLICT_DATA = 14;
    public static final int RECEIVING_DETECTION_RESULT = 16;
    public static final int RESOLVE_CONFLICT = 20;
    public static final int RESOLUTION_IN_PROGRESS = 40;
    public static final int DETECT_SECONDARY_CONFLICT = 45;
    public static final int DETECTION_IN_PROGRESS = 50;
    public static final int MESSAGE_PENDING = 60;

    public static final int RESOLUTION_DONE = 70;
    public static final int SEND_RESOLUTION = 75;
    public static final int SEND_TRIAL_PLAN = 80;

   private int m_currState;
    private int m_prevState;

    private int m_pendingState;

    public ControllerState() {
        initialize();
    }
    /**
     * Sets all states to STATE_NOT_SET.
     */
    public void initialize() {
        m_currState = STATE_NOT_SET;
        m_prevState = STATE_NOT_SET;
        m_pendingState = STATE_NOT_SET;
    }

    /**
     * If nothing was queued, current becomes STATE_NOT_SET. For example, current 20 with pending
     * 40 becomes previous 20, current 40 and pending 0.
     */
    public void transition() {
        m_prevState = m_currState;
        m_currState = m_pendingState;
        m_pendingState = STATE_NOT_SET;
    }
    /**
     * Only one state is held, so a second call before transition replaces the first. Queueing
     * STATE_NOT_SET makes isQueueEmpty return true.
     */
    public void queueState(int pendingState) {
        m_pendingState = pendingState;
    }

    public boolean isQueueEmpty() {
        return m_pendingState == STATE_NOT_SET;
    }

    public int getCurrState() {
        return m_currState;
    }

    public int getPrevState() {
        return m_prevState;
    }
}

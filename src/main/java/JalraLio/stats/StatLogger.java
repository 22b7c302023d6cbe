/*
 * Tallies trial plans into vertical or horizontal and succeeded or failed, keeps a list of
 * resolution strings, and writes one summary line per run through a StatWriter. Both the plans and
 * the resolutions are sorted by parsing the first space-separated token of their string as an
 * integer and matching it against CdtiTrialPlanFactory codes. The calls are meant to run as
 * setOsName, then any mix of addResolution and addTrialPlan, then generateSummary, which writes
 * the line and clears all state for the next run. close is called once at the end to close the
 * file.
 */
package JalraLio.stats;

import JalraLio.CdtiTrialPlan;
import JalraLio.CdtiTrialPlanFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class StatLogger {

    // Statistics containers...
    ArrayList m_SuccessVertTpCont = null;
    ArrayList m_SuccessHoriTpCont = null;
    ArrayList m_FailedVertTpCont = null;
    ArrayList m_FailedHoriTpCont = null;
    ArrayList m_ResolutionCont = null;

    String m_osName = null;
    String m_sResolution = null;

    // File output.
    private StatWriter m_Writer = null;

    public StatLogger(String fileName) {
        m_Writer = new StatWriter(fileName);
        m_SuccessVertTpCont = new ArrayList();
        m_SuccessHoriTpCont = new ArrayList();

        m_FailedVertTpCont = new ArrayList();
        m_FailedHoriTpCont = new ArrayList();

        m_ResolutionCont = new ArrayList();
    }

    public void setOsName(String name) {
        m_osName = name;
    }
    /**
     * Returns "Vertical" for the four altitude codes and "Horizontal" for the four turn or direct
     * codes. Any other code returns null, which generateSummary prints as the text "null". A first
     * token that is not an integer throws NumberFormatException.
     */
    public String getResType(String res) {
        String resType = null;
        String [] strComponent = res.split(" ");
        switch(Integer.parseInt(strComponent[0])) {
            case CdtiTrialPlanFactory.STEP_ALT:
            case CdtiTrialPlanFactory.HOLD_ALT:
            case CdtiTrialPlanFactory.TEMP_ALT_CLIMB:
            case CdtiTrialPlanFactory.TEMP_ALT_DESCENT:
                resType = "Vertical";
                break;
            case CdtiTrialPlanFactory.DIRECT_TO:
            case CdtiTrialPlanFactory.ONE_POINT_TURN:
            case CdtiTrialPlanFactory.TWO_POINT_TURN:
            case CdtiTrialPlanFactory.TWO_POINT_TURN_HOLD_ALT:
                resType = "Horizontal";
                break;
            default:
                break;
        }
        return (resType);
    }

    public void addResolution(String res) {
        m_ResolutionCont.add(res);
    }

    /**
     * Only the first token of tp.m_strManeuver picks the list, and the whole string is stored.
     * Codes outside both groups are silently dropped and are never counted. A non-numeric first
     * token throws NumberFormatException before anything is added.
     */
    public void addTrialPlan(CdtiTrialPlan tp, boolean bSuccess) {
        String manStr = tp.m_strManeuver;
        String [] strComponent = manStr.split(" ");
        switch(Integer.parseInt(strComponent[0])) {
            case CdtiTrialPlanFactory.STEP_ALT:
            case CdtiTrialPlanFactory.HOLD_ALT:
            case CdtiTrialPlanFactory.TEMP_ALT_CLIMB:
            case CdtiTrialPlanFactory.TEMP_ALT_DESCENT:
                if(bSuccess)
                    m_SuccessVertTpCont.add(manStr);
                else
                    m_FailedVertTpCont.add(manStr);
                break;
            case CdtiTrialPlanFactory.DIRECT_TO:
            case CdtiTrialPlanFactory.ONE_POINT_TURN:
            case CdtiTrialPlanFactory.TWO_POINT_TURN:
            case CdtiTrialPlanFactory.TWO_POINT_TURN_HOLD_ALT:
                if(bSuccess)
                    m_SuccessHoriTpCont.add(manStr);
                else
                    m_FailedHoriTpCont.add(manStr);
                break;
            default:
                break;
        }
    }

    public void generateSummary() {
        int iVertSuccess = 0;
        int iHoriSuccess = 0;
        int iVertFailed = 0;
        int iHoriFailed = 0;

        if(m_SuccessVertTpCont != null)
            iVertSuccess = m_SuccessVertTpCont.size();
        if(m_SuccessHoriTpCont != null)
            iHoriSuccess = m_SuccessHoriTpCont.size();
        if(m_FailedVertTpCont != null)
            iVertFailed = m_FailedVertTpCont.size();
        if(m_FailedHoriTpCont != null)
            iHoriFailed = m_FailedHoriTpCont.size();

        // m_osName is null after reset, so if setOsName was not called again the line starts with
        // "null". For example, with OS "X", one vertical and one horizontal resolution, and one
        // vertical and one horizontal success, the line is "X ResolutionType:Vertical Horizontal
        // Succeeded-Vert: 1  Failed-Vert: 0  Succeeded-Horiz: 1  Failed-Horiz: 0".
        String summary = m_osName + " ResolutionType:";
        Iterator it = m_ResolutionCont.listIterator();
        while(it.hasNext()) {
            summary += getResType((String)(it.next())) + " ";
        }

        summary += " Succeeded-Vert: " + iVertSuccess + "  ";
        summary += "Failed-Vert: " + iVertFailed + "  ";
        summary += "Succeeded-Horiz: " + iHoriSuccess + "  ";
        summary += "Failed-Horiz: " + iHoriFailed;

        m_Writer.write(summary);
        // Clearing after the write makes each summary count only what was added since the previous
        // summary.
        reset();
    }

    /**
     * Closes the statistics file.
     */
    public void close() {
        m_Writer.close();
    }

    /**
     * The lists are cleared in place and keep the same objects, so the containers stay non-null
     * for the logger's whole life.
     */
    private void reset() {
        m_SuccessVertTpCont.clear();
        m_SuccessHoriTpCont.clear();
        m_FailedVertTpCont.clear();
        m_FailedHoriTpCont.clear();
        m_ResolutionCont.clear();
        m_osName = null;
        m_sResolution = null;
    }
}

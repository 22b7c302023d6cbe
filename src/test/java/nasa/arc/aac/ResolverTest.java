/*
 * Runs AdvancedConflictResolver directly with the test itself as the TrialPlanningAdaptor. Every
 * trial plan is recorded and answered with code 0, no conflict is multiple, every flight can
 * maneuver and every position is in the center. Conflicts are the sample line with text replaced,
 * and resolvers are picked by class name through CdtiAacParams. restoreMultipleResolver puts those
 * shared settings back after each test. The last two tests call MultipleResolver and
 * CdtiDataLogger on their own.
 */
package nasa.arc.aac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import JalraLio.CdtiAacParams;
import JalraLio.CdtiDataLogger;
import JalraLio.CdtiTrialPlan;
import JalraLio.CdtiTrialPlanFactory;
import JalraLio.TestClient;
import JalraLio.decoders.ConflictDecoder;
import JalraLio.decoders.ResolutionErrorDecoder;

import jalvotec.nasagents.collectable.ResolutionAttempt;
import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The resolvers' choices, run on conflicts made from the sample, with every
 * trial plan detected free of new conflicts.
 */
public class ResolverTest implements TrialPlanningAdaptor {
    /** The second flight arrives: its final fix is its last trajectory point, 19 minutes ahead. */
    private static final String[][] SECOND_ARRIVES = {
        {"40.0#-92.24749", "40.0#-95.11939"},
        {"&40.0:-98.77453:35000.0:1000:", "&40.0:-98.77453:35000.0:1300:"}};
    /** Both flights arrive at one final fix. */
    private static final String[][] BOTH_ARRIVE = {
        {"40.0#-92.24749", "40.0#-95.05"}, {"40.0#-92.35996", "40.0#-95.05"},
        {"&40.0:-98.77453:35000.0:1000:", "&40.0:-98.77453:35000.0:1300:"},
        {"&40.0:-98.887:35000.0:1000:", "&40.0:-98.887:35000.0:1300:"}};

    /**
     * Maneuver strings of the trial plans in the order tried; JUnit's new instance per test starts
     * it empty.
     */
    private ArrayList m_TrialPlans = new ArrayList();

    /**
     * Records the maneuver, then reports a fixed detection with error code 0, so every trial plan
     * passes.
     */
    public ResolutionError detectConflicts(Conflict conf, Object trialPlan, int acid) {
        m_TrialPlans.add(((CdtiTrialPlan)trialPlan).m_strManeuver);
        return ResolutionErrorDecoder.decode("0;40.0:-98.887:35000.0:1000:450:280:90:90:0");
    }

    public boolean isMultipleConflict(Conflict conflict, ConflictFlightData flight) {
        return false;
    }

    public boolean canManeuver(Conflict conflict, ConflictFlightData flight) {
        return true;
    }

    public boolean isInCenter(double latRadians, double lngRadians) {
        return true;
    }

    /**
     * Applies each {old, new} pair to the sample line with String.replace, in order, so later
     * pairs see earlier edits; a pair that matches nothing leaves the line unchanged.
     */
    private static Conflict sample(String[][] changes) throws Exception {
        String line = TestClient.resourceLine("sample-conflict.txt", 0);
        for (int i = 0; i < changes.length; i++)
            line = line.replace(changes[i][0], changes[i][1]);
        return ConflictDecoder.decode(line);
    }

    /**
     * Runs the named resolver as the ResolutionController sets the parameters.
     */
    private TrialPlan resolve(String resolver, boolean bFirstSuccess, Conflict c) {
        // The resolution start time is 20 * 60000 ms, 20 minutes, and tsafe is 90000 ms, 90 s.
        CdtiAacParams.setResolverClass("nasa.arc.aac." + resolver);
        CdtiAacParams.acceptFirstSuccess(bFirstSuccess);
        CdtiAacParams.setResStartTime(20 * 60000L);
        CdtiAacParams.setTsafeTime(90000L);
        return new AdvancedConflictResolver(new CdtiTrialPlanFactory(), new CdtiDataLogger())
                .resolveConflict(c, this, new ArrayList());
    }

    /**
     * Null when the resolver returns a TrialPlan without a trial plan.
     */
    private static String maneuver(TrialPlan tp) {
        return tp.trialPlan == null ? null : ((CdtiTrialPlan)tp.trialPlan).m_strManeuver;
    }

    /**
     * The success flag is errcode == 0, and the descriptor holds only the delay and the error
     * code; the other fields are null or zero.
     */
    private static ManeuverResults result(int errcode, long delay) {
        ResolutionDescriptor rd = new ResolutionDescriptor();
        rd.descriptor = new ResolutionAttempt(0L);
        rd.descriptor.trialPlanDelay = delay;
        rd.error = new ResolutionError(errcode, null);
        return new ManeuverResults(null, errcode == 0, 0L, 0.0, rd);
    }

    @After
    public void restoreMultipleResolver() {
        CdtiAacParams.setResolverClass("nasa.arc.aac.MultipleResolver");
        CdtiAacParams.setDoHorizontalFirst(false);
        CdtiAacParams.acceptFirstSuccess(false);
    }

    @Test
    public void arrivalSpeedManeuverThatSucceedsIsTheResolution() throws Exception {
        // With first success accepted, the arrival speed maneuver passes at once and is the only
        // trial plan sent.
        TrialPlan tp = resolve("ArrivalTestResolver", true, sample(BOTH_ARRIVE));
        assertEquals("11 101 5", maneuver(tp));
        assertEquals(1, m_TrialPlans.size());
    }

    @Test
    public void arrivalSpeedSuccessIsKeptWhenEveryTrialIsStored() throws Exception {
        // Storing every trial still ends with a type-11 maneuver chosen.
        TrialPlan tp = resolve("ArrivalTestResolver", false, sample(BOTH_ARRIVE));
        assertTrue(maneuver(tp), maneuver(tp).startsWith("11 "));
    }

    @Test
    public void verticalFirstManeuversOverflightBeforeArrival() throws Exception {
        // Only the second flight arrives, so the chosen plan and the first trial plan are for
        // flight 101.
        TrialPlan tp = resolve("VerticalFirstResolver", true, sample(SECOND_ARRIVES));
        assertEquals(101, tp.acid);
        assertTrue((String)m_TrialPlans.get(0), ((String)m_TrialPlans.get(0)).startsWith("1 101 "));
    }

    @Test
    public void horizontalFirstTriesAltitudeAfterTurns() throws Exception {
        // multipleResolveConflict is called directly, so only the resolver class and the
        // horizontal-first flag are set. The first trial plan must be a type-7 line, with the
        // altitude line later in the list.
        CdtiAacParams.setResolverClass("nasa.arc.aac.MultipleResolver");
        CdtiAacParams.setDoHorizontalFirst(true);
        new AdvancedConflictResolver(new CdtiTrialPlanFactory(), new CdtiDataLogger())
                .multipleResolveConflict(sample(new String[0][]), this, new ArrayList());
        assertTrue(((String)m_TrialPlans.get(0)).startsWith("7 101 "));
        assertTrue(m_TrialPlans.toString(), m_TrialPlans.contains("1 101 36000.0 800"));
    }

    @Test
    public void secondArrivalDelayKeepsTheOriginalArrivalTime() throws Exception {
        // flight ids of their own: the arrival schedule is shared by every resolver
        Conflict c = sample(new String[][] {{"1000%101&", "1000%111&"}, {"%202&", "%222&"},
            BOTH_ARRIVE[0], BOTH_ARRIVE[1], BOTH_ARRIVE[2], BOTH_ARRIVE[3]});
        // The first run puts these flights into the shared arrival schedule. The second run's
        // delay must be positive and equal what getUpdatedArrivalDelay holds for the flight.
        resolve("HorizontalOnlyResolver", false, c);
        TrialPlan tp = resolve("HorizontalOnlyResolver", false, c);
        assertTrue(tp.estimatedDelay > 0);
        assertEquals(tp.estimatedDelay, AdvancedConflictResolver.getUpdatedArrivalDelay(tp.acid));
    }

    @Test
    public void errorFreeResolutionStaysBestOverShorterFlawedOne() {
        // The error-free result carries a 60000 ms delay and the flawed one none, so the choice
        // must rest on the error code, not on the delay.
        ManeuverResults clean = result(0, 60000L);
        ArrayList resolutions = new ArrayList();
        resolutions.add(clean);
        resolutions.add(result(3, 0L));
        assertSame(clean, new MultipleResolver().getBestResolution(resolutions));
    }

    @Test
    public void resolutionMessageIsFilledWithoutResolver() throws Exception {
        // A null resolver still gives a message, with isInCenter false.
        assertFalse(new CdtiDataLogger().fillResolutionMessage(sample(new String[0][]), null).isInCenter);
    }
}

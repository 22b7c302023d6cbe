/*
 * Runs whole exchanges through TestClient, one new connection per request. It compares the
 * resolution line, the trial plans the server sent and, in one case, the statistics log written to
 * the working directory. Some tests pick a resolver class through CdtiAacParams for one request.
 * They set the multiple resolver back with useMultipleResolver before asserting.
 */
package JalraLio;

import static org.junit.Assert.assertEquals;

import JalraLio.stats.StatWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Resolution requests over the protocol on the sample conflict, each on a new
 * connection, with the rules they rest on.
 */
public class ResolutionTest {
    /**
     * Line expected from the sample conflict whenever the multiple resolver runs (requests 215 and
     * 200): the resolutions are separated by ';'.
     */
    private static final String MULTIPLE_RESOLUTIONS =
            "1 101 36000.0 800 0;7 101 40.7432 -96.795 0.0 0.0 3 129";

    /**
     * Gets every trial plan line the server sends; JUnit makes a new instance per test, so the
     * counts are per test.
     */
    private ArrayList m_TrialPlans = new ArrayList();

    /**
     * Runs one whole exchange on a new connection.
     * @param detections indexes of the sample detection lines answering the trial plans in turn
     * @return the resolution line
     */
    private String resolve(int request, int[] detections) throws Exception {
        String[] lines = new String[detections.length];
        for (int i = 0; i < detections.length; i++)
            lines[i] = TestClient.resourceLine("sample-detections.txt", detections[i]);
        TestClient client = new TestClient();
        String resolution = client.resolve(request,
                TestClient.resourceLine("sample-conflict.txt", 0), lines, m_TrialPlans);
        client.close();
        return resolution;
    }

    /**
     * The newest statistics log's content.
     */
    private static String newestStatLog() throws IOException {
        // After sorting, the loop keeps the last matching name in name order; the result is null
        // when no file matches.
        String[] names = new File(".").list();
        Arrays.sort(names);
        String log = null;
        for (int i = 0; i < names.length; i++)
            if (names[i].startsWith("Aac_StatLog_"))
                log = new String(Files.readAllBytes(new File(names[i]).toPath()));
        return log;
    }

    @Test(timeout = 60000)
    public void verticalFirstAcceptsFirstSuccess() throws Exception {
        assertEquals("1 101 36000.0 800 0", resolve(205, new int[] {1}));
        // With first success accepted, the first trial plan passes, so it is the only one sent.
        assertEquals(Arrays.asList(new String[] {"1 101 36000.0 800 0"}), m_TrialPlans);
    }

    @Test(timeout = 60000)
    public void horizontalOnlyRunsHorizontalOnlyResolver() throws Exception {
        assertEquals("7 101 39.7583 -98.3414 0.0 0.0 2 40", resolve(210, new int[] {1}));
        assertEquals(1, m_TrialPlans.size());
    }

    @Test(timeout = 60000)
    public void multipleDropsTopResolutionAndAppendsDelays() throws Exception {
        assertEquals(MULTIPLE_RESOLUTIONS, resolve(215, new int[] {1}));
        assertEquals(8, m_TrialPlans.size());
    }

    @Test(timeout = 60000)
    public void resolveOnNewConnectionUsesDefaultMultipleResolver() throws Exception {
        CdtiAacParams.useMultipleResolver();    // AACParams' default, as a new program has it
        assertEquals(MULTIPLE_RESOLUTIONS, resolve(200, new int[] {1}));
        assertEquals(8, m_TrialPlans.size());
    }

    @Test(timeout = 60000)
    public void failedDetectionLeadsToNextTrialPlanAndIsCounted() throws Exception {
        assertEquals("1 101 37000.0 760 0", resolve(205, new int[] {0, 1}));
        assertEquals(2, m_TrialPlans.size());
        assertEquals("OWN101 ResolutionType:Vertical  Succeeded-Vert: 1  Failed-Vert: 1  "
                + "Succeeded-Horiz: 0  Failed-Horiz: 0", newestStatLog().trim());
    }

    @Test(timeout = 60000)
    public void allTrialPlansFailingGivesNoManeuver() throws Exception {
        assertEquals("99 No Manuever Available", resolve(205, new int[] {0}));
        assertEquals(16, m_TrialPlans.size());
    }

    @Test(timeout = 60000)
    public void multipleKeepsAtMostSixResolutions() throws Exception {
        // EightPlansResolver gives plans climbing to 0 through 7 feet with delays of 0 through 7
        // s. The expected line keeps plans 1 to 6, each followed by its delay in seconds (1000 ms
        // gives 1).
        CdtiAacParams.setResolverClass("JalraLio.EightPlansResolver");
        String resolution = resolve(200, new int[] {1});
        CdtiAacParams.useMultipleResolver();
        assertEquals("1 101 1.0 1;1 101 2.0 2;1 101 3.0 3;1 101 4.0 4;1 101 5.0 5;1 101 6.0 6",
                resolution);
    }

    @Test(timeout = 60000)
    public void multipleReportsResolutionWithoutTrialPlanAsUnresolved() throws Exception {
        // Plan 2 carries no trial plan, so its entry is left out and five remain: 1 and 3 to 6.
        CdtiAacParams.setResolverClass("JalraLio.NullPlanResolver");
        String resolution = resolve(200, new int[] {1});
        CdtiAacParams.useMultipleResolver();
        assertEquals("1 101 1.0 1;1 101 3.0 3;1 101 4.0 4;1 101 5.0 5;1 101 6.0 6", resolution);
    }

    @Test
    public void statWriterThatCannotOpenItsFileIgnoresWrites() {
        // The folder does not exist; the test passes as long as neither the constructor nor write
        // throws.
        StatWriter writer = new StatWriter("no_such_folder/Aac_StatLog.txt");
        writer.write("OWN101 ResolutionType:Vertical");
    }
}

/*
 * Each test opens its own TestClient connection to the shared server, sends raw message codes and
 * checks the codes and lines that come back. The first two tests send 540 at different points and
 * then check that the same socket takes a fresh request. The third sends 500 after a trial-plan
 * offer and expects that 230 again before the exchange goes on.
 */
package JalraLio;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Abort (540) drops the session and the connection listens again; Repeat (500)
 * sends the last code again.
 */
public class AbortRepeatTest {

    @Test(timeout = 60000)
    public void abortWhileIdleListensForNewRequest() throws Exception {
        TestClient client = new TestClient();
        // 540 goes out with no session open; the 215 that follows getting 340 shows the connection
        // is listening for requests again.
        client.send(540);
        client.send(215);
        assertEquals(340, client.read());
        client.close();
    }

    @Test(timeout = 60000)
    public void abortWhileTrialPlanAwaitsDetectionListensForNewRequest() throws Exception {
        String conflict = TestClient.resourceLine("sample-conflict.txt", 0);
        TestClient client = new TestClient();
        client.send(205);
        assertEquals(340, client.read());
        client.sendLine(conflict);
        assertEquals(230, client.read());
        // 430 asks for the trial plan and its line is read and dropped, so the 540 arrives before
        // any 220 or detection answer.
        client.send(430);
        client.readLine();
        client.send(540);
        // A whole new exchange on the same socket must give the same line as a plain run.
        String resolution = client.resolve(205, conflict,
                new String[] {TestClient.resourceLine("sample-detections.txt", 1)}, new ArrayList());
        assertEquals("1 101 36000.0 800 0", resolution);
        client.close();
    }

    @Test(timeout = 60000)
    public void repeatAfterTryTrialPlanSendsItAgain() throws Exception {
        TestClient client = new TestClient();
        client.send(205);
        assertEquals(340, client.read());
        client.sendLine(TestClient.resourceLine("sample-conflict.txt", 0));
        assertEquals(230, client.read());
        // 500 right after a 230 makes the server send 230 again, and the exchange then goes on as
        // normal.
        client.send(500);
        assertEquals(230, client.read());
        assertEquals("1 101 36000.0 800 0",
                client.tryTrialPlan(TestClient.resourceLine("sample-detections.txt", 1)));
        assertEquals(400, client.read());
        client.send(450);
        assertEquals("1 101 36000.0 800 0", client.readLine());
        client.close();
    }
}

/*
 * Starts the shared server through TestClient and checks three things: it answers a request,
 * closing the socket ends the per-connection threads, and the session log file records protocol
 * events. The server reacts to a close on its own threads. The last two tests therefore poll for
 * about ten seconds, 100 tries 100 ms apart.
 */
package JalraLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/**
 * The server starts and listens, and each client session is logged.
 */
public class ServerStartTest {

    @Test(timeout = 60000)
    public void startedServerAnswersResolveRequest() throws Exception {
        TestClient client = new TestClient();
        client.send(205);
        assertEquals(340, client.read());
        client.close();
    }

    @Test(timeout = 60000)
    public void closedClientEndsControllerAndResolverThreads() throws Exception {
        TestClient client = new TestClient();
        client.send(205);
        assertEquals(340, client.read());
        client.close();
        // Each round scans every live thread; bAlive stays true only if some ResolutionController
        // or ResolverThread survives all 100 checks.
        boolean bAlive = true;
        for (int i = 0; i < 100 && bAlive; i++) {
            Thread.sleep(100);
            bAlive = false;
            Iterator it = Thread.getAllStackTraces().keySet().iterator();
            while (it.hasNext()) {
                Object t = it.next();
                if (t instanceof ResolutionController || t instanceof ResolverThread)
                    bAlive = true;
            }
        }
        assertFalse(bAlive);
    }

    @Test(timeout = 60000)
    public void sessionLogHoldsProtocolEventsAndPrintedLines() throws Exception {
        TestClient client = new TestClient();
        ArrayList trialPlans = new ArrayList();
        client.resolve(205, TestClient.resourceLine("sample-conflict.txt", 0),
                new String[] {TestClient.resourceLine("sample-detections.txt", 1)}, trialPlans);
        client.close();

        // Each round re-reads the last session log in name order until it holds the close message
        // or the tries run out.
        String log = "";
        for (int i = 0; i < 100 && !log.contains("Client closed socket."); i++) {
            Thread.sleep(100);
            String[] names = new File(".").list();
            Arrays.sort(names);
            for (int j = 0; j < names.length; j++)
                if (names[j].startsWith("Aac_SessionLog_") && names[j].endsWith(".txt"))
                    log = new String(Files.readAllBytes(new File(names[j]).toPath()));
        }
        // The 205 request is logged under its vertical-resolve name, and trial plans are numbered
        // from 1.
        assertTrue(log.contains("CLIENT_TO_HOST_ResolveConflictVert"));
        assertTrue(log.contains("sending trial plan: #1"));
        assertTrue(log.contains("Client closed socket."));
    }
}

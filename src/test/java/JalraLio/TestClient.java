package JalraLio;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * A client of the resolution server for the tests, playing the CDTI side of the
 * protocol over a socket. The one JalraLioServer of the test JVM is started as
 * ServerStartMain starts it.
 */
public class TestClient {
    /**
     * There is one server for the whole JVM. Synchronizing on the class ensures that tests on
     * other threads start it only once.
     */
    private static JalraLioServer s_Server = null;

    private Socket m_Sock;
    private DataInputStream m_In;
    private DataOutputStream m_Out;

    /**
     * Connects to localhost:9654, starting the server first if no test has yet.
     */
    public TestClient() throws Exception {
        synchronized (TestClient.class) {
            if (s_Server == null) {
                s_Server = new JalraLioServer();
                s_Server.start();
            }
        }
        // The server may not be listening yet. Connecting is retried every 100 ms, and the 101st
        // refusal is thrown (about 10 s).
        for (int i = 0; m_Sock == null; i++) {
            try {
                m_Sock = new Socket("localhost", 9654);
            }
            catch (ConnectException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        // A silent server then fails a read with SocketTimeoutException after 30 s, within the 60
        // s test timeout.
        m_Sock.setSoTimeout(30000);
        m_In = new DataInputStream(m_Sock.getInputStream());
        m_Out = new DataOutputStream(m_Sock.getOutputStream());
    }

    /**
     * Reads line lineNo (counted from 0) of a test resource.
     */
    public static String resourceLine(String name, int lineNo) throws IOException {
        // A missing resource gives null here, which fails with a NullPointerException. A line past
        // the end gives null.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                TestClient.class.getResourceAsStream("/" + name)));
        String line = null;
        for (int i = 0; i <= lineNo; i++)
            line = reader.readLine();
        reader.close();
        return line;
    }

    /**
     * Sends a message code.
     */
    public void send(int iMsg) throws IOException {
        // Message codes are 4-byte big-endian ints, as DataOutputStream writes them.
        m_Out.writeInt(iMsg);
        m_Out.flush();
    }

    /**
     * Reads a message code.
     */
    public int read() throws IOException {
        return m_In.readInt();
    }

    /**
     * Sends a data line.
     */
    public void sendLine(String s) throws IOException {
        // Data lines are in the platform default charset, ended by '\n' alone.
        m_Out.write((s + "\n").getBytes());
        m_Out.flush();
    }

    /**
     * Reads a data line, byte by byte so that no message code is read ahead.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = m_In.read()) != '\n') {
            if (b < 0)
                throw new IOException("socket closed");
            bytes.write(b);
        }
        return bytes.toString().trim();
    }

    /**
     * Asks for the trial plan after a 230, then answers it with the detection line.
     * @return the trial plan line
     */
    public String tryTrialPlan(String detection) throws IOException {
        // The order is fixed: 430 gets the plan line, then 220 must be answered by 250 before the
        // detection is sent.
        send(430);
        String trialPlan = readLine();
        send(220);
        if (read() != 250)
            throw new IOException("no 250");
        sendLine(detection);
        return trialPlan;
    }

    /**
     * Runs a whole exchange: the request, the conflict, each trial plan answered
     * with the next detection line (the last one again once they run out), and
     * the resolution.
     * @param trialPlans gets the trial plan lines sent
     * @return the resolution line
     */
    public String resolve(int request, String conflict, String[] detections,
                          ArrayList trialPlans) throws IOException {
        send(request);
        if (read() != 340)
            throw new IOException("no 340");
        sendLine(conflict);
        int iMsg;
        while ((iMsg = read()) == 230)
            trialPlans.add(tryTrialPlan(detections[Math.min(trialPlans.size(), detections.length - 1)]));
        // Any code other than 230 or 400 ends the exchange.
        if (iMsg != 400)
            throw new IOException("unexpected " + iMsg);
        send(450);
        return readLine();
    }

    /**
     * Closes the connection.
     */
    public void close() throws IOException {
        m_Sock.close();
    }
}

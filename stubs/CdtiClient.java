/*
 * Stand-in for the CDTI (cockpit traffic display) client program, which cannot be had
 * here. It plays the client side of one resolution exchange with the server on
 * localhost:9654, answering each trial plan with the next line of a detection file.
 *
 * Run it as a single-file program, with the server started:
 *   java stubs/CdtiClient.java <request code> <conflict file> <detection file>
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CdtiClient {
    private static DataInputStream m_MsgIn;
    private static DataOutputStream m_MsgOut;

    /**
     * Sends the request, the conflict and the detection answers; prints each
     * trial plan and the resolution.
     */
    public static void main(String[] args) throws IOException {
        String conflict = Files.readAllLines(Paths.get(args[1])).get(0);
        List detections = Files.readAllLines(Paths.get(args[2]));
        int iDetection = 0;

        Socket sock = new Socket("localhost", 9654);
        m_MsgIn = new DataInputStream(sock.getInputStream());
        m_MsgOut = new DataOutputStream(sock.getOutputStream());
        m_MsgOut.writeInt(Integer.parseInt(args[0]));

        while (true) {
            switch (m_MsgIn.readInt()) {
                case 340:   // SendMeConflictData
                    sendData(conflict);
                    break;
                case 230:   // TryTrialPlan
                    m_MsgOut.writeInt(430);
                    sop("trial plan: " + readData());
                    m_MsgOut.writeInt(220);
                    break;
                case 250:   // SendMeDetectResult
                    sendData((String)detections.get(Math.min(iDetection++, detections.size() - 1)));
                    break;
                case 400:   // ResolutionDone
                    m_MsgOut.writeInt(450);
                    sop("resolution: " + readData());
                    sock.close();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Send a data line to the server.
     */
    private static void sendData(String strOut) throws IOException {
        m_MsgOut.write((strOut + "\n").getBytes());
    }

    /**
     * Read a data line from the server, byte by byte so that no message code is read ahead.
     */
    private static String readData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = m_MsgIn.read()) != '\n' && b >= 0)
            bytes.write(b);
        return bytes.toString().trim();
    }

    /**
     * Simple print to stdout
     */
    private static void sop(String s) {
        System.out.println(s);
    }
}

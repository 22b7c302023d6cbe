/*
 * Calls the decoders directly on hand-built lines. Malformed lines must throw a RuntimeException
 * with the parsing message, and equal lines must decode to conflicts that hash alike. A detection
 * with an unknown error code decodes to null. The long flight form fills top of climb and descent,
 * and the short form leaves them null.
 */
package JalraLio.decoders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.util.HashSet;

import org.junit.Test;

/**
 * The decoders' field-count rules and the flight form with top of climb and descent.
 */
public class DecoderTest {
    /**
     * One trajectory point of nine ':'-separated fields; the point test drops the last field to
     * leave eight.
     */
    private static final String POINT = "40.0:-98.887:35000.0:1000:450:280:90:90:0";
    /**
     * What follows a flight's id and type in the short form; putting two more points after the
     * type gives the long form with top of climb and descent.
     */
    private static final String FLIGHT_TAIL = "&" + POINT + "&" + POINT + "&" + POINT + "&" + POINT
            + "&40.0#-98.887@40.0#-97.25524&280&0.78&35000.0&450&280&0.78&OWN101&3000";

    /**
     * kind picks the decoder, and any other kind goes to ResolutionErrorDecoder. fail throws an
     * AssertionError, which is not a RuntimeException, so the catch does not hide it.
     */
    private static void assertParsingFails(String line, String kind) {
        try {
            if (kind.equals("conflict"))
                ConflictDecoder.decode(line);
            else if (kind.equals("flight"))
                ConflictFlightDataDecoder.decode(line);
            else if (kind.equals("point"))
                ConflictPointDecoder.decode(line);
            else if (kind.equals("route"))
                RouteDecoder.decode(line);
            else
                ResolutionErrorDecoder.decode(line);
            fail(kind + " decoded: " + line);
        }
        catch (RuntimeException e) {
            assertEquals("Data Stream Parsing Failed!", e.getMessage());
        }
    }

    @Test
    public void wrongFieldCountsFailParsing() {
        String flight = "101&B737" + FLIGHT_TAIL;
        assertParsingFails("1000%" + flight + "%" + flight + "%1550%1510%10~-5", "conflict");
        // The flight line with its type field removed.
        assertParsingFails("101" + FLIGHT_TAIL, "flight");
        assertParsingFails("40.0:-98.887:35000.0:1000:450:280:90:90", "point");
        assertParsingFails("40.0#-98.887@40.0", "route");
        // A detection with two points, then one with only the code.
        assertParsingFails("0;" + POINT + ";" + POINT, "detection");
        assertParsingFails("0", "detection");
    }

    @Test
    public void equalDecodedConflictsHashAlike() throws Exception {
        String line = JalraLio.TestClient.resourceLine("sample-conflict.txt", 0);
        HashSet set = new HashSet();
        set.add(ConflictDecoder.decode(line));
        assertTrue(set.contains(ConflictDecoder.decode(line)));
    }

    @Test
    public void detectionWithUnknownErrorCodeGivesNull() {
        // The line has the same shape as a valid detection; only the code 7 differs.
        assertNull(ResolutionErrorDecoder.decode("7;" + POINT));
    }

    @Test
    public void fullFlightFormReadsTopOfClimbAndDescent() {
        String toc = "40.0:-99.5:35000.0:700:450:280:90:90:0";
        String tod = "40.0:-93.0:35000.0:3000:450:280:90:90:0";
        ConflictFlightData cfd = ConflictFlightDataDecoder.decode("101&B737&" + toc + "&" + tod + FLIGHT_TAIL);
        assertEquals(-99.5, cfd.topOfClimb.longitudeDegrees, 0.0);
        // The fourth point field, 3000, comes back as 3000000, a factor of 1000.
        assertEquals(3000000L, cfd.topOfDescent.time);
        assertEquals("OWN101", cfd.flightName);
        assertEquals(3000.0, cfd.finalFixAltitudeFeet, 0.0);
        assertNull(ConflictFlightDataDecoder.decode("101&B737" + FLIGHT_TAIL).topOfClimb);
    }
}

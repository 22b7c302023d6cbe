/*
 * Checks the geometry helpers against values recomputed with the same rhumb-line functions. It
 * covers turn-back distances, delay maneuvers for one flight against both, the climb test,
 * distance along a waypoint list, waypoint expansion and the waypoint list built from a flight.
 * Positions are written in degrees and turned into radians before each call.
 */
package nasa.arc.aac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JalraLio.TestClient;
import JalraLio.decoders.ConflictDecoder;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The route geometry that the turn and path-stretch maneuvers rest on, on the
 * sample conflict (both flights eastbound at 35000 ft) and on small routes.
 */
public class RouteGeometryTest {

    /**
     * Replaces one substring of the sample line before decoding; sample("", "") leaves the line
     * unchanged.
     */
    private static Conflict sample(String from, String to) throws Exception {
        return ConflictDecoder.decode(TestClient.resourceLine("sample-conflict.txt", 0).replace(from, to));
    }

    private static Util.Waypoint wp(double latDegrees, double lonDegrees) {
        return new Util.Waypoint(Math.toRadians(latDegrees), Math.toRadians(lonDegrees));
    }

    @Test
    public void turnbackDistanceRunsFromAuxPointToReturnWaypoint() throws Exception {
        Conflict c = sample("", "");
        ArrayList turns = AnalyticalTurnUtil.getAnalyticalTurns(c, c.firstFlight);
        int nChecked = 0;
        for (int i = 0; i < turns.size(); i++) {
            TurnUtil.Turn t = (TurnUtil.Turn)turns.get(i);
            // Only valid type-2 turns are checked. Their turn-back point (lattb, lngtb) is in
            // degrees, and wpind indexes the flight's future route.
            if (t.type != 2 || !t.isValid)
                continue;
            Position aux = new Position(Math.toRadians(t.lattb), Math.toRadians(t.lngtb));
            Position ret = new Position((ConflictFlightData.RoutePoint)c.firstFlight.futureRoute.get(t.wpind));
            // d2wp must equal the rhumb-line distance from the turn-back point to the route point
            // it returns to.
            assertEquals(aux.getRhumlineTo(ret).distance, t.d2wp, 1e-6);
            nChecked++;
        }
        // Fails if no turn was checked at all, which would otherwise pass silently.
        assertTrue(nChecked > 0);
    }

    @Test
    public void secondFlightDelayManeuversMatchThoseFoundForBothFlights() throws Exception {
        // the second flight's loss of separation moved north, so its course differs from the first's
        Conflict c = sample("&40.0:-97.40385:35000.0:1540:420:280:90:90:0&",
                "&40.2:-97.40385:35000.0:1540:420:280:90:90:0&");
        // Both searches use the same turn parameters and the range 0 to 100. The two-flight search
        // tags each turn with its flight in ac.
        TurnUtil.TurnParams p = new TurnUtil.TurnParams(c, 4);
        ArrayList both = PathStretchUtil.getDelayManeuvers(c, p, 0.0, 100.0);
        ArrayList second = PathStretchUtil.getDelayManeuvers(c, c.secondFlight, p, 0.0, 0.0, 100.0);
        String expected = "";
        for (int i = 0; i < both.size(); i++) {
            TurnUtil.Turn t = (TurnUtil.Turn)both.get(i);
            // Only the second flight's turns are kept, each as heading, distance to turn-back and
            // delay, in the order found.
            if (t.ac == 2)
                expected += t.R1hdg + " " + t.d2tb + " " + t.delay + "\n";
        }
        String found = "";
        for (int i = 0; i < second.size(); i++) {
            TurnUtil.Turn t = (TurnUtil.Turn)second.get(i);
            found += t.R1hdg + " " + t.d2tb + " " + t.delay + "\n";
        }
        // Non-empty, or two empty strings would match.
        assertTrue(expected.length() > 0);
        assertEquals(expected, found);
    }

    @Test
    public void cruisingFlightIsNotBeforeClimb() throws Exception {
        // The sample flight cruises at 35000 ft, so it must not count as before its climb.
        assertFalse(Util.isBeforeClimb(sample("", "").firstFlight));
    }

    @Test
    public void distanceToConflictCountsEveryLegBeforeIt() {
        ArrayList wpl = new ArrayList();
        wpl.add(wp(40.0, -99.0));
        wpl.add(wp(40.5, -98.0));
        wpl.add(wp(40.0, -97.0));
        // The start point lies west of the first waypoint. The conflict point (40.25, -97.5) is
        // the midpoint of the leg from waypoint 1 to waypoint 2. The expected distance is
        // therefore start to 0, 0 to 1, then 1 to the conflict point.
        double lat = Math.toRadians(40.0), lng = Math.toRadians(-100.0);
        double latFl = Math.toRadians(40.25), lngFl = Math.toRadians(-97.5);
        double expected = Util.getRhumblineVector(lat, lng, Math.toRadians(40.0), Math.toRadians(-99.0)).distance
                + Util.getRhumblineVector(Math.toRadians(40.0), Math.toRadians(-99.0),
                        Math.toRadians(40.5), Math.toRadians(-98.0)).distance
                + Util.getRhumblineVector(Math.toRadians(40.5), Math.toRadians(-98.0), latFl, lngFl).distance;
        TurnUtil.PathToConflictData data = TurnUtil.cnflctInWptList(lat, lng, latFl, lngFl, wpl, 450.0, 10.0);
        // 2 is the index of the waypoint that ends the leg holding the conflict point.
        assertEquals(2, data.iwp);
        assertEquals(expected, data.dist2FL, 1e-6);
    }

    @Test
    public void longSegmentAfterShortOneIsExpanded() {
        ArrayList wpl = new ArrayList();
        wpl.add(wp(40.0, -100.0));
        wpl.add(wp(40.0, -99.8));     // about 9 nm: nothing inserted
        wpl.add(wp(40.0, -95.8));     // about 184 nm: split in nine
        Util.expandWaypointList(Math.toRadians(40.0), Math.toRadians(-100.0), 450.0, wpl);
        // Three waypoints plus the eight points that split the long leg in nine make 11; the start
        // point is the first waypoint, so no leg is added before it.
        assertEquals(11, wpl.size());
    }

    @Test
    public void routePointsOffTrajectoryCountTheirLegOnceAndHeadToTheNextPoint() throws Exception {
        // the last route point moved north: the leg to it turns
        ConflictFlightData ac = sample("40.0#-92.35996", "41.0#-92.35996").firstFlight;
        ArrayList wpl = Waypoint.buildWaypointList(ac);
        // Rhumb-line legs are summed from the maneuver start position through every waypoint in
        // turn. The total must equal the last waypoint's stored distance.
        Position last = new Position(PathStretchUtil.getManeuverStartDelayPosistion(ac));
        double distance = 0;
        for (int i = 0; i < wpl.size(); i++) {
            distance += last.getRhumlineTo(((Waypoint)wpl.get(i)).location).distance;
            last = ((Waypoint)wpl.get(i)).location;
        }
        assertEquals(distance, ((Waypoint)wpl.get(wpl.size() - 1)).distance, 1e-6);
        Waypoint beforeLast = (Waypoint)wpl.get(wpl.size() - 2);
        // After the loop, last is the final waypoint. The heading of the waypoint before it must
        // point along the leg to it, normalised by headingCheck.
        double toLast = Util.headingCheck(beforeLast.location.getRhumlineTo(last).angle);
        assertEquals(toLast, beforeLast.heading, 1e-9);
    }
}

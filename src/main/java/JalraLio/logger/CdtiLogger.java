/*
 * Formats conflicts and resolution errors as readable records on the Logger inherited from
 * BaseLogger. logConflictData picks either a one-line summary or a multi-record dump built with
 * doFullCfdLog for each flight, and logResErr reuses the summary for failed resolutions. Times
 * stored in milliseconds are shown in seconds, and every time except the detection time itself is
 * printed relative to detection.
 */
package JalraLio.logger;

import jalvotec.nasagents.conflicts.Conflict;
import jalvotec.nasagents.conflicts.ConflictFlightData;
import jalvotec.nasagents.conflicts.ConflictPoint;

import java.util.ArrayList;
import java.util.Iterator;

import nasa.arc.aac.ResolutionError;

public class CdtiLogger extends BaseLogger {
	/**
	 * Holds the bSimple mode last passed to logConflictData; it is read only there, right after
	 * being set.
	 */
	boolean m_bSimpleConflictLog = false;	

	public CdtiLogger (boolean bUseFile)
	{
		super (bUseFile);
	}
	/**
	 * log Resolution Error Data
	 * @param resErr
	 * @param bIncludeConflictData
	 */
	public void logResErr(ResolutionError resErr, boolean bIncludeConflictData)
	{
		String str = "ResolutionError @@@@@@@@@@@@@@@===> ResErrType: ";
		// The error code is logged in every case; a successful resolution gets nothing more.
		str += resErr.errcode+" ";
		// if resolution succeeded
		if (resErr.success) { 
			m_Logger.info(str); 
			return;
		}
		// resolution must have failed
		str += "Intruder: ";
		// On failure newConflict must be set, because its second flight's name is read here; a
		// null conflict throws NullPointerException.
		str += resErr.newConflict.secondFlight.flightName;
		m_Logger.info(str);
		
		// The route summary is optional and goes out as a separate record after the error line.
		if (bIncludeConflictData)
			doSimpleLog(resErr.newConflict);
		return;
	}// end-of-logResErr()
	/**
	 * log conflict Data
	 * @param conflict
	 * @param bSimple
	 */
	public void logConflictData(Conflict conflict, boolean bSimple)
	{
		// Detection time goes from milliseconds to seconds and becomes the zero point for the
		// times logged below.
		double detectionTime = ((double)(conflict.detectionTime)) / 1000;
		// simple logging (only routes of both flights)
		m_bSimpleConflictLog = bSimple;
		if (m_bSimpleConflictLog){
			doSimpleLog(conflict);
		}else{
			// The banners bracket the ownship summary and both flights' data, each a separate
			// record, in this order.
			m_Logger.info("$$$$$$$$$$$$$$$$$$$$$ Conflict Data Begins $$$$$$$$$$$$$$$$$$$$$");
			String strOs ="Ownship: ";
			strOs += conflict.firstFlight.flightName+" ";
			// Example: detection at 100000 ms and closest approach at 160000 ms give 160.0 - 100.0
			// = 60.0 seconds after detection.
			double cpaTime = ((double)(conflict.closestApproachTime) / 1000) - detectionTime;
			double losTime = ((double)(conflict.firstLossOfSeparationTime) / 1000) - detectionTime;
			strOs +=("DetectionTime: "+ detectionTime + " "+"MinSep: "+ conflict.minimumSeparation+" "
					+ "tCpa: " + cpaTime + " " + "tLos: " + losTime + " ");
			m_Logger.info(strOs);
			doFullCfdLog(conflict.firstFlight, detectionTime); 
			doFullCfdLog(conflict.secondFlight, detectionTime);
			m_Logger.info("$$$$$$$$$$$$$$$$$$$$$ Conflict Data Ends $$$$$$$$$$$$$$$$$$$$$");
		}
	}// end-of-logConflictData()
	/**
	 * log a one-line conflict summary with the routes of both flights
	 * @param conflict
	 */
	protected void doSimpleLog(Conflict conflict) {
		double detectionTime = ((double)(conflict.detectionTime)) / 1000;
		// The LOS value is an offset from detection, e.g. 130000 ms against 100000 ms logs 30.0.
		double losTime = ((double)(conflict.firstLossOfSeparationTime) / 1000) - detectionTime;
		String str = "Conflict Data ========> ";
		str +=("LOS: "+  losTime + " "+"MinSep: "+ conflict.minimumSeparation+" ");
		
		str += "FirstFlight: ";
		str += conflict.firstFlight.flightName+" ";
		str += "Route: ";
		ArrayList routeList1 = conflict.firstFlight.futureRoute;
		ConflictFlightData.RoutePoint rp; 
		// The list is used raw, so each element is cast to RoutePoint, and any other type throws
		// ClassCastException. Each point prints as 'lat/lon ' with a trailing space.
		Iterator routeIter1 = routeList1.iterator();
		while ( routeIter1.hasNext()) {
			rp = (ConflictFlightData.RoutePoint) routeIter1.next();
			str += (rp.latitudeDegrees+"/");
			str += (rp.longitudeDegrees + " ");
		}//while (iter1)
		
		
		str += "SecondFlight: ";
		str += conflict.secondFlight.flightName+" ";
		str += "Route: ";
		ArrayList routeList2 = conflict.secondFlight.futureRoute;
		// The second route is appended to the same string, so the whole summary is one log record.
		Iterator routeIter2 = routeList2.iterator();
		while ( routeIter2.hasNext()) {
			rp = (ConflictFlightData.RoutePoint) routeIter2.next();
			str += (rp.latitudeDegrees+"/");
			str += (rp.longitudeDegrees + " ");
		}//while (iter2)
		
		
		m_Logger.info(str);
	}
	/**
	 * log Full Conflict Flight Data.
	 * @param cfd
	 * @param detectionTime
	 */
	protected void doFullCfdLog(ConflictFlightData cfd, double detectionTime) {

		
		// Logs a banner, the current position, the state at first loss of separation, the flight
		// plan, then one record per short-term trajectory point.
		m_Logger.info("$$$$$$$$$$$$$$$$$$$$$ Begin "+cfd.flightName+" flight Data: ---");
		
		String strPos = "$$$$$$ Current Position: ";
		// Each ETA is the point's time in seconds minus the detection time, so a point stamped
		// before detection shows a negative value.
		double curPosTime = (double)(cfd.currentPosition.time)/1000 - detectionTime;
		strPos += "ETA: "+ curPosTime + " ";
		strPos += "Lat/lon: ";
		strPos += cfd.currentPosition.latitudeDegrees+"/";
		strPos += cfd.currentPosition.longitudeDegrees + " ";
		strPos += "Alt: "+cfd.currentPosition.altitudeFeet+" ";
		strPos += "Heading: "+cfd.currentPosition.headingDegrees+" ";
		strPos += "TrueCourse: "+cfd.currentPosition.trueCourseDegrees+" ";
		strPos += "IAS: "+cfd.currentPosition.indicatedAirspeedKnots+" ";
		strPos += "TAS: "+cfd.currentPosition.trueAirspeedKnots+" ";
		strPos += "AltRt: "+cfd.currentPosition.altitudeRateFpm+" ";
		m_Logger.info(strPos);
		
		String strLos = "$$$$$$ Flight Data At LOS: ";
		// firstLossOfSeparation is used without a check, so it must be present for every flight
		// logged in full.
		double losTime = ((double)(cfd.firstLossOfSeparation.time))/1000 - detectionTime;
		strLos += "ETA: "+ losTime + " ";
		strLos += "Lat/lon: ";
		strLos += cfd.firstLossOfSeparation.latitudeDegrees+"/";
		strLos += cfd.firstLossOfSeparation.longitudeDegrees + " ";
		strLos += "Alt: "+cfd.firstLossOfSeparation.altitudeFeet+" ";
		strLos += "Heading: "+cfd.firstLossOfSeparation.headingDegrees+" ";
		strLos += "TrueCourse: "+cfd.firstLossOfSeparation.trueCourseDegrees+" ";
		strLos += "IAS: "+cfd.firstLossOfSeparation.indicatedAirspeedKnots+" ";
		strLos += "TAS: "+cfd.firstLossOfSeparation.trueAirspeedKnots+" ";
		strLos += "AltRt: "+cfd.firstLossOfSeparation.altitudeRateFpm+" ";
		m_Logger.info(strLos);

		
		String osRoute = "$$$$$$ FlightPlan: ";
		ArrayList routeList1 = cfd.futureRoute;
		ConflictFlightData.RoutePoint rp; 
		Iterator routeIter1 = routeList1.iterator();
		while ( routeIter1.hasNext()) {
			rp = (ConflictFlightData.RoutePoint) routeIter1.next();
			osRoute += (rp.latitudeDegrees+"/");
			osRoute += (rp.longitudeDegrees + " ");
		}//while (iter1)
		m_Logger.info(osRoute);	
		
		m_Logger.info("$$$$$$ Short Term Trajectory:");
		ArrayList osTrajList = cfd.shortTermTrajectory;
		ConflictPoint cp; 
		// The header is logged before the loop, so an empty trajectory leaves only that header
		// record.
		Iterator osTrajIter = osTrajList.iterator();
		while (osTrajIter.hasNext()) {
			cp = (ConflictPoint) osTrajIter.next();
			
			String strCp = "$$$ Traj Point: ";
			double cpTime = (double)(cp.time)/1000 - detectionTime;
			strCp += "ETA: "+ cpTime + " ";
			strCp += "Lat/lon: ";
			strCp += cp.latitudeDegrees+"/";
			strCp += cp.longitudeDegrees + " ";
			strCp += "Alt: "+cp.altitudeFeet+" ";
			strCp += "Heading: "+cp.headingDegrees+" ";
			strCp += "Track: "+cp.trueCourseDegrees+" ";
			strCp += "IAS: "+cp.indicatedAirspeedKnots+" ";
			strCp += "TAS: "+cp.trueAirspeedKnots+" ";
			strCp += "AltRt: "+cp.altitudeRateFpm+" "+"/EndOfPoint/";
			m_Logger.info(strCp);
		}//while (iter, osTraj)

	}// end-of-doFullCfdLog()

}// end-of-class

package JalraLio.decoders;

import jalvotec.nasagents.collectable.Resolution;
import jalvotec.nasagents.conflicts.Conflict;

import java.util.ArrayList;

import nasa.arc.aac.ResolutionError;

public class ResolutionErrorDecoder extends ConflictStreamParser{
	/**
	 * Entry point for decoding ResolutionError from a string stream.
	 * This method separates the input string  , which is in the format "errCode;errCode dependent ConflictData" into
	 * its component parts: a string of errCode and a string of errCode dependent
	 * ConflictData. It then  parses the errCode and calls the errCode dependent 
	 * decoder with the remaining data stream. 
	 * @param inStr
	 * @return the decoded ResolutionError, or null for an unhandled errCode
	 */
	public static ResolutionError decode(String inStr){
		int iErrCode = 99;
		Conflict conflict = null;
		ArrayList newTraj = null;
		ResolutionError resErr = null;
		// The input is "errCode;payload" and exactly two parts are required. The payload must not
		// contain ';', and "0;" splits to one part and throws.
		String[] strResError =inStr.split(rsErDelimiter);
		
		int i = 0;
		int iErrLength = strResError.length;
		// Verify length
		if(numFieldResolutionError != iErrLength)
			throw new RuntimeException("Data Stream Parsing Failed!");
		
		iErrCode = Integer.parseInt(strResError[i++]);
		switch (iErrCode) {
		// Code 0 carries a new trajectory instead of a conflict, so the conflict is passed as
		// null.
		case 0:
			// payload is a new trajectory
			newTraj = TrajectoryDecoder.decode(strResError[i++]);
			resErr = new ResolutionError(iErrCode, null, newTraj);
			break;
		case Resolution.ERR_CONFLICT_NOT_CLEARED:
		case Resolution.ERR_TERTIARY_CONFLICTS:
		case Resolution.ERR_DOWNSTREAM_CONFLICTS:
			// payload is the conflict data
			conflict = ConflictDecoder.decode(strResError[i++]);
			resErr = new ResolutionError(iErrCode, conflict);
			break;
		// Unlisted codes still pass the length check, but their payload is never parsed.
		default:
			break;
		}
		
		return resErr;
	}// end-of-decode()
}

/*
 * Sends a constant HTTP/1.0 JSON reply with result code 000000 and a test mac string, then closes
 * the output, reader and socket. The reader is only closed, never read.
 */
package org.velvoNo.server;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

import org.json.JSONObject;

public class LocalRequestHandler {

	public static void handAppMacRequest(OutputStream mOutput, String CRLF,
			Map<String, String> responseHeader, BufferedReader mBr,
			Socket mSocket) {
		try {
			String statusLine = "200 OK";
			
			// The colon is part of each key, and the header loop adds a space before the value.
			responseHeader.put("Content-Type:", "application/json");
			mOutput.write(("HTTP/1.0 " + statusLine + CRLF).getBytes());

			JSONObject resutlJson = new JSONObject();
			resutlJson.put("resultCode", "000000");
			
			JSONObject resutldata = new JSONObject();
			resutldata.put("mac", "this is a test mac address : EA:3C:5D:9H, response by app local server");
			
			resutlJson.put("resultData", resutldata);
			
			String entityBody = resutlJson.toString();

			// Write additional headers here if any, then write CRLF
			if (entityBody != null) {
				// Content-Length is the byte count of the body in the default charset, which
				// matches what is written below.
				responseHeader.put("Content-Length:", Integer.valueOf(entityBody.getBytes().length).toString());
			}
			for (Map.Entry<String, String> header : responseHeader.entrySet()) {
				// Write additional headers here, each string followed by CRLF
				mOutput.write((header.getKey()+ " " + header.getValue() + CRLF).getBytes());
			}
			// This empty line separates the headers from the body.
			mOutput.write(CRLF.getBytes());
			mOutput.write(entityBody.getBytes());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Cleanup runs after any write error; an exception in an earlier close skips the remaining
		// ones.
		try {
			mOutput.close();
			mBr.close();
			mSocket.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}

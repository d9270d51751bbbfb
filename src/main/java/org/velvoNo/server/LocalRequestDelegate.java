/*
 * Writes a fixed HTTP/1.0 JSON response to the client and then closes the stream, reader and
 * socket. The body holds result code 000000 and a constant mac string, and the request itself is
 * never read.
 */
package org.velvoNo.server;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

import org.json.JSONObject;

public class LocalRequestDelegate {

	public static void handAppMacRequest(OutputStream mOutput, String CRLF,
			Map<String, String> responseHeader, BufferedReader mBr,
			Socket mSocket) {
		try {
			String statusLine = "200 OK";
			
			// Header keys carry their own colon, so each header line is written as key, space,
			// value.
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
				// Length counts the default-charset bytes, the same bytes written as the body.
				responseHeader.put("Content-Length:", Integer.valueOf(entityBody.getBytes().length).toString());
			}
			for (Map.Entry<String, String> header : responseHeader.entrySet()) {
				// Write additional headers here, each string followed by CRLF
				mOutput.write((header.getKey()+ " " + header.getValue() + CRLF).getBytes());
			}
			// The bare CRLF ends the header block before the body.
			mOutput.write(CRLF.getBytes());
			mOutput.write(entityBody.getBytes());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Closing runs even if writing failed, but a failed close skips the later closes.
		try {
			mOutput.close();
			mBr.close();
			mSocket.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}

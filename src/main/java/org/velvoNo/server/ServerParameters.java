package org.velvoNo.server;

/**
 * What WebServer needs to start: the port, the folders it serves from and writes to, and the
 * settings read from the preferences.
 */
public class ServerParameters {
	public final int port;
	public final String wwwPath;
	public final String errorPath;
	public final String logPath;
	/** Requests answered at the same time. */
	public final int maxClients;
	/** Seconds a client may cache a served file (Cache-Control max-age). */
	public final int expirationCache;
	/** Whether a folder without index.html is answered with a listing of its files. */
	public final boolean directoryIndexing;

	public ServerParameters(int port, String wwwPath, String errorPath, String logPath,
			int maxClients, int expirationCache, boolean directoryIndexing) {
		this.port = port;
		this.wwwPath = wwwPath;
		this.errorPath = errorPath;
		this.logPath = logPath;
		this.maxClients = maxClients;
		this.expirationCache = expirationCache;
		this.directoryIndexing = directoryIndexing;
	}
}

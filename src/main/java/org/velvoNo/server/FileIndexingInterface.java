/*
 * Contract that produces an indexing string from a path and a URL.
 */
package org.velvoNo.server;

public interface FileIndexingInterface {
    public String getIndexing(String path, String url);
}

/*
 * Callback interface reporting a finished analysis with its path and extension.
 */
package com.base.download;

public interface FileAnalyzeListener {
    public void analyzeFinished(String path, String ext);
}

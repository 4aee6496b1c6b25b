/*
 * Callbacks from the finished-downloads fragment to its host: a title with flag, and a refresh
 * after deletes.
 */
package com.quabera.ui.download;

public interface CallBackListener
{
    public void onRefreshParentUI(String pTitle, boolean pType);
    
    public void onRefreshParentSpaceUI();
}

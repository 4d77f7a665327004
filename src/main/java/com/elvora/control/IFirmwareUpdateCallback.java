/*
 * Callback pair for firmware updates: integer progress reports, then a final status.
 */
package com.elvora.control;

public interface IFirmwareUpdateCallback
{

    public void updateProgress(int progress);
    public void  updateFinished(int status);


}

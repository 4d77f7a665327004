package com.elvora.cce.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvora.cce.lib.datatype.CCEDevice;
import com.elvora.cce.lib.module.ComplexControlEngine;

/**
 * Runs the messages the engine posts, on the engine's event thread. The codes are the engine's:
 * 1 an online device's pending messages, 8 eventing after a start, 10 a device found, 11 a device
 * changed, 13 a new Wi-Fi network, 14 the session's settings sync, 16 re-subscribing events.
 */
public class CCEEventHandler extends Handler
{
    public CCEEventHandler(Looper looper)
    {
        super(looper);
    }

    public void removeAllMessages()
    {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg)
    {
        ComplexControlEngine cce = ComplexControlEngine.singleton();
        if (cce == null)
            return;
        try
        {
            switch (msg.what)
            {
                case 1:
                    ((CCEDevice) msg.obj).sendPendingMessages();
                    break;
                case 8:
                case 16:
                    cce.activateSubscriptions();
                    break;
                case 10:
                case 11:
                    cce.syncCurrentSessionSettings();
                    break;
                case 13:
                    // A new network: the session restarts there (its own cache folder) and
                    // discovery starts again.
                    cce.stopCCE(false);
                    cce.startCCE();
                    cce.startDiscovery();
                    break;
                case 14:
                    cce.setCurrentSessionSettingsSynced(true);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            Logger.error("CCEEventHandler: ", e, false);
        }
    }
}

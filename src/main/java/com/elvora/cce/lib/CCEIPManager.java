/*
 * Starts and stops discovery on the CCE engine, on API 21 (Lollipop) and up only. The constructor
 * sets up the logger, WifiUtils and the engine. startCCE gives the engine the stored user id and
 * runs discovery on a background thread. stopCCE ends discovery, stops the engine and shuts
 * WifiUtils down. Both public methods swallow exceptions.
 */
package com.elvora.cce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.elvora.cce.lib.datatype.CCEStatus;
import com.elvora.cce.lib.module.ComplexControlEngine;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.cce.lib.utils.WifiUtils;

public class CCEIPManager {

    private final static String PROPERTY_ID = "UA-00000000-0";

    private Context context = null;
    /**
     * This is non-null while a discovery thread runs, so at most one runs at a time.
     */
    private Thread _threadStartCCEDiscovery = null;

    private ComplexControlEngine _CCE = null;
    private Logger _logger = null;

    public CCEIPManager(Context context){
        this.context = context;
        // Below Lollipop, _logger and _CCE stay null; startCCE and stopCCE repeat this check so
        // they never use them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            _logger = Logger.initInstance(context);
            WifiUtils.singleton(context.getApplicationContext());
            // CCE engine
            _CCE = ComplexControlEngine.singleton(context);
        }
    }

    private void startCCEDiscoveryInThread(boolean stopFirst){

        // A call while a thread is still running returns without starting or queuing another.
        if (_threadStartCCEDiscovery == null) {
            _threadStartCCEDiscovery = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _logger.devDebug("startCCEDiscoveryInThread: CCE Start Discovery...");
                        // Discovery runs only with an engine and a Wi-Fi connection; the CCE
                        // session is started first if needed.
                        if ((_CCE != null) && (WifiUtils.singleton(null).isConnected())) {
                            if (!_CCE.isCCESessionStarted()) {
                                _CCE.startCCE();
                            }
                            // START CCE discovery process
                            CCEStatus result = _CCE.startDiscovery();
                            _logger.devDebug("CCE Start discovery result: " + result.toString());
                        }
                    }catch (Exception e){
                        _logger.error("startCCEDiscoveryInThread: " + e.toString());
                    }finally {
                        // This is cleared in finally so a later call can start a new thread, even
                        // after an exception.
                        _threadStartCCEDiscovery = null;
                    }
                }
            });
            _threadStartCCEDiscovery.start();
        }
    }

    public void startCCE() {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The id is empty when QS_USER_ID is not stored.
                String userId = prefs.getString("QS_USER_ID", "");
                _CCE.cce_qs_set_id(userId);
                startCCEDiscoveryInThread(false);
            }
        }catch (Exception e) {

        }
    }

    public void stopCCE() {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Discovery is stopped before the engine itself.
                _CCE.stopDiscovery();
                _CCE.stopCCE(false);
                WifiUtils.singleton(context).shutdown();
            }
        }catch (Exception e) {

        }
    }
}

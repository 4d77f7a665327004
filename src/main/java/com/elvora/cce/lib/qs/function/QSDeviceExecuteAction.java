/*
 * Wraps a prepared invocation, such as one from QSSetRfConfig.getAction, which QSDeviceExecute
 * sends as its action parameter.
 */
package com.elvora.cce.lib.qs.function;

import com.elvora.qs.datatype.FunctionInvocation;

/**
 * Functional object for device_execute <action>
 */
public class QSDeviceExecuteAction {

    private final FunctionInvocation mFunctionInvocation;

    QSDeviceExecuteAction(FunctionInvocation action) {
        mFunctionInvocation = action;
    }

    FunctionInvocation getFunctionInvocation() {
        return mFunctionInvocation;
    }
}

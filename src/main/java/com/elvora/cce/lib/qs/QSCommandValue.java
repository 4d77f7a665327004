/*
 * Holds the single string constant "ok" for command values.
 */
package com.elvora.cce.lib.qs;

public final class QSCommandValue {
    public static final String OK = "ok";
}

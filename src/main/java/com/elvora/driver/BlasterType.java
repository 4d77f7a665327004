/*
 * Declares nine fixed blaster type constants, the first being Unkown.
 */
package com.elvora.driver;

public enum BlasterType
{
    Unkown,
    QSIRBlaster,
    QSIROEMBlaster,
    QSMiniBlaster,
    BLEBlaster,
    QSIONEBlaster,
    QSITWOBlaster,
    ConsumerIr,
    SmartControl
}

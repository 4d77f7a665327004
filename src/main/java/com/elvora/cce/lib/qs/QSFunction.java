/*
 * Enumerates function names with protocol strings that toString returns. Constants shared with
 * QSCommandType carry the same strings, but this enum lacks GetDeviceByIdExtended and GetStackInfo
 * and adds two RF configuration entries.
 */
package com.elvora.cce.lib.qs;

public enum QSFunction {
    Init("qs_init"),
    Start("qs_start"),
    Stop("qs_stop"),
    Shutdown("qs_shutdown"),
    GetScriptVersion("qs_get_script_version"),
    GetDeploymentId("qs_get_deployment_id"),
    ActivateDiscoveryMethod("qs_activate_discovery_method"),
    DeactiveDiscoveryMethod("qs_deactivate_discovery_method"),
    DeviceExecute("qs_device_execute"),
    GetDeviceList("qs_device_list"),
    GetDeviceById("qs_device_by_id"),
    /**
     * Ordinals diverge from QSCommandType from here on: GetDeviceServices is 11 here and 12 there,
     * so mapping between the enums must go by name or string.
     */
    GetDeviceServices("qs_device_services"),
    GetDeviceCommands("qs_device_commands"),
    GetDeviceSetupCommands("qs_device_setup"),
    DeviceStatusEvent("qs_device_status_events"),
    DeviceStatusFilter("qs_device_status_filter"),
    HistoryGetDeviceStatus("qs_history_get_device_status"),
    HistoryGetDeviceStatusByTimeRange("qs_history_get_device_status_by_time_range"),
    HistoryGetDeviceStatusCount("qs_history_get_device_status_count"),
    HistoryGetDeviceStatusCountByTimeRange("qs_history_get_device_status_count_by_time_range"),
    ShareCurrentDeviceStatus("qs_share_current_device_status"),
    ShareHistoryDeviceStatus("qs_share_history_device_status"),
    ClearSessionData("qs_clear_session_data"),
    /**
     * The RF entries' strings lack the qs_ prefix that every other constant uses.
     */
    RFConfigureRemote("config_set_configuration"),
    @Deprecated
    RFConfigurePair("config_pair");

    QSFunction(String s){
        this.stringValue = s;
    }

    private String stringValue;

    @Override
    public String toString(){
        return this.stringValue;
    }
}

/*
 * Holds discovered UPnP devices in a HashMap keyed by location URL, USN uuid and device type, so
 * one device seen at two locations or with two types forms two entries. Lookups scan all entries
 * and treat a null field in the search key as a wildcard. add reports whether an entry is new,
 * changed or unchanged. The class has no locking of its own; DeviceDiscoverer wraps its calls from
 * the discovery thread and from getDevices in blocks synchronized on the instance.
 */
package com.elvora.devicediscovery;

import ssdp.Urn;

import com.elvora.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

//=============================================================================
class DeviceRegistry
{
  //---------------------------------------------------------------------------
  private static class DeviceKey
  {
    /**
     * Any field may be null; Objects.equals in equals treats two nulls as equal.
     */
    URL location;
    UUID uuid;
    Urn deviceType;
    
    public DeviceKey(UPnPDevice device) 
    {
      location = device.getLocation();
      uuid = device.getUsnUuid();
      deviceType = device.getDeviceType();
    }

    public DeviceKey(URL _location, UUID _uuid, Urn _deviceType)
    {
      location = _location;
      uuid = _uuid;
      deviceType = _deviceType;
    }

    @Override
    public boolean equals(Object o) {
      if (o == null || !(o instanceof DeviceKey)) {
        return false;
      }
      DeviceKey key = (DeviceKey)o;
      return  Objects.equals(location, key.location) &&
              Objects.equals(uuid, key.uuid) &&
              Objects.equals(deviceType, key.deviceType) ;
    }

    /**
     * The three fields are joined into one string, so equal keys hash alike as long as equal
     * fields print the same; a null field prints as "null".
     */
    @Override
    public int hashCode() {
        String keyText = location + "/" + uuid + ":" + deviceType;
        return keyText.hashCode();
    }
  }

  //---------------------------------------------------------------------------
  public enum AddResult
  {
    /**
     * add returns only the first three values; FAILED serves as the caller's initial value.
     */
    ADD_SUCCESS,
    UPDATE_SUCCESS,
    SAME_RECORD_EXIST,
    FAILED
  }

  //---------------------------------------------------------------------------
  private HashMap<DeviceKey, UPnPDevice> devices = new HashMap<DeviceKey, UPnPDevice>();

  //---------------------------------------------------------------------------
  /**
   * This function will also perform filtering if necessary.
   */
  private UPnPDevice[] findMatching(DeviceKey... keys)
  {
    // Each entry is tested against the filters in order, and the break adds it at most once even
    // when several filters match. The all-null key used by getAll matches every entry; the result
    // order follows HashMap iteration and is unspecified.
    Iterator<Map.Entry<DeviceKey, UPnPDevice>> iter =
      devices.entrySet().iterator();
    ArrayList<UPnPDevice> result = new ArrayList<UPnPDevice>();
    Logger.singleton().devDebug("Num item:" + devices.entrySet().size());
    while(iter.hasNext()) {
      Map.Entry<DeviceKey, UPnPDevice> item = iter.next();
      DeviceKey dk = item.getKey();

      for(DeviceKey filter : keys) {
        if (filter.uuid != null && filter.deviceType != null) {
          Logger.singleton().devDebug("Search: " + filter.uuid.toString() + "::" + filter.deviceType);
          Logger.singleton().devDebug("Item:   " + dk.uuid.toString() + "::" + dk.deviceType);
        }

        // uuid MUST match if present
        if (filter.uuid == null || filter.uuid.equals(dk.uuid)) {
          // device type MUST match if present
          if (filter.deviceType == null || filter.deviceType.equals(dk.deviceType)) {
            // location MUST match if present
            if (filter.location == null || filter.location.equals(dk.location)) {
              UPnPDevice device = item.getValue();
              result.add(device);
              break;
            }
          }
        }
      }
    }
    return (result.toArray(new UPnPDevice[0]));
  }

  //---------------------------------------------------------------------------
  public AddResult add(UPnPDevice device)
  {
    // Keys with null fields are logged but still stored.
    DeviceKey key = new DeviceKey(device);
    if (key.location == null) {
      Logger.singleton().devDebug("add location is null");
    }
    if (key.uuid == null) {
      Logger.singleton().devDebug("add uuid is null");
    }
    if (key.deviceType == null) {
      Logger.singleton().devDebug("add deviceType is null");
    }
    AddResult result = AddResult.ADD_SUCCESS;
    // put replaces any entry with an equal key. The previous device's codeset info is carried into
    // the new object, and the descriptions are compared with equals. For example, a repeated alive
    // message with the same description gives SAME_RECORD_EXIST, although the stored object is
    // still the new one.
    UPnPDevice previous = devices.put(key, device);
    if (previous == null) {
      Logger.singleton().devDebug("Add service:" + key.location + "::" + key.uuid + "::" + key.deviceType);
      result = AddResult.ADD_SUCCESS;
    }
    else {
      Logger.singleton().devDebug("Update service:" + key.location + "::" + key.uuid + "::" + key.deviceType);
      device.copyCodesetInfo(previous);
      if (previous.getDescription().equals(device.getDescription())) {
        result = AddResult.SAME_RECORD_EXIST;
      }
      else
      {
        result = AddResult.UPDATE_SUCCESS;
      }
    }
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Clear all devices in the registry
   */
  public void clear()
  {
    devices.clear();
  }

  //---------------------------------------------------------------------------
  /**
   * Remove the given device, as well all devices that corresponds to the 
   * device.
   */
  public void remove(UPnPDevice device)
  {
    // A null device is ignored; otherwise entries whose key equals the device's key are removed,
    // which is at most one because map keys are unique.
    if (device != null) {
      Iterator<Map.Entry<DeviceKey, UPnPDevice>> iter = devices.entrySet().iterator();
      DeviceKey key = new DeviceKey(device);
      while(iter.hasNext()) {
        Map.Entry<DeviceKey, UPnPDevice> item = iter.next();
        DeviceKey dk = item.getKey();
        if (dk.equals(key)) {
          iter.remove();
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  public UPnPDevice[] getAll()
  {
    return findMatching(new DeviceKey(null, null, null));
  }

  //---------------------------------------------------------------------------
  /**
   * Find the devices matching the given location, uuid and device type.
   * 
   * @param location - Location to search for
   * @param uuid - The uuid associated with the location
   * @param deviceType - The device type to search for
   * @return the matching devices
   * @throws MalformedURLException - Thrown if location is not a valid URL
   */
  public UPnPDevice[] findByLocation(
    String location,
    UUID uuid,
    Urn deviceType
    )
    throws MalformedURLException
  {
    // new URL throws MalformedURLException for an unparsable string, and the exception passes to
    // the caller.
    return findByLocation(new URL(location), uuid, deviceType);
  }

  public UPnPDevice[] findByLocation(
    URL location,
    UUID uuid,
    Urn deviceType)
  {
    DeviceKey key = new DeviceKey(location, uuid, deviceType);
    return findMatching(key);
  }

  //---------------------------------------------------------------------------
  public UPnPDevice[] findByUuidAndType(UUID uuid, Urn deviceType)
  {
    // The null location makes the match cover every location, so all entries with this uuid and
    // type are returned; a null uuid or type widens it further.
    return findMatching(new DeviceKey(null, uuid, deviceType));
  }
}

/*
 * Runs SSDP discovery of UPnP devices on a background thread and keeps a registry of the devices
 * it finds. The public methods move the DiscoveryState field and start or stop a DiscoveryThread.
 * That thread holds a Wi-Fi multicast lock and joins the multicast group. It sends an M-SEARCH
 * request, then for up to 180 seconds receives datagrams, fetches each device description through
 * LocationCache and updates DeviceRegistry. Listener callbacks run on the discovery thread, and
 * registry access is synchronized on the registry object so getDevices can be called from other
 * threads.
 */
package com.elvora.devicediscovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import ssdp.LocationProvider;
import ssdp.SearchResponse;
import ssdp.AliveNotification;
import ssdp.ByebyeNotification;
import ssdp.UpdateNotification;
import ssdp.SearchRequests;
import ssdp.DiscoveryMessage;
import ssdp.SsdpMessage;
import ssdp.SsdpMessageFactory;
import ssdp.MaxAgeProvider;

import com.elvora.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParserException;

public class DeviceDiscoverer
{
  private Context                                 context;
  /**
   * Reference counting is switched on in the constructor, so each acquire at the start of a thread
   * run needs the matching release at its end.
   */
  private WifiManager.MulticastLock               multicastLock;
  /**
   * Created inside run on the discovery thread but closed by stopThread on the caller's thread, so
   * both threads reach this field.
   */
  private MulticastSocket                         multicastSocket;
  
  /**
   * Written by the caller's thread and also by the discovery thread, which sets STARTED and
   * RECEIVER_STOPPED.
   */
  private DiscoveryState                          state             = DiscoveryState.IDLE;
  private DiscoveryThread                         discoveryThread;
  private LocationCache                           locationCache;
  private DeviceRegistry                          deviceRegistry;

  /**
   * When true, the receive loop breaks after its first pass: one search and a single receive
   * attempt of up to one second.
   */
  private boolean                                 stopRequested = false;
  private DeviceDiscoveryEventListener            listener      = null;
  
  //---------------------------------------------------------------------------  
  private enum DiscoveryState
  {
    IDLE,
    STARTING,
    STARTED,
    SUSPENDING,
    SUSPENDED,
    RESUMING,
    CLOSING,
    /**
     * Set by the thread itself when run finishes, whether by timeout, stopRequested, error or
     * stopThread; the Thread object must still be joined before a new one starts.
     */
    RECEIVER_STOPPED
  }
  
  //---------------------------------------------------------------------------  
  public DeviceDiscoverer(Context _context)
  {
    context = _context;
    WifiManager wifimanager = (WifiManager)(_context.getSystemService(Context.WIFI_SERVICE));
    multicastLock = wifimanager.createMulticastLock("multicastLock");
    // With reference counting on, a release without a prior acquire throws, which is why release
    // happens only at the end of run.
    multicastLock.setReferenceCounted(true);
    locationCache = new LocationCache();
    deviceRegistry = new DeviceRegistry();
  }

  //---------------------------------------------------------------------------  
  private void startThread()
  {
    // A new Thread object is needed for each start because a Java Thread can run only once.
    discoveryThread = new DiscoveryThread();
    discoveryThread.start();
  }
  
  //---------------------------------------------------------------------------  
  private void stopThread()
  {
    // Closing the socket first makes a blocked receive throw at once instead of waiting out its
    // one-second timeout, so the join below returns quickly.
    if (multicastSocket != null) {
      Logger.singleton().debug("multicast close");
      multicastSocket.close();
    }
    if (discoveryThread != null) {
      discoveryThread.interrupt();
      // The join is retried when the calling thread is interrupted, so stopThread returns only
      // after the discovery thread has ended.
      while(true) {
        try {
          discoveryThread.join();
          break;
        } catch(InterruptedException e){
        }
      }
      discoveryThread = null;
    }
    multicastSocket = null;
  }

  //---------------------------------------------------------------------------  
  // Resume the device discovery thread if it is suspended or its receiver
  // has stopped.
  public void resume()
  {
    // A finished thread is first joined and treated as suspended, so the next check starts a new
    // thread; in IDLE, STARTED and the transitional states nothing happens.
    if (state == DiscoveryState.RECEIVER_STOPPED) {
      stopThread();
      state = DiscoveryState.SUSPENDED;
    }
    if (state == DiscoveryState.SUSPENDED) {
      state = DiscoveryState.RESUMING;
      startThread();
    }
  }

  //---------------------------------------------------------------------------  
  public void startDiscovery(
    boolean _stopRequested,
    DeviceDiscoveryEventListener _listener
    )
  {
    // reset leaves the state IDLE, with an empty cache and registry and no listener, so each call
    // begins a fresh run from STARTING.
    reset();
    if (state == DiscoveryState.RECEIVER_STOPPED) {
      stopThread();
      state = DiscoveryState.SUSPENDED;
    }
    boolean start = false;
    if (state == DiscoveryState.IDLE) {
      state = DiscoveryState.STARTING;
      start = true;
    }
    else if (state == DiscoveryState.SUSPENDED) {
      state = DiscoveryState.RESUMING;
      start = true;
    }

    // These are written before startThread; Thread.start makes these writes visible to the new
    // thread's run.
    stopRequested = _stopRequested;
    listener = _listener;
    if (start) {
      Logger.singleton().debug("--- Start discovery...");
      startThread();
    }
  }
  
  //---------------------------------------------------------------------------  
  public UPnPDevice[] getDevices()
  {
    // getAll builds a new array, so callers can iterate the result without holding the registry
    // lock.
    UPnPDevice[] result = null;
    synchronized (deviceRegistry) {
      result = deviceRegistry.getAll();
    }
    return result;
  }

  //---------------------------------------------------------------------------  
  public void reset()
  {
    // The thread is stopped before the cache and registry are cleared, so it cannot write into
    // them after they are emptied.
    if (state != DiscoveryState.IDLE) {
      stopThread();
      locationCache.clear();
      deviceRegistry.clear();
      listener = null;
      state = DiscoveryState.IDLE;
    }
  }

  //---------------------------------------------------------------------------  
  public void suspend()
  {
    // Unlike reset, this keeps the location cache, registry and listener, so a later resume
    // continues with the devices already known. The thread sets RECEIVER_STOPPED as it ends, and
    // that value is overwritten with SUSPENDED once the join returns.
    if (state == DiscoveryState.STARTING ||
        state == DiscoveryState.STARTED ||
        state == DiscoveryState.RESUMING ||
        state == DiscoveryState.RECEIVER_STOPPED) {
      state = DiscoveryState.SUSPENDING;
      stopThread();
      state = DiscoveryState.SUSPENDED;
    }
  }

  //---------------------------------------------------------------------------  
  private class DiscoveryThread
    extends Thread
  {
    /**
     * Sends one default M-SEARCH request to port 1900 of the given address.
     */
    private void sendSearch(InetAddress dstAddress)
      throws IOException
    {
      ArrayList<SsdpMessage> msearchMsgList = new ArrayList<SsdpMessage>();
      msearchMsgList.add(SearchRequests.createDefaultSearchRequest(false));
      for (SsdpMessage msg: msearchMsgList) {
          // The packet length is the UTF-8 byte count, not the character count of the message
          // text.
          byte[] msgBuff = msg.toString().getBytes("UTF-8");
          Logger.singleton().devDebug("Send:" + msg.toString());
          DatagramPacket pack = new DatagramPacket(
            msgBuff,
            msgBuff.length,
            dstAddress,
            1900);
          multicastSocket.send(pack);
      }
    }

    /**
     * Waits up to the socket timeout for one datagram and returns true if one arrived, even if it
     * could not be parsed. Timeouts, XML errors and bad locations are logged and swallowed; other
     * IOExceptions, including the one raised when stopThread closes the socket, propagate and end
     * the loop in run.
     */
    private boolean receiveAndProcess()
      throws IOException
    {
      boolean received = false;

      // A datagram longer than 4096 bytes is truncated to the buffer size by receive.
      byte[] rbuf = new byte[4096];
      DatagramPacket pack = new DatagramPacket(rbuf, rbuf.length);
      try {
        multicastSocket.receive(pack);
        received = true;
        String msgText = new String(pack.getData(), 0, pack.getLength(), "UTF-8");
        DiscoveryMessage msg = SsdpMessageFactory.parseMessageText(msgText);
        if (msg != null) {
          if (msg instanceof AliveNotification || msg instanceof SearchResponse) {
            Logger.singleton().debug("device alive or Msearch response");
            // Both message kinds carry a location and a max-age; the casts rely on them
            // implementing LocationProvider and MaxAgeProvider.
            String location = ((LocationProvider)msg).getLocation();
            int maxAge = ((MaxAgeProvider)msg).getMaxAge();
            // lookup returns the cached description while it is still within maxAge, and an empty
            // string when the fetch fails, in which case the message is ignored.
            String description = locationCache.lookup(location, maxAge);
            if (description.length() > 0) {
              UPnPDevice device = null;
              if (msg instanceof AliveNotification) {
                device = new UPnPDevice((AliveNotification)msg, description);
              }
              else {
                device = new UPnPDevice((SearchResponse)msg, description);
              }
              // A SAME_RECORD_EXIST result matches no case below, so a repeated announcement with
              // an unchanged description triggers no callback.
              DeviceRegistry.AddResult result = DeviceRegistry.AddResult.FAILED;
              synchronized (deviceRegistry) {
                result = deviceRegistry.add(device);
              }
              if (listener != null) {
                UPnPDevice[] devices = getDevices();
                switch (result) {
                  case ADD_SUCCESS:
                    listener.deviceFound(device, devices);
                    break;
                  case UPDATE_SUCCESS:
                    listener.deviceUpdated(device, devices);
                    break;
                }
              }
            }
          }
          else if (msg instanceof UpdateNotification) {
            Logger.singleton().debug("device update");
            String location = ((UpdateNotification)msg).getLocation();
            // A maxAge of 0 makes lookup skip the cached copy and fetch again, so the update sees
            // the new description.
            String description = locationCache.lookup(location, 0);
            if (description.length() > 0) {
              UPnPDevice[] devices = null;
              synchronized (deviceRegistry) {
                // The String overload can throw MalformedURLException, caught below; null uuid or
                // urn fields act as wildcards in the match.
                devices = deviceRegistry.findByLocation(location, msg.getUsn().getUuid(), msg.getUsn().getUrn());
              }
              for (UPnPDevice device : devices) {
                // Descriptions are replaced on the registry's own objects, outside the lock.
                device.updateDescription(description);
              }
              if (listener != null) {
                UPnPDevice[] all = getDevices();
                for (UPnPDevice device : devices) {
                  listener.deviceUpdated(device, all);
                }
              }
            }
          }
          else if (msg instanceof ByebyeNotification) {
            Logger.singleton().debug("device byebye");
            UPnPDevice[] devices = null;
            synchronized (deviceRegistry) {
              // The lookup and removal share one lock, so getDevices never sees a partial removal;
              // listeners get each removed device together with the remaining list.
              devices = deviceRegistry.findByUuidAndType(msg.getUsn().getUuid(), msg.getUsn().getUrn());
              for (UPnPDevice device : devices) {
                deviceRegistry.remove(device);
              }
            }
            if (listener != null) {
              UPnPDevice[] all = getDevices();
              for (UPnPDevice device : devices) {
                listener.deviceRemoved(device, all);
              }
            }
          }
          else {
            Logger.singleton().debug("Unknown object");
          }
        }
      } catch(SocketTimeoutException e){
        // A timeout every second is normal; it lets run re-check the elapsed time, interruption
        // and stopRequested.
        if (Logger.singleton() != null)
          Logger.singleton().debug("timeout: " + e.toString());
      } catch (XmlPullParserException e) {
        if (Logger.singleton() != null)
          Logger.singleton().error("XML decode exception: " + e.toString());
      } catch (MalformedURLException e) {
        if (Logger.singleton() != null)
          Logger.singleton().error("Invalid location: " + e.toString());
      }

      return received;
    }
    
    /**
     * Without the override, returns every non-loopback, non-link-local address of every interface,
     * IPv4 and IPv6 alike, in enumeration order.
     */
    private InetAddress[] getLocalAddresses()
      throws IOException
    {
      // The setting ssdp.localAddress (e.g. 127.0.0.1) keeps discovery on this machine: it is
      // then the only local address, and the search goes out on its interface.
      String setting = System.getProperty("ssdp.localAddress");
      if (setting != null) {
        return new InetAddress[] { InetAddress.getByName(setting) };
      }
      ArrayList<InetAddress> results = new ArrayList<InetAddress>();
      Logger.singleton().debug("--- Network getHostId..");
      Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
      while (niEnum.hasMoreElements()) {
        NetworkInterface ni = niEnum.nextElement();
        Enumeration<InetAddress> addrEnum = ni.getInetAddresses();
        while (addrEnum.hasMoreElements()) {
          InetAddress ia = addrEnum.nextElement();
  
          Logger.singleton().debug("--- InetAddress: " + ia.getHostAddress());
          if (!ia.isLoopbackAddress() && !ia.isLinkLocalAddress()) {
            results.add(ia);

            Logger.singleton().debug("--- Network address: " + ia.getHostAddress());
          }
        }
      }
  
      // An empty result makes run skip discovery and go straight to cleanup.
      if (results.size() == 0) {
        Logger.singleton().debug("--- Network address count is 0");
      }
      return results.toArray(new InetAddress[0]);
    }

    @Override
    public void run()
    {
      try {
        Logger.singleton().debug("discovery thread started");
        if (multicastLock != null) {
          multicastLock.acquire();
        }
        InetAddress localAddresses[] = getLocalAddresses();
        if (localAddresses != null && localAddresses.length >= 1) {
          Logger.singleton().debug("local address:" + localAddresses[0].getHostAddress());
          // FIXME: need to check all local address.
          String multicastIp = SearchRequests.getMulticastAddress(localAddresses[0]);
          InetAddress groupAddress = InetAddress.getByName(multicastIp);
          // The no-argument MulticastSocket binds an ephemeral port, and SSDP search responses are
          // sent back to the port the search came from.
          multicastSocket = new MulticastSocket();
          if (System.getProperty("ssdp.localAddress") != null) {
            // Only with the override is the outgoing interface pinned to the interface of that
            // address, such as loopback.
            multicastSocket.setNetworkInterface(NetworkInterface.getByInetAddress(localAddresses[0]));
          }
          multicastSocket.joinGroup(InetAddress.getByName(multicastIp));
          // Bounds each receive to 1000 ms, so the loop checks its exit conditions about once a
          // second.
          multicastSocket.setSoTimeout(1000);//ms
          
          sendSearch(groupAddress);
          // wait until stop requested or timeout
          long started = System.currentTimeMillis();
          long lastMsearchSent = started;
          // STARTED is set only after the socket is ready and the first search has gone out.
          state = DiscoveryState.STARTED;
          if (listener != null) {
            listener.discoveryStarted();
          }
          // With the search repeated whenever more than 30 s have passed, searches go out at about
          // 0, 30, 60, 90, 120 and 150 seconds before the 180-second limit ends the loop.
          while (!isInterrupted() && System.currentTimeMillis() - started < 180*1000) {
            receiveAndProcess();
            long current = System.currentTimeMillis();
            if (current - lastMsearchSent > 30*1000) {
              sendSearch(groupAddress);
              lastMsearchSent = current;
            }
            if (stopRequested) {
              break;
            }
          }
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
        Logger.singleton().error("IOException:" + ex.getMessage());
      }
      finally {
        // Reached on normal exit and after an IOException alike; any exception from close is only
        // logged.
        try {
          multicastSocket.close();
        } catch (Exception ex) {
          ex.printStackTrace();
          Logger.singleton().error("Exception:" + ex.getMessage());
        }
      }
      // Runs after the socket is closed: the listener is told, the lock is released and
      // RECEIVER_STOPPED marks the thread as one that must be joined before a restart.
      try {
        if (listener != null) {
          listener.discoveryStopped();
        }
        multicastLock.release();
        Logger.singleton().debug("discovery thread stop");
        state = DiscoveryState.RECEIVER_STOPPED;
      } catch (Exception e) {
        e.printStackTrace();
        Logger.singleton().debug("IOException:" + e.getMessage());
      }
    }
  }
}

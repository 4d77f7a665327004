/*
 * Builds an engine-side device from a QS device record. It derives a friendly name from name,
 * brand and model, maps the type string, and copies the online flag. It then sorts the discovery
 * signatures into a MAC list and mDNS, SSDP and HDMI data, and asks QS for the device's services,
 * which are only logged. Message ids can be queued under a lock and later handed to
 * ComplexControlEngine by sendPendingMessages. updateDeviceProperties merges a newer record for
 * the same id and notifies the engine only when the online or authentication state changes.
 * Exceptions are logged rather than thrown, so a failed constructor leaves a partly filled device.
 */
package com.elvora.cce.lib.datatype;

import com.elvora.cce.lib.datatype.signature.HDMISignature;
import com.elvora.cce.lib.datatype.signature.SSDPSignature;
import com.elvora.cce.lib.datatype.signature.mDNSInfo;
import com.elvora.cce.lib.module.ComplexControlEngine;
import com.elvora.cce.lib.qs.QSCommandType;
import com.elvora.cce.lib.utils.FileUtils;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.qse.QSAddress;
import com.elvora.qs.datatype.qse.QSDevice;
import com.elvora.qs.datatype.qse.QSDeviceDiscovery;
import com.elvora.qs.datatype.qse.QSHDMISignature;
import com.elvora.qs.datatype.qse.QSMACSignature;
import com.elvora.qs.datatype.qse.QSSSDPSignature;
import com.elvora.qs.datatype.qse.QSmDNSSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCEDevice extends CCEBase
{
	public String gs_name = "";

	protected String _brand = "";
	protected String _model = "";
	protected String _friendlyName = "";	
	protected String _address = "";
	
	protected CCEDeviceType _deviceType = CCEDeviceType.Unknown;
	/**
	 * Compared before and after a merge in updateDeviceProperties to decide whether the engine is
	 * notified.
	 */
	public boolean _isOnline = false;
	/**
	 * The default instance has Required false, so isAuthenticated reports true until a merge
	 * replaces it.
	 */
	protected Authentication _authInfo = new Authentication();	
	private String  _currentViewType = "";

	/**
	 * Stays null until a MAC signature with at least one address is processed, and getMACAddresses
	 * then returns null.
	 */
	private List<String> _macAddresses = null;
	private mDNSInfo _mdnsInfo = null;
	private SSDPSignature _ssdpSignature = null;
	private HDMISignature _hdmiSignature = null;	
	
	protected boolean _isAuthenticating = false;         
	private long _lastAuthenticationTime = 0;  	      
	private boolean _isRouterDevice = false;
	private boolean _getStatusEventSubscribed = false;
	private long _currentSession = 0;

	/**
	 * Guards _pendingMessages for addPendingMessage, clearPendingMessages and sendPendingMessages.
	 */
	private Lock _lockPendingMessages = new ReentrantLock();	
	private List<Integer> _pendingMessages = new ArrayList<Integer>();

	
	
	private static final int maxHistoryItems = 20;	
	private static final int RetrieveDvrListInterval = 3 * 60 * 1000;
	private static final int AuthenticateTimeOut = 2 * 60 * 1000;	
	private static final String InvalidMac = "00:00:00:00:00:00";
	private static final String UnknownDeviceName = "Network Device";
	private static final String RouterIPAddressEnd = ".1";	
	private static final String Infobase_Get_Status = "infohelper_get_status";

	private Lock _lockGetHistoryItems = new ReentrantLock();
	private long _lastHistoryCall = 0;	
	private boolean _supportGetStatus = false;

	
	private Object _tagData = null;

	
	public CCEDevice(int id, String name, String brand, String model) 
	{ 
		super(null, id, "", name);
		
		_brand = brand;
		_model = model;
	}
	
	
	/**
	 * Any exception after the super call is caught and logged, so fields set before the failure
	 * keep their values and later ones keep their defaults.
	 */
	public CCEDevice(QSDevice qsdevice, long currentSession) 
	{ 
		// The name passed here is replaced by the derived friendly name further down.
		super(null, 0, "", qsdevice.name);
		
		try
		{
			String brand = qsdevice.brand;
			String model = qsdevice.model;
			String friendlyName = qsdevice.name;

			// With no name, the fallbacks run in this order. Brand "Acme" with model "Acme X1"
			// gives "Acme X1" without doubling the brand. Model "X1" gives "Acme X1". No model
			// gives "Acme". With no brand, the model alone is used, and with neither, "Network
			// Device".
			if (FileUtils.isNullOrEmpty(qsdevice.name))
			{
				if (FileUtils.isNullOrEmpty(brand) == false)
				{
					if (FileUtils.isNullOrEmpty(model) == false && model.startsWith(brand))
					{
						friendlyName = model;
					}
					else if (FileUtils.isNullOrEmpty(model) == false)
					{
						friendlyName = brand + " " + model;
					}
					else
					{
						friendlyName = brand;
					}
				}
				else if (FileUtils.isNullOrEmpty(model) == false)
				{
					friendlyName = model;
				}
				else
				{
					friendlyName = UnknownDeviceName;
				}
			}

			// An empty (not null) brand takes the friendly name
			if (brand != null && brand.length() == 0 && friendlyName.compareTo(UnknownDeviceName) != 0)
			{
				// This branch only runs when the brand is empty, so the friendly name here is the
				// record's name or the model. For example, brand "" with model "X1" makes the
				// brand "X1".
				brand = friendlyName;
			}

			_idStr = qsdevice.id;
			_friendlyName = friendlyName;		
			_name = friendlyName;
			_label = friendlyName;			
			_brand = brand;
			_model = model;
			_isOnline = qsdevice.online;
			// An unmatched or empty type string becomes CCEDeviceType.Unknown.
			_deviceType = CCEDeviceType.getType(qsdevice.type);	

			QSDeviceDiscovery[] discovery = qsdevice.discovery;

			if (discovery != null && discovery.length > 0) 
			{
				// Runs after _idStr and the names are set, and it only fills the signature fields.
				processDiscoveryInfo(discovery);
			}
			
			// Exposed through getSessionTimestamp.
			_currentSession = currentSession;
			
			// Send QS invoke 
			// get_device_services 
			queryServicesInternal();
		} 
		catch (Exception ex)
		{
			Logger.error("CCEDevice: ", ex, false);
		}		
	}

	
	private void getmDNSHostName()
	{
		// mDNS -> use host name as friendly name if higher priority friendly name not found
		if (_mdnsInfo != null && (FileUtils.isNullOrEmpty(_friendlyName) || UnknownDeviceName.equals(_friendlyName)))
		{
			List<String> mDNSHostNames = _mdnsInfo.getHostNames();

			if (mDNSHostNames != null)
			{
				for (String currHost : mDNSHostNames)
				{
					try
					{
						if (FileUtils.isNullOrEmpty(currHost) == false)
						{
							String[] arrHosts = currHost.split("\\.");

							if (arrHosts != null && arrHosts.length > 0 && arrHosts[0].length() != 36)
							{					
								Logger.singleton().info("---   mDNS Set Friendly Name: " + arrHosts[0]);

								_friendlyName = arrHosts[0];
								_label = _friendlyName;

								break;
							}
						}
					}
					catch (Exception ex)
					{
						Logger.error("getmDNSHostName: ", ex, false);
					}
				}
			}
		}
	}	
	
	
	/**
	 * Returns true only when QS returns a non-empty array. A null or empty answer, or any
	 * exception (which is logged), gives false.
	 */
	private boolean queryServicesInternal()
	{	
		boolean status = false;
		
		try
		{
			logMessage("-------- CCE processDevice: queryServicesInternal ");
			
			FunctionInvocation fxInvoke  = 
					FunctionInvocation.builder()
					.set_function(QSCommandType.GetDeviceServices.toString())
					.add_param("device_id", this._idStr)
					.build();
			
			String[] services = QS.invoke_function(fxInvoke, String[].class);				

			logMessage("-------- CCE processDevice: queryServicesInternal DONE ");		
			
			if (services != null && services.length > 0)
			{
				StringBuilder metaInfo = new StringBuilder();
				
				metaInfo.append("--- Services (Device Id ");
				metaInfo.append(this._idStr);
				metaInfo.append(") : ");
				
				// Each service is followed by ", ", including the last.
				for (int x = 0; x < services.length; x++)
				{
					metaInfo.append(services[x]);
					metaInfo.append(", ");
				}
													
				this.logMessage(metaInfo.toString());				
				status = true;
			}
		}
		catch (Exception ex)
		{
			Logger.singleton().error(ex.toString());			
		}
				
		return status;
	}
	
	
	private void logMessage(String message)
	{
		Logger.singleton().devDebug(message);
	}
	
	
	/**
	 * Each discovery entry is handled in its own try, so one bad signature is logged and the rest
	 * are still processed. A later signature of the same kind replaces an earlier one.
	 */
	private void processDiscoveryInfo(QSDeviceDiscovery[] discoveries)
	{
		if (discoveries != null)
		{
			for (QSDeviceDiscovery currDiscovery : discoveries)
			{
				try
				{
					if (currDiscovery.signature != null)
					{
						if (currDiscovery.signature instanceof QSmDNSSignature)
						{
							_mdnsInfo = mDNSInfo.createmDNSInfo((QSmDNSSignature)currDiscovery.signature);
						}
						else if (currDiscovery.signature instanceof QSMACSignature)
						{
							QSMACSignature currMacSig = (QSMACSignature)currDiscovery.signature;

							if (currMacSig.mac_address != null && currMacSig.mac_address.length > 0)
							{
								// The list is rebuilt for every MAC signature, so only the last
								// MAC signature's addresses are kept.
								_macAddresses = new ArrayList<String>();

								for (QSAddress currAddr : currMacSig.mac_address)
								{
									// Addresses are stored in upper case, e.g. "aa:bb:cc:dd:ee:ff"
									// becomes "AA:BB:CC:DD:EE:FF". A null address throws, and the
									// entry's catch keeps only the addresses added before it.
									_macAddresses.add(currAddr.address.toUpperCase());
								}
							}
						}
						else if (currDiscovery.signature instanceof QSSSDPSignature)
						{
							_ssdpSignature = SSDPSignature.createSSDPSignature((QSSSDPSignature)currDiscovery.signature);
						}
						else if (currDiscovery.signature instanceof QSHDMISignature)
						{
							_hdmiSignature = HDMISignature.createHDMISignature((QSHDMISignature)currDiscovery.signature);
						}		
					}
				}
				catch (Exception ex)
				{
					Logger.error("processDiscoveryInfo: ", ex, false);
				}
			}
		}
	}
	
	
	
	/**
	 * Duplicate ids are ignored because the list is checked with contains before adding, so each
	 * id is queued at most once.
	 */
	public void addPendingMessage(Integer messageId)
	{
		_lockPendingMessages.lock();		

		if (_pendingMessages.contains(messageId) == false)
		{
			_pendingMessages.add(messageId);
		}

		_lockPendingMessages.unlock();
	}	
	
	
	/**
	 * Clears only the in-progress flag and leaves _authInfo as it is.
	 */
	public void clearAuthenticationState()
	{
		_isAuthenticating = false;
	}
	
	
	public synchronized void clearPendingMessages()
	{
		_lockPendingMessages.lock();		
		
		_pendingMessages.clear();

		_lockPendingMessages.unlock();
	}	
	

	// GETTER
	public String getAddress() { return _address; }
	
	
	/**
	 * Returns the SSDP signature's list, or null when no SSDP signature was discovered.
	 */
	public List<String> getAllDeviceDescriptionXMLs() 
	{ 
		if (this._ssdpSignature != null)
		{
			return this._ssdpSignature.getXMLs();
		}
		
		return null;
	}

	
	public Authentication getAuthenticationInfo() { return this._authInfo; }

	
	/**
	 * A null brand is replaced by "" and stored, so later calls return "" as well.
	 */
	public String getBrand() 
	{
		if (this._brand == null)
		{
			this._brand = "";
		}
		
		return this._brand;
	}
	
	
	public String getCurrentViewType() { return _currentViewType; };

	
	/**
	 * Returns the first SSDP description, or null when there is no signature or its list is null
	 * or empty.
	 */
	public String getDeviceDescriptionXML() 
	{
		if (this._ssdpSignature != null)
		{
			List<String> xmls = this._ssdpSignature.getXMLs();
			
			if (xmls != null && xmls.size() > 0)
			{
				return xmls.get(0);
			}
		}
		
		return null;
	}	
	
	
	/**
	 * Both forms carry brand, friendlyname, model and type. The full form adds name (again the
	 * friendly name), online, address and a fixed $type. The short form adds an empty services
	 * array. If a put throws, the error is logged and the object built so far is returned.
	 */
	public JSONObject getDeviceInfo(boolean isFull)
	{
		JSONObject newInfoObj = new JSONObject();
		
		try
		{
			newInfoObj.put("brand", this._brand);
			newInfoObj.put("friendlyname", this._friendlyName);			
			newInfoObj.put("model", this._model);
			newInfoObj.put("type", this._deviceType.toString());			
			
			if (isFull == true)
			{
				newInfoObj.put("name", this._friendlyName);
				newInfoObj.put("online", this._isOnline);
				newInfoObj.put("address", this._address);	
				newInfoObj.put("$type", "Dev::AV::ShareableDeviceInfo");
			}
			else
			{
				newInfoObj.put("services", new JSONArray());
			}
		}
		catch (Exception ex)
		{
			Logger.error(CCEConstants.LOGTAG, ex, false);
		}
		
		return newInfoObj;
	}	
	
	
	public CCEDeviceType getDeviceType() { return this._deviceType; }	
	

	public List<String> getMACAddresses() { return this._macAddresses; }


	public String getModel()
	{
		if (this._model == null)
		{
			this._model = "";
		}

		return this._model;
	}	
	
	
	public long getSessionTimestamp() { return this._currentSession; }
	
	
	public Object getTag() { return this._tagData; }

	
	public mDNSInfo getmDNSInfo() { return _mdnsInfo; }			
	
	
	public boolean isAPDevice() { return this._isRouterDevice; }	

	
	/**
	 * Reports true unless authentication info exists and marks authentication as required; only
	 * then does the Authenticated flag decide.
	 */
	public boolean isAuthenticated() 
	{		
		if (this._authInfo != null && this._authInfo.Required == true)
		{
			return this._authInfo.Authenticated;
		}
		else return true;
	}

	
	/**
	 * A null _authInfo counts as not required.
	 */
	public boolean isAuthenticationRequired() 
	{
		if (_authInfo != null)
		{
			return _authInfo.Required;
		}
		else
		{
			return false;
		}
	}
	
	
	public boolean isOnline() { return this._isOnline; }
	
	
	// METHODS
	public void reAuthenticate()
	{
	}	


	
	/**
	 * Each queued id is passed to the engine together with this device and 100. The queue is then
	 * emptied, so every id is sent once per queue. The lock is held throughout, so ids added
	 * concurrently wait until the flush ends.
	 */
	public synchronized void sendPendingMessages()
	{		
		_lockPendingMessages.lock();		

		for (Integer currMessageId : _pendingMessages)
		{
			Logger.singleton().devDebug("Device sendPendingMessages: " + this._idStr + " - " + currMessageId);

			ComplexControlEngine.singleton().sendMessageDelayed(currMessageId, this, 100);			
		}		

		_pendingMessages.clear();

		_lockPendingMessages.unlock();
	}
	
	
	public void setTag(Object tag)
	{
		this._tagData = tag;
	}
	
	
	public void setViewType(String viewType) { _currentViewType = viewType; };	
	
	@Override
	public void shutdown()
	{		
		super.shutdown();
	}
	
	
	/**
	 * Returns without change for a null update, a disposed device, an update with an empty id, or
	 * an update whose id differs from this one.
	 */
	public void updateDeviceProperties(CCEDevice updateDevice)
	{
		if (updateDevice == null) return;
		if (this.isDisposed()) return;		

		try
		{
			String id = updateDevice._idStr;
			if (FileUtils.isNullOrEmpty(id)) return;				

			// check Id
			if (id.compareTo(_idStr) == 0)
			{
				// Both states are captured before copying so they can be compared after the merge.
				boolean wasOnline = _isOnline;
				boolean wasAuthenticated = isAuthenticated();				

				_address = updateDevice.getAddress();				
				_label = updateDevice._label;
				_name = updateDevice._name;	
				_brand = updateDevice._brand;
				_model = updateDevice._model;
				_isOnline = updateDevice.isOnline();
				// The update's Authentication object is shared by reference, not copied.
				_authInfo = updateDevice._authInfo;
				_mdnsInfo = updateDevice._mdnsInfo;
				_deviceType = updateDevice._deviceType;
				_ssdpSignature = updateDevice._ssdpSignature;
				_macAddresses = updateDevice._macAddresses;

				_isAuthenticating = false;

				boolean currAuthenticated = isAuthenticated();

				// Only send a device update if the online or authentication state changes
				if (_isOnline != wasOnline || currAuthenticated != wasAuthenticated)
				{
					// For example, going from offline to online, or from unauthenticated to
					// authenticated, sends a message. A label or brand change alone sends nothing.
					ComplexControlEngine.singleton().sendMessage(1, this, 100);
				}
			}
		}
		catch (Exception ex)
		{
			Logger.error("updateDeviceProperties: ", ex, false);
		}
	}	
	
	

	// JSON TAGS
	public final class JsonTag
	{
		public static final String Id = "id";
		public static final String Icon = "icon";
		public static final String Type = "type";
		public static final String Info = "info";	
		
		// VOLUME INFO BASE
		public static final String INFOBASE_GET_VOLUME = "infobase_get_volume";
		public static final String VOLUME_ACTUAL = "actual";
		public static final String VOLUME_LEVEL = "volume_level";
		public static final String VOLUME_MUTE = "mute";		
	}

	
	/**
	 * The no-argument constructor leaves UserInstruction null, while the three-argument one turns
	 * a null array into an empty one.
	 */
	public static class Authentication
	{
		public boolean Required = false;
		public boolean Authenticated = false;
		public String[] UserInstruction;
		
		public Authentication()
		{		
		}
		
		public Authentication(boolean required, boolean authenticated, String[] userInstruction)
		{		
			Required = required;
			Authenticated = authenticated;
			UserInstruction = userInstruction;		

			if (userInstruction == null)
			{
				UserInstruction = new String[] { };
			}
		}	
	}

	
}

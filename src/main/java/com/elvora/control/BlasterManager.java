/*
 * Keeps one current IR blaster, reached over BLE, and routes callers' commands to it. Callers
 * first pass bridge entries to addIrBridges. selectBlaster then closes any current blaster, finds
 * the entry by MAC address and starts a thread that activates the BLE peripheral, picks a blaster
 * class and OFA variant from the entry's name, and installs the result in _currentBlaster while
 * selectBlaster waits on _waitLock. Other methods check that field, cast to BlasterBase or a
 * subclass where needed, and turn exceptions into logged failures and default return values.
 * download and masterReset share a lock with the key-map refresh that follows them, and the OFA
 * variant fields are static, so they outlive shutdown.
 */
package com.elvora.control;

import com.elvora.assets.KeyChartManager;
import com.elvora.devicediscovery.IpBlasterInfo;
import com.elvora.driver.BLEDiscovery;
import com.elvora.driver.BLEPeripheral;
import com.elvora.driver.BlasterType;
import com.elvora.utils.Logger;

import blaster.BleDataComm;
import blaster.BlasterBase;
import blaster.Blaster;
import blaster.OfaVariant;
import blaster.SmartControl5Blaster;
import blaster.SmartControlBlaster;

import battery.BatteryStatus;

import device.DataRecord;
import device.DeviceInfoRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * This class controls all access to the Portal Blasters
 * 
 */
public class BlasterManager 
{
	/**
	 * Created lazily by singleton() and cleared by shutdown(), after which the next singleton()
	 * call builds a fresh manager.
	 */
	private static BlasterManager instance = null;
	/**
	 * Upgrade key codes read from the current blaster by refreshKeyMap. It is replaced only when
	 * the blaster returns a non-null list, so a failed read keeps the previous codes.
	 */
	private List<Integer> keyMap = new ArrayList<Integer>();
	/**
	 * Serialises download, masterReset and refreshKeyMap. Each waits at most 1000 ms for it and
	 * skips its work when the lock is not obtained.
	 */
	final Lock lock = new ReentrantLock();
	private boolean keepAliveEnabled = false;
	private Logger logger = null;
	
	/**
	 * The selected blaster, installed by the create thread and cleared by close or selectBlaster.
	 * The public methods check it for null and return a default when none is selected.
	 */
	private Blaster	_currentBlaster = null;
	/**
	 * Compared ignoring case in selectBlaster(String) to skip reselecting the blaster already in
	 * use; "" means none.
	 */
	private String _currentBlasterMacAddress = "";
	private String _blasterName = "";

	/**
	 * Bridge entries given to addIrBridges. selectBlaster(String, String, boolean) searches them
	 * by MAC address, while getBlasterInfo and hasBlasterDiscovered search them by Address.
	 */
	private List<IpBlasterInfo> _irBridges = null;
	
	//for get OFA variant
	private static boolean isOfa8Blaster = false;//default
	/**
	 * Static, like isOfa8Blaster, so the variant set by the last creation survives shutdown and a
	 * new singleton. It is null until setOfaVariant first runs.
	 */
	private static OfaVariant blasterVariant;
	
	/**
	 * Public, so instances besides the singleton can be built. Each has its own current blaster
	 * but shares the static variant fields.
	 */
	public BlasterManager()
	{
		logger = Logger.singleton();
	}
	
	/**
	 * Returns 2 when no blaster is selected and 0 otherwise, including when the lock times out or
	 * the read fails. download and masterReset call it after success so keyMap matches the codes
	 * now on the blaster.
	 */
	private int refreshKeyMap()
	{
		if (_currentBlaster == null)
			return 2;
		
		try {
			if (lock.tryLock(1000, TimeUnit.MILLISECONDS))
			{
				try {
					List<Integer> codes = _currentBlaster.listUpgradeCodes();
					if (codes != null) {
						keyMap = codes;
					}
				}
				catch(Exception ex)
				{
					logger.error("getKeyMap: " + ex.toString());
					logger.error(ex);
				}
				finally
				{
					lock.unlock();
				}
			}
		} catch (InterruptedException e) {
			logger.error(e);
		}
		return 0;	//OK
	}

	/**
	 * Monitor that the create thread and selectBlaster use to hand over the end of creation.
	 */
	private Object _waitLock = new Object();    
	/**
	 * True from the start of a create thread until it ends; selectBlaster waits under _waitLock
	 * until it is false again.
	 */
	private boolean _creating = false;
	
	/**
	 * Creates the blaster on its own thread and returns at once. A null address returns before
	 * _creating is set, so no wait follows. Only BlasterType.SmartControl is handled; for other
	 * types the thread does nothing but reset _creating.
	 */
	private void createSmartControl(String remoteName, String macAddress, String address, int port, BlasterType blasterType, boolean irKeepAlive)
	{
		if (address == null)
			return;
		
		Thread createThread = Executors.defaultThreadFactory().newThread(
		        new Runnable()
		        {
		            public void run()
		            {
		            	try {
		            		logger.debug("--------- Creating new SmartControl: " + address + " - " + port + " IRKeepAlive: " + irKeepAlive + " Blaster Type: " + blasterType.toString());
		            		if(blasterType == BlasterType.SmartControl)
		            		{
		            			logger.debug("--------- BLEManager activate blaster by UUID: " + macAddress);
		            			// Activation must succeed before getActiveBLEPeripheral is read,
		            			// because the data channel is built on whichever peripheral
		            			// BLEManager reports as active.
		            			boolean activated = BLEManager.instance().activateBlasterByAddress(macAddress);
		            			if(activated)
		            			{
		            				BLEPeripheral peripheral = BLEManager.instance().getActiveBLEPeripheral();
		            				if(peripheral != null)
		            				{
		            					logger.debug("new BLEDataComm: " + peripheral.toString());
		            					BleDataComm dataComm = new BleDataComm(peripheral);
		            					logger.devDebug("BLEDataComm: " + dataComm.toString());
		            					dataComm.setAddress(macAddress);
		            					logger.debug("setAddress: " + macAddress);
		            					BlasterBase blaster = null;
		            					// Within this class, _blasterName only feeds the log line
		            					// in getModeSetupRecords.
		            					_blasterName = remoteName;
		            					// This is set before the blaster exists, so after a failed
		            					// creation the field holds this address while
		            					// _currentBlaster stays null.
		            					_currentBlasterMacAddress = macAddress;
		            					try
		            					{
		            						// The exact, case-sensitive name chooses class and
		            						// variant: "5mart" gives SmartControl5Blaster with
		            						// OFA_5_EU, "SmArt" gives SmartControlBlaster with
		            						// OFA_8_US, and "Smart" gives BlasterBase with
		            						// OFA_8_EU. The key chart and static variant are set
		            						// before the constructor runs, so they change even if
		            						// construction throws.
		            						if(remoteName.compareTo("5mart") == 0)	//blaster 5.0
		            						{
		            							OfaVariant ofa5Eu = OfaVariant.OFA_5_EU;
		            							KeyChartManager.setKeyChart(BlasterType.SmartControl,ofa5Eu);
		            							setOfaVariant(ofa5Eu);
		            							blaster = new SmartControl5Blaster(dataComm);
		            						}
		            						else if(remoteName.compareTo("SmArt") == 0)	//OFA Smart US
		            						{
		            							OfaVariant ofa8Us = OfaVariant.OFA_8_US;
		            							KeyChartManager.setKeyChart(BlasterType.SmartControl,ofa8Us);
		            							setOfaVariant(ofa8Us);
		            							blaster = new SmartControlBlaster(dataComm);
		            						}
		            						else if(remoteName.compareTo("Smart") == 0)	//OFA Smart EU
		            						{
		            							OfaVariant ofa8Eu = OfaVariant.OFA_8_EU;
		            							KeyChartManager.setKeyChart(BlasterType.SmartControl,ofa8Eu);
		            							setOfaVariant(ofa8Eu);
		            							blaster = new BlasterBase(dataComm);
		            						}
		            						logger.devDebug("new SmartControl remote: " + blaster.toString());
		            					}catch (Exception ex) {
		            						logger.devDebug("new Portal blaster: " + ex.toString());
		            					}

		            					// A blaster is installed only after construction succeeds.
		            					// Its version is read here but only logged.
		            					if(blaster != null)
		            					{
		            						//Check firmware version
		            						String fwVer = blaster.getVersion();
		            						if(fwVer != null && fwVer.length() > 0)
		            						{
		            							logger.devDebug("IR Blaster version: " + fwVer);
		            						}

		            						//Select blaster for command support
		            						_currentBlasterMacAddress = macAddress;
		            						// Set before the finally block releases _waitLock, so
		            						// selectBlaster sees it once its wait returns.
		            						_currentBlaster = blaster;
		            					}
		            					else
		            					{
		            						logger.devDebug("--------- Creating new scr: PortalBlaster is null!!!");
		            					}
		            				}
		            			}
		            			else
		            			{
		            				logger.devDebug("--------- Creating new MiniQSBlaster: BLEDatacomm is not active!!!");
		            			}
		            		}
		            	} catch(Exception ex) {
		            		ex.printStackTrace();
		            		logger.error(ex.toString());
		            	} finally {
		            		// This runs whether or not a blaster was created, and after an
		            		// exception too, so a waiting selectBlaster wakes when creation ends.
		            		synchronized(_waitLock){
		            			_creating = false;
		            			_waitLock.notifyAll();
		            		}
		            	}
		            }
		        });
		// Thread.MAX_PRIORITY is 10, so the thread runs at priority 8.
		createThread.setPriority(Thread.MAX_PRIORITY - 2);
		// Set on the calling thread before start, so selectBlaster's loop cannot see false before
		// the thread has run. The caller holds _waitLock here, so the thread's finally cannot
		// reset it until selectBlaster waits.
		_creating = true;
		createThread.start();
	}
	/**
	 * Lazily creates the shared manager on the first call and again after each shutdown.
	 */
	public static BlasterManager singleton() 
	{
		if (instance == null) {
			instance = new BlasterManager();
		}
		return instance;
	}
    
    /**
     * Only a blaster of type SmartControl is cast to BlasterBase and updated. In any other case,
     * including no blaster, the result is false.
     */
    public Boolean OTAUpdate(final byte[] data)
    {
        Boolean succeed = false;
		if (_currentBlaster != null && _currentBlaster.getBlasterType() == BlasterType.SmartControl){
			BlasterBase blaster = ((BlasterBase)_currentBlaster);
			if (blaster != null)
			{
				succeed = blaster.otaUpdate(data);
			}
		}
    	return succeed;
    }
	
	/**
	 * Delegates to assignDeviceCodeset. Returns false when there is no blaster, when the blaster
	 * is not a BlasterBase, or when the call throws; the exception is logged.
	 */
	public boolean addDeviceCodeset(int slot, String codeset, byte[] codesetData) 
	{
		boolean ret = false;
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					ret = ((BlasterBase)_currentBlaster).assignDeviceCodeset(slot, codeset, codesetData);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Fill IR Bridges
	 * 
	 */
	public boolean addIrBridges(final List<IpBlasterInfo> bridges)
	{
		try {
			// Replaces the list on every call, so null or empty input clears it and returns false.
			// Elements are added to a new list, so later changes to bridges itself are not seen.
			_irBridges = new ArrayList<IpBlasterInfo>();
			if(bridges != null && bridges.size() > 0)
			{
				return _irBridges.addAll(bridges);
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
    	return false;
	}
	
    public void close() 
    {
    	try {
    		// Address and reference are cleared only if close() returns normally. If it throws, the
    		// blaster stays current.
    		if (_currentBlaster != null)
	    	{
		    		_currentBlaster.close();
		    		_currentBlasterMacAddress = "";
		    		_currentBlaster = null;
		    		logger.devDebug("_currentBlaster closed");
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
	    	logger.error(ex);
    	}
    }
    
	/**
	 * Returns false when nothing is selected, the blaster is not a BlasterBase, or the call
	 * throws.
	 */
	public boolean deleteDevice(int slot)
	{
		boolean ret = false;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					ret = ((BlasterBase) _currentBlaster).deleteDevice(slot);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return ret;
	}

	/**
	 * Copies the field once so the null check and the call use the same blaster even if another
	 * thread replaces it.
	 */
	public void deviceDisconnected() 
	{
		Blaster blaster = _currentBlaster;
		if (blaster != null)
		{
			blaster.clearPendingText();
		}
	}

	/**
	 * Returns 0 on success and 1 on any failure: a null file name or data, no blaster, a lock wait
	 * past 1000 ms, a blaster that is not a BlasterBase, a false result or an exception.
	 */
	public int download(final String hexFileName, final byte[] fdra)
	{
		int res = 1;	//Failed
		Blaster blaster = _currentBlaster;
		if (blaster != null)
		{
			if (hexFileName != null && fdra != null)
			{
				try {
					if (lock.tryLock(1000, TimeUnit.MILLISECONDS))
					{
						try {
							// Read again under the lock, since selection may have replaced or
							// cleared the blaster between the first check and acquiring the lock.
							blaster = _currentBlaster;
							if (blaster != null)
							{
								if (blaster instanceof BlasterBase)
								{
									try {
										boolean ret = ((BlasterBase)blaster).downloadCodeset(hexFileName, fdra);
										if (ret) res = 0;	//Succeeded
									} catch (Exception ex) {
										ex.printStackTrace();
										logger.error(ex.toString());
									}
								}
							}
						}
						catch(Exception ex)
						{
							logger.error(ex);
						}
						finally 
						{
							lock.unlock();
						}
					}
				} catch (InterruptedException e) {
					logger.error(e);
				}
				// Runs after unlock. refreshKeyMap takes the same lock again, for up to a second,
				// to reload keyMap.
				if (res == 0) refreshKeyMap();	//Download succeeded
			}
		}
		return res;
	}

	/**
	 * Passes timeout unchanged to the blaster. Returns false when there is no BlasterBase or the
	 * call throws.
	 */
	public boolean findRemote(int timeout)
	{
		boolean ret = false;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					ret = ((BlasterBase) _currentBlaster).findRemote(timeout);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return ret;
	}
	
	public boolean getActivityRecords()
	{
		boolean ret = false;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					ret = ((BlasterBase) _currentBlaster).getActivityRecords();
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return ret;
	}

	/**
	 * Starts from a new BatteryStatus, so a missing blaster, a blaster that is not a BlasterBase,
	 * or an exception still yields that default's JSON form.
	 */
	public JSONObject getBatteryStatus()
	{
		BatteryStatus status = new BatteryStatus();
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					status = ((BlasterBase) _currentBlaster).readBatteryStatus();
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return status.toJson();
	}
	
	/**
	 * Returns the first bridge whose Address matches ignoring case. Returns null when the list is
	 * null, empty or has no match.
	 */
	public IpBlasterInfo getBlasterInfo(final String bridgeAddress)
	{
		try {
			if (_irBridges != null && _irBridges.size() > 0)
			{
				for (IpBlasterInfo info : _irBridges)
				{
					if (info.Address != null && info.Address.compareToIgnoreCase(bridgeAddress) == 0)
					{
						return info;
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
			
		}
		return null;
	}
	
	/**
	 * Returns "UNKNOWN" without a blaster, where getVersion returns "". With a blaster, both pass
	 * its version through.
	 */
	public String getBlasterVersion() 
	{ 
		String version = "UNKNOWN";
		
			if(_currentBlaster != null)
			{
				version = _currentBlaster.getVersion();
			}
		
		return version;
	}
	
    public Blaster getCurrentBlaster() {
        return _currentBlaster;
    }
	
    /**
     * The device address reported by the blaster, which is read separately from the MAC string
     * kept in _currentBlasterMacAddress. Returns "" without a blaster or device.
     */
    public String getCurrentBlasterAddress() {
        String address = "";
        if(_currentBlaster != null && _currentBlaster.getDevice() != null)
        {
        	address = _currentBlaster.getDevice().getAddress();
        }
        return address;
    }
	
    public String getCurrentBlasterMacAddress() {
        return _currentBlasterMacAddress;
    }
	
    public BlasterType getCurrentBlasterType()
    {
		BlasterType retType = BlasterType.Unkown;
		
		if(_currentBlaster != null)
		{
			retType = _currentBlaster.getBlasterType();
			logger.devDebug("--- Blaster Type is : " + retType.toString());
		}

		return retType;
    }

	public String getError(int errorCode) 
	{
		return ResultCode.getString(errorCode);
	}
	
	/**
	 * Returns the stored list itself, or null before addIrBridges has run.
	 */
	public List<IpBlasterInfo> getIRBridges()
	{
		return _irBridges;
	}

	/**
	 * Keep-alive maps to the blaster's silent flag. Returns false when none is selected.
	 */
	public boolean getIRKeepAlive() 
	{
		boolean keepAlive = false;
		if (_currentBlaster != null)
		{
			keepAlive = _currentBlaster.isSilent();
			logger.devDebug("+++getIRKeepAlive=" + keepAlive);
		}
		return keepAlive;
	}	
	
	/**
	 * The constant is the receiver of equals, so a null variant gives false.
	 */
	public boolean getISOFA8USBlaster()
	{
		boolean result = false;
		if(OfaVariant.OFA_8_US.equals(blasterVariant))
		{
			result = true;
		}
		
		return result;
	}	
	
	/**
	 * Returns the flag as last set by setOfaVariant or getOfaVariant.
	 */
	public boolean getISOFA8Blaster()
	{
		return isOfa8Blaster;
	}

	public OfaVariant getOfaVariant()
	{
		// Recomputes isOfa8Blaster as a side effect, so getISOFA8Blaster can return a stale value
		// until this or setOfaVariant runs.
		isOfa8Blaster = OfaVariant.OFA_8_EU.equals(blasterVariant)
				|| OfaVariant.OFA_8_US.equals(blasterVariant);
		return blasterVariant;
	}	
	
	/**
	 * Maps the blaster's last status to a byte code: SUCCEEDED is 0x00 and the listed errors are
	 * 0x01 to 0x0A. NOVALIDCONNECTION keeps the start value 0x1F, and any other status sets -1.
	 * Without a blaster the method returns 0x1F.
	 */
	public int getLastBlasterReturnStatus() 
	{
		int ret = 0x1F;
		
		if(_currentBlaster != null)
		{
			Blaster.Status status = _currentBlaster.getLastStatus();
			switch(status)
			{
			case SUCCEEDED: 
				ret = 0x00; 
				break;
			case INVALID_DEVICE_CODE:
				ret = 0x01; 
				break;
			case INVALID_DEVICE_TYPE:
				ret = 0x02; 
				break;
			case INVALID_KEY_CODE:
				ret = 0x03; 
				break;
			case BAD_FDRA:
				ret = 0x04; 
				break;
			case OUT_OF_MEMORY:
				ret = 0x05; 
				break;
			case LEARNING_ERROR_TIMEOUT:
				ret = 0x06; 
				break;
			case INVALID_DATA_PACKET_FORMAT:
				ret = 0x07; 
				break;
			case DOWNLOAD_CODE_ALREADY_EXIST:
				ret = 0x08;
				break;
			case LOW_VOLTAGE:
				ret = 0x09; 
				break;
			case INVALID_LEARNCODEID:
				ret = 0x0A; 
				break;
			case NOVALIDCONNECTION:
				break;
			default:
				ret = -1;
				break;
			}
		
			// Keeps only the low byte: -1 & 0xFF = 255, while values from 0x00 to 0x1F pass
			// unchanged.
			ret = ret & 0xFF;
		}
		
		return ret;
	}
	
	/**
	 * Without a blaster this reports NOVALIDCONNECTION, while getLastBlasterStatusCode reports
	 * UNKOWN_ERROR for the same case.
	 */
	public Blaster.Status getLastBlasterReturnStatusCode() {
		Blaster.Status status = Blaster.Status.UNKOWN_ERROR;
		if(_currentBlaster != null)
		{
			 status = _currentBlaster.getLastStatus();
		}else {
			status = Blaster.Status.NOVALIDCONNECTION;
		}
		return status;
	}
	
	public Blaster.Status getLastBlasterStatusCode()
	{
		
		if(_currentBlaster != null)
		{
			return _currentBlaster.getLastStatus();
		}
		return Blaster.Status.UNKOWN_ERROR;
	}

	/**
	 * Fills two fresh lists through the blaster and returns its device list. Returns null when no
	 * blaster is selected, the type check fails, the variant matches none of the three, or the
	 * call throws.
	 */
	public List<IRDevice> getModeSetupRecords()
	{
		ArrayList<DeviceInfoRecord> deviceInfoRecords = new ArrayList<DeviceInfoRecord>();
		ArrayList<DataRecord> dataRecords = new ArrayList<DataRecord>();

		List<IRDevice> devs = null;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase || _currentBlaster instanceof SmartControl5Blaster)
			{
				try {
					logger.debug("--- getModeSetupRecords ---_BlasterName: " + blasterVariant
							+" _currentBlasterName_5:"+_blasterName);
					// The cast is chosen by the stored variant, not by the instanceof test above.
					// createSmartControl sets variant and class together, which keeps each cast in
					// step with the blaster it built. Each getOfaVariant call also recomputes
					// isOfa8Blaster.
					if(getOfaVariant().equals(OfaVariant.OFA_8_EU))
					{
						devs = ((BlasterBase)_currentBlaster).readModeSetupDevices(deviceInfoRecords, dataRecords);
					}else if (getOfaVariant().equals(OfaVariant.OFA_8_US))
					{
						devs = ((SmartControlBlaster)_currentBlaster).readModeSetupDevices(deviceInfoRecords, dataRecords);
					}else if (getOfaVariant().equals(OfaVariant.OFA_5_EU))
						devs = ((SmartControl5Blaster)_currentBlaster).readModeSetupDevices(deviceInfoRecords, dataRecords);
					
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		//Debug dump
		if (devs != null)
		{
			for(IRDevice dev : devs)
			{
				logger.debug("- ---- Device: " + dev.Codeset + " = " + dev.CodesetNumber + " - " + dev.DeviceModes);
			}
		}
		
		return devs;
	}
	
	public String getVersion() 
	{ 
		String version = "";
		
		if(_currentBlaster != null)
		{
			version = _currentBlaster.getVersion();
		}
		
		return version;
	}
    
	/**
	 * Uses the same Address match as getBlasterInfo, ignoring case, but reports only a boolean.
	 */
	public boolean hasBlasterDiscovered(final String bridgeAddress)
	{
		if (_irBridges != null)
		{
			for (IpBlasterInfo info : _irBridges)
			{
				if (info.Address != null && info.Address.compareToIgnoreCase(bridgeAddress) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * Reports the blaster's isReady result, or false when none is selected.
     */
    public boolean isLearningSupported() 
    {
		if (_currentBlaster != null)
		{
			return _currentBlaster.isReady();
		}
		return false;
    }
	
	/**
	 * toClear 1 clears learned codes and 2 clears upgrade and learned codes; 0 or any other value
	 * clears all. Returns 0 on success and 1 otherwise, including when the lock is not obtained
	 * within 1000 ms.
	 */
	public int masterReset(int toClear)
	{
		int res = 1;	//Failed
		Blaster blaster = _currentBlaster;

		if (blaster != null)
		{
			try {
				if (lock.tryLock(1000, TimeUnit.MILLISECONDS))
				{
					try {
						logger.devDebug("Master resetting IR Blaster...");
						
						Blaster.ClearType clearType = Blaster.ClearType.ClearAll;
						
						switch(toClear)
						{
						case 0: clearType = Blaster.ClearType.ClearAll; break;
						case 1: clearType = Blaster.ClearType.ClearLearnedCodes; break;
						case 2: clearType = Blaster.ClearType.ClearUpgradeAndLeanredCodes; break;
						}
						boolean ret = _currentBlaster.clearCodes(clearType);
						if (ret) res = 0;	//Succeeded
					}
					catch(Exception ex)
					{
						logger.error(ex);
					}
					finally 
					{
						lock.unlock();
					}
				}
			} catch (InterruptedException e) {
				logger.error(e);
			}
			// Reloads keyMap after a successful clear, once the lock has been released.
			if (res == 0) refreshKeyMap();	//Master reset succeeded
		}
		return res;
	}
	
	/**
	 * The callback is stored on the current blaster object. It therefore applies only to a
	 * SmartControl blaster selected now and must be registered again after another selection.
	 */
	public void registerFirmwareUpdateCallback(IFirmwareUpdateCallback callback)
	{
		if(callback != null)
		{
	        logger.info("Registering firmware Update callback...");
			if (_currentBlaster != null && _currentBlaster.getBlasterType() == BlasterType.SmartControl)
			{
				BlasterBase blaster = ((BlasterBase)_currentBlaster);
				if (blaster != null)
				{
			        logger.info("Registering firmware Update callback...");
					blaster.firmwareUpdateCallback = callback;
				}
			}
		}
	}
	
	/**
	 * Returns true at once when this MAC, ignoring case, is already selected with a live blaster.
	 * Otherwise it looks the MAC up in a copy of the BLE discovery results.
	 */
	public boolean selectBlaster(String macAddress)
	{
		List<IpBlasterInfo> collection = new ArrayList<IpBlasterInfo>();
		List<IpBlasterInfo> discovered = BLEDiscovery.singleton().getDiscoveredBlasters();

		if(_currentBlasterMacAddress != null && _currentBlasterMacAddress.compareToIgnoreCase(macAddress) == 0 && _currentBlaster != null)
		{
			return true;
		}

		if(discovered != null)
		{
			collection.addAll(discovered);
		}
		if(!collection.isEmpty())
		{
			String bridgeAddr = "";
			boolean irKeepAlive = false;
			for(IpBlasterInfo info : collection)
			{
				// Found or not, the call ends in the three-argument overload. Its address, bridge
				// and keep-alive values come from the discovery entry when there is one.
				if(info.MacAddress.compareToIgnoreCase(macAddress) == 0)
				{
					bridgeAddr = info.Address;
					irKeepAlive = info.IRKeepAlive;
					return selectBlaster(info.MacAddress, bridgeAddr, irKeepAlive);
				}
			}
		}
		return selectBlaster(macAddress, "", false);
	}

	/**
	 * Any non-empty MAC first closes the current blaster. A MAC not found in _irBridges, an
	 * unsupported name or a failed creation therefore leaves nothing selected and returns false. A
	 * null or empty MAC deselects and returns true.
	 */
	public boolean selectBlaster(String macAddress, String bridgeAddress, boolean keepAlive)
	{
		logger.info("++++++++ Selecting Blaster: " + macAddress);
		boolean ret = true;	

		if (macAddress != null && macAddress.length() > 0)
		{
			logger.devDebug("-------- Creating new Blaster...");
			if (_currentBlaster != null)
			{
				_currentBlaster.close();
				_currentBlaster = null;
				_currentBlasterMacAddress = "";
			}
			// Create BLE blaster and select it as current blaster
			if (_irBridges != null)
			{
				for(IpBlasterInfo info : _irBridges)
				{
					logger.debug( "--- searching BLE Device: " + info.Name);
					// Matched case-sensitively, unlike the check in selectBlaster(String), which
					// ignores case.
					if(info.MacAddress != null && info.MacAddress.compareTo(macAddress) == 0)
					{
						logger.debug("--- Selecting BLE Device: " + info.Name);
						//Wait for the creating thread
						try {
							// Held from before the create thread starts until wait releases it,
							// so the thread's notifyAll cannot come before the wait.
							synchronized(_waitLock){
								// The name must be exactly one of the three strings that
								// createSmartControl builds a blaster for.
								if(info.Name.compareTo("Smart") == 0 || info.Name.compareTo("5mart") == 0 || info.Name.compareTo("SmArt") == 0)
								{
									logger.error("create Smart control BLE device: " );
									_blasterName = info.Name;
									createSmartControl(info.Name, info.MacAddress, info.Address, info.Port, info.getBlasterType(), info.IRKeepAlive);
								}else {
									logger.error("Unsupported BLE device: " + info.Name );
								}
								// Waits until the create thread has ended, so the result tells
								// whether a blaster was installed. If createSmartControl returns
								// early on a null address, or the name is unsupported, no thread
								// is started and nothing is waited for.
								while(_creating)
									_waitLock.wait();
							}
						} catch (Exception ex) {
							logger.error(ex.toString());	
						}
						// Stops at the first matching entry, whether or not creation succeeded.
						break;
					}
				}
			} else {
				logger.debug("--- _irBridges is null");
			}
		}
		else	//Close blaster by setting to nothing
		{
			if (_currentBlaster != null)
			{
				try {
					// Deselecting closes the device's connection instead of closing the
					// blaster, then drops the reference.
					_currentBlaster.closeConnection(true);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
				_currentBlaster = null;
				_currentBlasterMacAddress = "";
			}
		}
		// The result is read from the field once creation has ended, not taken from the create
		// thread directly.
		if (_currentBlaster != null)
		{
			logger.debug("---- Select Blaster success!");
		}
		else if (macAddress != null && macAddress.length() > 0) {
			//Only a failed selection is an error, closing succeeds
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Passes the data to the blaster's setActivity. Returns false with no BlasterBase or on an
	 * exception.
	 */
	public boolean setActivity(byte[] fdra)
	{
		boolean ret = false;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					ret = ((BlasterBase) _currentBlaster).setActivity(fdra);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return ret;
	}

	/**
	 * Alias for setActivity, with the same data and result.
	 */
	public boolean setFDRA(byte[] fdra) {
		return setActivity(fdra);
	}
	
	/**
	 * Ignored without a blaster, so a value set before selection is not applied to a blaster
	 * created later.
	 */
	public void setIRKeepAlive(boolean keepAlive) 
	{
		if (_currentBlaster != null)
		{
			_currentBlaster.setSilent(keepAlive);
			logger.devDebug("+++setIRKeepAlive=" + keepAlive);
		}
	}
	
	/**
	 * Stores the variant first. For OFA_8_EU, OFA_8_US or OFA_5_EU it then sets isOfa8Blaster and
	 * copies the matching decoration constant into Constants.ONLINE_APPID_DECORATION_OFASMART; any
	 * other variant leaves both unchanged. For example, OFA_5_EU sets isOfa8Blaster to false and
	 * selects the OFA5 decoration.
	 */
	public void setOfaVariant(OfaVariant ofaVariant){

		blasterVariant = ofaVariant;
		if(!(ofaVariant.equals(OfaVariant.OFA_8_EU)
				|| blasterVariant.equals(OfaVariant.OFA_8_US))
				&& !blasterVariant.equals(OfaVariant.OFA_5_EU)){
			return;
		}	
		String decoration = "";
		//set the decoration to the correct one for upgrade search
		if(blasterVariant.equals(OfaVariant.OFA_8_EU)
				|| blasterVariant.equals(OfaVariant.OFA_8_US))
		{
			isOfa8Blaster = true;
			if (blasterVariant.equals(OfaVariant.OFA_8_US))
			{
				decoration = Constants.ONLINE_APPID_DECORATION_OFA8USSMART;
			}else if(blasterVariant.equals(OfaVariant.OFA_8_EU))
			{
				decoration = Constants.ONLINE_APPID_DECORATION_OFA8EUSMART;
			}else
			{
				return;
			}
		}
		else if(blasterVariant.equals(OfaVariant.OFA_5_EU))
		{
			isOfa8Blaster = false;
			decoration = Constants.ONLINE_APPID_DECORATION_OFA5SMART;
		}else
			return;
		Constants.ONLINE_APPID_DECORATION_OFASMART = decoration;
	}
	
    /**
     * Closes the blaster and drops the shared instance, so the next singleton() starts with no
     * blaster, no bridges and an empty key map. The static variant fields are kept.
     */
    public void shutdown() 
    {
    	close();
		instance = null;
    }
	
	/**
	 * Passes codeset, key code and data to the blaster. Returns false with no BlasterBase or on an
	 * exception.
	 */
	public boolean testCodeset(String codeset, int keyCode, byte[] codesetData)
	{
		boolean ret = false;
		
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					logger.debug("--- BlasterManager testCodeset: " + codeset + " - " + keyCode);
					ret = ((BlasterBase) _currentBlaster).testCodeset(codeset, keyCode, codesetData);
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Clears the callback only on the blaster selected now; a blaster replaced earlier keeps
	 * whatever it held.
	 */
	public void unRegisterFirmwareUpdateCallback()
	{     
		logger.info("unRegistering firmware Update callback...");
		if (_currentBlaster != null && _currentBlaster.getBlasterType() == BlasterType.SmartControl)
		{
			BlasterBase blaster = ((BlasterBase)_currentBlaster);
			if (blaster != null)
			{
				blaster.firmwareUpdateCallback = null;
			}
		}
	}
	
	/**
	 * Returns the blaster's FDRA bytes, or null with no BlasterBase or on an exception.
	 */
	public byte[] uploadFDRA()
	{
		byte[] res = null;
	
		if(_currentBlaster != null)
		{
			if(_currentBlaster instanceof BlasterBase)
			{
				try {
					res = ((BlasterBase)_currentBlaster).uploadFdra();
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.toString());
				}
			}
		}
		
		return res;
	}
}

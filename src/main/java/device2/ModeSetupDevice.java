/*
 * Builds an IR device from a stored mode-setup record. It picks the codeset mapping class that
 * matches the blaster's OFA variant and copies the record's type code and codeset number into the
 * inherited fields. deviceData.code is the type code and deviceData.value the codeset number. Each
 * branch calls codesetString, typeNameForCode and modeForCode of a single class, so the letter,
 * the name and the modes all come from one numbering. A null record, or a variant other than the
 * three tested, leaves the inherited fields as they were after the super call.
 */
package device2;

import com.elvora.control.BlasterManager;
import com.elvora.control.IRDevice;
import com.elvora.utils.Logger;
import blaster.OfaVariant;
import device.DeviceInfoRecord;

public class ModeSetupDevice extends IRDevice {
	public ModeSetupDevice(DeviceInfoRecord modeSetupRecord) {
		super("", 0);
		Logger.singleton().devDebug(" --------- UAPIIRDevice called = " + modeSetupRecord + " :" +BlasterManager.singleton().getOfaVariant());
		if (null != modeSetupRecord) {
			if(BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_EU)) {
				// & 0xFF widens the signed byte without sign extension, so a code of -1 is stored
				// as 255, not -1.
				DeviceTypeNumber = modeSetupRecord.deviceData.code & 0xFF;
				Logger.singleton().devDebug(" --------- modeSetupRecord.DeviceCode.DeviceType  = " + modeSetupRecord.deviceData.code + " modeSetupRecord.DeviceCode.ID: " +modeSetupRecord.deviceData.value);
				String codeset = CodesetTableOfa8Eu.codesetString(modeSetupRecord.deviceData.code, modeSetupRecord.deviceData.value);
				Logger.singleton().devDebug(" --------- codeset  = " + codeset);
				// codesetString returns "" only for a negative number, so in that case Codeset and
				// DeviceTypeName stay unchanged. An unknown type code still passes this check with
				// a NUL-prefixed string, and typeNameForCode then sets DeviceTypeName to "".
				if (null != codeset && !codeset.isEmpty()) {
					Codeset = codeset;
					DeviceTypeName = CodesetTableOfa8Eu.typeNameForCode(modeSetupRecord.deviceData.code);
					Logger.singleton().devDebug(" --------- this.DeviceTypeName  = " + DeviceTypeName );
				}
				// DeviceModes and CodesetNumber are set even when the codeset string was empty.
				DeviceModes = CodesetTableOfa8Eu.modeForCode(modeSetupRecord.deviceData.code);
				Logger.singleton().devDebug(" --------- this.DeviceModes  = " + DeviceModes);
				CodesetNumber =  modeSetupRecord.deviceData.value;
				Logger.singleton().devDebug(" --------- this.CodesetNumber  = " + CodesetNumber);
			}
			else if(BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_US)) {
				// Same steps using CodesetTableOfa8Us, where code 0 is T rather than the C,S,N
				// group.
				DeviceTypeNumber = modeSetupRecord.deviceData.code & 0xFF;
				Logger.singleton().devDebug(" --------- modeSetupRecord.DeviceCode.DeviceType  = " + modeSetupRecord.deviceData.code + " modeSetupRecord.DeviceCode.ID: " +modeSetupRecord.deviceData.value);
				String codeset = CodesetTableOfa8Us.codesetString(modeSetupRecord.deviceData.code, modeSetupRecord.deviceData.value);
				Logger.singleton().devDebug(" --------- codeset  = " + codeset);
				if (null != codeset && !codeset.isEmpty()) {
					Codeset = codeset;
					DeviceTypeName = CodesetTableOfa8Us.typeNameForCode(modeSetupRecord.deviceData.code);
					Logger.singleton().devDebug(" --------- this.DeviceTypeName  = " + DeviceTypeName );
				}
				DeviceModes = CodesetTableOfa8Us.modeForCode(modeSetupRecord.deviceData.code);
				Logger.singleton().devDebug(" --------- this.DeviceModes  = " + DeviceModes);
				CodesetNumber =  modeSetupRecord.deviceData.value;
				Logger.singleton().devDebug(" --------- this.CodesetNumber  = " + CodesetNumber);
			}
			else if(BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_5_EU)) {
				DeviceTypeNumber = modeSetupRecord.deviceData.code & 0xFF;
				Logger.singleton().devDebug(" --------- modeSetupRecord.DeviceCode.DeviceType  = " + modeSetupRecord.deviceData.code + " modeSetupRecord.DeviceCode.ID: " +modeSetupRecord.deviceData.value);
				// CodesetMapper is the only mapping class that accepts code 4, giving 'N', "MEDIA"
				// and modes "N".
				String codeset = CodesetMapper.codesetString(modeSetupRecord.deviceData.code, modeSetupRecord.deviceData.value);
				Logger.singleton().devDebug(" --------- codeset  = " + codeset);
				if (null != codeset && !codeset.isEmpty()) {
					Codeset = codeset;
					DeviceTypeName = CodesetMapper.typeNameForCode(modeSetupRecord.deviceData.code);
					Logger.singleton().devDebug(" --------- this.DeviceTypeName  = " + DeviceTypeName );
				}
				DeviceModes = CodesetMapper.modeForCode(modeSetupRecord.deviceData.code);
				Logger.singleton().devDebug(" --------- this.DeviceModes  = " + DeviceModes);
				CodesetNumber =  modeSetupRecord.deviceData.value;
				Logger.singleton().devDebug(" --------- this.CodesetNumber  = " + CodesetNumber);
			}
			
		}
    }
}

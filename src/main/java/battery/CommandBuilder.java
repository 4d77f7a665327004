/*
 * Static factories that lay out payload bytes for each remote command and hand them to
 * RemoteCommand, which wraps them in a length-prefixed, checksummed frame. None of them keeps
 * state, so each call returns a new command.
 */
package battery;

public class CommandBuilder {

	public static RemoteCommand recordSet(byte[] data) {

		return new RemoteCommand(RemoteCommand.CommandCode.CMD_RECORDSET, data);
	}

	public static RemoteCommand recordGetNevoSmart() {

		byte[] payload = new byte[5];

		// The layout is the match flag, then the record type to match, then three 0xFF bytes;
		// recordGetSetup differs only in the record type byte.
		payload[0] = RemoteCommand.MatchFlags.MatchRecordType.getCode();
		payload[1] = RemoteCommand.RecordType.REC_NEVO_SMART.getCode();
		payload[2] = (byte) 0xFF;
		payload[3] = (byte) 0xFF;
		payload[4] = (byte) 0xFF;

		return new RemoteCommand(RemoteCommand.CommandCode.CMD_RECORDGET, payload);
	}

	public static RemoteCommand recordGetSetup() {

		byte[] payload = new byte[5];

		payload[0] = RemoteCommand.MatchFlags.MatchRecordType.getCode();
		payload[1] = RemoteCommand.RecordType.REC_MODE_SETUP.getCode();
		payload[2] = (byte) 0xFF;
		payload[3] = (byte) 0xFF;
		payload[4] = (byte) 0xFF;

		return new RemoteCommand(RemoteCommand.CommandCode.CMD_RECORDGET, payload);
	}

	public static RemoteCommand listUpgrades() {

		// Uses the single-byte constructor, so the payload is just 0xFF.
		return new RemoteCommand(RemoteCommand.CommandCode.CMD_LIST_UPGRADE, (byte) 0xFF);
	}

	public static RemoteCommand removeUpgrade(byte type, short uniqueId) {

		byte[] payload = new byte[3];
		payload[0] = type;
		// The id goes out high byte first: 0x1234 becomes 0x12 then 0x34.
		payload[1] = (byte) ((uniqueId & 0xFF00) >> 8);
		payload[2] = (byte) (uniqueId & 0xFF);
		return new RemoteCommand(RemoteCommand.CommandCode.CMD_REMOVE_UPGRADE, payload);
	}

	/**
	 * The payload is a 5-byte header of device type, two device code bytes, flags and key code,
	 * followed by funcData when present. A null funcData gives exactly 5 bytes, and a 3-byte
	 * funcData gives 8.
	 */
	public static RemoteCommand sendIrFunction(byte deviceType, short deviceCode, byte flags, byte keyCode, byte[] funcData) {
		int len = 5;
		if (funcData != null) {
			len = len + funcData.length;
		}
		byte[] payload = new byte[len];
		payload[0] = deviceType;
		// As in removeUpgrade, the device code is written high byte first.
		payload[1] = (byte) ((deviceCode & 0xFF00) >> 8);
		payload[2] = (byte) (deviceCode & 0xFF);
		payload[3] = flags;
		payload[4] = keyCode;
		if (funcData != null) {
			for (int i = 0; i < funcData.length; i++) {
				payload[i + 5] = funcData[i];
			}
		}
		return new RemoteCommand(RemoteCommand.CommandCode.CMD_SENDIRFUNCTION, payload);
	}
}

/*
 * Models the remote's command protocol, with its record, flag, command and status codes, in both
 * directions. The two outgoing constructors turn a command code and payload into a frame and
 * expose it as the packet payload. The frame holds a two-byte length, the command byte, the data
 * and an XOR checksum. The byte-array constructor parses a received frame, reading the status from
 * the third byte. It copies the data out only when the length prefix matches the frame size.
 */
package battery;

import com.elvora.utils.Logger;
import device.ByteUtil;

import java.util.Arrays;

public class RemoteCommand extends Packet {

	/*
	/// <summary>
	/// Match flag values used when requesting records.
	/// </summary>
	*/
	public enum MatchFlags {
		MatchRecordType(0x01),
		MatchModeKey(0x02),
		MatchRegularKey(0x04),
		MatchAll(0x08);

		private byte code = 0;

		MatchFlags(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}
	}

	/*
	/// <summary>
	/// Record types.
	/// </summary>
	*/
	public enum RecordType {
		REC_MODE_SETUP(0x00),
		REC_KEY_STANDARD_MACRO(0x01),
		REC_KEY_ROTATING_MACRO(0x02),
		REC_KEY_DELAYED_MACRO(0x03),
		REC_KEY_ACTIVITY_LABEL_TABLE(0x04),
		REC_KEY_FAV_CHAN_TABLE(0x05),
		REC_KEY_FAV_CHAN_LABEL_TABLE(0x06),
		REC_KEY_MOVER(0x07),
		REC_KEY_SYNTHESIZER_MOVER(0x08),
		REC_KEY_LEARNER(0x09),
		REC_KEY_SOFT_LABEL_TABLE(0x0A),
		REC_MODE_PUNCH_THRU(0x0B),
		REC_EVENT_MACRO(0x0C),
		REC_MAPPING_TABLE(0x0D),
		REC_UPGRADE_CODE_TYPE1D(0x0E),
		REC_UPGRADE_CODE_TYPE1P(0x0F),
		REC_UPGRADE_CODE_TYPE2(0x10),
		REC_QUICK_LIST_SEARCH(0x11),
		REC_LCD_SETUP(0x12),
		REC_TIMER_SETUP(0x13),
		REC_SIO_REGISTRY(0x14),
		REC_MODE_SETUP_LABEL_TABLE(0x15),
		REC_TEST_ID_LIST(0x16),
		REC_FAV_IDLIST(0x17),
		REC_IMAGE_ID_TAG(0x18),
		REC_GENERAL_IR_KEY_PT(0x19),
		Reserved(0x1A),
		Rec_XMP2_INFO(0x1B),
		REC_ZWAVE_EVENTS_TABLE(0x1C),
		REC_KEY_FAV_CHAN_LABEL_TABLE_WITH_DELAY(0x1D),
		REC_KEY_ACTIVITY_LABEL_TABLE_WITH_DELAY(0x1E),
		REC_ACTIVITY_ASSIST_TABLE(0x1F),
		REC_PRODUCT_SPECIFIC(0xC8),
		REC_NEVO_SMART(0xE9),
		REC_UNKNOWN(0xFF);

		private byte code = 0;

		RecordType(int code) {
			this.code = (byte) code;
		}

		/**
		 * Compares against each constant's signed byte code, so a value above 0x7F, such as 0xE9,
		 * still matches because both sides went through the same byte cast.
		 */
		public static RecordType fromCode(byte code) {

			for (RecordType t : RecordType.values()) {
				if (code == t.getCode())
					return t;
			}

			return REC_UNKNOWN;
		}

		public byte getCode() {
			return this.code;
		}
	}

	/*
	/// <summary>
	/// Bit mask values for data types.
	/// </summary>
	*/
	public enum DataFlags {
		RawIRData(0x40),
		SynthesizerCode(0x20),
		LearnData(0x10),
		KeyScanCode(0x08);

		private byte code = 0;

		DataFlags(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}
	}

	/*
	/// <summary>
	/// Command codes.
	/// </summary>
	*/
	public enum CommandCode {
		None(0x00),
		CMD_DATAREAD(0x01),
		CMD_DATAWRITE(0x02),
		CMD_DATAERASE(0x03),
		CMD_CHECKSUM(0x04),
		CMD_ICINFO(0x50),
		CMD_ENTERBL(0x51),
		CMD_EXIT(0x52),
		CMD_GET_VERSION(0x53),
		CMD_DATARMWRITE(0x80),
		CMD_RECORDGET(0x81),
		CMD_RECORDSET(0x82),
		CMD_RECORDREMOVE(0x83),
		CMD_FDRAMEMGET(0x84),
		CMD_SENDIRFUNCTION(0x85),
		CMD_SENDKEY(0x86),
		CMD_CFGSET(0x87),
		CMD_CFGRESET(0x88),
		CMD_CFGGET(0x89),
		CMD_REMOVE_UNUSED_UPG(0x8A),
		CMD_APPINFOGET(0x8B),
		CMD_LONGRECORDSET(0x8C),
		CMD_LIST_UPGRADE(0x8D), // 141
		CMD_REMOVE_UPGRADE(0x8E), // 142
		CMD_TEST_DEVICE_CODE(0x8F); // 143

		private byte code = 0;

		CommandCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}
	}

	/*
	/// <summary>
	/// Response status codes returned by the remote.
	/// </summary>
	*/
	public enum ResponseStatus {
		/**
		 * 255 is stored as the byte -1, so fromCode((byte) 0xFF) returns Unknown, as does any code
		 * not listed.
		 */
		Unknown(255),
		Successful(0x00),
		InvalidCommand(0x01),
		ChecksumError(0x02),
		InvalidAddress(0x03),
		InvalidParameters(0x04),
		CommunicationError(0x05),
		UnableToPerform(0x06),
		MemoryFull(0x07),
		NoApplication(0x08),
		CapturedBufferOverflow(0x09),
		RecvPacketOutOfSequence(0x0A),
		LowBattery(0x0B),
		InvalidModeSlotNumber(0x80),
		InvalidDeviceType(0x81),
		InvalidDeviceCode(0x82),
		NoIRFunctionOrInvalidKeyCode(0x83);


		private byte code = 0;

		ResponseStatus(int code) {
			this.code = (byte) code;
		}

		public static ResponseStatus fromCode(byte code) {

			for (ResponseStatus t : ResponseStatus.values()) {
				if (code == t.getCode())
					return t;
			}

			return Unknown;
		}

		public byte getCode() {
			return this.code;
		}
	}

	public CommandCode type = CommandCode.None;
	public byte[] commandPayload = null;
	public ResponseStatus status = ResponseStatus.Unknown;

	private byte checksum = 0;
	private byte[] frame = null;
	private short length = 0;

	/**
	 * The type field must be assigned before buildFrame runs, because buildFrame writes
	 * type.getCode() into the frame.
	 */
	public RemoteCommand(CommandCode type, byte payloadByte) { 
		super(AppType.Remote, OpCode.AppData.getValue());

		this.type = type;
		this.commandPayload = new byte[]{ payloadByte };
		// The frame, not the bare payload, becomes the packet payload, so whatever sends this
		// packet carries the full framed bytes.
		this.frame = buildFrame(commandPayload);
		super.payload = this.frame;
	}

	public RemoteCommand(CommandCode type, byte[] payload) { 
		super(AppType.Remote, OpCode.AppData.getValue());

		this.type = type;
		this.commandPayload = payload;
		// Stores the caller's array without copying it, so later changes to it show in
		// commandPayload but not in the already built frame.
		this.frame = buildFrame(payload);
		super.payload = this.frame;
	}

	/**
	 * Calls Packet's no-argument constructor implicitly, so no app type or opcode is set here. A
	 * frame shorter than 4 bytes leaves every field at its default.
	 */
	public RemoteCommand(byte[] frame) {

		if (frame != null && frame.length >= 4) {

			try {
				this.frame = frame;
				status = RemoteCommand.ResponseStatus.fromCode(frame[2]);
				checksum = frame[frame.length - 1];
				// The prefix counts every byte after itself: an 8-byte frame must carry 6 here to
				// be accepted.
				length = ByteUtil.readShort(frame, 0);

				Logger.singleton().debug("recordLength = " + length);

				// The payload is copied only when the length equals the frame size minus 2.
				// Otherwise commandPayload stays null and Packet.payload is not set.
				if (length == (frame.length - 2)) {
					// Subtracting 2 drops the status byte and the trailing checksum. With length 6
					// the data is 4 bytes, copied from frame[3] to frame[6], with frame[7] the
					// checksum.
					int payloadLen = length - 2;

					Logger.singleton().debug("payloadLength = " + payloadLen);

					if (payloadLen > 0) {
						this.commandPayload = new byte[payloadLen];
						System.arraycopy(frame, 3, this.commandPayload, 0, payloadLen);
						// Packet.payload gets the whole received frame, while commandPayload holds
						// only the data bytes.
						super.payload = this.frame;
					}
				}
			} catch (Exception ex) {
				Logger.singleton().error(ex.toString());
			}
		}
	}

	/**
	 * XORs every byte together, so null or empty input yields 0. For example, 0x00, 0x02 and 0x8D
	 * give 0x8F.
	 */
	private byte computeChecksum(byte[] data) {

		byte result = 0;

		if (data != null && data.length > 0) {

			for (byte b : data) {
				result ^= b;
			}
		}

		return result;
	}

	private byte[] buildFrame(byte[] data) {

		byte[] result = null;

		try {
			int dataLen = 0;

			if (data != null) {
				dataLen = data.length;
			}

			// A null or empty payload still yields a 4-byte frame holding only the length, command
			// and checksum.
			result = new byte[dataLen + 4]; // 2 for length, 1 for checksum and 1 for the command

			// The length excludes its own two bytes, so it counts the command, the data and the
			// checksum. For listUpgrades the frame is 5 bytes and the length is 3.
			int recordLen = result.length - 2; // 2 less for the bytes that make up the count

			// The length is written high byte first.
			result[0] = (byte) (0xFF & (recordLen >> 8));
			result[1] = (byte) (0xFF & recordLen);
			result[2] = type.getCode();

			if (dataLen > 0) {

				for (int i = 0; i < dataLen; i++) {
					result[i + 3] = data[i];
				}
			}

			int pos = result.length - 1;

			// The checksum covers every byte before it, the length bytes included. For
			// listUpgrades this gives 00 03 8D FF, and 0x00 ^ 0x03 ^ 0x8D ^ 0xFF = 0x71, so the
			// final byte is 0x71.
			result[pos] = computeChecksum(Arrays.copyOfRange(result, 0, pos));
			checksum = result[pos];
		} catch (Exception ex) {

			// The exception is only logged, and the method returns whatever result holds at that
			// point.
			Logger.singleton().error(ex.toString());
		}

		return result;
	}

	public byte[] getFrame() {
		// Returns the stored array itself, so a caller that changes it also changes this command's
		// frame and packet payload.
		return this.frame;
	}

	@Override
	public String describe() {
		String result = "";
		StringBuilder sb = new StringBuilder();

		if (this.frame != null) {
			if (commandPayload != null) {
				for (byte b : commandPayload) {
					sb.append(String.format("%02X ", b));
				}
			}
			// Len prints the length field, which only the parsing constructor sets, so commands
			// built for sending show Len:0 and Status:Unknown.
			result = String.format("Len:%d, Status:%s, Payload:%s",
					length,
					status.toString(),
					sb.toString());
		}

		return result;
	}
}

/*
 * Models one frame as a four-byte header (ops flags, seq, app, opCode) followed by a payload of
 * any length; the byte[] constructor reads that layout and toBytes writes it back in the same
 * order. The nested enums give named byte codes for header fields and payload contents, and their
 * fromValue lookups map unknown bytes to a fallback constant. FragmentHandler reads and rewrites
 * the public fields directly while splitting and rebuilding messages.
 */
package battery;

public class Packet
{
    public enum DataType
    {
        /**
         * Codes above 0x7F, such as Invalid's 0xFF, are stored as negative bytes; fromValue
         * compares bytes, so the lookup still matches.
         */
        Invalid(0xFF), Firmware(0x00), Binary(0x01), Media(0x02), Text (0x03), FDRA (0x04);

        private byte value;

        DataType(int value)
        {
            this.value = (byte)value;
        }

        public static DataType fromValue(byte value)
        {
            for (DataType type:DataType.values())
                if (value==type.getValue())
                    return type;
            return Invalid;
        }

        public byte getValue()
        {
            return value;
        }
    }


    public enum ValueType
    {
        Bool(0x00), Char(0x10), Byte(0x20), Int(0x30);

        private byte value;

        ValueType(int value)
        {
            this.value = (byte)value;
        }

        /**
         * Unlike the other lookups, an unknown byte maps to Int rather than to an Invalid
         * constant.
         */
        public static ValueType fromValue(byte value)
        {
            for (ValueType type:ValueType.values())
                if (value==type.getValue())
                    return type;
            return Int;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum AccessType
    {
        Get(0x00), Set(0x40), NVM(0x80), Error(0xC0), Invalid(0xFF);

        private byte value;

        AccessType(int value)
        {
            this.value = (byte)value;
        }

        public static AccessType fromValue(byte value)
        {
            for (AccessType accesstype:AccessType.values())
                if (value==accesstype.getValue())
                    return accesstype;
            return Invalid;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum QueryType
    {
        Status(0x00), VersionInfo(0x01), ProductInfo(0x02), PollingRate(0x03), HardwareInfo(0x04), AutoPollState(0x05), Invalid(0xFF);

        private byte value;

        QueryType(int value)
        {
            this.value = (byte)value;
        }

        public static QueryType fromValue(byte value)
        {
            for (QueryType querytype:QueryType.values())
                if (value==querytype.getValue())
                    return querytype;
            return Invalid;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum ConfigState
    {
        /**
         * Mask (0x07) covers the low three bits, which every other state here fits inside.
         */
        Disabled(0x00), Enabled(0x01), FragmentationDisabled(0x03), FragmentationEnabled(0x04), Mask (0x07);

        private byte value;

        ConfigState(int value)
        {
            this.value = (byte)value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum PacketFlag
    {
        /**
         * Bit flags that are combined with OR; FragmentStart (0x30) is Fragmented (0x20) and
         * FragmentEnd (0x10) together, so it must be checked before either alone.
         */
        None(0x00), AckRequest(0x80), AckResponse(0x40), FragmentStart(0x30), Fragmented(0x20), FragmentEnd(0x10), Immediate(0x04), MoreData(0x08);

        private byte value;

        PacketFlag(int value)
        {
            this.value = (byte)value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    /**
     * App-specific opcodes are built as AppBase plus an offset, e.g. buildBlaster's AppBase+1 is
     * 0x41.
     */
    public enum OpCode
    {
        AppControl(0x00), Config(0x01), NVM(0x02), State(0x03), Reset(0x04), GetAll(0x05),
        VersionInfo(0x10), NameResponse(0x20), HardwareInfo(0x21), Error(0x3f), AppBase(0x40), AppData(0x41),
        KeepAlive(0x42), OTA(0x43), Invalid(0xFF);

        private byte value;

        OpCode(int value)
        {
            this.value = (byte)value;
        }

        public final byte getValue()
        {
            return value;
        }
    }
    public enum AppType
    {
        UAPI(0x00),OTA(0x01), Blaster(0x10),Remote(0x11),Activity(0x20), URC(0x21),Text(0x22),Alert(0x24),RemoteFinder(0x25),
        Motion (0x30),Orientation (0x31),Relative (0x32),RelativeHi (0x33),Absolute (0x34),AbsoluteHi (0x35), RawCompressedAudio(0x36),
        Tap(0x40),Accelerometer(0x41),VirtualKeys(0x42),BatteryStatus(0x43),
        HID(0x50), Audio(0x60),
        ConfigAppMain(0x80), ConfigTouchpad(0x81), ConfigAccelerometer(0x82),
        Invalid(0xFF);


        private byte value;

        AppType(int value)
        {
            this.value = (byte)value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    /**
     * The default constructor leaves payload null, and describe and toBytes both read it, so it
     * has to be set first.
     */
    public byte[] payload;
    public byte ops;
    public byte seq;
    public byte app;
    public byte opCode;

    public Packet()
    {
    }

    public Packet(byte app, byte opCode)
    {
        payload=new byte[0];
        this.app = app;
        this.opCode = opCode;
    }

    public Packet(byte app, byte ops, byte opCode, byte[] payload)
    {
        this.app = app;
        this.ops = ops;
        this.opCode = opCode;
        this.payload=payload;
    }

    public Packet(AppType app, byte opCode)
    {
        payload=new byte[0];
        this.app=app.getValue();
        this.opCode=opCode;
    }

    /**
     * Frames shorter than four bytes leave every header field at 0, and anything past byte 3 is
     * copied into a fresh payload array, empty when nothing follows the header.
     */
    public Packet(byte[] data)
    {
        if (data.length> 3) {
            ops = data[0];
            seq = data[1];
            app = data[2];
            opCode = data[3];
        }
        if (data.length> 4) {
            payload= new byte[data.length-4];
            System.arraycopy(data, 4, payload, 0, payload.length);
        } else payload= new byte[0];
    }

    public static Packet buildBatteryStatus()
    {
        return new Packet(Packet.AppType.BatteryStatus.getValue(),(byte)(Packet.OpCode.AppBase.getValue()+2));
    }

    public static Packet buildBlaster(byte[] payload)
    {
        return new Packet(Packet.AppType.Blaster.getValue(), (byte)0,(byte)(Packet.OpCode.AppBase.getValue()+1), payload);
    }

    /**
     * Prints the header and each payload byte as two hex digits, e.g. opCode 0x3f appears as 3F.
     */
    public String describe()
    {
        StringBuilder builder = new StringBuilder();
        for (byte entry:payload)
            builder.append(String.format("%02X ", entry));
        return  String.format("Ops:%02X; Seq:%02X; App:%02X; OpCode:%02X; Payload:%s",ops,seq, app, opCode, builder.toString());
    }

    /**
     * Reverses the byte[] constructor, so a parsed frame of four bytes or more comes out with the
     * same bytes.
     */
    public byte[] toBytes()
    {
        byte[] data = new byte[payload.length+4];
        data[0]=ops;
        data[1]=seq;
        data[2]=app;
        data[3]=opCode;
        System.arraycopy(payload,0,data,4,payload.length);
        return data;
    }
}

/*
 * Turns raw frames from a DataComm source into Packet objects, rebuilds messages that were sent as
 * several frames, and passes finished packets or RemoteCommands to one ResponseListener. Static
 * builders create outgoing packets, and split cuts one packet into frames. Data enters through
 * onDataAvailable, which the constructor registers with the source, or directly through receive,
 * which parses a frame and hands it to handlePacket. Reassembly state lives in fragments,
 * remaining and sequence, so the frames of one message must arrive in order, and a new start frame
 * discards any message still being collected. A rebuilt message goes back through handlePacket as
 * an unfragmented packet before it is dispatched.
 */
package battery;

import blaster.DataAvailableListener;
import blaster.DataComm;
import com.elvora.utils.Logger;

import java.util.ArrayList;

public class FragmentHandler implements DataAvailableListener
{
    // Generates and handles packet fragmentation
    public static Packet defaultPacket= new Packet (new byte[] { 0,0,0,63,61});
    private static short[] crcTable = { 0, 4489, 8978, 12955, 17956, 22445, 25910, 29887,
                                         -29624, -25151, -20646, -16685, -13716, -9243, -5762, -1801,
                                         4225, 264, 13203, 8730, 22181, 18220, 30135, 25662,
                                         -25399, -29376, -16421, -20910, -9491, -13468, -1537, -6026,
                                         8450, 12427, 528, 5017, 26406, 30383, 17460, 21949,
                                         -21174, -17213, -29096, -24623, -5266, -1305, -14212, -9739,
                                         12675, 8202, 4753, 792, 30631, 26158, 21685, 17724,
                                         -16949, -21438, -24871, -28848, -1041, -5530, -9987, -13964,
                                         16900, 21389, 24854, 28831, 1056, 5545, 10034, 14011,
                                         -12724, -8251, -4770, -809, -30616, -26143, -21638, -17677,
                                         21125, 17164, 29079, 24606, 5281, 1320, 14259, 9786,
                                         -8499, -12476, -545, -5034, -26391, -30368, -17413, -21902,
                                         25350, 29327, 16404, 20893, 9506, 13483, 1584, 6073,
                                         -4274, -313, -13220, -8747, -22166, -18205, -30088, -25615,
            29575, 25102, 20629, 16668, 13731, 9258, 5809, 1848,
            -49, -4538, -8995, -12972, -17941, -22430, -25863, -29840,
            -31736, -27263, -22758, -18797, -15828, -11355, -7874, -3913,
            2112, 6601, 11090, 15067, 20068, 24557, 28022, 31999,
            -27511, -31488, -18533, -23022, -11603, -15580, -3649, -8138,
            6337, 2376, 15315, 10842, 24293, 20332, 32247, 27774,
            -23286, -19325, -31208, -26735, -7378, -3417, -16324, -11851,
            10562, 14539, 2640, 7129, 28518, 32495, 19572, 24061,
            -19061, -23550, -26983, -30960, -3153, -7642, -12099, -16076,
            14787, 10314, 6865, 2904, 32743, 28270, 23797, 19836,
            -14836, -10363, -6882, -2921, -32728, -28255, -23750, -19789,
            19012, 23501, 26966, 30943, 3168, 7657, 12146, 16123,
            -10611, -14588, -2657, -7146, -28503, -32480, -19525, -24014,
            23237, 19276, 31191, 26718, 7393, 3432, 16371, 11898,
            -6386, -2425, -15332, -10859, -24278, -20317, -32200, -27727,
            27462, 31439, 18516, 23005, 11618, 15595, 3696, 8185,
            -2161, -6650, -11107, -15084, -20053, -24542, -27975, -31952,
            31687, 27214, 22741, 18780, 15843, 11370, 7921, 3960};


    /**
     * Payloads of the message being rebuilt, in arrival order; the first entry still begins with
     * the original opCode byte.
     */
    private ArrayList<byte[]> fragments= new  ArrayList<>();
    /**
     * Countdown the next frame's opCode must match; split numbers frames from count-1 down to 0.
     */
    private byte remaining = 0;
    /**
     * Seq of the start frame; every later frame of the same message must carry the same value.
     */
    private byte sequence=0;
    private DataComm source;
    private ResponseListener listener;

    /**
     * Registering as listener means each frame the source reports is pulled and parsed by
     * onDataAvailable; a null source leaves only receive as an entry point.
     */
    public FragmentHandler(DataComm source) {
        this.source=source;
        if (source != null) source.setDataAvailableListener(this);
    }

    /**
     * Payload is section, section count and the FDRA data type, sent as OTA with opCode AppBase+7
     * (0x47).
     */
    public static Packet buildFdra(byte section, byte sections)
    {
        byte[] data = new byte[3];
        data[0]=section;
        data[1]=sections;
        data[2]=Packet.DataType.FDRA.getValue();
        return new Packet(Packet.AppType.OTA.getValue(), (byte)0, (byte)(Packet.OpCode.AppBase.getValue()+7), data);
    }

    /**
     * Waits above 62.5 ms are sent as a rounded count of 62.5 ms units; shorter waits get a fixed
     * one-byte payload instead.
     */
    public static Packet buildTimeout(short waitms)
    {
        Packet request;
        if (waitms>62.5f)
        {
            // Rounds to the nearest unit, e.g. 1000 ms gives 16.0+0.5, so 16, and 100 ms gives
            // 1.6+0.5, so 2.
            waitms = (short) (((int) (waitms / 62.5f + 0.5f)) & 0xFFFF);
            Logger.singleton().info("----- Timeout : " + waitms);
            byte[] data = new byte[3];
            data[0] = 0x05;
            // The unit count is written low byte first.
            data[1] = (byte) (waitms & 0xFF);
            data[2] = (byte) (waitms >>> 8 & 0xFF);
            request = new Packet(Packet.AppType.RemoteFinder.getValue(), (byte) 0, (byte) (Packet.OpCode.AppBase.getValue() + 4), data);
        } else {
            byte[] data = new byte[1];
            data[0] = 1;
            request = new Packet(Packet.AppType.RemoteFinder.getValue(), (byte) 0, (byte) (Packet.OpCode.AppBase.getValue() + 4), data);
        }
        return request;
    }

    public static Packet buildOta(byte[] payload)
    {
        return new Packet(Packet.AppType.OTA.getValue(), (byte)0,(byte)(Packet.OpCode.AppBase.getValue()+15), payload);
    }

    /**
     * Sorts a frame by its fragment bits and returns true on every path that ends normally,
     * whether the frame was buffered, dispatched or dropped after an error.
     */
    private boolean handlePacket(Packet packet)
    {
        // Process a packet, buffering it, if required
        if (packet!=null)
            if ((packet.ops & Packet.PacketFlag.FragmentStart.getValue()) == Packet.PacketFlag.FragmentStart.getValue())
            {
                // FragmentStart is Fragmented and FragmentEnd together, so it has to be tested
                // before either single bit; a start frame also throws away any message still being
                // collected.
                fragments.clear();
                // A start frame's opCode holds how many frames follow it, e.g. 2 for a three-frame
                // message, so remaining becomes 1 for the middle frame.
                remaining=packet.opCode;
                sequence=packet.seq;
                fragments.add(packet.payload);
                remaining--;
                Logger.singleton().devDebug("---------Fragment Start packet");
                return true;
            }
        if ((packet.ops & Packet.PacketFlag.Fragmented.getValue()) == Packet.PacketFlag.Fragmented.getValue())
        {
            // Either mismatch falls through to the reset at the end, so the rest of that message
            // also fails to match and is dropped.
            if (packet.seq != sequence)
                Logger.singleton().error("Fragment not syncronized");
            else if (packet.opCode != remaining)
                Logger.singleton().error("Fragment out of sequence");
            else {
                Logger.singleton().devDebug("----------Fragment packet");
                fragments.add(packet.payload);
                remaining--;
                return true;
            }
        } else if ((packet.ops & Packet.PacketFlag.FragmentEnd.getValue()) != Packet.PacketFlag.FragmentEnd.getValue()) {
            // Frames with neither fragment bit are complete; Remote ones carry a RemoteCommand in
            // their payload, and all others go to the listener as packets.
            if (packet.app== Packet.AppType.Remote.getValue()){
                    RemoteCommand cmd=new RemoteCommand(packet.payload);
                    // The frame has no outer header, so the reply takes its packet's app and opCode.
                    cmd.app=packet.app;
                    cmd.opCode=packet.opCode;
                    Logger.singleton().devDebug("Remote API received: UAPI: "+packet.describe() + "RAPI: "+ cmd.describe());
                    dispatchApi(cmd);
            }   else {
                Logger.singleton().devDebug("UAPI received: "+packet.describe());
                if (packet.opCode == Packet.OpCode.Error.getValue())
                    dispatchPacket(packet);
                else dispatchPacket(packet);
            }
            return true;
        } else if (packet.seq==sequence && packet.opCode==remaining && !fragments.isEmpty()){
            fragments.add(packet.payload);
            remaining--;
            Logger.singleton().devDebug("----------Fragment packet");
            // Without a first byte there is no original opCode to restore, so the message is
            // discarded.
            if (fragments.get(0).length == 0) {
                Logger.singleton().error("Fragment missing opcode");
                fragments.clear();
                remaining=0;
                return true;
            }
            // split put the original opCode in front of the first frame, so it is taken out here
            // and left out of the rebuilt payload.
            byte opcode = fragments.get(0)[0];
            int length=0;
            for (byte[] item:fragments)
                length += item.length;
            // Total payload minus that opCode byte, e.g. frames of 4, 4 and 3 bytes give 10.
            length--;
            byte[] data = new byte[length];
            System.arraycopy(fragments.get(0), 1, data, 0, fragments.get(0).length-1);
            int pos=fragments.get(0).length-1;
            for (int i=1;i<fragments.size();i++)
            {
                int len = fragments.get(i).length;
                if (len>0) {
                    System.arraycopy(fragments.get(i), 0, data, pos, len);
                    pos += len;
                }
            }
            // Flags None makes the recursive call treat the result as a whole packet and dispatch
            // it.
            Packet out = new Packet(packet.app, Packet.PacketFlag.None.getValue(), opcode, data);
            out.seq=packet.seq;
            // State is cleared before the recursive call so the rebuilt packet cannot be mistaken
            // for part of a fragment run.
            fragments.clear();
            remaining=0;
            handlePacket(out);
            return true;
        } else Logger.singleton().error("Fragment not syncronized");
        fragments.clear();
        remaining=0;
        return true;
    }

    /**
     * Six zeroed bytes with only index 2 set to seq and index 3 to the GetAll opCode.
     */
    public static byte[] buildGetAllRequest(byte seq)
    {
        byte[] data = new byte[6];
        data[2] = seq;
        data[3]=Packet.OpCode.GetAll.getValue();
        return data;
    }

    /**
     * A packet that already fits, or has no payload, comes back alone and unchanged; the caller
     * sets seq on the frames, which split leaves at 0.
     */
    public static Packet[] split(Packet packet, int maxlength)
    {
        // Splits a packet into fragments up to maxlength long.
        if (packet.payload==null || packet.payload.length<=maxlength)
            return new Packet[] { packet };

        // The opCode is stored as the first data byte so the receiver can restore it, because each
        // frame's opCode slot carries the countdown.
        byte[] data = new byte[packet.payload.length+1];
        data[0]=packet.opCode;
        System.arraycopy(packet.payload,0 ,data, 1, packet.payload.length);

        // E.g. a 10-byte payload with maxlength 4 gives 11 bytes and 3 frames of 4, 4 and 3 bytes.
        int packet_count=(int)Math.ceil(((double)data.length)/maxlength);
        Packet[] packets =  new Packet[packet_count];
        int filled =0;

        for (byte i=0;i<packet_count;i++)
        {
            int mustfill= filled+maxlength;
            Packet output;
            if (mustfill>data.length)
            {
                int len= data.length-filled;
                byte[] part = new byte[len];
                System.arraycopy(data ,filled ,part, 0, len);
                // Fill last packet
                output = packets[i] = new Packet(packet.app,Packet.PacketFlag.Fragmented.getValue(),i, part);
            }
            else
            {
                byte[] part = new byte[maxlength];
                System.arraycopy(data ,filled ,part, 0, maxlength);
                output = packets[i]= new Packet(packet.app,(byte)(Packet.PacketFlag.Fragmented.getValue() | Packet.PacketFlag.MoreData.getValue()),i, part);
            }
            // Counts down to 0 at the last frame, the value handlePacket's remaining expects, e.g.
            // 2, 1, 0.
            output.opCode = (byte)(packet_count - i - 1);
            filled=mustfill;
        }
        // A payload longer than maxlength gives at least maxlength+2 data bytes and so at least
        // two frames, so the first and last frames are always different packets.
        packets[0].ops = (byte)(Packet.PacketFlag.FragmentStart.getValue() | Packet.PacketFlag.MoreData.getValue());
        packets[packet_count-1].ops = Packet.PacketFlag.FragmentEnd.getValue();
        return packets;
    }

    public static Packet buildOtaBlock(byte[] payload)
    {
        return new Packet(Packet.AppType.OTA.getValue(), (byte)0,(byte)(Packet.OpCode.AppBase.getValue()+2), payload);
    }

    public void removeListener()
    {
        listener = null;
    }

    public void setListener(ResponseListener listener)
    {
        this.listener = listener;
    }

    public void dispatchApi(RemoteCommand command)
    {
        if (listener != null)
            listener.onCommand(command);
    }

    public void dispatchPacket(Packet packet)
    {
        if (listener != null)
            listener.onMessage(packet);
    }

    @Override
    public void onDataAvailable(Object caller)
    {
        // Pulls the waiting frame from the source that raised the event.
        receive(source.receive());
    }

    /**
     * Frames of three bytes or fewer, or null, are ignored and return false; anything longer is
     * parsed and, if handlePacket completes, returns true.
     */
    public boolean receive(byte[] data)
    {
        if (data != null) {
            if (data.length > 3) {
                Logger.singleton().debug("UAPI received: "+data.length);
                return handlePacket(new Packet(data));
            }
        }
        return false;
    }
}

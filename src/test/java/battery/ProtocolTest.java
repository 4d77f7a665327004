/*
 * Checks FragmentHandler, Packet, RemoteCommand, CommandBuilder and the record classes against
 * fixed byte layouts. Every test pushes wire bytes through one shared handler. Its listener
 * appends each rebuilt Packet or RemoteCommand to received, so a count of zero means a message was
 * dropped and a count of one means it came through whole.
 */
package battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvora.utils.Logger;

import device.ByteUtil;
import device.DataRecord;
import device.DeviceInfoRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blaster protocol's rules: fragments of 20-byte BLE packets, remote command frames with their
 * length and XOR checksum, replies dispatched whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Filled in dispatch order; RemoteCommand values are added here too, so RemoteCommand is a
     * Packet, which lets the last test cast an entry back.
     */
    private final List<Packet> received = new ArrayList<>();
    private final FragmentHandler handler = new FragmentHandler(null);

    @Before
    public void setUp() {
        Logger.initInstance(RuntimeEnvironment.getApplication());
        // Both callbacks feed the same list, so every test asserts on one sequence whatever kind
        // of reply arrives.
        handler.setListener(new ResponseListener() {
            public void onMessage(Packet message) {
                received.add(message);
            }

            public void onCommand(RemoteCommand command) {
                received.add(command);
            }
        });
    }

    /**
     * Payload whose byte at index i is i + 1, e.g. bytes(3) is {1, 2, 3}, so a lost or reordered
     * fragment changes the rebuilt array.
     */
    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = (byte) (i + 1);
        return data;
    }

    @Test
    public void longPacketsGoOutInFragmentsAndAreRebuilt() {
        Packet packet = new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(40));
        Packet[] parts = FragmentHandler.split(packet, 16);
        // The opcode and 40 bytes make 16 + 16 + 9; each fragment counts those after it.
        assertEquals(3, parts.length);
        int[] ops = {0x38, 0x28, 0x10};
        for (int i = 0; i < 3; i++) {
            assertEquals(ops[i], parts[i].ops);
            assertEquals(2 - i, parts[i].opCode);
            // Each fragment in wire form must fit the 20-byte BLE packet.
            assertTrue(parts[i].toBytes().length <= 20);
            handler.receive(parts[i].toBytes());
        }
        // Fed in order, the three fragments yield exactly one message with the original opcode
        // 0x47 and all 40 payload bytes.
        assertEquals(1, received.size());
        assertEquals(0x47, received.get(0).opCode);
        assertArrayEquals(bytes(40), received.get(0).payload);
        // A 16-byte payload comes back from split as a single packet.
        assertEquals(1, FragmentHandler.split(new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(16)), 16).length);
    }

    @Test
    public void fragmentsOfAnotherMessageAreDropped() {
        Packet[] first = FragmentHandler.split(new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(40)), 16);
        Packet[] second = FragmentHandler.split(new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(40)), 16);
        // Fragments 1 and 2 of the second message get seq 1, so after first[0] (seq 0) they belong
        // to a different message and nothing may be dispatched.
        second[1].seq = second[2].seq = 1;
        handler.receive(first[0].toBytes());
        handler.receive(second[1].toBytes());
        handler.receive(second[2].toBytes());
        assertEquals(0, received.size());
    }

    @Test
    public void messageMissingAFragmentIsDropped() {
        Packet[] three = FragmentHandler.split(new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(40)), 16);
        handler.receive(three[0].toBytes());
        // Fragment 1 is skipped, so fragment 2 follows fragment 0 with a gap.
        handler.receive(three[2].toBytes());
        // Only the end of a two-fragment message.
        handler.receive(FragmentHandler.split(new Packet((byte) 0x01, (byte) 0, (byte) 0x47, bytes(20)), 16)[1].toBytes());
        // Neither the gapped message nor the lone tail may be delivered.
        assertEquals(0, received.size());
    }

    @Test
    public void commandFramesCarryTheirLengthAndAnXorChecksum() {
        byte[] frame = CommandBuilder.recordGetSetup().getFrame();
        // The first two bytes hold the count of bytes after them, and byte 2 holds the command
        // code.
        assertEquals(frame.length - 2, ByteUtil.readShort(frame, 0));
        assertEquals(RemoteCommand.CommandCode.CMD_RECORDGET.getCode(), frame[2]);
        // The last byte is a checksum set so that the XOR over the whole frame, checksum included,
        // is 0.
        byte sum = 0;
        for (byte b : frame)
            sum ^= b;
        assertEquals(0, sum);
        // A reply whose length is not its size keeps no payload.
        assertNull(new RemoteCommand(new byte[]{0, 9, 0, 1, 2, 3}).commandPayload);
    }

    @Test
    public void commandWithoutPayloadStillEndsInItsChecksum() {
        // With no payload the length 2 counts the code and the checksum, and 0x51 is 0x00 ^ 0x02 ^
        // 0x53.
        assertArrayEquals(new byte[]{0, 2, 0x53, 0x51}, new RemoteCommand(RemoteCommand.CommandCode.CMD_GET_VERSION, (byte[]) null).getFrame());
    }

    @Test
    public void recordsAreReadOnlyAsFarAsTheirBytesGo() {
        // Size 0xFFFF: the body runs to the end of the data.
        DataRecord record = new DataRecord();
        // Reading starts at offset 1, past the leading 9; a six-byte header (size, then four zero
        // bytes) precedes the body, so the body is {1, 2, 3}.
        assertTrue(record.load(new byte[]{9, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 1, 2, 3}, 1));
        assertArrayEquals(new byte[]{1, 2, 3}, record.body);
        // A 10-byte record cut off after 8 bytes: not loaded, and no body.
        record = new DataRecord();
        // The size counts the header too, so 10 leaves 4 body bytes where only 2 are present.
        assertFalse(record.load(new byte[]{0, 10, 0, 0, 0, 0, 1, 2}, 0));
        assertNull(record.body);
    }

    @Test
    public void filledInfoRecordKeepsItsModeAndKeyBytes() {
        byte k = (byte) 0xE3;
        DeviceInfoRecord info = new DeviceInfoRecord();
        info.fill(k);
        // Whatever the key byte, the first four bytes come out 0, 0, 0, 0xFF and each of the six
        // after them equals it.
        assertArrayEquals(new byte[]{0, 0, 0, -1, k, k, k, k, k, k}, info.toBytes());
    }

    @Test
    public void remoteRepliesKeepTheirPacketHeaderStatusAndPayload() {
        // Length 5 is the 7-byte size less the two length bytes; 0x81 sits where a command frame
        // has its code, 7, 8, 9 follow, and a final byte closes the frame.
        byte[] frame = {0, 5, (byte) 0x81, 7, 8, 9, 0};
        // Wrapped with the Remote app type and the AppBase opcode, the reply is expected to come
        // out as a RemoteCommand that keeps the wrapping packet's app and opCode.
        Packet packet = new Packet(Packet.AppType.Remote.getValue(), (byte) 0, Packet.OpCode.AppBase.getValue(), frame);
        handler.receive(packet.toBytes());
        RemoteCommand reply = (RemoteCommand) received.get(0);
        assertEquals(Packet.AppType.Remote.getValue(), reply.app);
        assertEquals(Packet.OpCode.AppBase.getValue(), reply.opCode);
        // The byte 0x81 must map to status InvalidDeviceType, and only the bytes between it and
        // the final byte form the payload.
        assertEquals(RemoteCommand.ResponseStatus.InvalidDeviceType, reply.status);
        assertArrayEquals(new byte[]{7, 8, 9}, reply.commandPayload);
    }
}

/*
 * Holds one sequence number and a PayloadBuffer that callers fill through getPayload. It
 * serialises the payload either as a FrameEncoder frame or behind a FrameHeader.
 */
package app.callback2;

public class PacketBuilder {
    private FrameHeader header = new FrameHeader();
    private FrameEncoder frame = new FrameEncoder();
    private PayloadBuffer payload = new PayloadBuffer();
    private int seq;
    
    public PacketBuilder(int seq){
        this.seq = seq;
    }
    
    /**
     * Encode only the payload frame (without header)
     */
    public byte[] encodeFrame(){
        frame.setSeq(seq);
        frame.setPayload(payload.toByteArray());
        return frame.encode();
    }

    public byte[] buildPacket(){
        int payloadSize = payload.getSize();
        // The header's msgType field carries the total packet length, so 20 payload bytes give 25.
        // Its flag carries seq, and the source id is fixed at 1.
        int packetSize = payloadSize + 5;
        byte[] result = new byte[packetSize];
        header.setMsgType(packetSize);
        header.setFlag(seq);
        header.setSourceId(1);
        System.arraycopy(header.encode(), 0, result, 0, 5);
        System.arraycopy(payload.toByteArray(), 0, result, 5, payloadSize);
        return result;
    }

    public PayloadBuffer getPayload(){
        return this.payload;
    }
}

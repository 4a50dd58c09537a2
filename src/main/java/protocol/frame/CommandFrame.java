/*
 * Builds one frame from a 16-byte PacketHeader and a PacketReader body, and carries the Connection
 * and ResultCallback2 tied to it. The body is written first; buildFrame then sizes the header from
 * it, stores the body's CRC32 in the header's sequence field and places the header bytes in front.
 * Several getters return the same header or body under other names.
 */
package protocol.frame;

import app.callback2.ResultCallback2;
import app.connection.Connection;

public class CommandFrame {

    private PacketHeader header = new PacketHeader();
    private PacketReader body = new PacketReader();


    /**
     * Set by buildFrame and holds the last frame it built.
     */
    byte[] frame;
    private Connection command;

    private ResultCallback2 response;

    /**
     * Uses the header fields as they stand: it sets neither length nor sequence, so those come
     * from the last buildFrame or setter calls.
     */
    public byte[] encode()
    {
        byte[] headerBytes = this.header.toBytes();
        int i = this.body.getBufferPosition();
        byte[] result = new byte[headerBytes.length + i];
        System.arraycopy(headerBytes, 0, result, 0, headerBytes.length);
        System.arraycopy(this.body.buffer.array(), 0, result, headerBytes.length, i);
        return result;
    }

    public byte[] buildFrame()
    {
        int bodyLength = this.body.getBufferPosition();
        // Total is the body length plus 16 header bytes; a 4-byte body gives 20.
        int i = bodyLength + 16;
        this.header.setTimestamp(bodyLength);
        this.frame = new byte[i];
        this.header.setTotalLength(i);
        // The body is copied in before the header is written, because the header's sequence field
        // needs the body's CRC32, and toBytes packs length and sequence into the header.
        int j = this.body.copyBytesWithCrc(this.frame, 16);
        this.header.setSequence(j);
        System.arraycopy(this.header.toBytes(), 0, this.frame, 0, 16);
        return this.frame;
    }

    public PacketHeader getHeader() {
        return header;
    }

    public PacketReader getBody() {
        return body;
    }

    public PacketHeader header() {
        return header;
    }

    /**
     * The header names the module and device the frame came from.
     */
    public PacketHeader getTarget() {
        return header;
    }

    public PacketReader getReader() {
        return body;
    }

    public PacketReader payload() {
        return body;
    }

    public PacketReader getPayload() {
        return body;
    }

    /**
     * The whole body, the 4-byte message header included.
     */
    public byte[] getData() {
        return body.readBytes();
    }

    public int getSequence() {
        // The mask turns the signed short into 0 to 65535, so a seqNo of -1 reads as 65535.
        return header.getSeqNo() & 0xFFFF;
    }

    /**
     * The presenter that sent the request this frame answers, or null for a frame that answers
     * none.
     */
    public Connection getExtra() {
        return command;
    }

    public Connection getCommand() {
        return command;
    }

    public ResultCallback2 getResponse() {
        return response;
    }

    public void setCommand(Connection command) {
        this.command = command;
    }

    public void setResponse(ResultCallback2 response) {
        this.response = response;
    }
}

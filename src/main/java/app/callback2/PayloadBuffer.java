/*
 * Accumulates bytes in a fixed 1425-byte ByteBuffer; the write position is the size, and
 * toByteArray copies only that prefix.
 */
package app.callback2;

import java.nio.ByteBuffer;

public class PayloadBuffer {
	public ByteBuffer buffer = ByteBuffer.allocate(1425);

    public byte[] toByteArray(){
        int size = getSize();
        byte[] array = new byte[size];
        System.arraycopy(buffer.array(), 0, array, 0, size);
        return array;
    }

    public void write(byte[] src){
        // Writing more than 1425 bytes in total throws BufferOverflowException.
        buffer.put(src);
    }

    public int getSize(){
        return buffer.position();
    }
}

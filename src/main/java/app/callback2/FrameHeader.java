/*
 * Packs source id, message type and flag into a 5-byte header ending in a checksum byte; encode
 * refills and returns the same array each call.
 */
package app.callback2;

public class FrameHeader{
	int sourceId;
	int msgType;
	/** 消息标识。*/
	int flag;
	/**校验值。*/
	int checksum;
	byte[] buffer = new byte[5];
	
	public byte[] encode(){
		checksum = 0;
		buffer[0] = (byte)(0xAE);
		// Source id's low nibble goes low and msgType's low nibble high; byte 2 takes msgType bits
		// 4 to 11.
		buffer[1] = (byte) ((sourceId & 0x0F) | ((msgType & 0x0F) << 4) );
		buffer[2] = (byte) ((msgType >> 4) & 0xFF);
		
		buffer[3] = (byte) (flag & 0xFF);
		for (int i = 0; i < 4; i++) {
			// Bytes are summed as signed values; only the low 8 bits are kept.
			checksum+=buffer[i];
		}
		buffer[4] = (byte) (checksum & 0xFF);
		return buffer;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

}

/*
 * Turns the flight controller's error report into a list of error entries. update stores four raw
 * bit words, and the second can be swapped for a static override; the setCode methods store five
 * more codes. getErrorCodes expands all of them into X8ErrorCodeInfo items by group and copies the
 * first two words into errorsA and errorsB. hasNoWarning, hasCriticalError and hasSpecialError
 * read those copies, so they reflect the words as of the last getErrorCodes call, not the last
 * update.
 */
package app.aircraft;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.model3.AutoFcErrCode;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeState {

	/**
	 * Static, so enabling it affects every instance; while it is set, updateRaw stores
	 * overrideValue in place of the second word.
	 */
	public static boolean useOverride;
	public static long overrideValue;
	private long rawA, rawB, rawC, rawD;
	private long errorsA, errorsB;
	private int codeA, codeB, codeC, codeD, codeE;
	
	public static void setOverrideValue(long value) {
		overrideValue = value;
	}

	// the second error word is replaced by the static override when enabled
	private void updateRaw(long a, long b, long c, long d) {
		long rawValue = b;
		if (useOverride) {
			rawValue = overrideValue;
		}
		rawA = a;
		rawB = rawValue;
		rawC = c;
		rawD = d;
	}
	
	
	/**
	 * Each set bit of a 32-bit word becomes one entry tagged with that bit's index and a group:
	 * the first word is group 0, the second 1, the third 2 and the fourth 8, and codeC's low 8
	 * bits are group 5. codeA, codeB, codeD and codeE add one entry each, in groups 3, 4, 6 and 7,
	 * carrying the whole value. Example: rawA 0x5 gives entries (0, 0) and (0, 2).
	 */
	public List<X8ErrorCodeInfo> getErrorCodes() {
		List<X8ErrorCodeInfo> errorCodes = new ArrayList<X8ErrorCodeInfo>();
		errorsA = rawA;
		errorsB = rawB;
		long errorC = rawC;
		long errorsD = rawD;
		long errorsE = codeA;
		long errorsF = codeB;
		long errorsG = codeC;
		long errorsH = codeD;
		long errorsI = codeE;
		if (0 == errorsA) {
		} else {
			for (int i = 0; i < 32; i++) {
				long availability = errorsA >> i & 0x1;
				if (availability == 1) {
					errorCodes.add(new X8ErrorCodeInfo(0, i));
				}
			}
		}
		if (0 == errorsB) {
		} else {
			for (int i = 0; i < 32; i++) {
				long availability = errorsB >> i & 0x1;
				if (availability == 1) {
					errorCodes.add(new X8ErrorCodeInfo(1, i));
				}
			}
		}
		if (0 == errorC) {
		} else {
			for (int i = 0; i < 32; i++) {
				long availability = errorC >> i & 0x1;
				if (availability == 1) {
					errorCodes.add(new X8ErrorCodeInfo(2, i));
				}
			}
		}
		if (0 == errorsD) {
		} else {
			for (int i = 0; i < 32; i++) {
				long availability = errorsD >> i & 0x1;
				if (availability == 1) {
					errorCodes.add(new X8ErrorCodeInfo(8, i));
				}
			}
		}
		if (0 == errorsE) {
		} else {
			errorCodes.add(new X8ErrorCodeInfo(3, (int) errorsE, false));
		}
		if (0 == errorsF) {
		} else {
			errorCodes.add(new X8ErrorCodeInfo(4, (int) errorsF, false));
		}
		if (0 == errorsG) {
		} else {
			for (int i = 0; i < 8; i++) {
				long availability = errorsG >> i & 0x1;
				if (availability == 1) {
					errorCodes.add(new X8ErrorCodeInfo(5, i));
				}
			}
		}
		if (0 == errorsH) {
		} else {
			errorCodes.add(new X8ErrorCodeInfo(6, (int) errorsH, false));
		}
		if (0 == errorsI) {
		} else {
			errorCodes.add(new X8ErrorCodeInfo(7, (int) errorsI, false));
		}
		return errorCodes;
	}
	

	public boolean hasNoWarning() {
		int bits = (int) Math.pow(2, 7);
		if ((errorsB & bits) >> 7 == 1) {
			return false;
		}
		bits = (int) Math.pow(2, 11);
		if ((errorsB & bits) >> 11 == 1) {
			return false;
		}
		return true;
	}

	
	public boolean hasCriticalError() {
		int bits = (int) Math.pow(2, 20);
		return (errorsA & bits) >> 20 == 1;
	}

	public void reset() {
		rawA = 0;
		rawB = 0;
		rawC = 0;
		rawD = 0;
		codeA = 0;
		codeB = 0;
		codeC = 0;
		codeD = 0;
	}

	/**
	 * Only the low byte is kept, so 0x1FF is stored as 0xFF.
	 */
	public void setCodeAB(int a, int b) {
		this.codeA = (a & 0xFF);
		this.codeB = (b & 0xFF);
	}

	public void update(AutoFcErrCode state) {
		updateRaw(state.getStatusCodeA(), state.getStatusCodeB(),
				state.getStatusCodeC(), state.getStatusCodeD());
	}


	
	public boolean hasSpecialError() {
		int bits = (int) Math.pow(2, 15);
		return (errorsB & bits) >> 15 == 1;
	}

	public boolean hasRawFlag() {
		return (rawD >> 8 & 0x1) == 1L;
	}

	public void setCodeC(int c) {
		codeC = c;
	}

	public void setCodeD(int d) {
		codeD =d;
	}

	public void setCodeE(int e) {
		codeE =e;
		
	}
}

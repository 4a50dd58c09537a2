/*
 * Formats durations as zero-padded clock strings. formatSeconds takes a raw second count and never
 * splits out hours. formatHms takes hours, minutes and seconds already separated, and adds an
 * unpadded hour field only when hours are positive.
 */
package app.image;

public class TimeFormatter {
	/**
	 * 将秒数格式化为 mm:ss
	 */
	public static String formatSeconds(int secondTemp) {
		if (secondTemp == 0) {
			return "00:00";
		}
		String result = "";
		if(secondTemp < 60){
			String second;
			if(secondTemp < 10){
				second = "0" + secondTemp;
			} else {
				second = "" + secondTemp;
			}
			result = "00:"+second;
		} else if(secondTemp >= 60) {
			//分+秒
			int minute = secondTemp / 60;
			int second = secondTemp % 60;
			if(minute < 10) {
				String minuteT = "0" + minute;
				if(second < 10) {
					result = minuteT + ":0" + second;
				} else {
					result = minuteT + ":" + second;
				}
			} else {
				if(second < 10) {
					result = minute + ":0" + second;
				} else {
					result = minute + ":" + second;
				}
			}
		}
		return result;
	}
	
	public static String formatHms(int hour, int minute, int second) {
		// No range checks: an hour of 0 or below drops the hour field, so (0, 5, 7) gives 05:07
		// while (1, 5, 7) gives 1:05:07.
		if (hour <= 0) {
			if (minute > 0) {
				if (minute < 10) {
					if (second >= 10) {
						return "0" + minute + ":" + second;
					} else {
						return "0" + minute + ":" + "0" + second;
					}
				} else {
					if (second >= 10) {
						return minute + ":" + second;
					} else {
						return minute + ":" + "0" + second;
					}
				}
			}
			if (second >= 10) {
				return "00:" + second;
			} else {
				return "00:" + "0" + second;
			}
		} else {
			if (minute > 0) {
				if (minute < 10) {
					if (second >= 10) {
						return hour + ":" + "0" + minute + ":" + second;
					} else {
						return hour + ":" + "0" + minute + ":" + "0" + second;
					}
				} else {
					if (second >= 10) {
						return hour + ":" + minute + ":" + second;
					} else {
						return hour + ":" + minute + ":" + "0" + second;
					}
				}
			}
			// Zero minutes print as 00; for example, (2, 0, 9) gives 2:00:09.
			if (second >= 10) {
				return hour + ":" + "00" + ":" + second;
			} else {
				return hour + ":" + "00" + ":" + "0"
						+ second;
			}
		}
	}
}

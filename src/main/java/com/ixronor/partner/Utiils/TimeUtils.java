/*
 * Formats durations for countdown displays: whole seconds become a clock string, and milliseconds
 * become a two-digit count of the seconds left in the first minute.
 */
package com.ixronor.partner.Utiils;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

	 // 将秒数格式化为00:00
    public static String formatSeconds(int timeMs) {
        String durationText;
        // The argument is treated as seconds, and only 1 to 86399 is formatted, anything else
        // gives 00:00; 3725 gives 1:02:05 and 125 gives 02:05.
        if (timeMs > 0 && timeMs < 60 * 60 * 24) {
            int totalSeconds = timeMs;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            StringBuilder stringBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(stringBuilder,
                    Locale.getDefault());

            if (hours > 0)
                durationText = mFormatter
                        .format("%d:%02d:%02d", hours, minutes, seconds)
                        .toString();
            else
                durationText = mFormatter.format("%02d:%02d", minutes, seconds)
                        .toString();
        } else
            durationText = "00:00";
        return durationText;
    }

    /**
     * 将毫秒转换剩余时间为 00:00的秒数
     *
     * @param ms 倒计时毫秒数
     * @return 00:00的秒数
     */
    public static String formatRemainingSeconds(long ms) {
        String result = "";
        // The cast applies to ms before the division, so ms is truncated to int first.
        int rest = (int) ms / 1000;
        int minutes = rest / 60;
        int lastSeconds = rest % 60;
        // Any full minute gives 00; otherwise the value is 60 minus the elapsed seconds, so 15000
        // ms gives 45 and 0 ms gives 60.
        if (lastSeconds >= 60 || minutes >= 1) {
            lastSeconds = 0;
        } else {
            lastSeconds = 60 - lastSeconds;
        }

        if (lastSeconds < 10) {
            result = "0" + lastSeconds;
        } else {
            result = lastSeconds + "";
        }

        return result;
    }

}

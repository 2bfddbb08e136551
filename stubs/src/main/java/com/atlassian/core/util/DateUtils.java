// Stand-in for atlassian-core's DateUtils: durations in seconds written and read as "1w 2d 3h 4m".
package com.atlassian.core.util;

public class DateUtils {
    private static final String[] UNITS = {"w", "d", "h", "m"};
    /**
     * Weeks of five 8-hour days here; atlassian-core's getDurationString(long) and
     * getDuration(String) count 24-hour days and 7-day weeks.
     */
    private static final long[] SECONDS = {5 * 8 * 3600, 8 * 3600, 3600, 60};

    public static String getDurationString(long seconds) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNITS.length; i++) {
            if (seconds >= SECONDS[i]) {
                text.append(seconds / SECONDS[i]).append(UNITS[i]).append(' ');
                seconds %= SECONDS[i];
            }
        }
        return text.toString().trim();
    }

    public static long getDuration(String text) throws InvalidDurationException {
        long seconds = 0;
        for (String part : text.trim().split("\\s+")) {
            int unit = part.isEmpty() ? -1 : "wdhm".indexOf(part.charAt(part.length() - 1));
            if (unit < 0 || !part.substring(0, part.length() - 1).matches("\\d+")) {
                throw new InvalidDurationException("Invalid duration: " + text);
            }
            seconds += Long.parseLong(part.substring(0, part.length() - 1)) * SECONDS[unit];
        }
        return seconds;
    }
}

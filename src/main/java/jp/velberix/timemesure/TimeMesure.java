/*
 * Keeps named stopwatches in one static map and converts nanosecond durations to and from text.
 * start creates a timer on first use and starts it, stop freezes it, and get, getStringTime and
 * printTime read it, giving -1, null or no output for a name never created. stringToTime depends
 * on the zero padding timeToString writes.
 */
package jp.velberix.timemesure;

import java.util.HashMap;
import java.util.Map;

public class TimeMesure {

    /**
     * Holds one stopwatch's state; a new timer reports 0 because start and stop are both zero.
     */
    private static class Timer {
        boolean run;
        long start;
        long stop;

        Timer() {
            run = false;
            start = 0;
            stop = 0;
        }

        boolean isRunning() {
            return run;
        }
        void startTimer() {
            run = true;
            start = System.nanoTime();
        }
        void stopTimer() {
            run = false;
            stop = System.nanoTime();
        }
        /**
         * While running, time is measured up to now; once stopped, the frozen stop-start span is
         * returned, so repeated calls agree.
         */
        long getTime() {
            if (isRunning()) {
                return System.nanoTime() - start;
            }
            return stop-start;
        }
    }

    /**
     * Shared by every static method and keyed by timer name; entries are never removed.
     */
    private static Map<String, Timer> timermap = new HashMap<String, Timer>(100);

    public static void create(String name) {
        if (timermap.containsKey(name)) {
            return;
        }
        Timer timer = new Timer();
        timermap.put(name, timer);
    }

    /**
     * Calling start again on an existing name reuses its Timer and resets start to now, discarding
     * the earlier span.
     */
    public static void start(String name) {
        TimeMesure.create(name);
        timermap.get(name).startTimer();
    }

    public static void stop(String name) {
        if (!isAccessable(name)) { return; }
        timermap.get(name).stopTimer();
    }

    public static long get(String name) {
        if (!isAccessable(name)) { return -1; }
        return timermap.get(name).getTime();
    }

    public static String getStringTime(String name) {
        if (!isAccessable(name)) { return null; }
        return timeToString(get(name));
    }

    public static String timeToString(long time) {
        // Splits nanoseconds by repeated division; for example 61002003004 gives 1 minute, 1
        // second, 2 ms, 3 us and 4 ns, written as 01m01s002ms003us004ns, with zero units left out
        // except ns.
        long n1 = time / 1000;
        long nano = time % 1000;
        long u1 = n1 / 1000;
        long micro = n1 % 1000;
        long m1 = u1 / 1000;
        long mili = u1 % 1000;
        long min = m1 / 60;
        long second = m1 % 60;
        long minute = min % 60;
        long hour = min / 60;
        String ret = "";
        if (hour != 0) {
            ret += hour+"h";
        }
        if (minute != 0) {
            ret += String.format("%1$02d", minute)+"m";
        }
        if (second != 0) {
            ret += String.format("%1$02d", second)+"s";
        }
        if (mili != 0) {
            ret += String.format("%1$03d", mili)+"ms";
        }
        if (micro != 0) {
            ret += String.format("%1$03d", micro)+"us";
        }
        ret += String.format("%1$03d", nano)+"ns";
        return ret;
    }

    public static long stringToTime(String timestr) {
        long ret = 0;
        // Parses from the right end, one unit per pass, assuming three digits before ns, us and
        // ms, two before s and m, and the whole remaining prefix before h. Tracing
        // 01m01s002ms003us004ns adds 4, 3000, 2000000, 1000000000 and 60000000000 for 61002003004;
        // an empty string yields 0.
        while (!timestr.isEmpty()) {
            if (timestr.charAt(timestr.length()-1) == 's') {
                timestr = timestr.substring(0, timestr.length()-1);
                if (timestr.charAt(timestr.length()-1) == 'n') {
                    ret += Long.parseLong(timestr.substring(timestr.length()-4, timestr.length()-1));
                    timestr = timestr.substring(0, timestr.length()-4);
                }
                else if (timestr.charAt(timestr.length()-1) == 'u') {
                    ret += 1000L * Long.parseLong(timestr.substring(timestr.length()-4, timestr.length()-1));
                    timestr = timestr.substring(0, timestr.length()-4);
                }
                else if (timestr.charAt(timestr.length()-1) == 'm') {
                    ret += 1000L*1000L * Long.parseLong(timestr.substring(timestr.length()-4, timestr.length()-1));
                    timestr = timestr.substring(0, timestr.length()-4);
                }
                else {
                    // A trailing s not preceded by n, u or m means seconds, read as the two digits
                    // before it.
                    ret += 1000L*1000L*1000L * Long.parseLong(timestr.substring(timestr.length()-2, timestr.length()));
                    timestr = timestr.substring(0, timestr.length()-2);
                }
            } else if (timestr.charAt(timestr.length()-1) == 'm') {
                ret += 1000L*1000L*1000L*60L * Long.parseLong(timestr.substring(timestr.length()-3, timestr.length()-1));
                timestr = timestr.substring(0, timestr.length()-3);
            } else if (timestr.charAt(timestr.length()-1) == 'h') {
                ret += 1000L*1000L*1000L*60L*60L * Long.parseLong(timestr.substring(0, timestr.length()-1));
                timestr = "";
            }
            if (timestr.isEmpty()) { continue; }
            if (timestr.charAt(timestr.length()-1) == '0') {
                timestr = timestr.substring(0, timestr.length()-1);
            }
        }
        return ret;
    }

    public static void printTime(String name) {
        if (!isAccessable(name)) { return; }
        System.out.println(name+":"+getStringTime(name));
    }

    public static boolean isAccessable(String name) {
        return timermap.containsKey(name);
    }
}

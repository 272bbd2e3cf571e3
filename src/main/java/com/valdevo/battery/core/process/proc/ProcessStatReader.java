/*
 * Static helpers: readProcessMap groups pids by the part of each process name before ':', readStat
 * adds one process's CPU ticks from its stat file to a RunningAppInfo, and getUptimeSeconds gives
 * whole seconds since boot.
 */
package com.valdevo.battery.core.process.proc;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.valdevo.battery.core.process.RunningAppInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads running processes and their CPU times from /proc.
 */
public class ProcessStatReader {

    /**
     * Process name, without a ":suffix", mapped to the pids running under it: the running app
     * processes and the processes of running services (the only other apps listed from Android
     * 5.1 on).
     */
    public static Map<String, List<Integer>> readProcessMap(Context context) {
        Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                put(result, process.processName, process.pid);
            }
        }
        // Services are added after app processes; a pid already listed under the same name is not
        // added twice.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            put(result, service.process, service.pid);
        }
        return result;
    }

    private static void put(Map<String, List<Integer>> result, String processName, int pid) {
        // Everything from the first ':' on is dropped, so name:remote and name share one list.
        String name = processName.split(":")[0];
        List<Integer> pids = result.get(name);
        if (pids == null) {
            pids = new ArrayList<Integer>();
            result.put(name, pids);
        }
        if (!pids.contains(pid)) {
            pids.add(pid);
        }
    }

    /**
     * Adds the user and system clock ticks of "stat" in procPidDir to info, and both to its score.
     * With emulate, a process whose stat cannot be read counts one tick, so it still ranks.
     */
    public static void readStat(String procPidDir, RunningAppInfo info, boolean emulate) {
        BufferedReader reader = null;
        try {
            // procPidDir must end with '/', as stat is appended directly.
            reader = new BufferedReader(new FileReader(procPidDir + "stat"));
            // The name in parentheses may contain spaces or ')', so fields are split only after
            // the last ')' and the space after it.
            String line = reader.readLine();
            // Fields after the ")" that closes the name start at field 3 (state): utime is
            // field 14 and stime field 15.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            long user = Long.parseLong(fields[11]);
            long system = Long.parseLong(fields[12]);
            info.userTime += user;
            info.systemTime += system;
            // The score gets the sum of both tick counts, cast to int.
            info.score += (int) (user + system);
        } catch (Exception e) {
            // Any failure (a process that is gone, an unreadable file, a short line) leaves the
            // times unchanged; without emulate it adds nothing at all.
            if (emulate) {
                info.score += 1;
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static long getUptimeSeconds() {
        // elapsedRealtime counts deep sleep too; integer division truncates, so 125999 ms gives
        // 125.
        return SystemClock.elapsedRealtime() / 1000;
    }
}

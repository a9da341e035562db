/*
 * Stands in for libsuperuser's (eu.chainfire.libsuperuser, obfuscated) root shell:
 * a(command) runs the command in a root shell (su, when the device has it, else the plain
 * shell) and returns the lines it printed, or null if no shell could be started.
 */
package eu.chainfire.libsuperuser;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class d {

    private d() {
    }

    public static List<String> a(String command) {
        if (a_2.checks() && Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("a shell command was run from the main thread");
        }
        try {
            final Process process = new ProcessBuilder(shell()).start();
            Thread errors = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    try {
                        while (process.getErrorStream().read(buffer) != -1) {
                            // the command's error output is not part of the result
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            errors.start();
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes("UTF-8"));
            in.flush();
            in.close();
            List<String> lines = new ArrayList<String>();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = out.readLine()) != null; ) {
                lines.add(line);
            }
            out.close();
            process.waitFor();
            errors.join();
            return lines;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String shell() {
        for (String path : new String[]{"/system/xbin/su", "/system/bin/su", "/sbin/su"}) {
            if (new File(path).canExecute()) {
                return path;
            }
        }
        return new File("/system/bin/sh").canExecute() ? "/system/bin/sh" : "sh";
    }
}

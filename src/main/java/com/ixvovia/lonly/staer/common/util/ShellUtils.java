package com.ixvovia.lonly.staer.common.util;

import java.io.IOException;

/** Runs a shell command line and waits for it to end. */
public final class ShellUtils {

    /**
     * The command is handed to sh -c so the shell parses it; the call blocks until the process
     * exits and returns its exit code.
     */
    public static int run(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(new String[] {"sh", "-c", command});
        return process.waitFor();
    }
}

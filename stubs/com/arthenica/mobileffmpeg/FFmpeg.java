/* Stand-in for the mobile-ffmpeg library (its native FFmpeg build is not served by any registry here): execute()
 * runs the machine's ffmpeg program with the same arguments (and -nostdin, as no one types to it) and returns its
 * exit code. */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;

    /**
     * Unlike mobile-ffmpeg's in-process FFmpeg, this starts an ffmpeg program and returns 1 if
     * that fails.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "ffmpeg.log")))
                    .start();
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}

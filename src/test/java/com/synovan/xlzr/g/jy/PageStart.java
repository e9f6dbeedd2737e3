package com.synovan.xlzr.g.jy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs the app under Robolectric with the stand-ins and plays the page, sending each line of the file
 * named by -Dmessages to the `native` bridge (a line `back` presses the back key), and prints what the app answers.
 * mvn test -Dtest=PageStart -Dmessages=FILE; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStart {

    @Test
    public void run() throws Exception {
        try (AppHost host = new AppHost()) {
            host.start();
            if (host.answerPermission(true)) {
                System.out.println("permission READ_PHONE_STATE asked (request 10171): granted");
            }
            System.out.println("game page: " + host.loadedUrl());
            int callbacks = 0;
            int toasts = 0;
            for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                if ("back".equals(line.trim())) {
                    host.back();
                } else {
                    host.send(line);
                }
                for (; callbacks < host.callbacks.size(); callbacks++) {
                    System.out.println(host.callbacks.get(callbacks));
                }
                for (; toasts < host.toasts.size(); toasts++) {
                    System.out.println("toast: " + host.toasts.get(toasts));
                }
                if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                    System.out.println("process ended");
                    return;
                }
            }
        }
    }
}

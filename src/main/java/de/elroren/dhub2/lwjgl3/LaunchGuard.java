/*
 * Decides at startup whether to relaunch the JVM: shouldExit checks the OS and a per-process
 * environment flag, rebuilds the running command line from ProcessHandle, inserts the option right
 * after the executable, shares this console with the child and blocks until it ends.
 */
package de.elroren.dhub2.lwjgl3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * GLFW on macOS needs the process's first thread. There, a JVM not started with
 * -XstartOnFirstThread starts the same command again with that option and then exits.
 */
final class LaunchGuard {
    private LaunchGuard() {
    }

    /**
     * Returns true when the command was started again with -XstartOnFirstThread and has ended, so
     * this process should exit; false when the editor should run in this process.
     */
    static boolean shouldExit() {
        // Off macOS, or when the variable named with this process's pid is "1", the editor runs in
        // this process.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac")
                || "1".equals(System.getenv("JAVA_STARTED_ON_FIRST_THREAD_" + ProcessHandle.current().pid()))) {
            return false;
        }

        ProcessHandle.Info info = ProcessHandle.current().info();
        // Without both the executable and its arguments the command line cannot be rebuilt, so the
        // editor runs here instead.
        if (info.command().isEmpty() || info.arguments().isEmpty()) {
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add(info.command().get());
        // The option goes before every original argument so that the JVM reads it rather than the
        // main class.
        command.add("-XstartOnFirstThread");
        command.addAll(Arrays.asList(info.arguments().get()));
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            process.waitFor();
        } catch (IOException e) {
            // A child that fails to start leaves this process to run the editor.
            return false;
        } catch (InterruptedException e) {
            // An interrupted wait restores the interrupt flag and still falls through to true, so
            // this process exits though the child may still be running.
            Thread.currentThread().interrupt();
        }
        return true;
    }
}

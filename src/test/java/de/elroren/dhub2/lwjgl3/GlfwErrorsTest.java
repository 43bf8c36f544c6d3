/*
 * Checks that after GlfwErrors.install a failing GLFW call writes an entry to standard error that
 * starts with "LWJGL: " and names the error.
 */
package de.elroren.dhub2.lwjgl3;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class GlfwErrorsTest {
    @Test
    void logsAGlfwCallMadeBeforeGlfwIsInitialised() {
        PrintStream previousErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // An autoflushing in-memory stream replaces System.err so the logged text can be read
        // back; finally restores the console.
        System.setErr(new PrintStream(err, true));
        try {
            GlfwErrors.install();
            // GLFW is never initialised in this test, so this call raises GLFW_NOT_INITIALIZED.
            GLFW.glfwGetPrimaryMonitor();
        } finally {
            System.setErr(previousErr);
        }
        String logged = err.toString();
        assertTrue(logged.startsWith("LWJGL: ") && logged.contains("GLFW_NOT_INITIALIZED error: "), logged);
    }
}

/*
 * Checks that DeviceId.get writes a new ID under a temporary home and afterwards returns whatever
 * that file holds.
 */
package de.elroren.dhub2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceIdTest {
    @Test
    void laterCallsGiveTheIdKeptInItsFile(@TempDir Path home) throws Exception {
        String previousHome = System.getProperty("user.home");
        // Pointing user.home at the temp folder leaves the real ID file untouched; the finally
        // block restores it for later tests.
        System.setProperty("user.home", home.toString());
        try {
            String id = DeviceId.get();
            Path file = home.resolve(".dhub/device-id");
            assertEquals(id, Files.readString(file).trim());
            assertEquals(id, DeviceId.get());

            // Overwriting the file proves get reads it on each call rather than keeping the first
            // ID in memory.
            Files.writeString(file, "kept-id");
            assertEquals("kept-id", DeviceId.get());
        } finally {
            System.setProperty("user.home", previousHome);
        }
    }
}

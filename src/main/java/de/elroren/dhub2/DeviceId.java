/*
 * Reads or creates a per-user ID file; get resolves the path from user.home on every call, so
 * changing that property moves where the ID is read and written.
 */
package de.elroren.dhub2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The ID of this installation: a random UUID made once and kept in .dhub/device-id under the
 * user's home folder, from where every later call reads it back.
 */
public final class DeviceId {
    private DeviceId() {
    }

    public static String get() {
        Path file = Path.of(System.getProperty("user.home"), ".dhub", "device-id");
        try {
            if (Files.isRegularFile(file)) {
                // Trimming drops whitespace or a newline around the text, so a hand-edited file
                // still gives the bare ID.
                return Files.readString(file).trim();
            }
            String id = UUID.randomUUID().toString();
            // The .dhub folder is made first because writeString does not create missing folders;
            // any I/O failure leaves get as an UncheckedIOException.
            Files.createDirectories(file.getParent());
            Files.writeString(file, id);
            return id;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

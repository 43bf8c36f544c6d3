/*
 * Starts the desktop editor: main checks a launch guard, prints the device ID, sets the Windows
 * app identity and the taskbar icon, then runs DHubApp with any .dhp path from the arguments.
 * Icons come from the first complete set of logo128/64/32/16 files under the project root, or else
 * from the classpath. The window icon is applied twice, once in the configuration and again
 * through GLFW once the window exists. Native memory is freed in finally blocks, and icon failures
 * are swallowed.
 */
package de.elroren.dhub2.lwjgl3;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;

import de.elroren.dhub2.DHubApp;
import de.elroren.dhub2.DeviceId;

import java.awt.Image;
import java.awt.Taskbar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.APIUtil;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

public class Lwjgl3Launcher {
    /**
     * Passed to Windows as the explicit app user model ID, which the taskbar uses to group this
     * process's windows.
     */
    private static final String APP_USER_MODEL_ID = "com.example.dhub.editor";

    public static void main(String[] args) {
        // When the guard reports true, main returns before printing anything or creating a window.
        if (LaunchGuard.shouldExit()) {
            return;
        }

        System.out.println("DHub Device ID: " + DeviceId.get());
        setAppUserModelId();
        setTaskbarIcon();
        // The Lwjgl3Application constructor runs the main loop, so this call returns only once the
        // application has exited.
        createApplication(args);
    }

    private static Lwjgl3Application createApplication(String[] args) {
        return new Lwjgl3Application(new DHubApp(findProjectArg(args)), createConfiguration());
    }

    /**
     * Returns the first non-null argument ending in .dhp in any letter case, such as Demo.DHP.
     * Returns an empty string when args is null or holds no such argument.
     */
    private static String findProjectArg(String[] args) {
        if (args == null) {
            return "";
        }
        for (String arg : args) {
            if (arg != null && arg.toLowerCase(Locale.ROOT).endsWith(".dhp")) {
                return arg;
            }
        }
        return "";
    }

    private static Lwjgl3ApplicationConfiguration createConfiguration() {
        Lwjgl3ApplicationConfiguration configuration = new Lwjgl3ApplicationConfiguration();
        configuration.setTitle("DHub");
        configuration.useVsync(true);
        // The cap sits one frame above the display's refresh rate, for example 61 on a 60 Hz
        // display, so with vsync on it never holds frames below what vsync delivers.
        configuration.setForegroundFPS(Lwjgl3ApplicationConfiguration.getDisplayMode().refreshRate + 1);
        configuration.setWindowedMode(1360, 820);
        configuration.setMaximized(true);
        configuration.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(Lwjgl3Window window) {
                // libGDX has set its own GLFW error callback by now, so this one replaces it.
                GlfwErrors.install();
                setGlfwWindowIcon(window);
            }

            @Override
            public boolean closeRequested() {
                // Returning false keeps the window open, so DHubApp.canClose decides whether a
                // close request goes through.
                return DHubApp.canClose();
            }
        });
        applyWindowIcon(configuration);
        return configuration;
    }

    /**
     * Uses the first complete set: the project's external files, then the classpath logo set, then
     * the classpath libgdx set. Each set needs all four sizes; if none is complete, no icon is
     * configured.
     */
    private static void applyWindowIcon(Lwjgl3ApplicationConfiguration configuration) {
        File[] externalIcons = findIconFiles();
        if (externalIcons != null) {
            configuration.setWindowIcon(Files.FileType.Absolute, Arrays.stream(externalIcons)
                .map(File::getAbsolutePath)
                .toArray(String[]::new));
            return;
        }

        if (resourceExists("logo128.png") && resourceExists("logo64.png") && resourceExists("logo32.png") && resourceExists("logo16.png")) {
            configuration.setWindowIcon(Files.FileType.Classpath,
                    "logo128.png",
                    "logo64.png",
                    "logo32.png",
                    "logo16.png");
            return;
        }

        if (resourceExists("libgdx128.png") && resourceExists("libgdx64.png") && resourceExists("libgdx32.png") && resourceExists("libgdx16.png")) {
            configuration.setWindowIcon(Files.FileType.Classpath,
                    "libgdx128.png",
                    "libgdx64.png",
                    "libgdx32.png",
                    "libgdx16.png");
        }
    }

    private static void setTaskbarIcon() {
        // Best effort; any failure leaves the default icon.
        try {
            if (!Taskbar.isTaskbarSupported()) {
                return;
            }

            Taskbar taskbar = Taskbar.getTaskbar();
            if (!taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                return;
            }

            Image icon = findTaskbarIcon();
            if (icon != null) {
                taskbar.setIconImage(icon);
            }
        } catch (Exception | LinkageError ignored) {
        }
    }

    /**
     * Calls SetCurrentProcessExplicitAppUserModelID from shell32 through LWJGL's raw JNI helpers.
     * It runs only when the OS name contains "win", and the native return value is ignored.
     */
    private static void setAppUserModelId() {
        String operatingSystem = System.getProperty("os.name", "");
        if (!operatingSystem.toLowerCase(Locale.ROOT).contains("win")) {
            return;
        }

        ByteBuffer appId = null;
        SharedLibrary shell32 = null;
        try {
            shell32 = APIUtil.apiCreateLibrary("shell32");
            // The optional lookup returns 0 rather than throwing when the function is missing. The
            // early return still runs the finally block, which frees the library.
            long function = APIUtil.apiGetFunctionAddressOptional(
                    shell32,
                    "SetCurrentProcessExplicitAppUserModelID");
            if (function == 0L) {
                return;
            }

            // Encoded as null-terminated UTF-16, the wide-string form the Windows function takes,
            // in native memory that must be freed explicitly.
            appId = MemoryUtil.memUTF16(APP_USER_MODEL_ID, true);
            JNI.invokePI(
                    MemoryUtil.memAddress(appId),
                    function);
        } catch (Exception | LinkageError ignored) {
        } finally {
            // Both native resources are released on every path, including the early return and a
            // caught failure.
            if (appId != null) {
                MemoryUtil.memFree(appId);
            }
            if (shell32 != null) {
                shell32.free();
            }
        }
    }

    /**
     * Sets the icon through GLFW on the created window from the same external files or classpath
     * logos. A null window, a zero handle or no loadable images leaves the icon unchanged.
     */
    private static void setGlfwWindowIcon(Lwjgl3Window window) {
        if (window == null || window.getWindowHandle() == 0L) {
            return;
        }

        List<BufferedImage> images = loadIconImages();
        if (images.isEmpty()) {
            return;
        }

        GLFWImage.Buffer iconBuffer = null;
        // Each pixel buffer is recorded as soon as it is allocated, so the finally block frees all
        // of them even if a later image fails.
        List<ByteBuffer> pixelBuffers = new ArrayList<>();
        try {
            iconBuffer = GLFWImage.malloc(images.size());
            for (int i = 0; i < images.size(); i++) {
                BufferedImage image = images.get(i);
                ByteBuffer pixels = toGlfwPixels(image);
                pixelBuffers.add(pixels);

                // position selects which GLFWImage struct the width, height and pixels setters
                // write to.
                iconBuffer.position(i);
                iconBuffer.width(image.getWidth());
                iconBuffer.height(image.getHeight());
                iconBuffer.pixels(pixels);
            }
            // Rewound to the first struct so that GLFW is given every entry, starting from the
            // beginning of the buffer.
            iconBuffer.position(0);
            GLFW.glfwSetWindowIcon(window.getWindowHandle(), iconBuffer);
        } catch (Exception | LinkageError ignored) {
        } finally {
            for (ByteBuffer pixelBuffer : pixelBuffers) {
                MemoryUtil.memFree(pixelBuffer);
            }
            if (iconBuffer != null) {
                iconBuffer.free();
            }
        }
    }

    /**
     * Loads every readable external icon file. Only when none loads does it fall back to the four
     * classpath logos, skipping any that are missing; the libgdx set is not used here.
     */
    private static List<BufferedImage> loadIconImages() {
        List<BufferedImage> images = new ArrayList<>();
        File[] externalIcons = findIconFiles();
        if (externalIcons != null) {
            for (File externalIcon : externalIcons) {
                loadIconFile(externalIcon, images);
            }
        }

        if (images.isEmpty()) {
            for (String resourceName : new String[]{"logo128.png", "logo64.png", "logo32.png", "logo16.png"}) {
                loadIconResource(resourceName, images);
            }
        }
        return images;
    }

    /**
     * Non-files, unreadable files and formats that ImageIO cannot decode are skipped and add
     * nothing.
     */
    private static void loadIconFile(File file, List<BufferedImage> images) {
        try {
            if (file.isFile()) {
                BufferedImage image = ImageIO.read(file);
                if (image != null) {
                    images.add(image);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void loadIconResource(String resourceName, List<BufferedImage> images) {
        try (var input = Lwjgl3Launcher.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input != null) {
                BufferedImage image = ImageIO.read(input);
                if (image != null) {
                    images.add(image);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes the image row by row as RGBA bytes for GLFW. getRGB yields packed ARGB, so 0x80FF8000
     * is written as FF 80 00 80.
     */
    private static ByteBuffer toGlfwPixels(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                pixels.put((byte) ((argb >> 16) & 0xFF));
                pixels.put((byte) ((argb >> 8) & 0xFF));
                pixels.put((byte) (argb & 0xFF));
                pixels.put((byte) ((argb >> 24) & 0xFF));
            }
        }
        // flip sets the limit to the bytes written and the position to zero, exposing exactly
        // width * height * 4 bytes.
        pixels.flip();
        return pixels;
    }

    /**
     * Returns the image read from the first existing candidate file, moving on when a read throws.
     * Otherwise it returns the first classpath logo found, largest first, or null.
     */
    private static Image findTaskbarIcon() {
        File root = findProjectRoot();
        File[] candidates = new File[]{
            new File(root, "lwjgl3/icons/logo.png"),
            new File(root, "assets/logo128.png"),
            new File(root, "lwjgl3/src/main/resources/logo128.png"),
            new File(root, "lwjgl3/build/generated/dhub-icons/logo128.png"),
        };
        for (File candidate : candidates) {
            if (candidate.isFile()) {
                try {
                    return ImageIO.read(candidate);
                } catch (IOException ignored) {
                    // Try the next candidate and then the classpath icon.
                }
            }
        }

        for (String resourceName : new String[]{"logo128.png", "logo64.png", "logo32.png", "logo16.png"}) {
            try (var input = Lwjgl3Launcher.class.getClassLoader().getResourceAsStream(resourceName)) {
                if (input != null) {
                    return ImageIO.read(input);
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Checks three directories under the project root in order and returns the first where all
     * four sizes exist as files. Returns null when none qualifies, and callers test for that.
     */
    private static File[] findIconFiles() {
        File root = findProjectRoot();
        File[] assetIcons = iconFilesIn(new File(root, "assets"));
        if (allFilesExist(assetIcons)) {
            return assetIcons;
        }

        File[] sourceResourceIcons = iconFilesIn(new File(root, "lwjgl3/src/main/resources"));
        if (allFilesExist(sourceResourceIcons)) {
            return sourceResourceIcons;
        }

        File[] generatedIcons = iconFilesIn(new File(root, "lwjgl3/build/generated/dhub-icons"));
        if (allFilesExist(generatedIcons)) {
            return generatedIcons;
        }
        return null;
    }

    /**
     * Walks up from the working directory to the first directory holding both a settings.gradle
     * file and an lwjgl3 directory, so starting in p/lwjgl3 finds p. With no match it falls back
     * to the current directory.
     */
    private static File findProjectRoot() {
        File current = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
        while (current != null) {
            if (new File(current, "settings.gradle").isFile()
                    && new File(current, "lwjgl3").isDirectory()) {
                return current;
            }
            current = current.getParentFile();
        }
        return new File(".").getAbsoluteFile();
    }

    /**
     * Same four names, in the same largest-first order, as the classpath sets.
     */
    private static File[] iconFilesIn(File directory) {
        return new File[]{
            new File(directory, "logo128.png"),
            new File(directory, "logo64.png"),
            new File(directory, "logo32.png"),
            new File(directory, "logo16.png"),
        };
    }

    private static boolean allFilesExist(File[] files) {
        for (File file : files) {
            if (!file.isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A resource counts as present when the class loader can locate it; it is neither opened nor
     * decoded here.
     */
    private static boolean resourceExists(String name) {
        return Lwjgl3Launcher.class.getClassLoader().getResource(name) != null;
    }
}

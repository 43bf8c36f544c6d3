/*
 * Installs one process-wide GLFW error callback that turns each GLFW error into an exception
 * carrying the error's name and description, and logs it under the LWJGL tag.
 */
package de.elroren.dhub2.lwjgl3;

import de.elroren.dhub2.Log;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class GlfwErrors {
    /**
     * Non-null once install has run; it marks the callback as installed, so later calls return
     * early, and keeps the callback reachable.
     */
    private static GLFWErrorCallback errorCallback;

    private GlfwErrors() {
    }

    public static void install() {
        if (errorCallback != null) {
            return;
        }

        errorCallback = GLFWErrorCallback.create((error, description) -> {
            // A zero description pointer means GLFW supplied no text, so the message part stays
            // empty.
            String message = description == 0L ? "" : GLFWErrorCallback.getDescription(description);
            GlfwException exception = new GlfwException(errorName(error) + " error: " + message);
            // The stack is replaced with the calling thread's current stack so the log shows which
            // code path triggered the GLFW error.
            exception.setStackTrace(Thread.currentThread().getStackTrace());
            Log.error("LWJGL", exception);
        });
        errorCallback.set();
    }

    /**
     * Known codes map to their constant names; any other code becomes GLFW_ERROR_ followed by the
     * decimal code.
     */
    private static String errorName(int error) {
        return switch (error) {
            case GLFW.GLFW_NOT_INITIALIZED -> "GLFW_NOT_INITIALIZED";
            case GLFW.GLFW_NO_CURRENT_CONTEXT -> "GLFW_NO_CURRENT_CONTEXT";
            case GLFW.GLFW_INVALID_ENUM -> "GLFW_INVALID_ENUM";
            case GLFW.GLFW_INVALID_VALUE -> "GLFW_INVALID_VALUE";
            case GLFW.GLFW_OUT_OF_MEMORY -> "GLFW_OUT_OF_MEMORY";
            case GLFW.GLFW_API_UNAVAILABLE -> "GLFW_API_UNAVAILABLE";
            case GLFW.GLFW_VERSION_UNAVAILABLE -> "GLFW_VERSION_UNAVAILABLE";
            case GLFW.GLFW_PLATFORM_ERROR -> "GLFW_PLATFORM_ERROR";
            case GLFW.GLFW_FORMAT_UNAVAILABLE -> "GLFW_FORMAT_UNAVAILABLE";
            case GLFW.GLFW_NO_WINDOW_CONTEXT -> "GLFW_NO_WINDOW_CONTEXT";
            default -> "GLFW_ERROR_" + error;
        };
    }

    private static final class GlfwException extends RuntimeException {
        private GlfwException(String message) {
            super(message);
        }
    }
}

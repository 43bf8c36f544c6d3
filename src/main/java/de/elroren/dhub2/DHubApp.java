/*
 * Runs a libGDX application that names the window after the project file in create and clears the
 * screen each frame in render; projectPath is set once by the constructor and read only in create.
 */
package de.elroren.dhub2;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.File;

/**
 * The editor application. The window title names the open project's file, if there is one.
 */
public class DHubApp extends ApplicationAdapter {
    private final String projectPath;

    public DHubApp(String projectPath) {
        this.projectPath = projectPath;
    }

    /**
     * Whether the window may close now. DHub holds nothing unsaved, so it always may.
     */
    public static boolean canClose() {
        return true;
    }

    @Override
    public void create() {
        // projectPath must not be null; an empty one keeps the default title.
        if (!projectPath.isEmpty()) {
            // Only the last path element shows, so "/work/demo.dhub" gives "DHub - demo.dhub".
            Gdx.graphics.setTitle("DHub - " + new File(projectPath).getName());
        }
    }

    @Override
    public void render() {
        // Fills the whole window with one fixed RGBA colour before anything is drawn.
        ScreenUtils.clear(0.15f, 0.15f, 0.18f, 1f);
    }
}

/*
 * Base class for Robolectric tests. Before each test it notes how many lines the engine log
 * already holds, then builds and starts a GTASA activity. engineCalls returns only the log lines
 * written after that mark, and idle runs the main looper's pending tasks.
 */
package com.playvicio.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts GTASA over the engine stand-in; the tests play the engine and read its log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * The path comes from the GTASA_LOG environment variable, which must be set for the class to
     * load.
     */
    private static final Path LOG = Paths.get(System.getenv("GTASA_LOG"));
    protected GTASA game;
    private int logMark;

    @Before
    public void startGame() throws IOException {
        // The mark is taken before setup, so calls made during onCreate count as this test's
        // calls.
        logMark = engineLog().size();
        game = Robolectric.buildActivity(GTASA.class).setup().get();
    }

    private static List<String> engineLog() throws IOException {
        // A missing log reads as empty, so the first test's mark is 0.
        return Files.exists(LOG) ? new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8).lines().collect(Collectors.toList()) : List.of();
    }

    /** The calls that the engine got since the game started, a line each: "Class method arguments". */
    protected List<String> engineCalls() throws IOException {
        List<String> log = engineLog();
        return log.subList(logMark, log.size());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.dorlalix.client.capture;

import java.util.function.Consumer;

/**
 * Progress of the native library extraction, shared between the worker thread that runs
 * {@link NativeDownloader#extractFromJar} and the screen that draws it.
 */
public final class NativeDownloadState {
    public enum Stage { IDLE, DOWNLOADING, VERIFYING, EXTRACTING, DONE, FAILED, CANCELLED }

    private static Stage stage = Stage.IDLE;
    private static String errorMessage;
    // Bumped by reset(), so a worker the user walked away from stops instead of moving the stage.
    private static int run;
    static volatile Consumer<Stage> listener = s -> {};

    private NativeDownloadState() {}

    public static synchronized Stage getStage() {
        return stage;
    }

    /** Why the last run failed; null unless the stage is FAILED. */
    public static synchronized String getErrorMessage() {
        return errorMessage;
    }

    public static synchronized void reset() {
        run++;
        stage = Stage.IDLE;
        errorMessage = null;
    }

    /** The run a worker starting now belongs to. */
    static synchronized int currentRun() {
        return run;
    }

    /** Moves to {@code next} unless the run was reset meanwhile; false tells the worker to stop. */
    static boolean advance(int forRun, Stage next, String error) {
        synchronized (NativeDownloadState.class) {
            if (forRun != run) return false;
            stage = next;
            errorMessage = error;
        }
        listener.accept(next);
        return true;
    }
}

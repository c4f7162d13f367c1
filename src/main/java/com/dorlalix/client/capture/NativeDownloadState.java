package com.dorlalix.client.capture;

import java.util.function.Consumer;

/** Progress of the native extraction: set by {@link NativeDownloader}, drawn by its screen. */
public final class NativeDownloadState {
    public enum Stage { IDLE, DOWNLOADING, VERIFYING, EXTRACTING, DONE, FAILED, CANCELLED }

    private static volatile Stage stage = Stage.IDLE;
    private static volatile String errorMessage;
    static volatile Consumer<Stage> listener = s -> {};

    private NativeDownloadState() {}

    public static Stage getStage() {
        return stage;
    }

    /** Why the last run failed; null unless the stage is FAILED. */
    public static String getErrorMessage() {
        return errorMessage;
    }

    public static void reset() {
        set(Stage.IDLE, null);
    }

    static void set(Stage next, String error) {
        errorMessage = error;
        stage = next;
        listener.accept(next);
    }
}

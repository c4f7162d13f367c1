package com.dorlalix.client.capture;

/** Creates the platform's capture objects; today every platform uses Java Sound. */
public final class CaptureFactory {

    private CaptureFactory() {}

    public static MicCapture createMicCapture() {
        return new MicCapture();
    }
}

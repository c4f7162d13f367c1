package com.dorlalix.client.capture;

/** Why a capture did not start: a short machine-readable reason and details for the log. */
public record CaptureStartResult(String reason, String details) {}

package com.dorlalix.license;

/**
 * Paid features a licence can carry. The API lists them by these names in its entitlements, and
 * both sides compare against {@link #name()}.
 */
public enum Feature {
    VANITY_URL,
    YOUTUBE_RESTREAM
}

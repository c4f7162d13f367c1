package com.dorlalix.client;

import java.util.Collection;
import java.util.Set;

/**
 * Client-side cache of the player's license tier and entitlements.
 * The client treats each entitlement as an opaque string match.
 *
 * <p>Thread-safe via volatile reference swap. {@link #hasEntitlement(String)}
 * reads without locking. {@link #setEntitlements} replaces the entire set
 * at once. {@link #reset} delegates to {@link #clearEntitlements}.</p>
 */
public final class DorlaLixEntitlementState {

    /** Tier string from the server. */
    private static volatile String licenseTier = null;

    /** Set of entitlement strings. */
    private static volatile Set<String> entitlements = Set.of();

    /** Tracks whether a restream is currently active. */
    private static volatile String restreamStatus = null; // STARTING/LIVE/null

    private DorlaLixEntitlementState() {}

    // ── Entitlement queries ─────────────────────────────────────────

    /**
     * Check if the player has a specific entitlement.
     *
     * @param feature the entitlement string to check
     * @return true if the player's entitlement set contains the feature
     */
    public static boolean hasEntitlement(String feature) {
        // Reads the volatile reference once, so a concurrent swap yields either the whole old set
        // or the whole new set. The immutable sets used here throw on a null feature.
        return entitlements.contains(feature);
    }

    /**
     * Update the cached entitlements from a server response.
     *
     * @param tier         the license tier string
     * @param features     collection of entitlement strings — empty or null for none
     */
    public static void setEntitlements(String tier, Collection<String> features) {
        // Tier and set are two separate volatile writes, so a reader may briefly see the new tier
        // alongside the old set.
        licenseTier = tier;
        // Set.copyOf collapses duplicates, throws on null elements, and is unaffected by later
        // changes to the caller's collection.
        entitlements = features != null ? Set.copyOf(features) : Set.of();
    }

    /** Returns the cached tier string, or null. */
    public static String getLicenseTier() {
        return licenseTier;
    }

    /**
     * Clear all entitlements and the restream status — all features are
     * treated as locked until new entitlements are set.
     */
    public static void clearEntitlements() {
        licenseTier = null;
        entitlements = Set.of();
        // Clearing entitlements also clears the restream status.
        restreamStatus = null;
    }

    // ── Restream status ─────────────────────────────────────────────

    /** Returns the current restream status string, or null if not set. */
    public static String getRestreamStatus() {
        return restreamStatus;
    }

    public static void setRestreamStatus(String status) {
        restreamStatus = status;
    }

    public static boolean isRestreamActive() {
        // Only these two exact values count as active. Null or any other string is inactive.
        return "STARTING".equals(restreamStatus) || "LIVE".equals(restreamStatus);
    }

    // ── Lifecycle ───────────────────────────────────────────────────

    /** Reset all state. Delegates to {@link #clearEntitlements()}. */
    public static void reset() {
        clearEntitlements();
    }
}

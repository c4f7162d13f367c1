package com.dorlalix.client.update;

import com.dorlalix.DorlaLixConstants;

import java.time.Instant;

/**
 * Process-wide singleton for the client's update-check state. The synchronized
 * accessors plus volatile fields keep writes from one thread visible to readers
 * on another (e.g. the main thread drawing the HUD pill, toast and chat line).
 *
 * <p>Holds only what the surfaces need: a status enum, the latest-version
 * label, the release URL, a sticky toast-once-per-session flag, and a
 * "chat shown for the current join" flag that is reset on each new join.
 */
public final class UpdateState {

	/** Stable status the UI keys off. */
	public enum Status {
		/** No check has fired yet this session. */
		UNKNOWN,
		/** The latest version is not newer than the running client. */
		UP_TO_DATE,
		/** The latest version is newer than the running client. */
		OUTDATED,
		/** The check reported that an update is required. */
		UPDATE_REQUIRED
	}

	private static volatile Status status = Status.UNKNOWN;
	private static volatile String latestVersion = null;
	private static volatile String releaseUrl = null;
	private static volatile Instant lastChecked = null;

	/**
	 * Per-session "have we already shown the toast?" flag. Distinct from
	 * lastChecked so the toast doesn't re-fire every time a fresh check
	 * comes back with a new lastChecked timestamp.
	 */
	private static volatile boolean toastShownThisSession = false;

	/**
	 * Per-join "have we already printed the chat line this join?" flag. Reset
	 * to false by {@link #resetForNewJoin()}; set to true by {@link #markChatShown()}.
	 */
	private static volatile boolean chatShownForCurrentJoin = false;

	private UpdateState() {}

	/**
	 * Populate the singleton from a check result. {@code updateRequired} wins
	 * outright; otherwise the status is derived by comparing {@code latest}
	 * against the running client version using {@link #isNewer}.
	 */
	public static synchronized void populate(String latest, String url, boolean updateRequired) {
		latestVersion = latest;
		releaseUrl = url;
		// The timestamp is stamped on every populate, even when latest or url is null.
		lastChecked = Instant.now();
		if (updateRequired) {
			status = Status.UPDATE_REQUIRED;
		} else if (latest != null && isNewer(latest, DorlaLixConstants.MOD_VERSION)) {
			status = Status.OUTDATED;
		} else {
			status = Status.UP_TO_DATE;
		}
	}

	/** Predicate the HUD pill uses to decide whether to render. */
	public static boolean isOutdated() {
		// This reads the volatile field without the lock. Both OUTDATED and UPDATE_REQUIRED count,
		// so the pill shows for either.
		return status == Status.OUTDATED || status == Status.UPDATE_REQUIRED;
	}

	public static synchronized Status getStatus() {
		return status;
	}

	public static synchronized String getLatestVersion() {
		return latestVersion;
	}

	public static synchronized String getReleaseUrl() {
		return releaseUrl;
	}

	public static synchronized Instant getLastChecked() {
		return lastChecked;
	}

	/** True if the world-join toast has already been shown this app session. */
	public static synchronized boolean isToastShownThisSession() {
		return toastShownThisSession;
	}

	public static synchronized void markToastShown() {
		toastShownThisSession = true;
	}

	/** True if the world-join chat line has already fired for the current join. */
	public static synchronized boolean isChatShownForCurrentJoin() {
		return chatShownForCurrentJoin;
	}

	public static synchronized void markChatShown() {
		chatShownForCurrentJoin = true;
	}

	/** Reset the per-join chat flag when the player joins a server. */
	public static synchronized void resetForNewJoin() {
		chatShownForCurrentJoin = false;
	}

	/**
	 * Compare two dotted-numeric version strings, returning true when
	 * {@code candidate} is strictly newer than {@code current}. Pads shorter
	 * input with zeros (so {@code "0.17"} vs {@code "0.17.0"} compare equal).
	 * Each component is reduced to its leading digits by {@link #parseOrZero}.
	 */
	private static boolean isNewer(String candidate, String current) {
		// split takes a regex, so the dot must be escaped. An empty candidate yields one empty
		// component, which parses to 0.
		String[] a = candidate.split("\\.");
		String[] b = current.split("\\.");
		int len = Math.max(a.length, b.length);
		for (int i = 0; i < len; i++) {
			int va = (i < a.length) ? parseOrZero(a[i]) : 0;
			int vb = (i < b.length) ? parseOrZero(b[i]) : 0;
			// The first differing component decides, and the comparison is numeric rather than
			// lexical. Example: "0.17.10" vs "0.17.4" gives 10 > 4, so the result is true.
			// Example: "1.0" vs "0.17.4" gives 1 > 0, so the result is true.
			if (va != vb) return va > vb;
		}
		return false; // identical
	}

	/** Parse the leading digits of a component (e.g. "0-alpha" gives 0), or 0 if there are none. */
	private static int parseOrZero(String s) {
		try {
			// The regex drops everything from the first non-digit. "rc1" becomes "", which fails
			// to parse and so gives 0. A digit run beyond the int range also throws and gives 0.
			return Integer.parseInt(s.replaceAll("\\D.*$", ""));
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}
}

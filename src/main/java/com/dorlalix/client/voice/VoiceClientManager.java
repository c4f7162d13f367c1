package com.dorlalix.client.voice;

import com.dorlalix.client.DorlaLixClient;
import com.dorlalix.client.capture.CaptureFactory;
import com.dorlalix.client.capture.CaptureStartResult;
import com.dorlalix.client.capture.MicDevice;
import com.dorlalix.client.capture.SpeakerDevice;
import com.dorlalix.client.capture.SpeakerDevices;
import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.consent.ConsentGate;
import com.dorlalix.client.screen.HowItWorksScreen;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Singleton coordinating the local voice session.
 *
 * <p>Mic state is a three-state machine wrapped behind {@link MicState}:</p>
 * <ul>
 *   <li>{@link MicState#OFF} — mic disabled.</li>
 *   <li>{@link MicState#LIVE} — mic enabled and not muted.</li>
 *   <li>{@link MicState#MUTED} — mic stays enabled but muted via
 *       {@link VoiceClient#setMuted}.</li>
 * </ul>
 *
 * <p>State machine (cycled by {@link #cycleMicState()}):</p>
 * <pre>
 *     OFF ──toggle──▶ LIVE ──toggle──▶ MUTED ──toggle──▶ OFF
 * </pre>
 * {@link #toggleMute()} is the 2-state variant: OFF → LIVE, LIVE → MUTED,
 * MUTED → LIVE. A state can also be picked directly via
 * {@link #setMicState(MicState)}.
 *
 * <p>The {@link VoiceClient} instance is kept across mic state changes; only
 * the mic enable/mute flags are changed.</p>
 */
public final class VoiceClientManager {

	/** Three-state mic control. See class javadoc for state machine semantics. */
	public enum MicState { OFF, LIVE, MUTED }

	private static volatile VoiceClient active;
	private static volatile MicState micState = MicState.OFF;
	/** Last capture-start failure, if any. */
	private static volatile CaptureStartResult lastMicFailure;

	private VoiceClientManager() {}

	/** Current mic state. */
	public static MicState getMicState() {
		return micState;
	}

	/**
	 * Called when the mic capture failed to start. Forces the mic to
	 * {@link MicState#OFF} so the user doesn't sit thinking they're live while
	 * nothing is flowing, and stashes the result so it can be surfaced later.
	 */
	public static synchronized void onMicStartFailed(CaptureStartResult r) {
		lastMicFailure = r;
		micState = MicState.OFF;
		DorlaLixClient.LOGGER.warn("[Voice] Mic failed to start ({}): {} — mic set to OFF",
				r.reason(), r.details());
	}

	/** Last capture-start failure, if any. */
	public static CaptureStartResult getLastMicFailure() {
		return lastMicFailure;
	}

	/**
	 * Local sender's speaking flag right now: true only while the mic is
	 * {@link MicState#LIVE} and the active client reports speaking.
	 */
	public static boolean isMicSpeaking() {
		VoiceClient c = active;
		// Reading the volatile once means the null check and the call use the same instance, even
		// if stop() clears it meanwhile.
		return micState == MicState.LIVE && c != null && c.isMicSpeaking();
	}

	/**
	 * Apply the current {@link MicState} to the running {@link VoiceClient},
	 * if any.
	 *
	 * <p>{@link MicState#OFF} disables the mic; {@link MicState#LIVE} enables
	 * it unmuted; {@link MicState#MUTED} enables it muted.</p>
	 *
	 * <p>If transmitting isn't allowed by the {@link ConsentGate}, a LIVE or
	 * MUTED state is forced back to OFF and the mic is disabled.</p>
	 */
	private static void applyMicState() {
		// The local copy keeps every call below on one client instance even if active is swapped
		// concurrently.
		VoiceClient c = active;
		if (c == null) return;
		if (micState != MicState.OFF && !ConsentGate.isTransmittingAllowed()) {
			// User asked to (un)mute before consent — keep the wire closed.
			// We also force micState back to OFF so a subsequent unrelated
			// applyMicState() doesn't accidentally re-open us under a stale
			// LIVE/MUTED assumption.
			micState = MicState.OFF;
			c.setMicEnabled(false);
			return;
		}
		switch (micState) {
			case OFF -> c.setMicEnabled(false);
			case LIVE -> {
				c.setMicEnabled(true);
				c.setMuted(false);
			}
			case MUTED -> {
				c.setMicEnabled(true);
				c.setMuted(true);
			}
		}
	}

	/**
	 * Consent guard for turning the mic on from OFF. Returns {@code true}
	 * when transmission is permitted and the caller should proceed.
	 * Returns {@code false} when consent isn't granted; in that case:
	 * <ul>
	 *   <li>Under 13 — {@link ConsentGate#notifyBlocked()} is called.</li>
	 *   <li>Otherwise — opens {@link HowItWorksScreen}, whose callback
	 *       re-requests the same state via {@link #setMicState(MicState)}.</li>
	 * </ul>
	 */
	private static boolean gateMicEnable(MicState requested) {
		if (ConsentGate.isTransmittingAllowed()) return true;
		if (ConsentGate.isUnder13()) {
			ConsentGate.notifyBlocked();
		} else {
			// Open the "How It Works" dialog. On confirm, re-request the
			// same requested state.
			Minecraft mc = Minecraft.getInstance();
			mc.gui.setScreen(new HowItWorksScreen(
				null,
				() -> setMicState(requested)
			));
		}
		return false;
	}

	/**
	 * Toggle the mic in the 2-state cycle: OFF → LIVE, LIVE → MUTED,
	 * MUTED → LIVE. Use {@link #cycleMicState()} when the three-stop cycle
	 * is wanted.
	 */
	public static synchronized void toggleMute() {
		// The consent gate applies only when leaving OFF. If the gate opens the dialog, the state
		// stays OFF here, and the dialog's callback later calls setMicState(LIVE) to finish the
		// transition.
		if (micState == MicState.OFF && !gateMicEnable(MicState.LIVE)) return;
		micState = switch (micState) {
			case OFF -> MicState.LIVE;
			case LIVE -> MicState.MUTED;
			case MUTED -> MicState.LIVE;
		};
		applyMicState();
	}

	/**
	 * Three-state cycle: OFF → LIVE → MUTED → OFF. {@link #setMicState(MicState)}
	 * jumps straight to a target instead.
	 */
	public static synchronized void cycleMicState() {
		// This is the same gate as toggleMute. LIVE→MUTED and MUTED→OFF never need consent.
		if (micState == MicState.OFF && !gateMicEnable(MicState.LIVE)) return;
		micState = switch (micState) {
			case OFF -> MicState.LIVE;
			case LIVE -> MicState.MUTED;
			case MUTED -> MicState.OFF;
		};
		applyMicState();
	}

	/** Pin the mic to an explicit state. */
	public static synchronized void setMicState(MicState state) {
		// Only an OFF→on request is gated. LIVE↔MUTED switches and any request for OFF pass
		// straight through.
		if (micState == MicState.OFF && state != MicState.OFF && !gateMicEnable(state)) return;
		micState = state;
		applyMicState();
	}

	/**
	 * Push-to-talk mic control. Unmutes while {@code talking} and mutes
	 * otherwise, without touching {@link #micState}. Does nothing while
	 * transmitting isn't allowed, with no active session, or while the mic
	 * is disabled.
	 *
	 * @param talking {@code true} while the key is held
	 */
	public static synchronized void setPushToTalkActive(boolean talking) {
		if (!ConsentGate.isTransmittingAllowed()) return;
		VoiceClient c = active;
		if (c != null && c.isMicEnabled()) {
			// Push-to-talk changes only the client's mute flag, not micState. The next
			// applyMicState (for example on reconnect) puts mute back to whatever micState says.
			c.setMuted(!talking);
		}
	}

	/** Ask the server for a voice connection for the local player. */
	public static void requestConnect() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new VoiceConnectC2S(mc.player.getUUID()));
	}

	/**
	 * Server granted (or rejected) the voice connect. {@code error != null} →
	 * leave the local client idle. Otherwise spin up the session.
	 */
	public static synchronized void onGrant(VoiceConnectS2C payload) {
		// A rejected grant leaves any existing session running, because stop() is reached only
		// after all checks pass.
		if (payload.error() != null) {
			DorlaLixClient.LOGGER.warn("[Voice] Connect rejected: {}", payload.error());
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		String host = payload.relayHost();
		if (host == null || host.isBlank()) {
			// When the payload has no relay host, this falls back to the host of the current game
			// connection.
			host = deriveHostFromConnection();
		}
		if (host == null) {
			DorlaLixClient.LOGGER.warn("[Voice] Could not resolve relay host");
			return;
		}
		// The previous session is stopped before the new one is built, so at most one VoiceClient
		// is ever active.
		stop();
		UUID uuid = mc.player.getUUID();
		VoiceClient client = new VoiceClient(
			uuid,
			payload.secret(),
			host,
			payload.relayPort(),
			payload.keepAliveMs(),
			payload.proximityRange()
		);
		client.start();
		// active must be set before applyMicState, which returns early while active is null.
		active = client;
		applyMicState(); // Apply current micState (preserves player's mic choice across reconnects)
	}

	/** Swap the routing mode mid-call and save it to client config. */
	public static void setRoutingMode(byte mode) {
		VoiceClient c = active;
		if (c != null) c.setRoutingMode(mode);
		DorlaLixClientConfig.setVoiceRoutingMode(
			mode == 1 ? "STREAM_BOUND" : "PROXIMITY"
		);
	}

	/** Current routing mode as saved in client config (1 = stream-bound, 0 = proximity). */
	public static byte getRoutingMode() {
		// Any stored value other than "STREAM_BOUND", including null, reads back as 0.
		return "STREAM_BOUND".equals(DorlaLixClientConfig.getVoiceRoutingMode())
			? (byte) 1
			: (byte) 0;
	}

	/** Enumerate mic devices. Index 0 is always "Default". */
	public static MicDevice[] enumerateMics() {
		List<MicDevice> list = new ArrayList<>();
		list.add(new MicDevice(0, "Default", ""));
		try {
			for (MicDevice d : CaptureFactory.createMicCapture().enumerateMicDevices()) {
				// Indices come from list.size(), so real devices are numbered 1.. after Default at
				// 0. Example: two devices get indices 1 and 2.
				list.add(new MicDevice(list.size(), d.name(), d.id()));
			}
		} catch (Throwable t) {
			DorlaLixClient.LOGGER.debug("[Voice] mic enumerate failed: {}", t.toString());
		}
		return list.toArray(new MicDevice[0]);
	}

	/** Enumerate speaker devices. Index 0 is always "Default". */
	public static SpeakerDevice[] enumerateSpeakers() {
		List<SpeakerDevice> list = new ArrayList<>();
		list.add(new SpeakerDevice(0, "Default", ""));
		// Unlike enumerateMics, there is no catch here, so a failure in SpeakerDevices.enumerate
		// propagates to the caller.
		for (SpeakerDevice d : SpeakerDevices.enumerate()) {
			list.add(new SpeakerDevice(list.size(), d.name(), d.mixerId()));
		}
		return list.toArray(new SpeakerDevice[0]);
	}

	/**
	 * Select the active mic by device id and restart capture on the active
	 * session, if any. The config write happens either way.
	 */
	public static synchronized void setMicDevice(String id) {
		DorlaLixClientConfig.setVoiceInputDevice(id);
		VoiceClient c = active;
		if (c != null) c.restartMic();
	}

	/**
	 * Select the active speaker by device id and restart the playback
	 * mixer on the active session, if any.
	 */
	public static synchronized void setSpeakerDevice(String id) {
		DorlaLixClientConfig.setVoiceOutputDevice(id);
		VoiceClient c = active;
		if (c != null) c.restartMixer();
	}

	/** Restart the active session's mic so changed DSP settings take effect. No-op without a session. */
	public static synchronized void applyDspChange() {
		VoiceClient c = active;
		if (c != null) {
			c.restartMic();
		}
	}

	/** Tear down the local session. */
	public static synchronized void stop() {
		VoiceClient c = active;
		if (c != null) {
			c.stop();
			active = null;
		}
	}

	/** Tear down and reset the mic state to {@link MicState#OFF}. */
	public static synchronized void reset() {
		// stop() alone keeps micState, so the next onGrant re-applies the player's choice. reset()
		// also drops it to OFF.
		stop();
		micState = MicState.OFF;
	}

	/** Active session, or {@code null} if no voice call is in progress. */
	public static VoiceClient active() {
		return active;
	}

	/** Host string of the current server connection, or {@code null} if unavailable. */
	private static String deriveHostFromConnection() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getConnection() == null) return null;
		SocketAddress addr = mc.getConnection().getConnection().getRemoteAddress();
		// getHostString returns the hostname or literal as given, without a reverse lookup. A
		// non-IP remote address yields null, and onGrant then gives up.
		if (addr instanceof InetSocketAddress isa) return isa.getHostString();
		return null;
	}
}

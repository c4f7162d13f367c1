package com.dorlalix.client;

import com.dorlalix.client.livekit.DorlaLixMedia;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.RequestTokenC2S;

/**
 * Keeps the media room joined while the player streams or sees a streamer, and leaves some
 * seconds after neither holds, so walking briefly out of range does not rejoin at once.
 */
public final class MultipartyGate {
    private static final int LEAVE_AFTER_TICKS = 5 * 20;
    // A token request that got no usable answer is repeated after this long.
    private static final int RETRY_TICKS = 10 * 20;

    private static long ticks;
    private static long lastNeeded;
    private static long lastRequest = -RETRY_TICKS;

    private MultipartyGate() {}

    public static void tick() {
        ticks++;
        boolean needed = DorlaLixClientState.isHandshakeComplete()
                && !DorlaLixClientState.isLocalMirror()
                && (DorlaLixClientState.isStreaming() || DorlaLixClientState.getVisibleStreamerCount() > 0);
        if (needed) {
            lastNeeded = ticks;
            if (!DorlaLixMedia.isRoomJoined() && ticks - lastRequest >= RETRY_TICKS) {
                lastRequest = ticks;
                DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new RequestTokenC2S());
            }
        } else if (DorlaLixMedia.isRoomJoined() && ticks - lastNeeded >= LEAVE_AFTER_TICKS) {
            DorlaLixMedia.leaveRoom();
            lastRequest = -RETRY_TICKS;
        }
    }

    public static void reset() {
        ticks = 0;
        lastNeeded = 0;
        lastRequest = -RETRY_TICKS;
    }
}

package com.dorlalix.session;

import java.util.List;

/**
 * One thing a player did that the licence API counts, queued on the server until a report batch
 * is acknowledged. Optional fields are null when the event type does not carry them.
 */
public record SessionEvent(
        String id,
        String ts,
        Type type,
        String playerUuid,
        String playerName,
        List<String> kinds,
        String os,
        String osVersion,
        String osArch,
        Boolean viewing,
        Integer viewSeconds
) {
    /** Event kinds, with the name the API knows each by. */
    public enum Type {
        STREAM_START("stream_start"),
        STREAM_STOP("stream_stop"),
        SUPPORT_CLICK("support_click"),
        SUPPORT_CLOSE("support_close"),
        VANITY_INTEREST("vanity_interest"),
        YOUTUBE_INTEREST("youtube_interest");

        public final String wireName;

        Type(String wireName) {
            this.wireName = wireName;
        }
    }
}

/*
 * Holds the calendar date last received from the server as a snapshot. Until one arrives, or after
 * reset, the date comes from the local system clock.
 */
package fr.zalvilio.realtime.client;

import fr.zalvilio.realtime.MinecraftChronology;
import fr.zalvilio.realtime.network.CalendarSyncPayload;

import java.time.LocalDate;
import java.time.ZoneId;

public final class ClientCalendarState {
    private static MinecraftChronology.Snapshot snapshot;

    private ClientCalendarState() {
    }

    public static void apply(CalendarSyncPayload payload) {
        snapshot = MinecraftChronology.at(LocalDate.ofEpochDay(payload.epochDay()));
    }

    public static MinecraftChronology.Snapshot current() {
        // A null snapshot means no sync is in effect, so the date is recomputed from the local
        // clock on each call.
        return snapshot == null ? MinecraftChronology.now(ZoneId.systemDefault()) : snapshot;
    }

    public static void reset() {
        snapshot = null;
    }
}

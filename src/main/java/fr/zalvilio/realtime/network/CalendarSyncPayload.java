/*
 * A clientbound packet carrying one date as its epoch day, the count of days since 1970-01-01,
 * under the calendar_sync id.
 */
package fr.zalvilio.realtime.network;

import fr.zalvilio.realtime.RealtimeMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CalendarSyncPayload(long epochDay) implements CustomPacketPayload {
    public static final Type<CalendarSyncPayload> TYPE = new Type<>(RealtimeMod.id("calendar_sync"));
    /**
     * The day is written as a variable-length long, so present-day values take only a few bytes.
     */
    public static final StreamCodec<ByteBuf, CalendarSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            CalendarSyncPayload::epochDay,
            CalendarSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

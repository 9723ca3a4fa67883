// Stand-in for Minecraft's server-side player: the payload types its client can receive and its connection.
package net.minecraft.server.level;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerPlayer(Set<CustomPacketPayload.Type<?>> receivable, Consumer<CustomPacketPayload> connection) {
}

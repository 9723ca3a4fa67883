// Stand-in for Fabric API's server play connection events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.Consumer;

import net.minecraft.GameHost.Event;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();

    public interface Join {
        /**
         * The sender is a plain payload consumer here, not Fabric's PacketSender.
         */
        void onPlayReady(Handler handler, Consumer<CustomPacketPayload> sender, MinecraftServer server);
    }

    public static final class Handler {
        public final ServerPlayer player;

        public Handler(ServerPlayer player) {
            this.player = player;
        }
    }
}

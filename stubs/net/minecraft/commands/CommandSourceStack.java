// Stand-in for Minecraft's command source: its server, its permissions and where its messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, PermissionSet permissions, Consumer<Component> output) {
        this.server = server;
        this.permissions = permissions;
        this.output = output;
    }

    /**
     * broadcastToAdmins is ignored here; when it is true the game also informs other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public interface PermissionSet {
        boolean hasPermission(Permissions permission);
    }
}

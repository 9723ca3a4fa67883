/*
 * Draws a centered day, month and year line on the HUD, attached after the vanilla health bar,
 * while the player carries a clock. The date comes from ClientCalendarState, and its height is
 * worked out from the heart rows and armor so it sits just above the highest bar.
 */
package fr.zalvilio.realtime.client;

import fr.zalvilio.realtime.MinecraftChronology;
import fr.zalvilio.realtime.RealtimeMod;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

public final class CalendarHud {
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HEARTS_BASE_Y_OFFSET = 39;
    private static final int BAR_SPACING = 10;

    private CalendarHud() {
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.HEALTH_BAR,
                RealtimeMod.id("calendar"),
                CalendarHud::render
        );
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // Nothing is drawn without a player, while the GUI is hidden, while any screen is open, or
        // when no clock is anywhere in the inventory.
        if (player == null || minecraft.options.hideGui || minecraft.screen != null || !hasClock(player)) {
            return;
        }

        MinecraftChronology.Snapshot date = ClientCalendarState.current();
        Component text = Component.translatable(
                "hud.realtime.calendar",
                date.dayOfMonth(),
                Component.translatable(date.month().translationKey()),
                date.year()
        );
        Font font = minecraft.font;
        int x = (graphics.guiWidth() - font.width(text)) / 2;
        // Places the text one line height plus a 2-pixel gap above the top bar.
        int y = topPlayerBarY(graphics, player) - font.lineHeight - 2;
        graphics.text(font, text, x, y, TEXT_COLOR, true);
    }

    private static boolean hasClock(Player player) {
        return player.getInventory().contains(stack -> stack.is(Items.CLOCK));
    }

    // Y of the highest bar above the hotbar, following the heart rows and the armor bar.
    private static int topPlayerBarY(GuiGraphicsExtractor graphics, Player player) {
        int healthRows = Math.max(1, (int) Math.ceil((player.getMaxHealth() + player.getAbsorptionAmount()) / 20.0F));
        // Each row holds 20 health, and rows pack closer as they grow, but never less than 3
        // pixels apart. For example, 40 max health and no absorption gives 2 rows, a spacing of
        // max(10 - 0, 3) = 10 and a top of guiHeight - 39 - 10.
        int rowSpacing = Math.max(BAR_SPACING - (healthRows - 2), 3);
        int top = graphics.guiHeight() - HEARTS_BASE_Y_OFFSET - (healthRows - 1) * rowSpacing;
        if (player.getArmorValue() > 0) {
            top -= BAR_SPACING;
        }
        return top;
    }
}

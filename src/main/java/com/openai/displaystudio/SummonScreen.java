/*
 * Screen with three text fields, each paired with a button that summons an item, block or text
 * display at the player's eye height. Item and block IDs are validated and fall back to defaults,
 * while text is escaped before being placed in SNBT. Each summon is sent as a server command whose
 * entity carries the mod's managed tag.
 */
package com.openai.displaystudio;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class SummonScreen extends Screen {
    /**
     * Accepts an optional lowercase namespace plus a path of lowercase letters, digits,
     * underscores, dots, hyphens and slashes; spaces, quotes and uppercase fail to match.
     */
    private static final Pattern RESOURCE = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+|[a-z0-9_./-]+");
    private EditBox itemId;
    private EditBox blockId;
    private EditBox textValue;

    public SummonScreen() {
        super(Component.literal("Display Entity Studio - Summon"));
    }

    @Override
    protected void init() {
        // Rows are 320 pixels wide (215 field, 5 gap, 100 button) and spaced 30 pixels apart,
        // starting 48 pixels above the screen's middle.
        int x = this.width / 2 - 160;
        int y = this.height / 2 - 48;
        itemId = field(x, y, 215, "minecraft:diamond_axe", "Item ID");
        button(x + 220, y, 100, "Summon Item", b -> summonItem());
        y += 30;
        blockId = field(x, y, 215, "minecraft:oak_log", "Block ID");
        button(x + 220, y, 100, "Summon Block", b -> summonBlock());
        y += 30;
        textValue = field(x, y, 215, "Display text", "Text");
        button(x + 220, y, 100, "Summon Text", b -> summonText());
    }

    private EditBox field(int x, int y, int w, String value, String label) {
        EditBox box = new EditBox(font, w, 20, Component.literal(label));
        box.setPosition(x, y);
        // Caps each field at 256 characters, limiting how much text goes into one command.
        box.setMaxLength(256);
        box.setValue(value);
        addRenderableWidget(box);
        return box;
    }

    private void button(int x, int y, int w, String label, Button.OnPress action) {
        addRenderableWidget(Button.builder(Component.literal(label), action).bounds(x, y, w, 20).build());
    }

    private void summonItem() {
        String id = resourceId(itemId.getValue(), "minecraft:diamond_axe");
        // The ID goes between quotes without escaping, which is possible because the resource
        // pattern admits no quote characters.
        summonAtEyes("minecraft:item_display", "{Tags:[\"" + DisplayStudioClient.MOD_ID + "_managed\"],item_display:\"fixed\",item:{id:\"" + id + "\"}}");
    }

    private void summonBlock() {
        String id = resourceId(blockId.getValue(), "minecraft:oak_log");
        summonAtEyes("minecraft:block_display", "{Tags:[\"" + DisplayStudioClient.MOD_ID + "_managed\"],block_state:{Name:\"" + id + "\"}}");
    }

    private void summonText() {
        String text = escapeSnbt(textValue.getValue());
        summonAtEyes("minecraft:text_display", "{Tags:[\"" + DisplayStudioClient.MOD_ID + "_managed\"],text:{text:\"" + text + "\"},billboard:\"fixed\"}");
    }

    private static void summonAtEyes(String id, String nbt) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            return;
        }
        // Uses the player's X and Z with the eye Y, so the display appears at head height straight
        // above the feet.
        Vec3 eye = client.player.getEyePosition(1.0F);
        // Locale.ROOT keeps a dot as decimal separator whatever the system locale; for example, a
        // Y of 64.62 is sent as 64.620000.
        DisplayStudioClient.sendServerCommand(String.format(Locale.ROOT, "summon %s %.6f %.6f %.6f %s",
                id, client.player.getX(), eye.y, client.player.getZ(), nbt));
    }

    private static String resourceId(String value, String fallback) {
        // Null or unmatched input gives the fallback; for example, " Stone " becomes "stone" and
        // then "minecraft:stone".
        String trimmed = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!RESOURCE.matcher(trimmed).matches()) {
            return fallback;
        }
        return trimmed.contains(":") ? trimmed : "minecraft:" + trimmed;
    }

    private static String escapeSnbt(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first so the ones added for quotes and newlines are not doubled
        // again; for example, say "hi" becomes say \"hi\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}

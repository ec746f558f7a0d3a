/*
 * Opens the summon screen with G in a fresh world and checks the summon command each of its three
 * rows sends. Every summon lands at the player's eyes (0, 65.62, 0), carries the
 * displaystudio_managed tag and uses the fixed item_display or billboard setting. Item and block
 * ids get the default namespace, invalid ids fall back to a default, and text quotes and
 * backslashes are escaped.
 */
package com.openai.displaystudio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SummonScreenTest {
    /**
     * The player's eye position in the fresh world, followed by the management tag that starts
     * every summon's data.
     */
    private static final String AT_EYES = " 0.000000 65.620000 0.000000 {Tags:[\"displaystudio_managed\"],";

    @BeforeEach
    void openScreen() {
        Host.world();
        Host.run("key g");
    }

    @Test
    void theThreeRowsSummonAtThePlayersEyes() {
        assertEquals(List.of(
                "summon minecraft:item_display" + AT_EYES + "item_display:\"fixed\",item:{id:\"minecraft:stone\"}}",
                "summon minecraft:block_display" + AT_EYES + "block_state:{Name:\"minecraft:glass\"}}",
                "summon minecraft:text_display" + AT_EYES + "text:{text:\"Hello\"},billboard:\"fixed\"}"),
                Host.commands("type 1 stone", "press Summon Item", "type 2 minecraft:glass", "press Summon Block",
                        "type 3 Hello", "press Summon Text"));
    }

    @Test
    void idsFallBackOrGetTheDefaultNamespaceAndTextIsEscaped() {
        // "Not An Id!" falls back to diamond_axe, "MyMod:Gear" is lowercased, "a:b:c" falls back
        // to oak_log, and the quote and backslash in the text get a backslash each.
        assertEquals(List.of(
                "summon minecraft:item_display" + AT_EYES + "item_display:\"fixed\",item:{id:\"minecraft:diamond_axe\"}}",
                "summon minecraft:item_display" + AT_EYES + "item_display:\"fixed\",item:{id:\"mymod:gear\"}}",
                "summon minecraft:block_display" + AT_EYES + "block_state:{Name:\"minecraft:oak_log\"}}",
                "summon minecraft:text_display" + AT_EYES + "text:{text:\"say \\\"hi\\\" \\\\o/\"},billboard:\"fixed\"}"),
                Host.commands("type 1 Not An Id!", "press Summon Item", "type 1 MyMod:Gear", "press Summon Item",
                        "type 2 a:b:c", "press Summon Block", "type 3 say \"hi\" \\o/", "press Summon Text"));
    }

    @Test
    void nothingIsSentWithoutAPlayer() {
        // After leaving the world, the screen is still open but pressing a button sends nothing,
        // and only escape closes the screen.
        assertEquals(List.of(), Host.commands("leave", "press Summon Item"));
        assertEquals(List.of("screen: none"), Host.run("escape"));
    }
}

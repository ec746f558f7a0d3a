package com.openai.displaystudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.malilib.event.InitializationHandler;

import java.util.List;

import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void loadsFromFabricModJsonAndRegistersHandlersOnceEvenIfInitRunsTwice() {
        assertEquals(List.of("[Display Studio] bootstrap 2.2.1", "[Display Studio] MaLiLib handlers registered"),
                List.of(Host.startup().split("\\R")));
        assertEquals("", Host.capture(() -> InitializationHandler.getInstance().onGameInitDone()));

        Host.world();
        Host.spawn("spawn block 0 65.62 3");
        // The world and HUD renderers run once each; the mouse handler steps the mode and cycles an
        // attribute, the keyboard handler undoes it.
        assertEquals(List.of(
                "draw displaystudio:gizmos: 288 vertices",
                "draw displaystudio:center: 288 vertices",
                "hud: Display Studio  |  ROTATE #FFFF3030",
                "hud: Ctrl + wheel: switch mode  |  RMB drag handle #FFFF3030"), Host.run("frame"));
        Host.run("ctrl on", "wheel 1", "wheel 1", "wheel 1", "ctrl off");
        assertEquals(StudioMode.ATTRIBUTES, StudioState.mode);
        Host.run("mouse right down", "mouse right down");
        assertEquals(1, Host.commands("ctrl on", "key z").size());
    }

    @Test
    void gOpensTheSummonScreenOnlyInAWorld() {
        Host.run("leave");
        assertEquals(List.of(), Host.run("key g"));
        // The press made outside the world was dropped, not kept for the join.
        assertEquals(List.of(), Host.run("join"));
        assertEquals(List.of("screen: Display Entity Studio - Summon"), Host.run("key g"));
        assertTrue(Host.run("escape").contains("screen: none"));
    }
}

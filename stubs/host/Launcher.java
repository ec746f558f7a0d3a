// Stand-in for the game's start, as Fabric Loader and MaLiLib do it: it loads the entrypoints that
// fabric.mod.json names, runs MaLiLib's init, then turns each typed input line into the host's events,
// followed by one client tick. The game server is not rebuilt: a command sent is printed.
package host;

import fi.dy.masa.malilib.event.InitializationHandler;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.event.RenderEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Reads every quoted string inside a main or client array as a class name, where Fabric Loader
 * parses the JSON and also accepts object entries that name an adapter and a value.
 */
public final class Launcher {
    private static final Pattern ENTRYPOINTS = Pattern.compile("\"(main|client)\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    private static double cursorX;
    private static double cursorY;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                input(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    public static void start() throws Exception {
        String json;
        try (InputStream stream = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
            json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String name : entrypoints(json, "main")) {
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String name : entrypoints(json, "client")) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        InitializationHandler.getInstance().onGameInitDone();
    }

    private static List<String> entrypoints(String json, String kind) {
        List<String> names = new ArrayList<>();
        Matcher entry = ENTRYPOINTS.matcher(json);
        while (entry.find()) {
            if (entry.group(1).equals(kind)) {
                QUOTED.matcher(entry.group(2)).results().forEach(name -> names.add(name.group(1)));
            }
        }
        return names;
    }

    public static void input(String line) {
        Minecraft client = Minecraft.getInstance();
        InputEventHandler input = InputEventHandler.getInputManager();
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> {
                client.level = new ClientLevel();
                client.player = new LocalPlayer(client.level, new ClientPacketListener());
                client.player.setPos(0.0D, 64.0D, 0.0D);
            }
            case "leave" -> {
                client.player = null;
                client.level = null;
            }
            case "hold" -> client.player.setItemInHand(words.length > 2 && words[2].equals("offhand"),
                    new ItemStack(words[1].equals(Items.BLAZE_ROD.toString()) ? Items.BLAZE_ROD : new Item(words[1])));
            case "at" -> client.player.setPos(number(words, 1), number(words, 2), number(words, 3));
            case "look" -> {
                // The view turns with the mouse, so the mod's handlers see a mouse move.
                client.player.lookAt(new Vec3(number(words, 1), number(words, 2), number(words, 3)));
                input.onMouseMove(cursorX, cursorY);
            }
            case "spawn" -> spawn(client.level, words[1], number(words, 2), number(words, 3), number(words, 4), rest(line, 5));
            case "ctrl" -> GuiBase.ctrlDown = words[1].equals("on");
            case "shift" -> GuiBase.shiftDown = words[1].equals("on");
            // GLFW's code of a letter or digit key is its upper-case character.
            case "key" -> key(client, input, Character.toUpperCase(words[1].charAt(0)));
            case "mouse" -> mouse(client, input, words[1].equals("left") ? GLFW.GLFW_MOUSE_BUTTON_LEFT : GLFW.GLFW_MOUSE_BUTTON_RIGHT, words[2].equals("down"));
            case "move" -> {
                cursorX = number(words, 1);
                cursorY = number(words, 2);
                input.onMouseMove(cursorX, cursorY);
            }
            case "wheel" -> input.onMouseScroll(cursorX, cursorY, number(words, 1));
            case "entities" -> entities(client.level);
            case "frame" -> {
                RenderEventHandler.getInstance().onRenderWorldLast();
                RenderEventHandler.getInstance().onRenderGameOverlayPost();
            }
            case "type" -> widgets(client, EditBox.class).get(Integer.parseInt(words[1]) - 1).setValue(rest(line, 2));
            case "press" -> widgets(client, Button.class).stream()
                    .filter(button -> button.getMessage().getString().equals(rest(line, 1)))
                    .findFirst().orElseThrow().onPress();
            // Clears the screen directly, whereas the game runs the screen's onClose on Escape.
            case "escape" -> client.gui.setScreen(null);
            default -> System.out.println("unknown input: " + line);
        }
        ClientTickEvents.END_CLIENT_TICK.invoke(client);
    }

    // A key press goes to MaLiLib's handlers first; the game's key mappings get it only when none
    // consumed it and no screen is open.
    private static void key(Minecraft client, InputEventHandler input, int key) {
        boolean consumed = input.onKeyInput(new KeyEvent(key), true);
        input.onKeyInput(new KeyEvent(key), false);
        if (!consumed && client.gui.getScreen() == null) {
            KeyMapping.click(key);
        }
    }

    private static void mouse(Minecraft client, InputEventHandler input, int button, boolean down) {
        MouseButtonEvent event = new MouseButtonEvent(button);
        if (input.onMouseClick(event, down) || !down) {
            return;
        }
        // Attack and use are printed here even while a screen is open, whereas the game sends a
        // click to the open screen instead.
        if (client.options.keyAttack.matchesMouse(event)) {
            System.out.println("game: attack");
        } else if (client.options.keyUse.matchesMouse(event)) {
            System.out.println("game: use");
        }
    }

    private static void spawn(ClientLevel level, String kind, double x, double y, double z, String content) {
        Display display = switch (kind) {
            case "item" -> new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
            case "block" -> new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
            case "text" -> new Display.TextDisplay(EntityType.TEXT_DISPLAY, level);
            default -> throw new IllegalArgumentException("no display kind " + kind);
        };
        display.setPos(x, y, z);
        if (!content.isEmpty()) {
            display.setContent(content);
        }
        level.addEntity(display);
        System.out.println("spawned: " + display.getUUID());
    }

    // Each entity with its saved data, less the UUID and position that stand before it.
    private static void entities(ClientLevel level) {
        for (Entity entity : level.entitiesForRendering()) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            entity.saveWithoutId(output);
            CompoundTag tag = output.buildResult();
            tag.remove("UUID");
            tag.remove("Pos");
            System.out.println(String.format(Locale.ROOT, "entity: %s %s %.6f %.6f %.6f %s",
                    entity.getType(), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ(), tag));
        }
    }

    private static <T> List<T> widgets(Minecraft client, Class<T> type) {
        Screen screen = client.gui.getScreen();
        return screen == null ? List.of() : screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    // The text after the first n words, or "" when there is none.
    private static String rest(String line, int words) {
        String[] parts = line.trim().split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }
}

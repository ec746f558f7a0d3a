// Stand-in for the game's key mapping: a registered keyboard mapping counts the presses of its key
// until they are consumed; a mouse mapping matches its button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.type = type;
        this.key = key;
    }

    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    // A press of a keyboard key, counted on every registered mapping bound to it.
    public static void click(int key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return type == InputConstants.Type.MOUSE && key == event.button();
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}

// Stand-in for MaLiLib's keyboard handler type.
package fi.dy.masa.malilib.hotkeys;

import net.minecraft.client.input.KeyEvent;

public interface IKeyboardInputHandler {
    boolean onKeyInput(KeyEvent input, boolean down);
}

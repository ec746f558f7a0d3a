// Stand-in for MaLiLib's init dispatcher: the launcher calls onGameInitDone once the game is up.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.interfaces.IInitializationHandler;

import java.util.ArrayList;
import java.util.List;

public final class InitializationHandler {
    private static final InitializationHandler INSTANCE = new InitializationHandler();
    private final List<IInitializationHandler> handlers = new ArrayList<>();

    public static InitializationHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A handler added twice runs twice here; MaLiLib skips duplicates.
     */
    public void registerInitializationHandler(IInitializationHandler handler) {
        handlers.add(handler);
    }

    public void onGameInitDone() {
        for (IInitializationHandler handler : handlers) {
            handler.registerModHandlers();
        }
    }
}

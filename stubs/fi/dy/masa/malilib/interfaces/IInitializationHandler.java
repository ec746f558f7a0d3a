// Stand-in for MaLiLib's init handler type.
package fi.dy.masa.malilib.interfaces;

public interface IInitializationHandler {
    void registerModHandlers();
}

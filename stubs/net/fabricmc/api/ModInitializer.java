// Stand-in for Fabric Loader's main entrypoint type; the launcher in host/ calls it.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

// Stand-in for the game's RegistryAccess: a type only, the mod never reads it.
package net.minecraft.core;

public final class RegistryAccess {
}

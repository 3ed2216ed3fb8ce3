// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.entity;

/** The hook of a fishing rod. */
public interface Fish extends Projectile {
}

// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.entity;

public interface Snowball extends Projectile {
}

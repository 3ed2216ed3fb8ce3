// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.command;

/** The command that a label ran; the plug-ins go by the label alone. */
public class Command {
}

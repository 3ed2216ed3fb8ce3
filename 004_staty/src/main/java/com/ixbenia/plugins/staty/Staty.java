/*
 * Bukkit plugin entry point that prepares the stored statistics and answers the staty command.
 * onEnable writes default settings to disk, optionally asks an update checker and logs its answer,
 * then registers the listener that keeps the counters. onCommand only reads counters, from paths
 * "players.<name>.<stat>" or "server.<stat>" in the same config, and sends them as colored chat
 * lines; the one exception is the reload argument, which rereads the file. The config object
 * returned by getConfig is the state shared between this command and the listener, which writes to
 * it.
 */
package com.ixbenia.plugins.staty;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Staty extends JavaPlugin {

    
    /**
     * Static and assigned only in onEnable, so it is null until the plugin has been enabled.
     */
    public static Logger log;
    /**
     * Version text printed in the header line of every stats and help reply.
     */
    String ver = "1.0";
    
    /**
     * Created only when the updateChecker setting is true; otherwise it stays null.
     */
    protected StatyUpdateChecker updateChecker;
    
    public void onEnable(){
        //load configuration
        getConfig().options().copyDefaults(true);
        // Together with copyDefaults(true) on the line above, this writes every default key that
        // is missing from the file back to disk, so the saved file shows all settings.
        saveConfig();
        log = Logger.getLogger("Minecraft");
        
        // getBoolean yields false when the key is absent, which takes the branch that turns the
        // checker off.
        boolean allowUpdate = getConfig().getBoolean("updateChecker");
        if(allowUpdate){
            // The checker is given the plugin and a feed address; its answer from updateNeeded
            // decides whether the version and link are logged.
            updateChecker = new StatyUpdateChecker(this, "http://dev.bukkit.org/bukkit-plugins/staty/files.rss");
            
            // Only reached inside this branch, because updateChecker is null when checking is off.
            if (updateChecker.updateNeeded()) {
                log.info("[Staty] A new version is available: " + updateChecker.getVersion());
                log.info("[Staty] Get it from: " + updateChecker.getLink());
            }
        }else{
            log.info("[Staty] The update checker is currently turned off, you will not be notified of any updates.");
        }
        
        // Counting starts here; the listener reads and writes the same config through the plugin
        // reference passed in.
        getServer().getPluginManager().registerEvents(new StatyListener(this), this);
    }

    /**
     * Only the typed alias "staty", in any case, is handled; any other alias falls through to
     * return false, which makes Bukkit show the command's usage text. With exactly one argument,
     * the code tries me, server, reload or rl, and a player name, in that order. So "/staty
     * server" always shows the totals, even if a player has that name. Every handled path returns
     * true.
     */
    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args) {
        
        if(alias.equalsIgnoreCase("staty")){
            // Ruler printed on both sides of the version in each header line.
            String breaker = "===============";
            // Zero arguments, or two or more, fall through to the help text in the outer else
            // branch.
            if(args.length == 1){
                if(args[0].equalsIgnoreCase("me")){
                    // Stats are keyed by the sender's name in the config path. getInt returns 0
                    // for a missing path, so a sender with no entries sees all zeros rather than
                    // an error.
                    int logins = getConfig().getInt("players." + cs.getName() + ".logins");
                    int blocksBroken = getConfig().getInt("players." + cs.getName() + ".blocksBroken");
                    int blocksPlaced = getConfig().getInt("players." + cs.getName() + ".blocksPlaced");
                    int chatLines = getConfig().getInt("players." + cs.getName() + ".chatLines");
                    int deaths = getConfig().getInt("players." + cs.getName() + ".deaths");
                    int kills = getConfig().getInt("players." + cs.getName() + ".kills");
                    int entKills = getConfig().getInt("players." + cs.getName() + ".entKills");
                    int sheepSheared = getConfig().getInt("players." + cs.getName() + ".sheepSheared");
                    int xpGained = getConfig().getInt("players." + cs.getName() + ".xpGained");
                    int arrowsShot = getConfig().getInt("players." + cs.getName() + ".arrowsShot");
                    
                    // Header, then one line per counter; kills and mob kills share a line, so ten
                    // counters fill nine lines.
                    cs.sendMessage(ChatColor.DARK_GRAY + breaker + ChatColor.RED + " Staty v" + ver + " " + ChatColor.DARK_GRAY + breaker);
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have logged in " + ChatColor.DARK_RED + logins + ChatColor.RED + " times.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have broken " + ChatColor.DARK_RED + blocksBroken + ChatColor.RED + " blocks.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have placed " + ChatColor.DARK_RED + blocksPlaced + ChatColor.RED + " blocks.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have typed " + ChatColor.DARK_RED + chatLines + ChatColor.RED + " lines in chat.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have died " + ChatColor.DARK_RED + deaths + ChatColor.RED + " times.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have killed " + ChatColor.DARK_RED + kills + ChatColor.RED + " players and " + ChatColor.DARK_RED + entKills + ChatColor.RED + " mobs.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have sheared " + ChatColor.DARK_RED + sheepSheared + ChatColor.RED + " sheep.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have gained " + ChatColor.DARK_RED + xpGained + ChatColor.RED + " XP.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "You have shot " + ChatColor.DARK_RED + arrowsShot + ChatColor.RED + " arrows.");
                    // Returning true tells Bukkit the command was handled, so no usage text is
                    // sent.
                    return true;
                }else if(args[0].equalsIgnoreCase("server")){
                    
                    // Totals kept under the "server" section; the listener raises each one in the
                    // same handler call as the matching player counter.
                    int logins = getConfig().getInt("server.logins");
                    int blocksBroken = getConfig().getInt("server.blocksBroken");
                    int blocksPlaced = getConfig().getInt("server.blocksPlaced");
                    int chatLines = getConfig().getInt("server.chatLines");
                    int deaths = getConfig().getInt("server.deaths");
                    int kills = getConfig().getInt("server.kills");
                    int entKills = getConfig().getInt("server.entKills");
                    int sheepSheared = getConfig().getInt("server.sheepSheared");
                    int xpGained = getConfig().getInt("server.xpGained");
                    int arrowsShot = getConfig().getInt("server.arrowsShot");
                    
                    cs.sendMessage(ChatColor.DARK_GRAY + breaker + ChatColor.RED + " Staty v" + ver + " " + ChatColor.DARK_GRAY + breaker);
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + logins + ChatColor.RED + " logins have occurred.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + blocksBroken + ChatColor.RED + " blocks have been broken.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + blocksPlaced + ChatColor.RED + " blocks have been placed.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + chatLines + ChatColor.RED + " lines of chat have been typed.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + deaths + ChatColor.RED + " players have died.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + kills + ChatColor.RED + " players and " + ChatColor.DARK_RED + entKills + ChatColor.RED + " mobs have been killed");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + sheepSheared + ChatColor.RED + " sheep have been sheared.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + xpGained + ChatColor.RED + " XP has been gained.");
                    cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + "In total, " + ChatColor.DARK_RED + arrowsShot + ChatColor.RED + " arrows have been shot.");
                    return true;
                }else if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")){
                    // Either the staty.reload permission or operator status allows a reload; a
                    // refusal still returns true, so no usage text follows.
                    if(cs.hasPermission("staty.reload") || cs.isOp()){
                        cs.sendMessage(ChatColor.RED + "Reloading Staty...");
                        // Rereads the file from disk into the in-memory config that both the
                        // command and the listener use, so any in-memory change not yet saved is
                        // replaced by the file's contents.
                        this.reloadConfig();
                        cs.sendMessage(ChatColor.RED + "Reloaded Staty.");
                        return true;
                    }else{
                        cs.sendMessage(ChatColor.RED + "You don't have permission to reload Staty!");
                        return true;
                    }
                }else{ //user to check stats
                    // Looks up an online player; the result is null when none matches, and the
                    // instanceof test below is false for null.
                    Player target = cs.getServer().getPlayer(args[0]);
                    // Reads the top-level config value at path args[0], and falls back to the
                    // string "players." + args[0] when no such key exists. Stripping "players."
                    // then leaves the bare name: for example "Alex" gives "players.Alex" and then
                    // "Alex".
                    String otarget = getConfig().get(args[0], "players." + args[0]).toString();
                    otarget = otarget.replace("players.", "");
                    // Online branch: counters are read under target.getName(), the name the server
                    // reports, rather than under the typed argument.
                    if(target instanceof Player){
                        int logins = getConfig().getInt("players." + target.getName() + ".logins");
                        int blocksBroken = getConfig().getInt("players." + target.getName() + ".blocksBroken");
                        int blocksPlaced = getConfig().getInt("players." + target.getName() + ".blocksPlaced");
                        int chatLines = getConfig().getInt("players." + target.getName() + ".chatLines");
                        int deaths = getConfig().getInt("players." + target.getName() + ".deaths");
                        int kills = getConfig().getInt("players." + target.getName() + ".kills");
                        int entKills = getConfig().getInt("players." + target.getName() + ".entKills");
                        int sheepSheared = getConfig().getInt("players." + target.getName() + ".sheepSheared");
                        int xpGained = getConfig().getInt("players." + target.getName() + ".xpGained");
                        int arrowsShot = getConfig().getInt("players." + target.getName() + ".arrowsShot");
                        
                        cs.sendMessage(ChatColor.DARK_GRAY + breaker + ChatColor.RED + " Staty v" + ver + " " + ChatColor.DARK_GRAY + breaker);
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has logged in " + ChatColor.DARK_RED + logins + ChatColor.RED + " times.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has broken " + ChatColor.DARK_RED + blocksBroken + ChatColor.RED + " blocks.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has placed " + ChatColor.DARK_RED + blocksPlaced + ChatColor.RED + " blocks.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has typed " + ChatColor.DARK_RED + chatLines + ChatColor.RED + " lines in chat.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has died " + ChatColor.DARK_RED + deaths + ChatColor.RED + " times.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has killed " + ChatColor.DARK_RED + kills + ChatColor.RED + " players and " + ChatColor.DARK_RED + entKills + ChatColor.RED + " mobs.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has sheared " + ChatColor.DARK_RED + sheepSheared + ChatColor.RED + " sheep.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has gained " + ChatColor.DARK_RED + xpGained + ChatColor.RED + " XP.");
                        cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + target.getName() + " has shot " + ChatColor.DARK_RED + arrowsShot + ChatColor.RED + " arrows.");
                        return true;
                    }else{
                        // Offline branch: the path players.<argument> must exist exactly as typed,
                        // since config paths are case-sensitive; this is why the failure message
                        // asks about capitalization.
                        if(getConfig().contains("players." + args[0])){
               
                            
                            // These reads use otarget, which in the fallback case traced above
                            // equals args[0], the section the contains check just found.
                            int logins = getConfig().getInt("players." + otarget + ".logins");
                            int blocksBroken = getConfig().getInt("players." + otarget + ".blocksBroken");
                            int blocksPlaced = getConfig().getInt("players." + otarget + ".blocksPlaced");
                            int chatLines = getConfig().getInt("players." + otarget + ".chatLines");
                            int deaths = getConfig().getInt("players." + otarget + ".deaths");
                            int kills = getConfig().getInt("players." + otarget + ".kills");
                            int entKills = getConfig().getInt("players." + otarget + ".entKills");
                            int sheepSheared = getConfig().getInt("players." + otarget + ".sheepSheared");
                            int xpGained = getConfig().getInt("players." + otarget + ".xpGained");
                            int arrowsShot = getConfig().getInt("players." + otarget + ".arrowsShot");
                        
                            cs.sendMessage(ChatColor.DARK_GRAY + breaker + ChatColor.RED + " Staty v" + ver + " " + ChatColor.DARK_GRAY + breaker);
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has logged in " + ChatColor.DARK_RED + logins + ChatColor.RED + " times.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has broken " + ChatColor.DARK_RED + blocksBroken + ChatColor.RED + " blocks.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has placed " + ChatColor.DARK_RED + blocksPlaced + ChatColor.RED + " blocks.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has typed " + ChatColor.DARK_RED + chatLines + ChatColor.RED + " lines in chat.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has died " + ChatColor.DARK_RED + deaths + ChatColor.RED + " times.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has killed " + ChatColor.DARK_RED + kills + ChatColor.RED + " players and " + ChatColor.DARK_RED + entKills + ChatColor.RED + " mobs.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has sheared " + ChatColor.DARK_RED + sheepSheared + ChatColor.RED + " sheep.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has gained " + ChatColor.DARK_RED + xpGained + ChatColor.RED + " XP.");
                            cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.RED + otarget + " has shot " + ChatColor.DARK_RED + arrowsShot + ChatColor.RED + " arrows.");
                            return true;
                        }else{
                            cs.sendMessage(ChatColor.RED + args[0] + " is not a player. (Is the capitalization correct?)");
                            return true;
                        }
                    }
                }
            }else{
                // Help shown for every argument count other than one.
                cs.sendMessage(ChatColor.DARK_GRAY + breaker + ChatColor.RED + " Staty v" + ver + " by Kestrel Moss " + ChatColor.DARK_GRAY + breaker);
                cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.DARK_RED + "/staty me" + ChatColor.DARK_GRAY + " -- " + ChatColor.RED + "View your stats");
                cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.DARK_RED + "/staty (player)" + ChatColor.DARK_GRAY + " -- " + ChatColor.RED + "View a player's stats");
                cs.sendMessage(ChatColor.DARK_GRAY + "|| " + ChatColor.DARK_RED + "/staty server" + ChatColor.DARK_GRAY + " -- " + ChatColor.RED + "View whole server stats (all player stats added together)");
                return true;
            }
        }
        // Reached only for aliases other than staty.
        return false; 
    }
}

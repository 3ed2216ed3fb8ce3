/*
 * Turns server events into counter increments in the plugin's config, which Staty's command later
 * reads back. Each handler builds its paths from the player's name, reads the current value with
 * getInt (0 when absent) and writes it back raised. The handlers share only the plugin's config
 * object. The join handler also greets names it has not seen before, and the chat handler defers
 * its write to a scheduled task instead of writing during the event.
 */
package com.ixbenia.plugins.staty;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;

/**
 * Every handler raises one per-player counter and the matching "server." total together, then
 * saves the whole config, so each counted event is written to disk immediately (a chat line at the
 * end of the main thread's tick).
 */
public class StatyListener implements Listener{

    //reference to the main class
    private Staty plugin;

    /**
     * Keeps the plugin so every handler reaches the same config object that Staty's command reads.
     */
    public StatyListener(Staty plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        
        /* first join stuff */
        if(!plugin.getConfig().contains("players." + player.getName())){
            // Reached only when no players.<name> section exists yet. The test runs before the
            // login increment below creates that section, so each name is greeted once.
            String message = plugin.getConfig().getString("firstMsg");
            // Turns & into the section sign, so color codes written with & in the config take
            // effect in chat.
            message = message.replace("&", "§");
            // Every %player% placeholder is replaced with the joining player's name.
            message = message.replace("%player%", player.getName());
            player.sendMessage(message);
        }
        // A first login reads 0 from the missing path and stores 1.
        plugin.getConfig().set("players." + player.getName() + ".logins", plugin.getConfig().getInt("players." + player.getName() + ".logins") + 1);
        plugin.getConfig().set("server.logins", plugin.getConfig().getInt("server.logins") + 1);
        plugin.saveConfig();
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onBlockBreak(BlockBreakEvent event){
        Player player = event.getPlayer();
        
        // Breaks cancelled by handlers that ran earlier are not counted.
        if (!event.isCancelled()){
            plugin.getConfig().set("players." + player.getName() + ".blocksBroken", plugin.getConfig().getInt("players." + player.getName() + ".blocksBroken") + 1);
            plugin.getConfig().set("server.blocksBroken", plugin.getConfig().getInt("server.blocksBroken") + 1);
            plugin.saveConfig();
        }
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onBlockPlace(BlockPlaceEvent event){
        Player player = event.getPlayer();
        
        if(!event.isCancelled()){
            plugin.getConfig().set("players." + player.getName() + ".blocksPlaced", plugin.getConfig().getInt("players." + player.getName() + ".blocksPlaced") + 1);
            plugin.getConfig().set("server.blocksPlaced", plugin.getConfig().getInt("server.blocksPlaced") + 1);
            plugin.saveConfig();
        }
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onChat(AsyncPlayerChatEvent event){
        Player player = event.getPlayer();
        
        if(!event.isCancelled()){
            // Chat arrives on its own thread, so the count is handed to the main thread, where
            // every other handler changes and saves the config.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Runs on a later main-thread tick; the player captured from the event names the
                // counters.
                plugin.getConfig().set("players." + player.getName() + ".chatLines", plugin.getConfig().getInt("players." + player.getName() + ".chatLines") + 1);
                plugin.getConfig().set("server.chatLines", plugin.getConfig().getInt("server.chatLines") + 1);
                plugin.saveConfig();
            });
        }
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onDeath(PlayerDeathEvent event){
        Player player = event.getEntity();
        // getKiller is null unless a player killed this one, and the instanceof test below is
        // false for null.
        Player killer = event.getEntity().getKiller();
        
        if(killer instanceof Player){
            // A player recorded as their own killer ends the method here, so neither a kill nor a
            // death is counted for that death.
            if (killer == player){
                return;
            }else{
                // The killer's kill is added and saved first; the victim's death is then added and
                // saved again, so a kill by another player writes the file twice.
                plugin.getConfig().set("players." + killer.getName() + ".kills", plugin.getConfig().getInt("players." + killer.getName() + ".kills") + 1);
                plugin.getConfig().set("server.kills", plugin.getConfig().getInt("server.kills") + 1);
                plugin.saveConfig();
            }
        }
        plugin.getConfig().set("players." + player.getName() + ".deaths", plugin.getConfig().getInt("players." + player.getName() + ".deaths") + 1);
        plugin.getConfig().set("server.deaths", plugin.getConfig().getInt("server.deaths") + 1);
        plugin.saveConfig();
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onKill(EntityDeathEvent event){
        LivingEntity entity = event.getEntity();
        Player killer = event.getEntity().getKiller();
        
        // PlayerDeathEvent is a subclass of EntityDeathEvent, so this handler also sees player
        // deaths. Skipping them keeps player kills counted only in onDeath, and keeps entKills for
        // other entities.
        if (!(entity instanceof Player)){
            if(killer instanceof Player){
                plugin.getConfig().set("players." + killer.getName() + ".entKills", plugin.getConfig().getInt("players." + killer.getName() + ".entKills") + 1);
                plugin.getConfig().set("server.entKills", plugin.getConfig().getInt("server.entKills") + 1);
                plugin.saveConfig();
            }
        }
    
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onShear(PlayerShearEntityEvent event){
        Entity entity = event.getEntity();
        Player player = event.getPlayer();
        
        // Only sheep count; other shearable entities pass through without being recorded.
        if(entity instanceof Sheep){
            if(!event.isCancelled()){
                plugin.getConfig().set("players." + player.getName() + ".sheepSheared", plugin.getConfig().getInt("players." + player.getName() + ".sheepSheared") + 1);
                plugin.getConfig().set("server.sheepSheared", plugin.getConfig().getInt("server.sheepSheared") + 1);
                plugin.saveConfig();
            }
        }
        
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onGainExp(PlayerExpChangeEvent event){
        Player player = event.getPlayer();
        // The amount gained is added, not 1: an orb worth 3 raises both xpGained values by 3.
        int xp = event.getAmount();
        
        plugin.getConfig().set("players." + player.getName() + ".xpGained", plugin.getConfig().getInt("players." + player.getName() + ".xpGained") + xp);
        plugin.getConfig().set("server.xpGained", plugin.getConfig().getInt("server.xpGained") + xp);
        plugin.saveConfig();
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onBowShoot(EntityShootBowEvent event){
        LivingEntity entity = event.getEntity();
        
        // Bows fired by entities that are not players also raise this event and are ignored.
        if(entity instanceof Player){
            Player player = (Player) entity;
            plugin.getConfig().set("players." + player.getName() + ".arrowsShot", plugin.getConfig().getInt("players." + player.getName() + ".arrowsShot") + 1);
            plugin.getConfig().set("server.arrowsShot", plugin.getConfig().getInt("server.arrowsShot") + 1);
            plugin.saveConfig();
        }
    }
}

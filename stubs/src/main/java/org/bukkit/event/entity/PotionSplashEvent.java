// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event implements Cancellable {
	private final ThrownPotion potion;
	private final Collection<LivingEntity> affected;

	public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affected) {
		this.potion = potion;
		this.affected = affected;
	}

	public ThrownPotion getPotion() {
		return potion;
	}

	/**
	 * Returns the collection the constructor got, with no intensities; Bukkit's event returns a
	 * new list of its affected entities.
	 */
	public Collection<LivingEntity> getAffectedEntities() {
		return affected;
	}
}

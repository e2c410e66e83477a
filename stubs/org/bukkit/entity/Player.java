// Stand-in for Bukkit's Player: a sender with the permissions it joined with.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(String name, Collection<String> permissions) {
		super(name, permissions);
	}

	public String getDisplayName() {
		return getName();
	}

	// Online while the server holds this player under its name
	public boolean isOnline() {
		return Bukkit.getServer().getPlayer(getName()) == this;
	}
}

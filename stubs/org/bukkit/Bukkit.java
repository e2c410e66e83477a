// Stand-in for Bukkit's Bukkit class: only the calls that MSG makes.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	/**
	 * Each new Server replaces this, where Bukkit refuses a second server.
	 */
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}

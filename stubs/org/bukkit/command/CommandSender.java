// Stand-in for Bukkit's CommandSender: keeps what it is sent, in order, and prints it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandSender {

	private final String name;
	private final Collection<String> permissions;
	public final List<String> received = new ArrayList<String>();

	public CommandSender(String name, Collection<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		// Only listed names count, with no defaults or operator status.
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[to " + name + "] " + message);
	}
}

package org.calribex.mobile;

/**
 * The signed-in subscriber. The back end knows the subscriber by the same ID and password.
 */
public class User {
	private String username;
	private String password;

	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getServerUsername() {
		return username;
	}

	public String getServerPassword() {
		return password;
	}
}

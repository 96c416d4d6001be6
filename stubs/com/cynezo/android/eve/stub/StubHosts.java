/*
 * The stand-in for a test run: one on a free loopback port for the API URL preference, and one on
 * port 80 of a loopback address of its own, to which the hosts file named by the JVM property
 * jdk.net.hosts.file (set in the pom) maps the fixed image and message-of-the-day hosts. An address
 * of its own keeps runs that share the machine from taking each other's port 80.
 */
package com.cynezo.android.eve.stub;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

public final class StubHosts {
	private static EveApiStub api;

	/** Starts both once and returns the port for the API URL: http://127.0.0.1:port. */
	public static synchronized int start() throws IOException {
		if (api == null) {
			Random random = new Random();
			for (int i = 0;; i++) {
				String address = "127.0." + random.nextInt(256) + "." + (2 + random.nextInt(250));
				try {
					EveApiStub.start(address, 80);
				} catch (BindException taken) {
					if (i < 20)
						continue;
					throw taken;
				}
				Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), ("127.0.0.1 localhost\n" + address
						+ " image.eveonline.com www.eveonline.com\n").getBytes());
				break;
			}
			api = EveApiStub.start(0);
		}
		return api.getPort();
	}
}

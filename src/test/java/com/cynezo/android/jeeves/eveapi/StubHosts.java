package com.cynezo.android.jeeves.eveapi;

import com.cynezo.android.eve.stub.EveApiStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Temporary: the stand-in on a loopback port and on port 80 for the image and MOTD hosts. */
final class StubHosts {
	static int start() throws IOException {
		Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
				"127.0.0.1 localhost image.eveonline.com www.eveonline.com\n".getBytes());
		try {
			EveApiStub.start(80);
		} catch (IOException inUse) {
			// another run's stand-in answers the same
		}
		return EveApiStub.start(0).getPort();
	}
}

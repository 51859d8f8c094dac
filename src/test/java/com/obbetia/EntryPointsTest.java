package com.obbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetia.skyconfig.ConfigSenderImp;
import com.obbetia.utils.Logger;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** The mains kept from the first commit (job H.19), run in the project's namespace. */
public class EntryPointsTest {

	/** The 47-byte burst: the length marker to 239.96.13.46 (5 bytes) and pairs to 239.16.0.1 and on (8 bytes). */
	@Test
	public void configSenderMainSendsTheBurst() throws Exception {
		MulticastSocket socket = new MulticastSocket(1988);
		try {
			socket.joinGroup(InetAddress.getByName("239.96.13.46"));
			socket.joinGroup(InetAddress.getByName("239.16.0.1"));
			socket.setSoTimeout(10000);
			ConfigSenderImp.main(new String[0]); // returns; its sender runs until the JVM ends
			boolean marker = false, pair = false;
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			while (!(marker && pair)) {
				socket.receive(packet);
				marker |= packet.getLength() == 5;
				pair |= packet.getLength() == 8;
			}
		} finally {
			socket.close();
		}
	}

	/** Ten light frames of 21 bytes, all lights on and off in turn, to 192.168.0.101:1998. */
	@Test
	public void tcpThreadMainSendsTenLightFrames() throws Exception {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("192.168.0.101", 1998));
		server.setSoTimeout(10000);
		final Throwable[] failed = new Throwable[1];
		Thread main = new Thread() {
			public void run() {
				try {
					java.lang.reflect.Method m = Class.forName("com.obbetia.tcp.TCPThread").getMethod("main", String[].class);
					m.setAccessible(true); // the class is package-private, as java's launcher allows
					m.invoke(null, (Object) new String[0]);
				} catch (Throwable e) {
					failed[0] = e;
				}
			}
		};
		main.start();
		try {
			Socket client = server.accept();
			client.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(client.getInputStream());
			for (int i = 0; i < 10; i++) {
				byte[] frame = new byte[21];
				in.readFully(frame);
				byte fill = (byte) (i % 2 == 0 ? 0xFF : 0x00);
				assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 0x10 }, Arrays.copyOf(frame, 4));
				assertEquals(fill, frame[4]);
				assertEquals(fill, frame[19]);
				assertEquals((byte) 0xBC, frame[20]);
			}
			assertEquals("closed after ten frames", -1, in.read());
			main.join(10000);
			assertFalse(main.isAlive());
			assertEquals(null, failed[0]);
			client.close();
		} finally {
			server.close();
		}
	}

	/** As a caller runs it: java with the app's classes, where android.util.Log is absent. */
	@Test
	public void loggerMainPrints() throws Exception {
		String classes = new File(Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				"com.obbetia.utils.Logger").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		assertTrue(out, out.startsWith("IOT "));
	}
}

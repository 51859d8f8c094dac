/*
 * Calls TimeServer's static request and parse methods directly, with no activity, against the
 * timer server, using a topic unique to each test instance. String2Json builds the JSON for one
 * half of a TimeData. timePost, timeGet, timeStatusPost and deleteTimePost send requests, and
 * getPostData, getGetData and getDeletePostData parse the replies. For down or silent servers,
 * proxy routes the JVM's HTTP to a local port, and serverUp restores the default selector after
 * each test.
 */
package com.obbetia.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * TimeServer's requests and replies, against the timer server stand-in (timer.example:12802, started
 * by stubs/netns.sh). Unreachable and silent servers are made in this JVM: its HTTP is routed to a
 * closed local port or to a socket that never answers (the namespace's server is shared).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeServerTest {

	/**
	 * The nanosecond clock keeps the topics of separate tests apart on the shared server.
	 */
	private final String topic = "nodes/TS" + System.nanoTime() + "/cmd";
	private final ProxySelector proxies = ProxySelector.getDefault();

	@After
	public void serverUp() {
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void addListChangeSwitchAndDeleteOneOnOffTimer() {
		TimeData td = new TimeData();
		td.topic = topic;
		td.group = "g1";
		td.times = 0;
		td.onTimeData.func = TimeData.FUNC_ON;
		td.onTimeData.timeText = "06:30";
		td.offTimeData.func = TimeData.FUNC_OFF;
		td.offTimeData.timeText = "23:00";
		// Each half is posted separately, giving one server record per func.
		ServerTimeData on = TimeServer.getPostData(TimeServer.timePost(TimeServer.String2Json(td, TimeData.FUNC_ON)));
		ServerTimeData off = TimeServer.getPostData(TimeServer.timePost(TimeServer.String2Json(td, TimeData.FUNC_OFF)));
		assertEquals("sucess", on.getMsg());
		assertEquals("sucess", off.getMsg());

		// both halves come back as one row of the group
		List<TimeData> rows = TimeServer.getGetData(TimeServer.timeGet(topic)).getTimeDatas();
		// The on and off records of group g1 come back merged into one row.
		assertEquals(1, rows.size());
		TimeData row = rows.get(0);
		// A new row holds times 0 and switch state 1, each half carrying its own server id.
		assertEquals(on.getTimesId() + " 06:30 " + off.getTimesId() + " 23:00 0 1", row.onTimeData.getTimerId() + " "
				+ row.onTimeData.getTimeText() + " " + row.offTimeData.getTimerId() + " " + row.offTimeData.getTimeText()
				+ " " + row.getTimes() + " " + row.getSwitchState());

		// with its timer_id the add changes that timer
		row.offTimeData.timeText = "23:45";
		// Posting a half that already carries its timer_id changes that timer, so the same id
		// comes back.
		assertEquals(off.getTimesId(), TimeServer.getPostData(TimeServer.timePost(TimeServer.String2Json(row, TimeData.FUNC_OFF))).getTimesId());
		String idOn = "{\"timer_id\":\"" + on.getTimesId() + "\"}";
		// Disabling the on half through its id sets the row's switch state to 0.
		assertEquals("sucess", TimeServer.getDeletePostData(TimeServer.timeStatusPost(idOn, TimeServer.status_disable)).getMsg());
		row = TimeServer.getGetData(TimeServer.timeGet(topic)).getTimeDatas().get(0);
		assertEquals("23:45 0", row.offTimeData.getTimeText() + " " + row.getSwitchState());

		assertEquals("sucess", TimeServer.getDeletePostData(TimeServer.deleteTimePost(idOn)).getMsg());
		row = TimeServer.getGetData(TimeServer.timeGet(topic)).getTimeDatas().get(0);
		// With the on record deleted, the row keeps only its off half, so the on time text is
		// null.
		assertNull(row.onTimeData.getTimeText());
	}

	@Test
	public void refusedRequestsAreNotSucess() {
		String unknown = "{\"timer_id\":\"no-such-timer\"}";
		ServerTimeData deleted = TimeServer.getDeletePostData(TimeServer.deleteTimePost(unknown));
		// For an unknown id the server answers code 1, and the message is not sucess.
		assertEquals(1, deleted.getCode());
		assertNotEquals("sucess", deleted.getMsg());
		assertNotEquals("sucess", TimeServer.getDeletePostData(TimeServer.timeStatusPost(unknown, TimeServer.status_enable)).getMsg());
		// A post with only a topic is refused and returns no timer id.
		ServerTimeData added = TimeServer.getPostData(TimeServer.timePost("{\"topic\":\"" + topic + "\"}"));
		assertNotEquals("sucess", added.getMsg());
		assertNull(added.getTimesId());
	}

	@Test
	public void repliesThatAreNotJsonParseToNull() {
		// null, empty, HTML and TIMEOUT replies all parse to null rather than throwing.
		assertNull(TimeServer.getGetData(null));
		assertNull(TimeServer.getGetData("<html>"));
		assertNull(TimeServer.getPostData(""));
		assertNull(TimeServer.getPostData("TIMEOUT"));
		assertNull(TimeServer.getDeletePostData(null));
		// A success reply with no timers array gives an empty list, not null.
		assertEquals(0, TimeServer.getGetData("{\"code\":0,\"msg\":\"sucess\"}").getTimeDatas().size());
	}

	@Test
	public void serverDownOrSilent() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		proxy(closed);
		// When the connection is refused, timeGet, deleteTimePost and timeStatusPost return null,
		// while timePost returns an empty string.
		assertNull(TimeServer.timeGet(topic));
		assertEquals("", TimeServer.timePost("{}")); // never null
		assertNull(TimeServer.deleteTimePost("{}"));
		assertNull(TimeServer.timeStatusPost("{}", TimeServer.status_enable));

		try (ServerSocket silent = new ServerSocket(0)) { // takes the request, never answers
			proxy(silent.getLocalPort());
			// timePost reports a reply that never arrives as the string TIMEOUT.
			assertEquals("TIMEOUT", TimeServer.timePost("{}"));
		}
	}

	private static void proxy(int port) {
		// Every request is sent to that loopback port as an HTTP proxy, whatever its URL.
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			public void connectFailed(URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
	}
}

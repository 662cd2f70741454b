/*
 * Checks that NorbWhirlAdLoader.AdsPrioParseTask, run directly on the test thread, reads the
 * priority answer from a local HTTP server and stores each row's numbers in order together with
 * the row count. The server sends the same body for every path, so only the address put into
 * adsPrioURL matters. The loader's static fields are set back in finally, so later tests start
 * from those values.
 */
package com.ixribex.norbwhirl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad rows' priorities, as the first ad row's fetch reads them from the priority address. */
@RunWith(RobolectricTestRunner.class)
public class AdsPriorityTest {

	@Test
	public void everyRowTheServerSendsIsKept() throws Exception {
		// Element 1 holds rownumber 2 and a rows object whose keys "1" and "2" list numbered
		// values; the test expects them flattened to [[9, 1], [4]].
		byte[] body = "[{},{\"rownumber\":2,\"rows\":[{\"1\":[{\"1\":9,\"2\":1}],\"2\":[{\"1\":4}]}]}]".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			NorbWhirlAdLoader.adsPrioURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/adsprio";
			NorbWhirlAdLoader.defaultPrio = null;
			NorbWhirlAdLoader.adsPriority = new ArrayList<ArrayList<Integer>>();
			new NorbWhirlAdLoader.AdsPrioParseTask().doInBackground();
			assertEquals("[[9, 1], [4]] in 2 rows", NorbWhirlAdLoader.adsPriority + " in " + NorbWhirlAdLoader.adsRowsCount + " rows");
		} finally {
			server.stop(0);
			NorbWhirlAdLoader.adsPriority = new ArrayList<ArrayList<Integer>>();
			NorbWhirlAdLoader.adsRowsCount = 4;
			NorbWhirlAdLoader.isAdsPrioLoaded = false;
		}
	}
}

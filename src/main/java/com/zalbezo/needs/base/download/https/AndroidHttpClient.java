/*
 * Builds one Apache CloseableHttpClient per instance. execute passes requests straight to it, and
 * close shuts it and its pooled connections. Each newInstance call gives a separate client, so
 * nothing is shared between downloads.
 */
package com.zalbezo.needs.base.download.https;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * HTTP client for one download, with the given user agent. It speaks plain http only: the
 * builder's default connection manager would load the TLS socket factory, whose classes clash with
 * the older org.apache.http.conn.ssl classes the Android runtime carries. A pooling manager lets a
 * response stream be closed after close(), as a download stopped midway does.
 */
public final class AndroidHttpClient {

	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		// The registry has a socket factory only for "http", so an https request throws instead of
		// connecting.
		client = HttpClientBuilder.create()
				.setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory> create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.build()))
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// The response keeps its pooled connection until its entity is consumed or closed.
		return client.execute(request);
	}

	public void close() {
		try {
			// An IOException on close is printed and swallowed, so close never throws.
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

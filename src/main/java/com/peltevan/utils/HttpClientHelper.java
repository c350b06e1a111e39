/*
 * Builds one pooled HttpClient on first use and hands the same instance to every caller. Plain
 * http uses httpclient's plain socket factory. https goes through SystemSslSocketFactory, which
 * connects a plain socket and layers the platform's default SSLSocket over it with host-name
 * checking switched on. getHttpClient is synchronized, so two first calls cannot build two
 * clients.
 */
package com.peltevan.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/** The SDK's one shared HttpClient. */
public class HttpClientHelper {
	/**
	 * Null until the first getHttpClient call and never reset after that.
	 */
	private static HttpClient httpClient;

	/**
	 * TLS goes through the system's default SSLSocketFactory (its trust store, as for
	 * HttpsURLConnection) with the host name checked, not through httpclient's
	 * SSLConnectionSocketFactory, whose hostname-verifier classes clash with the platform's older
	 * org.apache.http.conn.ssl ones.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new SystemSslSocketFactory()).build());
			// useSystemProperties lets the builder read JVM properties such as proxy settings,
			// while the explicit connection manager supplies the socket registry.
			httpClient = HttpClients.custom().useSystemProperties()
					.setConnectionManager(connectionManager).build();
		}
		return httpClient;
	}

	private static class SystemSslSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// Uses the socket httpclient passed in, if there is one, or else a new unconnected
			// socket.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			// The TLS layer gets the target's host name, not the resolved address, so SNI and the
			// certificate check see the name.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose is true, so closing the SSLSocket also closes the plain socket beneath it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail when the certificate does not
			// match target.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			// Shaking hands here makes a TLS failure show up as an IOException from connectSocket,
			// not on the first write.
			ssl.startHandshake();
			return ssl;
		}
	}
}

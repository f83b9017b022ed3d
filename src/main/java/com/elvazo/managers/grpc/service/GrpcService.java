package com.elvazo.managers.grpc.service;

/**
 * The BLE server program a manager talks to: the host and port it listens on.
 */
public class GrpcService {

	public final String host;
	public final int port;

	public GrpcService(String host, int port) {
		this.host = host;
		this.port = port;
	}
}

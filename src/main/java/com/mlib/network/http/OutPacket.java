package com.mlib.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The request side of a packet: opens the connection and writes the request.
 */
public abstract class OutPacket {

    public abstract HttpURLConnection send() throws IOException;
}

/*
 * Serves files over HTTP on port 8080, bound to the IPv4 address ToolParams.getHostIP finds when
 * the server is built. The request URI is used directly as a file path, and the file is streamed
 * back as raw bytes with its length.
 */
package com.chinatimer.httpserverdemo;

import com.mimedex.params.ToolParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves a local file to the plug on port 8080: the request path is the file's absolute path.
 */
public class HttpServer extends NanoHTTPD {
	public HttpServer() {
		super(ToolParams.getHostIP(), 8080);
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(session.getUri());
		try {
			return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
		} catch (FileNotFoundException e) {
			// Any path that FileInputStream cannot open, such as a missing file or a directory,
			// gets a plain-text 404.
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
	}
}

/*
 * Serves HTTP requests on one server connection on its own thread, passing each to the shared
 * HttpService until the thread is interrupted or the connection closes. I/O and protocol errors
 * end the loop with a message on stderr, and the connection is shut down on every exit path.
 */
package com.dorvarex.ihavespeaker.httpserver;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {

        private final HttpService httpservice;
        private final HttpServerConnection conn;

        public WorkerThread(
                final HttpService httpservice, 
                final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        @Override
        public void run() {
            // One context object is reused for every request on this connection, so attributes
            // stored while handling one request remain visible to the next.
            HttpContext context = new BasicHttpContext();
            try {
                // Thread.interrupted() clears the interrupt flag as it reads it.
                while (!Thread.interrupted() && conn.isOpen()) {
                    this.httpservice.handleRequest(conn, context);
                }
            } catch (ConnectionClosedException ex) {
            	System.err.println("Client closed connection");
            } catch (IOException ex) {
            	System.err.println("I/O error: " + ex.getMessage());
            } catch (HttpException ex) {
            	System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                // Runs after a normal loop exit and after each caught error; a failure during
                // shutdown is dropped.
                try {
                    this.conn.shutdown();
                } catch (IOException ignore) {}
            }
        }
}

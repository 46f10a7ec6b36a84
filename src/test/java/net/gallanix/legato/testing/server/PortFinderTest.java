/*
 * Checks that PortFinder skips a taken port: a listener is bound on the port it found, and the
 * next search on the same host must return a higher port.
 */
package net.gallanix.legato.testing.server;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class PortFinderTest {

  @Test
  public void skipsPortWhereSomethingListens() throws IOException {
    final int port = PortFinder.findFreePort("127.0.0.1");
    final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    try {
      assertTrue(PortFinder.findFreePort("127.0.0.1") > port);
    }
    finally {
      listener.close();
    }
  }

}

/*
 * Picks a port for a test server by trying a client connection to the given host on each port from
 * 7000 to 9999 in order. A port that accepts the connection is in use, so that socket is closed
 * and the next port is tried. The first port whose connection attempt fails with an IOException is
 * returned. An unknown host ends the search at once, and an exhausted range raises
 * IllegalArgumentException.
 */
package net.gallanix.legato.testing.server;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortFinder {

  public static final int AUTO_PORT_RANGE_START = 7000;
  public static final int AUTO_PORT_RANGE_END = 9999;

  private static final Log logger = LogFactory.getLog(PortFinder.class);

  public static int findFreePort(final String host) {
    int freePort = -1;
    long start = System.currentTimeMillis();
    for (int portToTry = AUTO_PORT_RANGE_START; portToTry <= AUTO_PORT_RANGE_END; portToTry++) {
      Socket socket = null;
      try {
        // The #### pattern prints the port without grouping separators, so 7000 is logged as 7000
        // rather than 7,000.
        logger.debug(MessageFormat.format("Trying to open the socket [{0}:{1,number,####}] ({2} ms).", host, portToTry, System.currentTimeMillis() - start));
        socket = new Socket(host, portToTry);
        logger.debug(MessageFormat.format("Socket [{0}:{1,number,####}] is opened ({2} ms.)", host, portToTry, System.currentTimeMillis() - start));
      }
      catch (UnknownHostException uhex) {
        throw new ExceptionInInitializerError(uhex);
      }
      catch (IOException ioex) {
        logger.debug(MessageFormat.format("Socket [{0}:{1,number,####}] could not be opened, the port seems to be free ({2} ms.)", host, portToTry, System.currentTimeMillis() - start));
        // Any I/O failure while connecting counts as free; for example, if 7000 and 7001 accept
        // and 7002 refuses, 7002 is returned.
        freePort = portToTry;
        break;
      }
      finally {
        if (socket != null) {
          try {
            logger.debug(MessageFormat.format("Closing the socket ({0} ms.)", System.currentTimeMillis() - start));
            socket.close();
            logger.debug(MessageFormat.format("The socket is closed ({0} ms.)", System.currentTimeMillis() - start));
          }
          catch (IOException ioex) {
            throw new ExceptionInInitializerError(ioex);
          }
        }
      }
    }
    // -1 remains only when every port in the range accepted a connection.
    if (freePort == -1) {
      throw new IllegalArgumentException(MessageFormat.format("Could not find a free port in range [{0}, {1}].", AUTO_PORT_RANGE_START, AUTO_PORT_RANGE_END));
    }
    return freePort;
  }

}

/*
 * Listens for TCP connections on localhost port 9654 in its own thread and hands each accepted
 * socket to a new ResolutionController thread, then goes back to accepting. Any failure to bind or
 * to accept ends the whole process with exit code 1.
 */
package JalraLio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class JalraLioServer extends Thread {
   private final static int LOCAL_PORT_NUM = 9654;
   ServerSocket m_ServerSocket = null;
   Socket m_ClientSock = null;


   @Override
   public void run() {

      InetSocketAddress myAddr = new InetSocketAddress("localhost", LOCAL_PORT_NUM);

      try {
         m_ServerSocket = new ServerSocket();
         // This is set before bind so that sockets accepted by this server take it as their
         // default receive buffer size.
         m_ServerSocket.setReceiveBufferSize(64000);
         m_ServerSocket.bind(myAddr);

      } catch (IOException e) {
         sop("Could not listen on port: 4444.");
         System.exit(1);
      }

      while (true) {
         try {
            // Each new connection overwrites this field, so each controller keeps its own
            // reference, passed in at construction.
            m_ClientSock = m_ServerSocket.accept();
            sop("Handling client at " + m_ClientSock.getInetAddress().getHostAddress() +
                  " on port " + m_ClientSock.getPort());
            System.out.println("------------------------------------------");
            ResolutionController controller = new ResolutionController(m_ClientSock);
            controller.start();
         } catch (IOException e) {
            sop("Accept failed.");
            System.exit(1);
         }
      }
   }

   private static void sop(String s) {
      System.out.println(s);
   }
}

/*
 * Opens a data-transfer socket to one fixed remote address and port for an FTPClient. It connects
 * through that client's connector and, when the client's dataChannelEncrypted flag is set, wraps
 * the socket with the client's ssl method. An IOException from either step is rethrown as
 * FTPDataTransferException, and dispose does nothing.
 */
package com.iflytek.mobileXCorebusiness.component.fileupdown;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class FTPClient$2
  implements FTPDataTransferConnectionProvider
{
  final FTPClient this$0;
  final InetAddress val$remoteAddress;
  final int val$remotePort;

  FTPClient$2(FTPClient paramFTPClient, InetAddress paramInetAddress, int paramInt)
  {
    this.this$0 = paramFTPClient;
    this.val$remoteAddress = paramInetAddress;
    this.val$remotePort = paramInt;
  }

  public Socket openDataTransferConnection() throws FTPDataTransferException
  {
    String str = this.val$remoteAddress.getHostAddress();
    try
    {
      Socket localSocket = this.this$0.connector.connectForDataTransferChannel(str, this.val$remotePort);
      if (this.this$0.dataChannelEncrypted)
      {
        try
        {
          localSocket = this.this$0.ssl(localSocket, str, this.val$remotePort);
        }
        catch (IOException localSslException)
        {
          try
          {
            // If wrapping fails, the plain socket is closed so it is not left open. A failed close
            // is ignored, so the SSL error is the one that reaches the outer handler.
            localSocket.close();
          }
          catch (IOException localCloseException)
          {
          }
          throw localSslException;
        }
      }
      return localSocket;
    }
    catch (IOException localIOException)
    {
      throw new FTPDataTransferException("Cannot connect to the remote server", localIOException);
    }
  }

  public void dispose()
  {
  }
}

/*
 * Runs the client side of a WebSocket connection over a plain Socket. connect starts a thread on
 * run, which connects the socket with the optional proxy and timeout and sends the opening
 * handshake built from the URI and extra headers. It then starts a writer thread that drains the
 * adapter's outgoing queue to the output stream and reads input in a loop, passing each chunk to
 * the SelectionAdapter for decoding. The adapter calls back into the onWebsocket methods, which
 * release latches, close the socket and forward to abstract hooks for subclasses. An instance can
 * be connected only once.
 */
package app.codeless.config.db;

import android.annotation.SuppressLint;

import com.tendcloud.tenddata.aj;
import com.tendcloud.tenddata.as;
import com.tendcloud.tenddata.ba;
import com.tendcloud.tenddata.bh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@SuppressLint("Assert")
public abstract class WebSocketClient extends WebSocketAdapter implements aj, Runnable {
  public URI context = null;
  public SelectionAdapter submitEvent = null;
  /**
   * Either supplied through setSocket before connecting or created in run.
   */
  public Socket selectedLanguage = null;
  public InputStream popup;
  public OutputStream outputStream;
  /**
   * Used only when run has to create the socket itself.
   */
  public Proxy languageRecycler = Proxy.NO_PROXY;
  /**
   * Holds the reading thread after connect and is then replaced by the writer thread inside run.
   * Being non-null is what marks the instance as used.
   */
  public Thread defaultSpeakerNumber;
  /**
   * Extra handshake headers; may be null.
   */
  public Map<String, String> maxSpeakerNumber;
  /**
   * Counted down on open and on close, so waitForOpen returns whether or not the handshake
   * succeeds.
   */
  public CountDownLatch speakerCountInput = new CountDownLatch(1);
  public CountDownLatch closeLatch = new CountDownLatch(1);
  /**
   * Milliseconds passed to Socket.connect; 0 means no timeout.
   */
  public int connectTimeout = 0;

  /**
   * The URI and draft are required. The draft goes to the SelectionAdapter, which holds the
   * protocol state.
   */
  public WebSocketClient(URI uri, as draft, Map<String, String> headers, int timeout) {
    if(uri == null) {
      throw new IllegalArgumentException();
    } else if(draft == null) {
      throw new IllegalArgumentException("null as draft is permitted for `WebSocketServer` only!");
    } else {
      this.context = uri;
      this.maxSpeakerNumber = headers;
      this.connectTimeout = timeout;
      this.submitEvent = new SelectionAdapter(this, draft);
    }
  }

  public abstract void onMessage(String message);

  public abstract void onHandshake(ServerHandshake handshake);

  public abstract void onClose(int code, String reason, boolean remote);

  public abstract void onError(Exception exception);

  @Override
  public void onWebsocketFrame(aj connection, bh frame) {
    this.onData(frame);
  }

  public void sendFrame(bh.a opcode, ByteBuffer buffer, boolean fin) {
    this.submitEvent.sendFrame(opcode, buffer, fin);
  }

  public final void sendHandshake() throws ba {
    String path = this.context.getPath();
    String query = this.context.getQuery();
    if(path == null || path.length() == 0) {
      path = "/";
    }

    if(query != null) {
      path = path + "?" + query;
    }

    int port = this.getPortOrDefault();
    String host = this.context.getHost() + (port != 80?":" + port:"");
    ClientHandshakeBuilder request = new ClientHandshakeBuilder();
    request.setResourceDescriptor(path);
    request.putHeader("Host", host);
    // Entries from the header map are added after Host, in the map's iteration order.
    if(this.maxSpeakerNumber != null) {
      Iterator<Map.Entry<String, String>> headerIterator = this.maxSpeakerNumber.entrySet().iterator();

      while(headerIterator.hasNext()) {
        Map.Entry<String, String> header = headerIterator.next();
        request.putHeader(header.getKey(), header.getValue());
      }
    }

    this.submitEvent.startHandshake(request);
  }

  public final int getPortOrDefault() {
    // -1 is URI's value for no explicit port. Schemes are compared case-sensitively, so "WS"
    // throws.
    int port = this.context.getPort();
    if(port == -1) {
      String scheme = this.context.getScheme();
      if(scheme.equals("wss")) {
        return 443;
      } else if(scheme.equals("ws")) {
        return 80;
      } else {
        throw new RuntimeException("unkonow scheme" + scheme);
      }
    } else {
      return port;
    }
  }

  @Override
  public final void onWebsocketOpen(aj connection, HandshakeData handshake) {
    // The latch is released before the hook runs, so a thread in waitForOpen can resume while
    // onHandshake is still executing.
    this.speakerCountInput.countDown();
    this.onHandshake((ServerHandshake)handshake);
  }

  @Override
  public void onWebsocketClosing(aj connection, int code, String reason, boolean remote) {
    this.onRemoteClose(code, reason, remote);
  }

  @Override
  public final void onWebsocketClose(aj connection, int code, String reason, boolean remote) {
    // Both latches are released first so that no waiter stays blocked. The interrupt then stops
    // whichever thread the field holds, which is the writer once run has started it.
    this.speakerCountInput.countDown();
    this.closeLatch.countDown();
    if(this.defaultSpeakerNumber != null) {
      this.defaultSpeakerNumber.interrupt();
    }

    try {
      if(this.selectedLanguage != null) {
        this.selectedLanguage.close();
      }
    } catch (IOException e) {
      // A failure to close the socket is reported through onError before onClose runs.
      this.onWebsocketError(this, e);
    }

    this.onClose(code, reason, remote);
  }

  @Override
  public final void onWebsocketMessage(aj connection, String message) {
    this.onMessage(message);
  }

  /**
   * Left empty because the writer thread pulls outgoing data from the queue itself.
   */
  @Override
  public final void onWriteDemand(aj connection) {
  }

  @Override
  public final void onWebsocketError(aj connection, Exception exception) {
    this.onError(exception);
  }

  @Override
  public final void onWebsocketBinaryMessage(aj connection, ByteBuffer buffer) {
    this.onMessageBinary(buffer);
  }

  @Override
  public InetSocketAddress getConnectionLocalAddress(aj connection) {
    return this.selectedLanguage != null?(InetSocketAddress) this.selectedLanguage.getLocalSocketAddress():null;
  }

  @Override
  public void sendFramedata(bh frame) {
    this.submitEvent.sendFramedata(frame);
  }

  @Override
  public void onWebsocketCloseInitiated(aj connection, int code, String reason) {
    this.onClosing(code, reason);
  }

  public void onClosing(int code, String reason) {
  }

  public void onMessageBinary(ByteBuffer buffer) {
  }

  public void onData(bh frame) {
  }

  public void onRemoteClose(int code, String reason, boolean remote) {
  }

  @Override
  public void run() {
    try {
      // remember which host the current thread connects to
      HostRegistry.threadHosts.put(Thread.currentThread().getId(), this.getUri().getHost());
      try {
        // A supplied socket that is already closed becomes an IOException, which the catch below
        // reports before closing with code -1.
        if(this.selectedLanguage == null) {
          this.selectedLanguage = new Socket(this.languageRecycler);
        } else if(this.selectedLanguage.isClosed()) {
          throw new IOException();
        }

        // Only an unbound socket is connected here; a supplied bound socket is used as it is.
        if(!this.selectedLanguage.isBound()) {
          this.selectedLanguage.connect(new InetSocketAddress(this.context.getHost(), this.getPortOrDefault()), this.connectTimeout);
        }

        this.popup = this.selectedLanguage.getInputStream();
        this.outputStream = this.selectedLanguage.getOutputStream();
        this.sendHandshake();
      } catch (Exception e) {
        // On a setup failure the method returns before the writer thread exists.
        this.onWebsocketError(this.submitEvent, e);
        this.submitEvent.closeConnection(-1, e.getMessage());
        return;
      }

      // The writer starts only after the handshake has been handed to the adapter.
      this.defaultSpeakerNumber = new Thread(new WebSocketClient.WriteThread());
      this.defaultSpeakerNumber.start();
      byte[] readBuffer = new byte[SelectionAdapter.READ_BUFFER_SIZE];

      try {
        while(!this.isClosing()) {
          int read = this.popup.read(readBuffer);
          if(read == -1) {
            break;
          }

          // Wrapping with the exact read count keeps bytes left over from earlier reads out of the
          // decoder.
          this.submitEvent.decode(ByteBuffer.wrap(readBuffer, 0, read));
        }

        // Both a -1 end of stream and an IOException end in handleEndOfStream. A RuntimeException
        // raised while decoding is reported and closes the connection with 1006.
        this.submitEvent.handleEndOfStream();
      } catch (IOException e) {
        this.submitEvent.handleEndOfStream();
      } catch (RuntimeException e) {
        this.onError(e);
        this.submitEvent.closeConnection(1006, e.getMessage());
      }
    }catch (Throwable e){

    }
  }

  /**
   * Writes bytes from index 0 up to limit of each queued buffer's backing array, so queued buffers
   * must be array-backed and start at index 0.
   */
  public class WriteThread implements Runnable {
    public WriteThread() {
    }

    @Override
    public void run() {
      Thread.currentThread().setName("WebsocketWriteThread");
      try {
        // An interrupt from onWebsocketClose ends the loop; if it arrives while take() blocks, the
        // resulting InterruptedException is caught by the Throwable handler.
        while(!Thread.interrupted()) {
          ByteBuffer buffer = WebSocketClient.getSubmitEvent(WebSocketClient.this).selectedLanguage.take();
          WebSocketClient.getOutputStream(WebSocketClient.this).write(buffer.array(), 0, buffer.limit());
          WebSocketClient.getOutputStream(WebSocketClient.this).flush();
        }
      } catch (IOException e) {
        // A write failure is treated like the end of the input stream.
        WebSocketClient.getSubmitEvent(WebSocketClient.this).handleEndOfStream();
      } catch (Throwable e){
      }
    }
  }

  public boolean isClosing() {
    return this.submitEvent.isClosing();
  }

  public boolean isOpen() {
    return this.submitEvent.isOpen();
  }

  public boolean isReady() {
    return this.submitEvent.isReady();
  }

  public void connect() {
    // A second call, or a call after waitForOpen, throws because the thread field is already set.
    if(this.defaultSpeakerNumber != null) {
      throw new IllegalStateException("WebSocketClient objects are not reuseable");
    } else {
      this.defaultSpeakerNumber = new Thread(this);
      this.defaultSpeakerNumber.start();
    }
  }

  /**
   * Calls connect itself, so it must not follow an explicit connect. It returns false when the
   * connection closed before opening.
   */
  public boolean waitForOpen() throws InterruptedException {
    this.connect();
    this.speakerCountInput.await();
    return this.submitEvent.isConnected();
  }

  @Override
  public InetSocketAddress getLocalSocketAddress() {
    return this.submitEvent.getLocalSocketAddress();
  }

  public URI getUri() {
    return this.context;
  }


  /**
   * Only valid before connect, and only once.
   */
  public void setSocket(Socket socket) {
    if(this.selectedLanguage != null) {
      throw new IllegalStateException("socket has already been set");
    } else {
      this.selectedLanguage = socket;
    }
  }

  /**
   * Static accessors let WriteThread reach the adapter and stream of its enclosing client.
   */
  public static SelectionAdapter getSubmitEvent(WebSocketClient client) {
    return client.submitEvent;
  }

  public static OutputStream getOutputStream(WebSocketClient client) {
    return client.outputStream;
  }
}

/*
 * Runs a TCP listener for hub nodes. start opens a server socket, and a separate thread accepts
 * clients. Each client is wrapped in a FAB8HubTCPSocketConnection, which runs on the shared
 * executor, and paired with a Fab8HubConnection that is recorded in connections. stop, the accept
 * thread and a JVM shutdown hook all share the pool and the server socket. Each of them shuts the
 * pool and closes the socket only if it is still open.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.transport.fab8.FAB8HubTCPSocketConnection;
import com.quavelin.hyve3d.network.transport.fab8.FAB8_HubMessageTranslator;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FAB8HubNodeHost extends HubNodeHost {
	
	/**
	 * start uses this value instead of the port given to the constructor. Because the field is
	 * public and static, changing it affects every host started afterwards.
	 */
	public static int FAB8HubNodeHostPort = 8674;
	
	/**
	 * The default tracer ignores every message. Only the three-argument constructor replaces it,
	 * and it does so after this(...) returns.
	 */
	private SynchronizationProgressTracer tracer= new SynchronizationProgressTracer() {
			@Override
			public void trace(ChunkedSynchMessage message,
					MessageDirection direction, String connectionkey) {}
		};
	private int port;
	/**
	 * Field initializers run before the constructor body, so this is already true when the
	 * constructor chooses the pool, which gives a cached pool. poolSize matters only when this is
	 * false.
	 */
	boolean useCachedThreadPool = true;
	int poolSize = 12;
	final ExecutorService pool; 
	ServerSocket serverSocket;
	FAB8NodeConnectionSessionFactory f8sf;
	/**
	 * Maps each accepted transport connection to its hub connection. Only the accept thread writes
	 * to it, and this class never removes entries.
	 */
	private Map<FAB8HubTCPSocketConnection, Fab8HubConnection> connections = new HashMap<FAB8HubTCPSocketConnection, Fab8HubConnection>();

	private Logger logger = Logger.getLogger("com.hyve3d.network.interconnection.hubnodehost");

	public FAB8HubNodeHost(HubNode ownerNode, int port, SynchronizationProgressTracer tracer) {
		this(ownerNode, port);
		this.tracer = tracer;
	}
	
	public FAB8HubNodeHost(HubNode ownerNode, int port) {
		super(ownerNode);
		this.port  = port;
		if(useCachedThreadPool)
			pool = Executors.newCachedThreadPool();
		else
			pool = Executors.newFixedThreadPool(poolSize);
	}

	@Override
	public void start() {
		try {
			port = FAB8HubNodeHostPort;
			logger.info(String.format("Start %s at port %d",FAB8HubNodeHost.class.getSimpleName(), port));
			startListeningForFAB8Connections();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			logger.log(Level.SEVERE,null,e);
		}

	}
	
	@Override
	public void stop() {
		// The pool is shut down first, so it takes no new connection tasks. Running ones get up to
		// 2 seconds before the server socket closes, if start() opened one.
		pool.shutdown();

			// getAddress rebuilds the address from InetAddress.getLocalHost and port. If the host
			// name cannot be resolved it returns null, and null is passed here.
			ownerHubNode.getConnector().removeAdress(getAddress());
			try {
				// An interruption during this wait is logged, and the server socket close below is
				// skipped.
				pool.awaitTermination(2, TimeUnit.SECONDS);

				if(serverSocket != null && !serverSocket.isClosed()){
					System.out.println("ServerSocket close");
					serverSocket.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException ei){
				logger.log(Level.SEVERE, ei.getMessage(), ei);
			}
		

	}

	/**
	 * Opens the server socket and starts a thread that accepts incoming connections.
	 * 
	 * @throws IOException
	 */
	private void startListeningForFAB8Connections() throws IOException {

		serverSocket = new ServerSocket(port);
		f8sf = new FAB8NodeConnectionSessionFactory(pool, serverSocket);
		Thread t1 = new Thread(f8sf, f8sf.getClass().getSimpleName() + " "
				+ String.valueOf(f8sf.hashCode()));
		logger.log(Level.INFO, "start " + SatelliteServer.class.getSimpleName()
				+ " | Port: " + String.valueOf(port) + " Thread: "
				+ Thread.currentThread());
		t1.start();
		// Each start registers a hook that calls stop when the JVM exits, so stop can run twice.
		// The second pool.shutdown has no effect, and the socket, already closed, is skipped.
		Runtime.getRuntime().addShutdownHook(new Thread(){
				@Override
				public void run() {
					System.out.println("Strg+C, pool.shutdown");
					FAB8HubNodeHost.this.stop();
				}
			});


	}
	@Override
	public boolean isAccepting() {
		if(serverSocket==null)
			return false;
		if(f8sf==null)
			return false;
		// Returns false before start, before the accept thread has set its flag, and after the
		// accept loop has ended.
		return f8sf.isAccepting;
	}
	
	@Override
	public int getPort() {
		return port;
	}

	@Override
	public InternetReachableHubNodeAdress getAddress() {
		try {
			InternetReachableHubNodeAdress hubNodeAddress = new InternetReachableHubNodeAdress();
			hubNodeAddress.adress = InetAddress.getLocalHost();
			hubNodeAddress.port = port;
			address = hubNodeAddress;
			return hubNodeAddress;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
	}

	class FAB8NodeConnectionSessionFactory implements Runnable {
		private final ServerSocket serverSocket;
		private final ExecutorService pool;
		/**
		 * Volatile because the accept thread writes it while isAccepting() reads it from other
		 * threads.
		 */
		private volatile boolean isAccepting=false;

		public FAB8NodeConnectionSessionFactory(ExecutorService pool,
				ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
			this.pool = pool;
		}

		@Override
		public void run() {
			Socket clientSocket;
			FAB8HubTCPSocketConnection conn = null;
			try {
				this.isAccepting=true;
				while (isAccepting) {
					// Blocks until a client connects. If stop closes serverSocket, this call
					// throws and the loop ends through the catch below.
					clientSocket = serverSocket.accept();
					conn = new FAB8HubTCPSocketConnection(serverSocket,
							clientSocket, new FAB8_HubMessageTranslator());
					//TODO: Connect local HubNode with this connection if it is needed
					Fab8HubConnection hubConnection = new Fab8HubConnection(conn, ownerHubNode);
					connections.put(conn, hubConnection);
					try {
						// Once the pool has been shut down, execute rejects the task. The new
						// client socket is then closed and accepting stops, but its entry stays in
						// connections.
						pool.execute(conn);
					} catch (RejectedExecutionException re) {
						clientSocket.close();
						break;
					}
				}
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "--- Interrupt NetworkService-run");
			} finally {

				logger.log(Level.INFO, "--- Ende NetworkService(pool.shutdown)");
				pool.shutdown();
				this.isAccepting=false;
				try {
					// Waits up to 4 seconds for running connection tasks before the server socket
					// is closed.
					pool.awaitTermination(4, TimeUnit.SECONDS);

					if (!serverSocket.isClosed()) {
						logger.log(Level.INFO,
								"--- Ende NetworkService:ServerSocket close");
						serverSocket.close();
					}
				} catch (IOException e) {
					logger.log(Level.SEVERE,
							"IOException while closing pool: " + e.getMessage());
				} catch (InterruptedException ei){
					logger.log(Level.SEVERE,
							"InterruptedException while closing pool: " + ei.getMessage());
				}
			}
		}
	}

}

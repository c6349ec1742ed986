/*
 * Accepts TCP clients on a port obtained by registering a "satellite_fab8" service, and runs each
 * client's connection on a shared executor pool. start registers the service, opens the
 * ServerSocket, starts a named thread running the inner accept loop and adds a JVM shutdown hook
 * that calls stop. For every accepted socket the loop asks the SatelliteServer for a new session,
 * wraps socket and session in a FAB8TCPSocketConnection and submits it to the pool. The pool and
 * the socket are shared by stop and the loop's finally block, and whichever runs first shuts the
 * pool down and closes the socket.
 */
package com.quavelin.hyve3d.network.transport.fab8;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.transport.spidermonkey.SpiderMonkeyBasedSatteliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FAB8BasedSatelliteServer implements SatelliteServer.SatelliteClientServerMessageChannel {
	  /**
	   * Initial port value; start overwrites port with whatever registerService returns before the
	   * socket is opened.
	   */
	  public static final int DEFAULT_SATELLITE_SERVER_PORT = 5789;
      private NetworkServiceManager networkServiceManager;
	    private Logger logger = Logger.getLogger(SpiderMonkeyBasedSatteliteServer.class
	            .getName());
	    private int port;

	    SatelliteServer satelliteServer;
	    
	    /**
	     * Field initializers run before the constructor body, so with this left true the
	     * constructor builds an unbounded cached pool and poolSize is not used.
	     */
	    boolean useCachedThreadPool = true;
	    int poolSize = 12;
	    /**
	     * Shared with the accept loop; once either side calls shutdown, execute rejects further
	     * connections and the loop closes the new client and stops.
	     */
	    final ExecutorService pool;
	    
	    ServerSocket serverSocket;
	    
	    public FAB8BasedSatelliteServer(SatelliteServer satelliteServer, NetworkServiceManager networkServiceManager){
	        this(satelliteServer, DEFAULT_SATELLITE_SERVER_PORT, networkServiceManager);
	    }
	    public FAB8BasedSatelliteServer(SatelliteServer satelliteServer, int port, NetworkServiceManager networkServiceManager) {
	        this.satelliteServer = satelliteServer;
	        this.port = DEFAULT_SATELLITE_SERVER_PORT;
	        this.networkServiceManager = networkServiceManager;
	        
	        if(useCachedThreadPool)
	        	pool = Executors.newCachedThreadPool();
	        else
	        	pool = Executors.newFixedThreadPool(poolSize);
	    }

	    @Override
	    public void start() {
	    	try {
				// The listening port comes from this registration, so the ServerSocket can only be
				// created after it; any IOException here or while binding is logged and start
				// returns with no listener running.
				port = this.networkServiceManager.registerService("satellite_fab8");
				logger.info(String.format("Start %s at port %d", FAB8BasedSatelliteServer.class.getSimpleName(), port));
				startListeningForFAB8Connections();	
	        } catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
	            logger.log(Level.SEVERE, null, e);
	        }
		}
	    private void startListeningForFAB8Connections() throws IOException {
	        serverSocket = new ServerSocket(port);
	        
	        final FAB8SatelliteSessionFactory sessionFactory = new FAB8SatelliteSessionFactory(pool, serverSocket);

	        // The thread name joins the factory's class name and hash code, so each accept thread
	        // shows up distinctly in thread dumps and logs.
	        final Thread sessionFactoryThread= new Thread(sessionFactory, sessionFactory.getClass().getSimpleName()+" "+sessionFactory.hashCode());
	        logger.log(Level.INFO, "start "+SatelliteServer.class.getSimpleName()+" | Port: "+port+" Thread: "+Thread.currentThread());
	        
			sessionFactoryThread.start();
	        // On JVM exit stop shuts the pool and closes the socket; closing the socket makes the
	        // blocked accept throw, which ends the accept thread.
	        Runtime.getRuntime().addShutdownHook(new Thread() {
	            @Override
	            public void run() {
	                System.out.println("Strg+C, pool.shutdown");
	                FAB8BasedSatelliteServer.this.stop();
	            }
	        });	        
	    }
	    @Override
	    public void stop() {
	    	pool.shutdown();
			try {
				// Waits at most 2 seconds for running connections, then closes the socket whether
				// or not they finished; an interrupt during the wait skips the close.
				pool.awaitTermination(2, TimeUnit.SECONDS);
				if(serverSocket != null && !serverSocket.isClosed())
				{
					System.out.println("ServerSocket close");
					serverSocket.close();
				}
			} catch (IOException | InterruptedException e) {
			}
	    }
	    
	    
	    class FAB8SatelliteSessionFactory implements Runnable {
		    	final private ServerSocket serverSocket;
		    	final private ExecutorService pool;

		        public FAB8SatelliteSessionFactory(ExecutorService pool, ServerSocket serverSocket ) {
		            this.serverSocket = serverSocket;
		            this.pool = pool;
		        }
		        
				@Override
				public void run() {
					Socket clientSocket = null;
					try {
						// Runs until accept throws (for example after the socket is closed) or the
						// pool refuses a connection.
						for (;;) {
							clientSocket = serverSocket.accept();
							// for every client a session and a FAB8TCPSocketConnection are created and handed to the pool
							SatelliteSession satSession = satelliteServer.createSession();
							FAB8TCPSocketConnection conn = new FAB8TCPSocketConnection(serverSocket, clientSocket, satSession, new FAB8_MessageTranslator());

							try {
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

				        // Runs however the loop ends, so the pool is shut down and the socket
				        // closed even when accept failed for an unrelated reason.
				        pool.shutdown();
				        try {
				        	pool.awaitTermination(4, TimeUnit.SECONDS);
				        	if(!serverSocket.isClosed())
				        	{
				        		logger.log(Level.INFO, "--- Ende NetworkService:ServerSocket close");
				        		serverSocket.close();
				        	}
						} catch (IOException e) {
							logger.log(Level.SEVERE, "IOException while closing pool: " + e.getMessage());
						} catch (InterruptedException ei){
							logger.log(Level.SEVERE, "InterruptedException while closing pool: " + ei.getMessage());
						}

				        
					}
				}

		    }
}

package com.quavelin.hyve3d.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ResourceProvider {

	private String address;

	private int port;

	private static final String jpeg_type_url_identifier = "jpeg";

	private static final String png_type_url_identifier = "png";

	private enum ResourceType {
		JPEG_IMAGE, PNG_IMAGE,
	}

	private class Resource {
		public byte[] bytes;
		public ResourceType type;
		public String name;

		private Resource getCopy() {
			Resource copy = new Resource();
			copy.bytes = Arrays.copyOf(bytes, bytes.length);
			copy.name = name;
			copy.type = type;
			return copy;
		}
	}

	/**
	 * Maps each resource name to its stored image; the mutating methods and the handler lock on
	 * this map.
	 */
	private Map<String, Resource> resources = new HashMap<String, ResourceProvider.Resource>();
	/**
	 * Holds the last URL issued for each name and is never cleared, so removed names still resolve
	 * to their former URL.
	 */
	private Map<String, String> oldResourceURLS = new HashMap<String, String>();

	/**
	 * Reverse lookup from an issued URL to its resource name, read by getResourceForURL.
	 */
	private Map<String, String> urlNameMap = new HashMap<String, String>();

	private Server server;

	private Thread serverThread;

	public void forget(String... resourceids) {

		synchronized (resources) {
			for (String id : resourceids) {
				Resource removed = resources.remove(id);
				if (removed != null) {
					System.out.println("ResourceProvider: forgetting " + id + " (" + removed.type + ") with " + removed.bytes.length + " bytes");
				}
				// The resource is already removed, so getUrlForResource falls back to
				// oldResourceURLS, which lets the URL's reverse entry be dropped.
				urlNameMap.remove(getUrlForResource(id));
			}
			
			// Listeners receive the whole id array once, including ids that were not stored, and
			// run while the lock is held.
			for (ResourceProviderListener l : listener) {
				l.onResourcesRemoved(this, resourceids);				
			}
		}
	}

	public void setImagePng(String imageName, byte[] data) {

		synchronized (resources) {
			Resource pngimage = new Resource();
			pngimage.type = ResourceType.PNG_IMAGE;
			pngimage.name = imageName;
			pngimage.bytes = data;

			// Stores the caller's array itself, with no copy; reusing a name replaces the earlier
			// resource and its type.
			resources.put(imageName, pngimage);

			oldResourceURLS.put(imageName, getUrlForResource(imageName)); // remember
																			// the
																			// last
																			// URL,
																			// so
																			// even
																			// after
																			// forget
																			// we
																			// know
																			// where
																			// there
																			// were
																			// in
																			// the
																			// past
			urlNameMap.put(getUrlForResource(imageName), imageName);
			
			for (ResourceProviderListener l : listener) {
				l.onResourceAdded(this, imageName);				
			}
			

		}
	}

	public void setImageJpeg(String imageName, byte[] data) {
		synchronized (resources) {

			Resource jpegimage = new Resource();
			jpegimage.type = ResourceType.JPEG_IMAGE;
			jpegimage.name = imageName;
			jpegimage.bytes = data;

			resources.put(imageName, jpegimage);
			// Same ordering as for PNG, with jpeg as the URL's type segment.
			oldResourceURLS.put(imageName, getUrlForResource(imageName)); // remember
																			// the
																			// last
																			// URL,
																			// so
																			// even
																			// after
																			// forget
																			// we
																			// know
																			// where
																			// there
																			// were
																			// in
																			// the
																			// past
			urlNameMap.put(getUrlForResource(imageName), imageName);
			
			for (ResourceProviderListener l : listener) {
				l.onResourceAdded(this, imageName);				
			}
		}
	}

	public byte[] getResourceForURL(String surl) {

		synchronized (resources) {
			String name = urlNameMap.get(surl);
			Resource resource = resources.get(name);
			// A URL never issued, or one whose resource was forgotten, falls through to the empty
			// array rather than null; a hit returns the stored array itself.
			if (resource != null) {
				return resource.bytes;
			}
		}
		return new byte[0];
	}

	public String getUrlForResource(String resourceName) {
		// For a name not currently stored, returns the remembered URL, or null if none was ever
		// issued.
		Resource resource = this.resources.get(resourceName);
		if (resource == null) {
			return oldResourceURLS.get(resourceName);
		}
		// Stays UndefinedType only for a type with no case below.
		String type = "UndefinedType";

		switch (resource.type) {
		case JPEG_IMAGE:
			type = jpeg_type_url_identifier;
			break;

		case PNG_IMAGE:
			type = png_type_url_identifier;
			break;
		default:
			break;

		}

		String url = String.format("http://%s:%d/%s/%s", address, this.port, type, resource.name);

		return url;
	}

	private class MyCustomHandler extends AbstractHandler {
		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

			// StringUtils.split drops empty tokens, so /png/logo yields png and logo. Any other
			// segment count leaves the request unhandled for Jetty.
			String[] items = StringUtils.split(target, "/");
			if (items.length == 2) {
				String type = items[0];
				String id = items[1];

				if (id != null && id.length() > 0) {

					Resource copiedResource = null;

					// copy under the lock, so the response is written without holding it
					synchronized (resources) {
						Resource resource = resources.get(id);

						if (resource != null) {
							copiedResource = resource.getCopy();
						}
					}

					// An unknown name gets 404. A name whose stored type disagrees with the path's
					// type segment gets 415 in the cases below.
					if (copiedResource == null) {
						response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					} else {
						switch (copiedResource.type) {
						case PNG_IMAGE:
							if (png_type_url_identifier.equals(type)) {
								response.setContentType("image/" + png_type_url_identifier + ";");
								byte[] data = copiedResource.bytes;
								response.setStatus(HttpServletResponse.SC_OK);
								response.setContentLength(data.length);
								response.getOutputStream().write(data);

							} else {
								// the type in the url does not match the resource
								response.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
							}
							break;

						case JPEG_IMAGE:
							if (jpeg_type_url_identifier.equals(type)) {
								response.setContentType("image/" + jpeg_type_url_identifier + ";");
								byte[] data = copiedResource.bytes;
								response.setStatus(HttpServletResponse.SC_OK);
								response.setContentLength(data.length);
								response.getOutputStream().write(data);
							} else {
								// the type in the url does not match the resource
								response.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
							}

							break;

						}

					}
					// Every two-segment path is marked handled and flushed, whatever status was
					// set.
					baseRequest.setHandled(true);
					response.flushBuffer();
				}
			}
		}
	}
	

	public interface ResourceProviderListener {
		void onResourcesRemoved(ResourceProvider provider, String[] resourceIds);
		void onResourceAdded(ResourceProvider provider, String imageName);
	}
	
	private String serviceName = "ResourceProvider";

	private static ResourceProvider instance;

	/**
	 * Failures while stopping Jetty are printed, not rethrown.
	 */
	public void stop() {
		try {
			server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() throws UnknownHostException {
		InetAddress localhost = InetAddress.getLocalHost();
		String address;

		address = localhost.getHostAddress();
		// Puts the local host's address into URLs and listens on port 8910.
		start(address, 8910);

	}

	public void start(String address, int port) {
		this.address = address;
		this.port = port;
		ResourceProvider.MyCustomHandler handler = new ResourceProvider.MyCustomHandler();
		// Jetty's Server(port) listens on all interfaces; the address field only shapes the URLs
		// built by getUrlForResource.
		this.server = new Server(this.port);
		this.server.setHandler(handler);

		// start and join run on a separate thread so this call returns at once; a failed start is
		// only printed on that thread.
		this.serverThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					server.start();
					server.join();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, "ResourceProvider Jetty Server Thread");
		this.serverThread.start();

	}

	public String getServiceIdentifier() {
		return serviceName;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
	
	public static void setInstance(ResourceProvider resourceProvider) {
		instance = resourceProvider;
	}
	
	/**
	 * Throws until setInstance has stored a non-null provider.
	 */
	public static ResourceProvider get() {
		if (instance == null) {
			throw new RuntimeException("Access to ResourceProvider before proper creation!");
		}
		return instance; 
	}
	
	/**
	 * A set, so adding the same listener twice still notifies it once per event.
	 */
	private Set<ResourceProviderListener> listener = new HashSet<ResourceProviderListener>();
	
	public void addListener(ResourceProviderListener l) {
		listener.add(l);
	}
}

/*
 * Starts one networked application instance from the command line. main reads -name value
 * arguments, fills in random ids and port 40000 for missing values, and builds an XApp, whose
 * constructor sends standard error to a log file under /tmp. start then registers message types,
 * wires a HyveApplication with a local Hyve, a session controller and a hub-node networking
 * controller, creates and joins an initial session, and finally builds the window and session
 * views on the Swing event thread.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.hyve.HubNodeNetworkingController;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SessionVisualizer;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.jme3.texture.TextureCubeMap;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.RandomUtils;

public class XApp{

	private XUIWindow fenster;
	private SessionVisualizer vis;
	private String appid;
	private String localSessionUUID;
	private String hubNodeUUID;
	private int hostport;
	private int connectport;
	private String hyveName;
	private String hyveUuid;

	public static void main(String[] args){
		String appid = null;
		String localSessionUUID=null;
		String hubNodeUUID=null;
		String hyveUUID = null;
		String hyveNameArg = null;

		Map<String,String> argmap = parseArgList(args);
		appid = argmap.get("appId");
		localSessionUUID = argmap.get("localSessionUUID");
		hubNodeUUID = argmap.get("hubNodeUUID");
		hyveUUID = argmap.get("hyveUUID");
		hyveNameArg  = argmap.get("hyveName");

		// Fallback id such as 23-57; nextInt(10, 99) yields 10 to 98. The same value becomes the
		// default hyve name.
		String alternativeAppId = String.valueOf(RandomUtils.nextInt(10, 99))+"-"+String.valueOf(RandomUtils.nextInt(10, 99));
		String alternativeLocalSessionId = UUID.randomUUID().toString();
		String alternativehubNodeUUID = UUID.randomUUID().toString();
		String alternativehyveUUID = UUID.randomUUID().toString();
		String alternativehyveName = alternativeAppId;

		int hostport;
		try{
			// A missing key gives parseInt(null), which also throws NumberFormatException, so
			// absent or non-numeric values fall back to 40000.
			hostport = Integer.parseInt(argmap.get("hostport"));
		}catch(NumberFormatException e){
			hostport = 40000;
		}
		int connectport;
		try{
			connectport = Integer.parseInt(argmap.get("connectto"));
		}catch(NumberFormatException e){
			connectport = 40000;
		}

		// Ids passed here must be valid UUID strings, because start parses them with
		// UUID.fromString, which throws IllegalArgumentException otherwise.
		XApp app = new XApp(appid!=null?appid:alternativeAppId, localSessionUUID!=null?localSessionUUID:alternativeLocalSessionId,
				hubNodeUUID!=null?hubNodeUUID:alternativehubNodeUUID, hostport, connectport,
				hyveUUID!=null?hyveUUID:alternativehyveUUID, hyveNameArg!=null?hyveNameArg:alternativehyveName);
		app.start();
	}

	/**
	 * Each token starting with - opens a key with an empty value, and the tokens after it are
	 * appended without a separator, so -name a b yields ab. Tokens before the first key are
	 * ignored, and a repeated key starts over empty.
	 */
	private static Map<String, String> parseArgList(String[] args) {
		Map<String,String> argmap = new HashMap<String,String>();
		String arg = null;
		for(String part : args){
			if(part.startsWith("-")){
				arg = part.substring(1);
				argmap.put(arg, "");
			}else if(arg!=null){
				String value = argmap.get(arg);
				argmap.put(arg, value + part);
			}
		}
		return argmap;
	}

	public XApp(String appid, String localSessionUUID, String hubNodeUUID, int hostport, int connectport, String hyveUuid, String hyveName){
		this.appid = appid;
		this.localSessionUUID = localSessionUUID;
		this.hubNodeUUID = hubNodeUUID;
		this.hostport = hostport;
		this.connectport = connectport;
		this.hyveName = hyveName;
		this.hyveUuid = hyveUuid;

		String filename = XApp.class.getSimpleName() + String.valueOf(appid + ".log");
		try {
			// If the file cannot be opened, standard error stays unchanged and only the stack
			// trace is printed.
			System.setErr(new PrintStream("/tmp/" + filename));
			for(int i=0;i<80;i++){
				System.err.println();
			}
			SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm aaa");
			Date now = Calendar.getInstance().getTime();
			String msg ="-----------------------\n" +
					"running started: " +
					df.format(now) +
					"\n-----------------------\n\n";
			System.err.println(msg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Order matters here: message types are registered first, then the local Hyve, session
	 * repository and networking controller are set on the application. Only after that is the
	 * initial session created and joined, so the session exists before the GUI is asked to show
	 * it.
	 */
	private void start(){
		// interconnectivity
		Registry.registerMessageTypes();

		// the app
		HyveApplication app = new HyveApplication(UUID.fromString(localSessionUUID));
		NamedAngle north = new NamedAngle("NorthHeading", 45.0f);
		// The hyve name is read from and written to the hyveName field, and the north heading is
		// fixed at 45. Every other setting returns null or ignores writes.
		ConfigurationAdapter ca = new ConfigurationAdapter(){
			@Override
			public String getHyveName() {
				return hyveName;
			}         
			@Override
			public NamedAngle getNorthHeading() {
				return north;
			}         
			@Override
			public void setHyveName(String name) {         
				hyveName = name;
			}         
			@Override
			public NamedString getUsedRotationSensor() {         
				return null;
			}         
			@Override
			public NamedAngle getHydraControllerAttachmentAngle() {         
				return null;
			}         
			@Override
			public MaskProperties getEllipseMaskProperties() {         
				return null;
			}         
			@Override
			public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {         
				return null;
			}         
			@Override
			public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> faces) {}         
			@Override
			public RingMaskProperties getRingMaskProperties() {         
				return null;
			}         
		};
		Hyve localhyve = new Hyve(UUID.fromString(hyveUuid), ca);
		app.setLocalHyve(localhyve);

		// session Controller
		SimpleSessionController sessionCtrl = new SimpleSessionController();
		app.setSessionRepository(sessionCtrl);

		// network
		HubNode n = new HubNode(UUID.fromString(hubNodeUUID));
		n.setDescription("Hubnode in XApp "+appid);
		NetworkServiceManager networkServiceManager = new NetworkServiceManager();
		HubNodeNetworkingController net = new HubNodeNetworkingController(n, sessionCtrl, networkServiceManager);
		try {
			// If the communication style cannot be set, the exception is printed and setup goes on
			// with the controller as it is.
			net.setCommunicationStyle(HubNodeNetworkingController.HubCommunicationStyle.SPIDERMONKEY);
		} catch (HubNodeNetworkingController.HyveNetworkingException e) {
			e.printStackTrace();
		}
		app.setNetworkingController(net);

		// Sessions
		try{
			// The session reuses the local session UUID as its id. If creating or joining fails,
			// the exception is printed and no window is built.
			Session session = sessionCtrl.createNewSession(UUID.fromString(localSessionUUID), "Initial Session in "+appid);
			localhyve.joinSession(session);

			// visualization
			createUIAndVisualizeInitialSession(app, String.valueOf(appid), hostport, connectport, session.getId());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * All window and view construction is scheduled on the Swing event thread. The fenster and vis
	 * fields are assigned there, so they are null until that runnable has run.
	 */
	private void createUIAndVisualizeInitialSession(HyveApplication app, String windowTitle, final int hostport, final int connectport, final UUID sessionid) {
		Runnable guiCreator = new Runnable(){

			@Override
			public void run() {
				// create fenster
				fenster = new XUIWindow(app);
				fenster.setSize(new Dimension(800, 600));
				fenster.setTitle(windowTitle);
				fenster.setVisible(true);
				fenster.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				fenster.setPorts(hostport, connectport);

				// visualize initial session (virtual space)
				vis = new SwingSessionVisualizer(app, fenster.getCanvas(), fenster.getSessionLabel(), fenster.getTableModel());
				// The visualizer is added before showSession is called for the initial session.
				app.addSessionVisualizer(vis);
				new InterconnectivityVisualizer(app.getNetworking().getInterConnectivityDataModel(),fenster.getInterConnectivityTextField(), fenster.getSessionList(), app);

				app.showSession(sessionid);
			}        
		};
		SwingUtilities.invokeLater(guiCreator);
	}   
}

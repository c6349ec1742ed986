/*
 * Writes a plain-text log of one Session's stroke activity to a file named after the session id.
 * startLogging attaches the logger as an observer of the session and as a property listener on
 * each of its strokes. From then on, onDataAdded, onDataRemoved and propertyChange each append one
 * space-separated line, and stopLogging detaches everything again. The session, the file and the
 * set of listened strokes are shared state, and a failed write ends logging through stopLogging.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class FileSessionLogger implements HyveSessionLogger, DataModelObserver, PropertyChangeListener {
	private File file;
	private File folderToPlaceLogsInto;
	private Charset encoding = Charset.forName("UTF-8");
	private Session session;
	/**
	 * Strokes this logger is attached to as a property listener, kept so stopLogging can detach
	 * each one.
	 */
	private final Set<HyveData> strokesListenedTo = new HashSet<HyveData>();
	
	private static final String itemseparator = " ";
	
	final private static String strokeType = "Stroke";
	final private static String actionAdd =  "ADD";
	final private static String actionRemove = "REMOVE";
	final private static String actionStrokePoint = "STROKEPOINT";

	private static final String lineSeparator = System.getProperty("line.separator");
	
	public FileSessionLogger(File folderToPlaceLogsInto){
		this.folderToPlaceLogsInto = folderToPlaceLogsInto;
	}
	
	public void stopLogging(Session sessionToStopLogging) {
		if(sessionToStopLogging == null)
			return;
		// Only the session currently being logged can be stopped; any other argument is ignored.
		if(sessionToStopLogging != this.session)
			return;
		
		session.removeObserver(this);
		for(HyveData stroke : strokesListenedTo)
			stroke.removePropertyChangeListener(this);
		strokesListenedTo.clear();
		session = null;
		file = null;
	}

	public void startLogging(Session sessionToLog) {
		if(sessionToLog == null)
			return;
		// Stops any earlier session first, so at most one session is logged at a time.
		stopLogging(this.session);
		this.session = sessionToLog;
		
		file = new File(folderToPlaceLogsInto,"Hyve3DSession-"+session.getId().toString()+".log");
		
		try {
			// Creates the empty log file up front; if this throws, the catch block undoes the
			// start.
			FileUtils.touch(file);
			session.addObserver(this);
			// Strokes already in the session are listened to again, as stopLogging dropped them.
			for(Stroke s : session.getAllStrokes())
				if(strokesListenedTo.add(s))
					s.addPropertyChangeListener(this);
		} catch (IOException e) {
			e.printStackTrace();
			stopLogging(sessionToLog);
		}
	}

	public void onDataAdded(DataModelKey key, HyveData data) {
		if(data instanceof Stroke){
			Stroke s = (Stroke)data;
			logFields(actionAdd,strokeType,data.getId().toString(),
					"STYLE="+s.getStyle().toString(),
					"COLOR="+ColorToPrettyString(s.getColor()));
			
			//listen to new strokepoints:
			data.addPropertyChangeListener(this);
			strokesListenedTo.add(data);
		}
	}
	
	private String ColorToPrettyString(ColorRGBA color) {
		if(color==null){
			return "none";
		}
		
		// Each channel gets a letter prefix and no separator, so r=1, g=0.5, b=0, a=1 becomes
		// "R1G0.5B0A1".
		return "R"+FloatToPrettyString(color.r)+
		"G"+FloatToPrettyString(color.g)+
		"B"+FloatToPrettyString(color.b)+
		"A"+FloatToPrettyString(color.a);
	}

	public void onDataRemoved(DataModelKey key, HyveData data) {
		if(data instanceof Stroke){
			logFields(actionRemove,strokeType,data.getId().toString());
			
			data.removePropertyChangeListener(this);
			strokesListenedTo.remove(data);
		}

	}
	
	private void logFields(String ...args){
		
		logLine(StringUtils.join(args,itemseparator));
		
	}
	
	/**
	 * The file is opened in append mode and closed again for every line; an IOException stops
	 * logging.
	 */
	private void logLine(String txt){
		try {
			FileUtils.write(file,txt+lineSeparator,encoding,true);
		} catch (IOException e) {
			stopLogging(session);
			e.printStackTrace();
		}
	}

	public void propertyChange(PropertyChangeEvent pce) {
		// Only stroke events whose property name ends in "#point" are logged; other properties and
		// sources are ignored.
		if( (pce.getSource() instanceof Stroke)  && pce.getPropertyName().endsWith("#point")){
			
			int index = -1;
			
			// Only indexed events carry a point index; otherwise index stays -1 and the index
			// field is written empty, so the number of fields stays the same.
			if(pce instanceof IndexedPropertyChangeEvent){
				IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
				index = ipce.getIndex();
			}
			
			Stroke s = (Stroke)pce.getSource();
			StrokePoint p = (StrokePoint)pce.getNewValue();
			
			// The logged x, y and z are the point converted by its stroke into scene coordinates.
			Vector3f point3d = s.calculateSceneCoordinates(p);
			
			logFields(actionStrokePoint,s.getId().toString(),index>-1 ? String.valueOf(index) : "",FloatToPrettyString(point3d.x),FloatToPrettyString(point3d.y),FloatToPrettyString(point3d.z));
		}
	}

	/**
	 * The fixed pattern "0" with English symbols and up to 340 fraction digits avoids exponent
	 * notation and locale commas: 0.5f gives "0.5" and 2f gives "2".
	 */
	private static String FloatToPrettyString(float d) {
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setMaximumFractionDigits(340);
		return df.format(d);
	}

	public void quit() {
		stopLogging(session);
	}

	public boolean isEnabled() {
		return session != null;
	}

}

/*
 * Reads the pano.info JSON in a folder, requires its "type" to be OBJ in any letter case, and
 * returns a Pano whose file is the "file" entry resolved inside that folder.
 */
package com.quavelin.ihyve3d.nina;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class Pano {

	private File file;

	public static Pano create(File folder) throws Exception
	{
		try
		{
			String source = FileUtils.readFileToString( new File(folder, "pano.info"), "UTF8");
			
			JSONObject info = new JSONObject(source);
			String type = info.getString("type");
			
			// A missing pano.info, invalid JSON or a missing key also ends here as an exception
			// thrown to the caller.
			if(!type.toUpperCase().equals("OBJ")) throw new Exception("Unable to find pano.info file.");
				
			String rootfile = info.getString("file");
			
			Pano p = new Pano();
			p.file = new File(folder, rootfile);
			
			return p;
			
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	public File getFile()
	{
		return file;
	}
}

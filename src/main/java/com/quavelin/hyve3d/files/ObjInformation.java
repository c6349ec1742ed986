/*
 * Lists the files an OBJ model needs beside itself: the material library names it references,
 * then, for each library, the texture names its materials use. The OBJ is parsed first and its
 * stream closed before any library is opened. Each library file is looked up in the OBJ's own
 * directory, parsed and closed, and its textures are appended right after its own name. Names are
 * returned exactly as written in the files, in the order found, and duplicates are kept.
 */
package com.quavelin.hyve3d.files;

import com.mokiat.data.front.error.WFException;
import com.mokiat.data.front.parser.IMTLParser;
import com.mokiat.data.front.parser.IOBJParser;
import com.mokiat.data.front.parser.MTLLibrary;
import com.mokiat.data.front.parser.MTLMaterial;
import com.mokiat.data.front.parser.MTLParser;
import com.mokiat.data.front.parser.OBJModel;
import com.mokiat.data.front.parser.OBJParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjInformation
{
    public static List<String> getDependentFiles(File obj) throws WFException, IOException
    {
        List<String> dependentFiles = new ArrayList<String>();
        FileInputStream objStream = new FileInputStream(obj);
        IOBJParser parser = new OBJParser();
        OBJModel model;
        try
        {
            model = parser.parse(objStream);
        }
        finally
        {
            objStream.close();
        }
        List<String> matlibs = model.getMaterialLibraries();
        MTLParser mtlParser = new MTLParser();
        for( String mtlFileName : matlibs )
        {
            dependentFiles.add(mtlFileName);
            // A library name is resolved against the OBJ's parent directory; when the OBJ path has
            // no parent, the name is used as given.
            File materialFile = new File(obj.getParent(), mtlFileName);            
            InputStream mtlStream = new FileInputStream(materialFile);
            MTLLibrary matlib;
            try
            {
                matlib = ((IMTLParser) mtlParser).parse(mtlStream);
            }
            finally
            {
                mtlStream.close();
            }
            
            // Only these five texture getters are read, and a material that leaves one unset adds
            // nothing for it.
            for( MTLMaterial m : matlib.getMaterials() )
            {
                addIfNotNull(m.getAmbientTexture(), dependentFiles);
                addIfNotNull(m.getDiffuseTexture(), dependentFiles);
                addIfNotNull(m.getDissolveTexture(), dependentFiles);
                addIfNotNull(m.getSpecularExponentTexture(), dependentFiles);
                addIfNotNull(m.getSpecularTexture(), dependentFiles);
            }
        }
        return dependentFiles;
    }
    
    private static void addIfNotNull(String tex, List<String> texturesFiles)
    {
        if( tex != null )
        {
            texturesFiles.add(tex);
        }
    }
}

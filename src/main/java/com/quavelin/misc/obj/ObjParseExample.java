/*
 * Loads the classpath resource teapot.obj, which sits beside this class, and parses it into an OBJ
 * model. It prints counts of vertices, normals, texture coordinates and objects. It then walks the
 * meshes of the first object and prints the first data reference of each mesh's first face, with
 * its presence flags and raw indices. main creates an instance and calls parse, printing the stack
 * trace of any parse or I/O failure.
 */
package com.quavelin.misc.obj;

import com.momchil_atanasov.data.front.error.WFException;
import com.momchil_atanasov.data.front.parser.IOBJParser;
import com.momchil_atanasov.data.front.parser.OBJDataReference;
import com.momchil_atanasov.data.front.parser.OBJFace;
import com.momchil_atanasov.data.front.parser.OBJMesh;
import com.momchil_atanasov.data.front.parser.OBJModel;
import com.momchil_atanasov.data.front.parser.OBJObject;
import com.momchil_atanasov.data.front.parser.OBJParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;

public class ObjParseExample {
    
    public static void main(String [] args){
        ObjParseExample x = new ObjParseExample();
        try {
            x.parse();
        } catch (WFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parse() throws WFException, IOException {
        
        OBJModel model;
        // The name resolves relative to this class's package, and getResourceAsStream returns null
        // when no such resource exists; the stream is closed once parsing returns, so the model
        // must not depend on it afterwards.
        try (InputStream in = ObjParseExample.class.getResourceAsStream("teapot.obj")) {
            IOBJParser parser = new OBJParser();
            model = parser.parse(in);
        }
        
        System.out.println(MessageFormat.format("OBJ model has {0} vertices, {1} normals, {2} texture coordinates, and {3} objects.",
                                                model.getVertices().size(),
                                                model.getNormals().size(),
                                                model.getTexCoords().size(),
                                                model.getObjects().size()));
        
        // Only the first object is inspected; a model with no objects throws
        // IndexOutOfBoundsException here.
        OBJObject o= model.getObjects().get(0);
        
        List<OBJMesh> meshes = o.getMeshes();
        for(OBJMesh m: meshes){
            List<OBJFace> faces = m.getFaces();
            // A mesh with no faces, or a first face with no references, throws
            // IndexOutOfBoundsException.
            List<OBJDataReference> refs = faces.get(0).getReferences();
            System.out.println(MessageFormat.format("ref.get(0): hasVertexIndex:{0}, hasNormalIndex:{1},hasTexCoordIndex:{2}, v: {3} n: {4} t: {5}",
                    refs.get(0).hasVertexIndex(),refs.get(0).hasNormalIndex(),refs.get(0).hasTexCoordIndex(), refs.get(0).vertexIndex, refs.get(0).normalIndex, refs.get(0).texCoordIndex));
        }
        
        
    }
}

package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.utils.Interpolation;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Triangle;
import com.jme3.math.Vector3f;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Builds an STL text document in which every stroke becomes its own solid, named by its id and
 * meshed as a closed tube.
 */
public class STLExportDocument
{
    public static enum Format
    {
        ASCII, BINARY
    };
    
    private Format format = Format.ASCII;
    private STLExportParameter exportParameter;
    private StringBuilder export;
    
    public STLExportDocument(STLExportParameter options)
    {
        exportParameter = options;
    }
    
    /**
     * exportStrokesIntoDocument must run first, since until then the buffer is null. FileUtils
     * writes with the platform default encoding here.
     */
    public void save( File f ) throws IOException
    {
        FileUtils.writeStringToFile(f, export.toString());
    }
    
    public void setFormat(Format f)
    {
        format = f;
    }

    public void exportStrokesIntoDocument(Session session)
    {
        // Strokes come back in a HashSet, so solids are written in no fixed order.
        Set<Stroke3D> allStrokes = StrokeConverter.convertStrokes(session.getAllStrokes());
        
        // A fresh buffer replaces any earlier export, so calling this again does not append.
        export = new StringBuilder();
        
        int subdivision = exportParameter.getSubdivisionAxis();
        float thicknessFactor = exportParameter.getThicknessFactor();
        
        for( Stroke3D stroke : allStrokes )
        {
            if( stroke.getNumberOfPoints() <= 1 ) continue; // ignore strokes with less than 2 points
            
            switch(format)
            {
                case ASCII:
                    default:
                    writeLn("solid " + stroke.getId().toString());
                    StrokePipeTriangularization pipe = new STLExportDocument.StrokePipeTriangularization(stroke, subdivision, thicknessFactor);
                    List<Triangle> tris = pipe.getTriangles();
                    for( Triangle t : tris )
                    {
                        Vector3f normal = t.getNormal();
                        switch(format)
                        {
                            case ASCII:
                                default:
                                writeLn("facet normal " + formatFloat(normal.x)+ " " + formatFloat(normal.y) + " " + formatFloat(normal.z));
                                writeLn(" outer loop");
                                Vector3f[] verts = new Vector3f[] { t.get1(), t.get2(), t.get3() };
                                for( Vector3f v : verts )
                                {
                                    switch(format)
                                    {
                                        case ASCII:
                                            default:
                                            writeLn("  vertex " + formatFloat(v.x) + " " + formatFloat(v.y) + " " + formatFloat(v.z));
                                            break;                                            
                                    }
                                }
                                switch(format)
                                {
                                    case ASCII:
                                        default:
                                        writeLn(" endloop");
                                        writeLn("endfacet");
                                        break;                                            
                                }
                        }
                    }
                    writeLn("endsolid " + stroke.getId().toString());
                    break;
            }
        }
    }
    
    /**
     * Always "\n", whatever the platform line separator is.
     */
    private void writeLn(String s)
    {
        export.append(s + "\n");
    }
    
    /**
     * Locale.ENGLISH keeps '.' as the decimal separator on locales that use a comma. Four decimals
     * are written, e.g. 1.5f gives "1.5000".
     */
    private String formatFloat(float f)
    {
        return String.format(Locale.ENGLISH, "%.4f", f);
    }
    

    /**
     * Builds a tube around the stroke. Each stroke point gets a ring of subdivisionAlongAxis
     * vertices, consecutive rings are joined by quads, and a triangle fan closes each end.
     */
    private class StrokePipeTriangularization
    {
        private Vector3f[] vertices;
        private int[] indices = new int[]
        { 0, 1, 2 };
        private List<Vector3f> strokePoints = new ArrayList<Vector3f>();
        private List<Float> strokePressureValues = new ArrayList<Float>();

        // number of triangles = subdivision*2
        private int subdivisionAlongAxis = 6;

        private float baseExtend;
        private final static float StrokeThicknessToBaseExtendFactor = 0.002f;
        private final static float minCross = 0.01f;
        private final static float maximumPressureFactor = 6f;

        public StrokePipeTriangularization(Stroke3D stroke, int subdivisionAxis, float thicknessFactor)
        {
            StrokeInk strokeInk = stroke.getInk();
            List<Stroke3DPoint> points = stroke.getPointsInSceneCoordinates();
            subdivisionAlongAxis = subdivisionAxis;

            // prepare all the points and their pressure values
            for( Stroke3DPoint p : points )
            {
                strokePressureValues.add(p.pressure.getNormalizedValue());
                strokePoints.add(p.position);
            }
            // Radius at zero pressure. Example: thickness 5 and factor 10 give 5 * 0.002 * 10 =
            // 0.1.
            baseExtend = strokeInk.getThickness() * StrokeThicknessToBaseExtendFactor * thicknessFactor;

            // buildArrays writes at absolute offsets and ignores existing content, so both arrays
            // must start empty. Keeping the initial {0, 1, 2} would leave a triangle of zeros at
            // the end of the index array.
            vertices = new Vector3f[0];
            indices = new int[0];
            
            buildArrays();
        }
        
        public List<Triangle> getTriangles()
        {
            List<Triangle> tris = new ArrayList<Triangle>();
            
            // Three indices make one triangle. calculateNormal derives the normal from the
            // winding, so the index order set in buildArrays decides which way each written facet
            // normal points.
            for( int i = 0; i < indices.length; i += 3)
            {
               Triangle t = new Triangle(vertices[indices[i]], vertices[indices[i + 1]], vertices[indices[i + 2]]);
               t.calculateNormal();
               tris.add(t);
            }            
            
            return tris;
        }

        /**
         * Ring s takes vertices s*n to s*n+n-1, followed by the end-cap centre and then the
         * start-cap centre. Side quads fill the index array from the front, one block per ring
         * after the first, and caps fill it from the back. Example with n = 6 and 3 points: 20
         * vertices (0-17 rings, 18 end centre, 19 start centre) and 108 indices (0-71 sides, 72-89
         * end cap, 90-107 start cap). The first point reads its successor, so at least two points
         * are required.
         */
        private void buildArrays()
        {
            // enumerate points, size of arrays, helper variables, etc.
            int pointsToAdd = strokePoints.size();
            
            int numTrianglesPerStrokePoint = subdivisionAlongAxis*2;
            int numIndicesPerStrokePoint = numTrianglesPerStrokePoint * 3;
            int numVerticesPerStrokePoint = subdivisionAlongAxis;
            
            // Each ring after the first adds n quads of two triangles, and each of the two caps
            // adds n triangles, three indices apiece.
            int indicesToAdd = (numIndicesPerStrokePoint * (pointsToAdd - 1) + subdivisionAlongAxis * 3 * 2);
            int verticesToAdd = (numVerticesPerStrokePoint * pointsToAdd + 2);

            // Caps are written downward from these counters, so they never overlap the side blocks
            // written upward.
            int indicesEndCounter = indicesToAdd - 1;
            int vertexEndCounter = verticesToAdd - 1;

            // copy to-be-modified arrays
            int[] newIndices = new int[indices.length + indicesToAdd];
            System.arraycopy(indices, 0, newIndices, 0, indices.length);
            indices = newIndices;

            Vector3f[] newVertices = new Vector3f[vertices.length + verticesToAdd];
            System.arraycopy(vertices, 0, newVertices, 0, vertices.length);
            vertices = newVertices;

            // calculate pole vectors
            // these are roughly used to define the direction of the beginning of all quad sections
            // i.e. to get a rough approximation of the circle/polygon border
            Vector3f poleVector1 = Vector3f.UNIT_X.clone();
            Vector3f poleVector2 = Vector3f.UNIT_Y.clone();

            // The s = -1 pass does nothing, because the s >= 0 check skips it.
            for( int s = -1; s < strokePoints.size(); s++)
            {
                if( s >= 0 )
                {
                    // for the first point, cap the front
                    // for the last, cap the back
                    if( s == 0 )
                    {
                        List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, subdivisionAlongAxis, null, strokePoints.get(s), strokePoints.get(s + 1), strokePressureValues.get(s).floatValue());
                        for( int v = 0; v < verticesInPlane.size(); v++)
                        {
                            // write coordinates
                            vertices[s * numVerticesPerStrokePoint + v] = verticesInPlane.get(v);
                        }

                        // Cap begin
                        // append first point as new vertex
                        Vector3f p = strokePoints.get(s);
                        vertices[vertexEndCounter] = p;

                        // write indices for start cap
                        for( int v = 0; v < verticesInPlane.size(); v++)
                        {
                            // Written back to front, so reading forward each start-cap triangle is
                            // (ring v+1, ring v, centre). That is the opposite winding to the end
                            // cap.
                            indices[indicesEndCounter--] = vertexEndCounter;
                            indices[indicesEndCounter--] = s * numVerticesPerStrokePoint + v;
                            indices[indicesEndCounter--] = s * numVerticesPerStrokePoint + ((v + 1) % subdivisionAlongAxis);
                        }
                        vertexEndCounter--;
                    }
                    else if( s == strokePoints.size() - 1 )
                    {
                        List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, subdivisionAlongAxis, strokePoints.get(s - 1), strokePoints.get(s), null, strokePressureValues.get(s).floatValue());
                        for( int v = 0; v < verticesInPlane.size(); v++)
                        {
                            // write coordinates
                            vertices[s * numVerticesPerStrokePoint + v] = verticesInPlane.get(v);
                        }
                        // Quads to the previous ring are written before the cap.
                        assignIndices(numIndicesPerStrokePoint, s);
                        
                        // Cap end
                        // append last point as new vertex
                        Vector3f p = strokePoints.get(s);
                        vertices[vertexEndCounter] = p;

                        // append end
                        for( int v = 0; v < verticesInPlane.size(); v++)
                        {
                            indices[indicesEndCounter--] = vertexEndCounter;
                            indices[indicesEndCounter--] = s * numVerticesPerStrokePoint + ((v + 1) % subdivisionAlongAxis);
                            indices[indicesEndCounter--] = s * numVerticesPerStrokePoint + v;
                        }
                        vertexEndCounter--;
                    }
                    else
                    {
                        List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, subdivisionAlongAxis, strokePoints.get(s - 1), strokePoints.get(s), strokePoints.get(s + 1), strokePressureValues.get(s).floatValue());
                        for( int v = 0; v < verticesInPlane.size(); v++)
                        {
                            // write coordinates
                            vertices[s * numVerticesPerStrokePoint + v] = verticesInPlane.get(v);
                        }

                        // assign indices to connect the current ring with the one which came before it
                        assignIndices(numIndicesPerStrokePoint, s);
                    }
                }
            }
        }

        /**
         * Joins ring s to ring s-1 and fills block s-1 of the side indices, so s must be at least
         * 1.
         */
        private void assignIndices(int numIndicesPerStrokePoint, int s)
        {
            for( int quadsection = 0; quadsection < subdivisionAlongAxis; quadsection++)
            {
                // A---B
                // |  /|
                // | / |
                // |/  |
                // X---y

                // define points of the quad
                int a = s * subdivisionAlongAxis + quadsection;
                int b = a + 1;
                // for last quad section, jump back to the beginning
                if( quadsection == subdivisionAlongAxis - 1 )
                {
                    // The last quad wraps to the ring's first vertex, s*n. Example with n = 6, s =
                    // 1, quadsection 5: a = 11, b = 6, x = 5, y = 0.
                    b = a - (quadsection);
                }
                int x = a - subdivisionAlongAxis;
                int y = b - subdivisionAlongAxis;

                // write indices for the quadsection, so two triangles
                int firstIndexOfQuad = numIndicesPerStrokePoint * (s - 1) + quadsection * 3 * 2;
                indices[firstIndexOfQuad++] = a;
                indices[firstIndexOfQuad++] = x;
                indices[firstIndexOfQuad++] = b;
                indices[firstIndexOfQuad++] = b;
                indices[firstIndexOfQuad++] = x;
                indices[firstIndexOfQuad++] = y;
            }
        }

        /**
         * Returns n points centred on b, in the plane perpendicular to the local stroke direction,
         * with a radius set by pressure. A null a or c marks the first or last point.
         */
        private List<Vector3f> calculateVertices(Vector3f poleVector1, Vector3f poleVector2, int numVerticesInOnePlane, Vector3f a, Vector3f b, Vector3f c, float normalizedStrokePressure)
        {
            List<Vector3f> returnvalue = new ArrayList<Vector3f>(numVerticesInOnePlane);


            Vector3f planeNormal = Vector3f.UNIT_XYZ.clone();
            Vector3f planeCenter = b;
            // store the intermediate points
            // ab = vector from a to b
            // bc = vector from b to c
            Vector3f ab = null, bc = null;
            // start vector of the circle
            Vector3f pole;

            // calculate the normal for the current point:
            // the plane normal equals the normal which would be needed for an exact bending (if 'a' was the starting point)
            if( a == null && b != null && c != null )
            {
                bc = c.subtract(b).normalize();
                planeNormal = bc;
            }
            else if( a != null && b != null && c == null )
            {
                ab = b.subtract(a).normalize();
                planeNormal = ab;
            }
            // a, b and c are valid points
            else if( a != null && b != null && c != null )
            {
                // Interior points use the chord from a to c, so the ring leans to neither the
                // incoming nor the outgoing segment alone.
                planeNormal = c.subtract(a).normalize();

            }
            // Neighbouring points at the same position give no direction; fall back to z.
            if( planeNormal.lengthSquared() == 0f )
                planeNormal = Vector3f.UNIT_Z.clone();
            // Every ring starts from the same pole projected into its plane, unless that pole is
            // nearly parallel to the plane normal. This keeps vertex i lined up across rings, so
            // the quads between them don't twist.
            pole = poleVector1;
            if( poleVector1.cross(planeNormal).length() < minCross )
                pole = poleVector2;

            // do not allow negative pressure values
            if( normalizedStrokePressure < 0f )
                normalizedStrokePressure = 0f;
            // linear interpolate between defined minimum and maximum extend values:
            float extend = Interpolation.linearTransform(baseExtend, baseExtend * maximumPressureFactor, normalizedStrokePressure);

            // construct normalized vector perpendicular to plane normal
            // normalized plane vector is v minus its projection onto the plane normal
            Vector3f normalizedPlaneVector = pole.subtract(pole.project(planeNormal)).normalize();

            // get points of circle/polygon in 3D space by rotating normalized plane vector around the plane normal
            Quaternion rotation = new Quaternion();
            // Example with n = 12: steps of 30 degrees. i stops at n-1, so the start point is not
            // repeated at a full turn.
            float sectionAngle = FastMath.TWO_PI / numVerticesInOnePlane;
            for( int i = 0; i < numVerticesInOnePlane; i++)
            {
                float angle = i * sectionAngle;
                // fromAngleAxis overwrites the reused quaternion, so no rotation carries over
                // between iterations.
                Vector3f v = rotation.fromAngleAxis(angle, planeNormal).mult(normalizedPlaneVector).mult(extend);
                returnvalue.add(planeCenter.add(v));
            }

            return returnvalue;
        }

    }

}

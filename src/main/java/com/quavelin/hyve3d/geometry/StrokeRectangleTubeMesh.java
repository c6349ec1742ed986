/*
 * Builds a flat rectangular tube for a 3D stroke step by step: each Stroke3DPoint adds a
 * four-corner cross-section whose thin side follows the point's orientation. addStrokePoint stores
 * the point. At two points it calls createGeometry, which builds and attaches the mesh, and each
 * later point runs updateMesh, which extends the vertices and indices arrays through buildArrays
 * and swaps in a new Mesh. calculateVertices places a rectangle around each position, sized by the
 * normalized pressure, and assignIndices stitches consecutive rectangles into quads.
 * numPointsRendered marks how many points the arrays already cover.
 */
package com.quavelin.hyve3d.geometry;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.utils.Interpolation;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.debug.Arrow;
import com.jme3.util.BufferUtils;

import java.util.ArrayList;
import java.util.List;

public class StrokeRectangleTubeMesh extends Node {
    private AssetManager assetManager;
    private Material mat;
    private int numPointsRendered = 0;
    private Vector3f[] vertices;
    private int[] indices = {0,1,2};
    private Geometry strokeGeometry;
    /**
     * Points are kept by reference, and their position, pressure and orientation are read at each
     * build.
     */
    private List<Stroke3DPoint> strokePoints = new ArrayList<Stroke3DPoint>();

    /**
     * Corners per cross-section; buildArrays uses the same 4 in its counts, so the two must stay
     * equal.
     */
    private final static int roundNessAlongAxis = 4;
    private float baseExtend;
    private float maximumPressureExtend;
    private final static float StrokeThicknessToBaseExtendFactor = 0.001f;
    private final static float minCross = 0.01f;

    public StrokeRectangleTubeMesh(AssetManager assetManager, StrokeInk strokeInk) {
        this.assetManager = assetManager;

        baseExtend = strokeInk.getThickness() * StrokeThicknessToBaseExtendFactor;
        // Half-width at full pressure: a thickness of 10 and a pressure factor of 6 give
        // baseExtend 0.01 and maximumPressureExtend 0.06.
        maximumPressureExtend = baseExtend * strokeInk.getPressureFactor();

        vertices = new Vector3f[0];
        indices = new int[0];

        mat = new Material(this.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", strokeInk.getColor());
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
    }

    public void setColor( ColorRGBA c ) {
        // Recolours every section at once through the shared material.
        mat.setColor("Color", c);
    }

    /**
     * Draw a vector as an arrow
     * @param dir the vector to draw
     * @param pos position of the arrow
     * @param color color of the arrow
     */
    private void drawArrow(Vector3f dir, Vector3f pos, ColorRGBA color){
        // Adds a wireframe arrow child at pos with its own material, separate from mat.
        Arrow arrow = new Arrow(dir);
        arrow.setLineWidth(1);
        Geometry g = new Geometry("coordinate axis", arrow);

        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);

        g.setLocalTranslation(pos);
        this.attachChild(g);
    }

    private void createGeometry() {
        buildArrays();
        // updateMesh needs the strokeGeometry set here, which addStrokePoint ensures by calling
        // this when exactly two points exist.
        strokeGeometry = new Geometry("StrokeRectangleTubeMesh", createMesh());
        strokeGeometry.setMaterial(mat);
        attachChild(strokeGeometry);
    }

    private void updateMesh() {
        buildArrays();
        strokeGeometry.setMesh(createMesh());
    }

    private void buildArrays() {
        int pointsToAdd = strokePoints.size() - numPointsRendered;
        int numTrianglesPerStrokePoint = 4*2;
        int numIndicesPerStrokePoint = numTrianglesPerStrokePoint*3;
        int numVerticesPerStrokePoint = 4;
        // The first build covers two points but only one segment, hence pointsToAdd-1: 24 indices
        // and 8 vertices; each later point adds 24 indices and 4 vertices.
        int indicesToAdd = numIndicesPerStrokePoint * (numPointsRendered==0? pointsToAdd-1 : pointsToAdd);
        int verticesToAdd = numVerticesPerStrokePoint * pointsToAdd;

        int[] newIndices = new int[indices.length + indicesToAdd];
        System.arraycopy(indices, 0, newIndices, 0, indices.length);
        indices = newIndices;
        Vector3f[] newVertices = new Vector3f[vertices.length + verticesToAdd];
        System.arraycopy(vertices, 0, newVertices, 0, vertices.length);
        vertices = newVertices;


        Vector3f poleVector1 = Vector3f.UNIT_X.clone(); // must be different from (o-v1)
        Vector3f poleVector2 = Vector3f.UNIT_Y.clone(); // fallback when the stroke runs nearly along poleVector1
        // Recomputes the previously last point, whose section faced only the incoming segment, now
        // that it has a successor; s is -1 on the first build and skipped.
        for (int s = numPointsRendered-1; s < strokePoints.size(); s++) {
            if (s >= 0) {
                if (s == 0) {
                    Stroke3DPoint sp_s = strokePoints.get(s);
                    Stroke3DPoint sp_sp1 = strokePoints.get(s+1);
                    // The first point faces the next point and gets no indices, because no earlier
                    // rectangle exists to join.
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, null,sp_s.position, sp_sp1.position, sp_s.pressure.getNormalizedValue(), sp_s.orientation);
                    // Cache verticesInPlane;
                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }
                } else if ( s == strokePoints.size()-1) {
                    Stroke3DPoint sp_s = strokePoints.get(s);
                    Stroke3DPoint sp_sm1 = strokePoints.get(s-1);
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, sp_sm1.position, sp_s.position, null, sp_s.pressure.getNormalizedValue(), sp_s.orientation);

                    // Cache verticesInPlane;
                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }

                    assignIndices(numIndicesPerStrokePoint, s);
                } else {
                    Stroke3DPoint sp_s = strokePoints.get(s);
                    Stroke3DPoint sp_sm1 = strokePoints.get(s-1);
                    Stroke3DPoint sp_sp1 = strokePoints.get(s+1);
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, sp_sm1.position, sp_s.position, sp_sp1.position, sp_s.pressure.getNormalizedValue(), sp_s.orientation);

                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }

                    // For a recomputed point the rewritten index values are unchanged, since
                    // assignIndices depends only on s.
                    assignIndices(numIndicesPerStrokePoint, s);
                }
            }
        }

        numPointsRendered = strokePoints.size();
    }

    /**
     * Joins rectangle s to rectangle s-1 with two triangles per side, writing 24 indices from slot
     * 24*(s-1); s must be at least 1.
     */
    private void assignIndices(int numIndicesPerStrokePoint, int s) {
        for(int quadsection = 0; quadsection<roundNessAlongAxis; quadsection++) {

            // a, b: vertices of the current ring; x, y: matching vertices of the previous ring
            int a = (s * roundNessAlongAxis) + quadsection;
            int b = a+1;

            // last segment of the ring wraps back to its first vertex
            if (quadsection == (roundNessAlongAxis-1)) {
                // Example with s=2: quadsection 3 gives a=11, b=8, x=7 and y=4, so the closing
                // side is (11,7,8) and (8,7,4).
                b = a-quadsection;
            }
            int x = a - roundNessAlongAxis;
            int y = b - roundNessAlongAxis;

            int firstIndexOfQuad = (numIndicesPerStrokePoint*(s-1)) + quadsection*3*2; // 3 indices per triangle, 2 tringles per quadsection

            // |↘-|
            indices[firstIndexOfQuad++] = a;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = b;

            // |-↖|
            indices[firstIndexOfQuad++] = b;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = y;
        }
    }

    private List<Vector3f> calculateVertices(Vector3f poleVector1, Vector3f poleVector2, int numVerticesInOnePlane, Vector3f a, Vector3f b, Vector3f c, float normalizedStrokePressure, Quaternion orientation) {
        List<Vector3f> returnvalue = new ArrayList<>(numVerticesInOnePlane);

        Vector3f planeNormal = Vector3f.UNIT_XYZ.clone();
        Vector3f planeCenter = b;
        if (a==null && b!=null && c!=null) {
            planeNormal = c.subtract(b).normalize();
        }else if (a!=null && b!=null && c==null) {
            planeNormal = b.subtract(a).normalize();
        }else if (a!=null && b!=null && c!=null) {
            // A middle point uses the previous-to-next direction, which tilts its section halfway
            // between the two segments.
            planeNormal = c.subtract(a).normalize();
        }

        Vector3f [] axes = new Vector3f[3];
        // Fills axes with the orientation's local x, y and z directions.
        orientation.toAxes(axes);
        if (planeNormal.lengthSquared() == 0f) {
            // Neighbouring points at the same position give no direction; use the orientation's x axis.
            planeNormal = axes[0].normalize();
        }

        Vector3f pole;
        if ( FastMath.abs( planeNormal.dot(poleVector1)) < minCross) {
            pole = poleVector2;
        } else {
            pole = poleVector1;
        }
        pole = axes[2]; // the orientation's z axis overrides the pole chosen above

        // Negative pressure is raised to 0 before it is passed with baseExtend and
        // maximumPressureExtend to Interpolation.linearTransform.
        if (normalizedStrokePressure<0) {
            normalizedStrokePressure=0;
        }
        float extend = Interpolation.linearTransform(baseExtend, maximumPressureExtend, normalizedStrokePressure);
        // u is the orientation's z axis with its part along the stroke removed; that axis must not
        // point along the stroke, or nothing remains to normalize.
        Vector3f normalizedPlaneVector = pole.subtract(pole.project(planeNormal)).normalize() ;

        // The half-depth is one hundredth of the half-width: with extend 0.02, depth is 0.0002.
        float depth = 0.01f*extend;
        Vector3f u = normalizedPlaneVector;
        // v lies in the section plane, perpendicular to u, and the width is measured along it.
        Vector3f v =  normalizedPlaneVector.cross(planeNormal).normalize();
        // The corners +u+v, -u+v, -u-v and +u-v go round the rectangle in order, so consecutive
        // vertices share a side, which the wrap in assignIndices relies on.
        Vector3f v0 = u.mult(depth).add(v.mult(extend));
        Vector3f v1 = u.mult(depth*-1.0f).add(v.mult(extend));
        Vector3f v2 = u.mult(depth*-1.0f).add(v.mult(extend*-1.0f));
        Vector3f v3 = u.mult(depth).add(v.mult(extend*-1.0f));

        returnvalue.add(planeCenter.add(v0));
        returnvalue.add(planeCenter.add(v1));
        returnvalue.add(planeCenter.add(v2));
        returnvalue.add(planeCenter.add(v3));

        return returnvalue;
    }

    private Mesh createMesh() {
        Mesh mesh = new Mesh();
        mesh.setMode(Mesh.Mode.Triangles);

        // Prepare Position Coordinates
        mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
        // Indices refer to slots in the vertices array, four per point.
        mesh.setBuffer(VertexBuffer.Type.Index,    1, BufferUtils.createIntBuffer(indices));
        mesh.updateBound();

        return mesh;
    }

    public void addStrokePoint(int pointindex, Stroke3DPoint sp) {
        // A single point gives no direction for the first section, so building waits for the
        // second point.
        strokePoints.add(sp);
        if (strokePoints.size() > 2) {
            updateMesh();
        } else if (strokePoints.size() == 2) {
            createGeometry();
        }
    }
}

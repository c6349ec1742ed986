/*
 * Builds a tube mesh for a 3D stroke step by step as points arrive, held in this Node as one
 * Geometry. addStrokePoint stores each position and pressure. At two points it calls
 * createGeometry, which builds and attaches the mesh, and each later point calls updateMesh, which
 * reruns buildArrays and swaps in a fresh Mesh. buildArrays grows the shared vertices and indices
 * arrays, writes a ring of four vertices per point from calculateVertices and joins each ring to
 * the previous one through assignIndices. numPointsRendered records how far the arrays are filled,
 * so only the newest rings are computed.
 */
package com.quavelin.hyve3d.geometry;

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

public class StrokePipeMesh extends Node {
    private AssetManager assetManager;
    private Material mat;
    /**
     * Number of stroke points whose rings were in the arrays after the last buildArrays; it starts
     * at 0, so the first build handles every point.
     */
    private int numPointsRendered = 0;
    /**
     * Four ring vertices per stroke point, with point s owning slots 4s to 4s+3.
     */
    private Vector3f[] vertices;
    /**
     * Holds 24 indices (eight triangles) per segment between consecutive points; the constructor
     * replaces this with an empty array before any build.
     */
    private int[] indices = {0,1,2};
    private Geometry strokeGeometry;
    private List<Vector3f> strokePoints = new ArrayList<Vector3f>();
    /**
     * Parallel to strokePoints: entry i is the pressure of point i.
     */
    private List<Float> strokePressureValues = new ArrayList<Float>();
    /**
     * Vertices per ring; buildArrays hardcodes the same 4 in its per-point counts, so the two must
     * stay equal.
     */
    private final static int roundNessAlongAxis = 4;
    private float baseExtend;
    private final static float StrokeThicknessToBaseExtendFactor = 0.001f;
    private final static float minCross = 0.01f;
    private final static float maximumPressureFactor = 6.0f;

    public StrokePipeMesh(AssetManager assetManager, StrokeInk strokeInk) {
        this.assetManager = assetManager;
        // A thickness of 10 gives baseExtend 0.01, the ring radius fed to the interpolation as the
        // low end.
        baseExtend = strokeInk.getThickness() * StrokeThicknessToBaseExtendFactor;

        vertices = new Vector3f[0];
        indices = new int[0];

        mat = new Material(this.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", strokeInk.getColor());
        // Alpha blending lets the alpha of the ink colour show as translucency.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
    }

    /**
     * Draw a vector as an arrow
     * @param dir the vector to draw
     * @param pos position of the arrow
     * @param color color of the arrow
     */
    private void drawArrow(Vector3f dir, Vector3f pos, ColorRGBA color){
        // Adds a wireframe arrow child at pos with its own material, separate from the stroke
        // material mat.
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
        // Runs once, when the second point arrives; updateMesh depends on the strokeGeometry set
        // here.
        strokeGeometry = new Geometry("StrokeMesh", createMesh());
        strokeGeometry.setMaterial(mat);
        attachChild(strokeGeometry);
    }

    private void updateMesh() {
        buildArrays();
        // A new Mesh is built from the full arrays each time rather than editing the buffers in
        // place.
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
        // Copying keeps the earlier rings and triangles, and only the new tail is filled below.
        System.arraycopy(indices, 0, newIndices, 0, indices.length);
        indices = newIndices;
        Vector3f[] newVertices = new Vector3f[vertices.length + verticesToAdd];
        System.arraycopy(vertices, 0, newVertices, 0, vertices.length);
        vertices = newVertices;


        Vector3f poleVector1 = Vector3f.UNIT_X.clone(); // shall be different than (o-v1)
        Vector3f poleVector2 = Vector3f.UNIT_Y.clone(); // fallback when the stroke runs nearly along poleVector1
        // Starting one before numPointsRendered recomputes the previously last point: it was built
        // as an end with only a backward neighbour and now has a forward one. On the first build s
        // starts at -1, which the check skips.
        for (int s = numPointsRendered-1; s < strokePoints.size(); s++) {
            if (s >= 0) {
                if (s == 0) {
                    // The first point has no predecessor, so its ring faces the next point; it
                    // gets no indices because there is no earlier ring to join.
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, null, strokePoints.get(s), strokePoints.get(s+1), strokePressureValues.get(s));
                    // Cache verticesInPlane;
                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }

                    // Create Squads - Indices
                    // Assumption: (s==0) ---> x: s*roundNess-roundNess == 0-roundNess => invalid!

                } else if ( s == strokePoints.size()-1) {
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, strokePoints.get(s-1), strokePoints.get(s), null, strokePressureValues.get(s));
                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }

                    // Writes the segment from point s-1 to s; for a recomputed point the index
                    // values come out the same, since they depend only on s.
                    assignIndices(numIndicesPerStrokePoint, s);
                } else {
                    List<Vector3f> verticesInPlane = calculateVertices(poleVector1, poleVector2, roundNessAlongAxis, strokePoints.get(s-1), strokePoints.get(s), strokePoints.get(s+1), strokePressureValues.get(s));
                    for (int v = 0; v < verticesInPlane.size(); v++) {
                        vertices[s*numVerticesPerStrokePoint + v ] = verticesInPlane.get(v);
                    }
                    assignIndices(numIndicesPerStrokePoint, s);
                }
            }
        }

        numPointsRendered = strokePoints.size();
    }

    /**
     * Writes the 24 indices that join ring s to ring s-1, two triangles per side, in slots
     * starting at 24*(s-1); s must be at least 1.
     */
    private void assignIndices(int numIndicesPerStrokePoint, int s) {
        for(int quadsection = 0; quadsection<roundNessAlongAxis; quadsection++) {

            // a, b: vertices of the current ring; x, y: matching vertices of the previous ring
            int a = (s * roundNessAlongAxis) + quadsection;
            int b = a+1;

            // last segment of the ring wraps back to its first vertex
            if (quadsection == (roundNessAlongAxis-1)) {
                // Example with s=1: quadsection 3 gives a=7, b=4, x=3 and y=0, so the triangles
                // are (7,3,4) and (4,3,0), which close the ring.
                b = a-quadsection;
            }
            int x = a - roundNessAlongAxis;
            int y = b - roundNessAlongAxis;

            // For s=1 this fills slots 0 to 23, and for s=2 slots 24 to 47.
            int firstIndexOfQuad = (numIndicesPerStrokePoint*(s-1)) + quadsection*3*2; // 3 indices per triangle, 2 tringles per quadsection

            //|↘-|
            indices[firstIndexOfQuad++] = a;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = b;

            // |-↖|
            indices[firstIndexOfQuad++] = b;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = y;
        }
    }

    private List<Vector3f> calculateVertices(Vector3f poleVector1, Vector3f poleVector2, int numVerticesInOnePlane, Vector3f a, Vector3f b, Vector3f c, float normalizedStrokePressure) {
        List<Vector3f> returnvalue = new ArrayList<>(numVerticesInOnePlane);

        // Kept only if no case below matches; buildArrays always passes b with at least one
        // neighbour, so one case applies.
        Vector3f planeNormal = Vector3f.UNIT_XYZ.clone();
        Vector3f planeCenter = b;
        if (a==null && b!=null && c!=null) {
            planeNormal = c.subtract(b).normalize();
        }else if (a!=null && b!=null && c==null) {
            planeNormal = b.subtract(a).normalize();
        }else if (a!=null && b!=null && c!=null) {
            // A middle point uses the direction from its previous to its next neighbour, which
            // turns its ring halfway between the two segments.
            planeNormal = c.subtract(a).normalize();
        }
        if (planeNormal.lengthSquared() == 0f) {
            // Neighbouring points at the same position give no direction; fall back to z.
            planeNormal = Vector3f.UNIT_Z.clone();
        }

        Vector3f pole;
        // If the normal lies almost along x (cross length under 0.01), removing x's projection
        // below would leave almost nothing, so y is used instead.
        if ( planeNormal.cross(poleVector1).length() < minCross) {
            pole = poleVector2;
        } else {
            pole = poleVector1;
        }

        // Negative pressure is raised to 0 before it reaches the interpolation with baseExtend and
        // six times baseExtend.
        if (normalizedStrokePressure<0) {
            normalizedStrokePressure=0;
        }
        float extend = Interpolation.linearTransform(baseExtend, maximumPressureFactor * baseExtend, normalizedStrokePressure);
        // Removing the pole's component along the normal leaves a unit vector in the ring plane,
        // which is where the ring starts.
        Vector3f normalizedPlaneVector = pole.subtract(pole.project(planeNormal)).normalize() ;

        // Rotation via Quaternion
        Quaternion rotation = new Quaternion();
        // Example: normal (0,0,1) and pole x give (1,0,0); steps of 90 degrees about the normal
        // then give (1,0,0), (0,1,0), (-1,0,0) and (0,-1,0) times extend, a square around b.
        float sectionAngle = FastMath.TWO_PI / numVerticesInOnePlane;
        for (int i=0; i<numVerticesInOnePlane; i++) {
            float angle = (float)i * sectionAngle;
            // fromAngleAxis resets the reused quaternion on each pass, so the angles do not add
            // up.
            Vector3f v = rotation.fromAngleAxis(angle,planeNormal).mult(normalizedPlaneVector).mult(extend);

            returnvalue.add(planeCenter.add(v));
        }

        return returnvalue;
    }

    private Mesh createMesh() {
        Mesh mesh = new Mesh();
        mesh.setMode(Mesh.Mode.Triangles);

        // Prepare Position Coordinates
        mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
        mesh.setBuffer(VertexBuffer.Type.Index,    1, BufferUtils.createIntBuffer(indices));
        // Recomputes the bounding volume so that culling sees the grown stroke.
        mesh.updateBound();

        return mesh;
    }

    public void addStrokePoint(Vector3f pos, float pressure) {
        // The vector is stored by reference and read again whenever its ring is rebuilt.
        strokePoints.add(pos);
        strokePressureValues.add(pressure);
        // The first ring needs the next point's direction, so nothing is built until a second
        // point exists.
        if (strokePoints.size() > 2) {
            updateMesh();
        } else if (strokePoints.size() == 2) {
            createGeometry();
        }
    }

    public void setColor( ColorRGBA c ) {
        // Changes the shared material, so the whole stroke changes colour at once.
        mat.setColor("Color", c);
    }
}

/*
 * Grows a pressure-scaled band mesh along a stroke as its points arrive. addStrokePoint or
 * initialize append points; at two points createGeometry builds the arrays and attaches one
 * Geometry, and with more points updateMesh grows the vertex and index arrays, recomputes the
 * changed rings and swaps in a freshly built Mesh. Each point gets a ring of four vertices from
 * calculateVertices at positions s * 4, and assignIndices joins every ring after the first to the
 * one before with eight triangles. The point list, both arrays, numPointsRendered and the normal
 * flag persist between calls, and the geometry must exist before updateMesh runs.
 */
package com.quavelin.hyve3d.geometry;

import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.utils.Interpolation;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.debug.Arrow;
import com.jme3.util.BufferUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// Handles the constant recreation of a mesh (that is created via triangles on a
// line)
public class StrokeFaceMesh extends Node {
    private AssetManager assetManager;
    private Material mat;
    /**
     * Number of stroke points whose rings are already in vertices; buildArrays uses it to size the
     * growth and to choose where to restart.
     */
    private int numPointsRendered = 0;
    private Vector3f[] vertices;
    /**
     * The constructor replaces this with an empty array before any build, so indices starts empty.
     */
    private int[] indices = { 0, 1, 2 };
    private Geometry strokeGeometry;
    private List<StrokePoint> strokePoints = new ArrayList<StrokePoint>();

    private static final int roundNessAlongAxis = 4; // how many vertices along
                                                     // the
                                                     // circonference

    private float baseExtend; // the size of a stroke
    private float maximumPressureExtend; // the size of a stroke at maximum pressure

    /**
     * With baseThickness 2 the base extend is 0.01 and the extend at full pressure 0.02.
     */
    private static final float StrokeThicknessToBaseExtendFactor = 0.005f;

    public StrokeFaceMesh(final AssetManager assetManager, final ColorRGBA color, final float baseThickness) {
        this.assetManager = assetManager;
        baseExtend = baseThickness * StrokeThicknessToBaseExtendFactor;
        maximumPressureExtend = baseExtend * 2;
        this.vertices = new Vector3f[]{};
        this.indices = new int[]{};

        mat = new Material(this.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);

        // Alpha blending lets the color's alpha make the stroke translucent.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
    }

    public void setColor(final ColorRGBA c) {
        // The stroke geometry shares mat, so this recolors an already built stroke without
        // rebuilding it.
        mat.setColor("Color", c);
    }

    /**
     * Convenience method for arrow visualization (used maybe also for
     * debugging)
     *
     * @param dir
     *            direction and length of the arrow
     * @param pos
     *            position of the arrow
     * @param color
     *            color of the arrow
     */
    private void drawArrow(final Vector3f dir, final Vector3f pos, ColorRGBA color) {
        final Arrow arrow = new Arrow(dir);
        arrow.setLineWidth(1);

        final Geometry g = new Geometry("coordinate axis", arrow);

        // Each arrow gets its own material so arrows of different colors can coexist; they are
        // attached to this node beside the stroke geometry.
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);

        g.setMaterial(mat);
        g.setLocalTranslation(pos);
        attachChild(g);
    }

    private void createGeometry() {
        buildArrays();

        // Runs once, when the second point exists; later rebuilds reuse strokeGeometry through
        // updateMesh.
        strokeGeometry = new Geometry("StrokeFaceMesh", createMesh());

        strokeGeometry.setMaterial(mat);

        attachChild(strokeGeometry);
    }

    private void updateMesh() {
        buildArrays();
        // A new Mesh is built on every update rather than refilling buffers, because the arrays
        // change length.
        strokeGeometry.setMesh(createMesh());
    }

    private void buildArrays() {
        // Snapshot taken before fixing, so the loop can tell whether the normals changed during
        // this call and every ring must be rebuilt.
        final boolean normalsFixedBefore = normalsFixedOrNotNecessaryToFix;
        fixNormalsIfNecessary();

        final int pointsToAdd = strokePoints.size() - numPointsRendered;
        final int numTrianglesPerStrokePoint = 8;
        final int numIndicesPerStrokePoint = numTrianglesPerStrokePoint * 3;
        final int numVerticesPerStrokePoint = 4;

        // The first ring has no predecessor and so no triangles, hence one segment fewer on the
        // first build. Example: a first build with 2 points adds 24 indices and 8 vertices; each
        // later single point adds 24 and 4.
        final int indicesToAdd = numIndicesPerStrokePoint * (numPointsRendered == 0 ? pointsToAdd - 1 : pointsToAdd);
        final int verticesToAdd = numVerticesPerStrokePoint * pointsToAdd;

        int[] newIndices = new int[indices.length + indicesToAdd];

        // Copying keeps the earlier triangles; their index values stay valid because a ring's
        // position s * 4 never moves.
        System.arraycopy(indices, 0, newIndices, 0, indices.length);

        indices = newIndices;

        Vector3f[] newVertices = new Vector3f[vertices.length + verticesToAdd];

        System.arraycopy(vertices, 0, newVertices, 0, vertices.length);

        vertices = newVertices;

        // Starts one point back so the old end point, built with no successor, is recomputed as a
        // middle point, or at the first point when the normals were just recomputed. On the first
        // build, s = -1 is skipped.
        final boolean normalsJustFixed = !normalsFixedBefore && normalsFixedOrNotNecessaryToFix;
        for (int s = normalsJustFixed ? 0 : numPointsRendered - 1; s < strokePoints.size(); s++) {
            if (s < 0)
                continue;

            // The first ring borrows normal and tangent from the second point and gets no indices,
            // since there is no ring behind it.
            if (s == 0) {
                final StrokePoint sp_s = strokePoints.get(s);
                final StrokePoint sp_sp1 = strokePoints.get(s + 1);

                Vector3f normal = sp_sp1.getNormal();
                Vector3f tangent = sp_sp1.getTangent();
                // A missing normal or tangent is logged with a stack trace and replaced by z or x,
                // so the build continues past the bad point.
                if (normal == null) {
                    normal = Vector3f.UNIT_Z;
                    Exception e = new NullPointerException("normal was null!");
                    e.printStackTrace();
                }
                if (tangent == null) {
                    tangent = Vector3f.UNIT_X;
                    Exception e = new NullPointerException("tangent was null!");
                    e.printStackTrace();
                }
                List<Vector3f> verticesInPlane = calculateVertices(normal, tangent, roundNessAlongAxis, null,
                        sp_s.getPoint3d(), sp_sp1.getPoint3d(), sp_s.getPressure().getNormalizedValue());

                for (int v = 0; v < verticesInPlane.size(); v++) {
                    vertices[(s * numVerticesPerStrokePoint) + v] = verticesInPlane.get(v);
                }
            } else if (s == strokePoints.size() - 1) {
                final StrokePoint sp_s = strokePoints.get(s);
                final StrokePoint sp_sm1 = strokePoints.get(s - 1);
                Vector3f normal = sp_s.getNormal();
                Vector3f tangent = sp_s.getTangent();
                if (normal == null) {
                    normal = Vector3f.UNIT_Z;
                    Exception e = new NullPointerException("normal was null!");
                    e.printStackTrace();
                }
                if (tangent == null) {
                    tangent = Vector3f.UNIT_X;
                    Exception e = new NullPointerException("tangent was null!");
                    e.printStackTrace();
                }

                final List<Vector3f> verticesInPlane = calculateVertices(normal, tangent, roundNessAlongAxis,
                        sp_sm1.getPoint3d(), sp_s.getPoint3d(), null, sp_s.getPressure().getNormalizedValue());

                for (int v = 0; v < verticesInPlane.size(); v++) {
                    vertices[(s * numVerticesPerStrokePoint) + v] = verticesInPlane.get(v);
                }

                // Joins this ring to the previous one; s is at least 1 in this branch.
                assignIndices(numIndicesPerStrokePoint, s);

            } else {
                final StrokePoint sp_s = strokePoints.get(s);
                final StrokePoint sp_sm1 = strokePoints.get(s - 1);
                final StrokePoint sp_sp1 = strokePoints.get(s + 1);

                // Middle points take normal and tangent from the next point, as the first point
                // does.
                Vector3f normal = sp_sp1.getNormal();
                Vector3f tangent = sp_sp1.getTangent();
                if (normal == null) {
                    normal = Vector3f.UNIT_Z;
                    Exception e = new NullPointerException("normal was null!");
                    e.printStackTrace();
                }
                if (tangent == null) {
                    tangent = Vector3f.UNIT_X;
                    Exception e = new NullPointerException("tangent was null!");
                    e.printStackTrace();
                }
                List<Vector3f> verticesInPlane = calculateVertices(normal, tangent, roundNessAlongAxis,
                        sp_sm1.getPoint3d(), sp_s.getPoint3d(), sp_sp1.getPoint3d(),
                        sp_s.getPressure().getNormalizedValue());

                for (int v = 0; v < verticesInPlane.size(); v++) {
                    vertices[(s * numVerticesPerStrokePoint) + v] = verticesInPlane.get(v);
                }

                assignIndices(numIndicesPerStrokePoint, s);

            }
        }

        // Set after the loop so the next build restarts at the current last point, whose ring was
        // built without a successor.
        numPointsRendered = strokePoints.size();
    }

    /**
     * Stays false until a check succeeds; a collinear triple leaves it false so the fix is retried
     * on the next build.
     */
    private boolean normalsFixedOrNotNecessaryToFix = false;

    /**
     * If the second stroke point still has the default z+ normal, recomputes
     * the normal once from the first, a randomly chosen middle and the last
     * stroke point and assigns it to all stroke points.
     */
    private void fixNormalsIfNecessary() {
        if (strokePoints.size() <= 2)
            return;

        if (normalsFixedOrNotNecessaryToFix)
            return;

        StrokePoint sp1 = strokePoints.get(1);
        // Any normal other than z on the second point counts as already set, and no recompute
        // happens.
        if (!sp1.getNormal().equals(Vector3f.UNIT_Z)) {
            normalsFixedOrNotNecessaryToFix = true;
            return;
        }

        // If it is z, we recompute the normal once
        final Random rand = new Random();

        final int[] indices = new int[3];
        indices[0] = 0;

        // select one randomly
        int randomIndexInBetween = rand.nextInt(strokePoints.size() - 2) + 1;

        indices[1] = randomIndexInBetween;

        // and the last one is always the last one
        indices[2] = strokePoints.size() - 1;

        final StrokePoint a = strokePoints.get(indices[0]);
        final StrokePoint b = strokePoints.get(indices[1]);
        final StrokePoint c = strokePoints.get(indices[2]);

        final Vector3f pa = a.getPoint3d();
        final Vector3f pb = b.getPoint3d();
        final Vector3f pc = c.getPoint3d();

        final Vector3f v1 = pb.subtract(pa);
        final Vector3f v2 = pc.subtract(pb);

        // The cross product of the two chords is perpendicular to the plane through the three
        // points; collinear points give zero length, and the method returns before normalizing a
        // zero vector.
        final Vector3f n = v1.cross(v2);
        if (n.lengthSquared() == 0f)
            return;
        n.normalizeLocal();

        // The same vector goes to every point, so all rings of the stroke share one plane normal.
        setNormalForAllStrokePoints(n);

        normalsFixedOrNotNecessaryToFix = true;
    }

    private void setNormalForAllStrokePoints(final Vector3f normal) {
        for (final StrokePoint sp : strokePoints) {
            sp.setNormal(normal);
        }
    }

    /**
     * For quad q of ring s, a and b are neighboring corners on ring s and x, y the matching
     * corners on ring s - 1; the last quad wraps b back to corner 0 to close the loop. Example s =
     * 1, q = 3: a = 7, b = 4, x = 3, y = 0, written from index 24 * 0 + 18 = 18.
     */
    private void assignIndices(final int numIndicesPerStrokePoint, final int s) {
        for (int quadsection = 0; quadsection < roundNessAlongAxis; quadsection++) {

            // Uses roundNessAlongAxis as the ring size, so it must equal both
            // numVerticesPerStrokePoint and the four vertices calculateVertices returns.
            int a = s * roundNessAlongAxis + quadsection;
            int b = a + 1;
            if (quadsection == roundNessAlongAxis - 1) {
                b = a - quadsection;
            }

            int x = a - roundNessAlongAxis;
            int y = b - roundNessAlongAxis;

            int firstIndexOfQuad = (numIndicesPerStrokePoint * (s - 1)) + (quadsection * 3 * 2);

            // The triangles (a, x, b) and (b, x, y) fill the quad between the two rings: six
            // indices per quad, 24 per ring.
            indices[firstIndexOfQuad++] = a;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = b;

            indices[firstIndexOfQuad++] = b;
            indices[firstIndexOfQuad++] = x;
            indices[firstIndexOfQuad++] = y;

        }
    }

    /**
     * Calculates the four corner vertices of a thin rectangle around b, spanned
     * by the tangent and the vector perpendicular to tangent and normal.
     *
     * @param a
     *            the previous point (unused)
     * @param b
     *            the center of the rectangle
     * @param c
     *            the next point (unused)
     * @return the four corner vertices
     */
    private List<Vector3f> calculateVertices(final Vector3f normal, final Vector3f tangent, final int numVerticesInOnePlane,
            final Vector3f a,
            final Vector3f b, final Vector3f c, float normalizedStrokePressure) {

        // Exactly four vertices are added whatever numVerticesInOnePlane says; the value only
        // sizes the list.
        final List<Vector3f> returnvalue = new ArrayList<Vector3f>(numVerticesInOnePlane);

        final Vector3f planeNormal = normal;
        final Vector3f planeCenter = b;

        final Vector3f binorm = normal.cross(tangent);

        // Negative pressure is clamped to 0; values above 1 are not clamped here.
        if (normalizedStrokePressure < 0f) {
            normalizedStrokePressure = 0f;
        }

        // extend is the half width of the band, derived from baseExtend, maximumPressureExtend and
        // the pressure; depth below is a hundredth of it, so the band is 100 times wider than
        // deep.
        final float extend = Interpolation.linearTransform(baseExtend, maximumPressureExtend, normalizedStrokePressure);

        // a plane is defined with the normal through a point
        final Vector3f normalizedPlaneVector = tangent.negate();
        // we know 4 points of a rect
        float depth = 0.01f * extend;

        Vector3f u = normalizedPlaneVector; // horizontal vector
        // v is perpendicular to both tangent and normal, so the rectangle spans a short side along
        // the stroke direction and a long side across it.
        Vector3f v = normalizedPlaneVector.cross(planeNormal).normalize(); // vertical
        // vector

        Vector3f v0 = u.mult(depth).add(v.mult(extend));
        // Corners go around the rectangle in order (+u+v, -u+v, -u-v, +u-v), so consecutive
        // indices are edge neighbors, which assignIndices relies on when it joins corner q to q +
        // 1. With extend 0.01 they lie ±0.0001 along u and ±0.01 along v from b.
        Vector3f v1 = u.mult(depth * -1.0f).add(v.mult(extend));
        Vector3f v2 = u.mult(depth * -1.0f).add(v.mult(extend * -1.0f));
        Vector3f v3 = u.mult(depth).add(v.mult(extend * -1.0f));

        returnvalue.add(planeCenter.add(v0));
        returnvalue.add(planeCenter.add(v1));
        returnvalue.add(planeCenter.add(v2));
        returnvalue.add(planeCenter.add(v3));

        return returnvalue;
    }

    /**
     * Creates the new mesh for the generated vertices and indices.
     *
     * @return The created mesh with vertices and indices set.
     */
    private Mesh createMesh() {
        Mesh mesh = new Mesh();
        // Triangles mode reads the index buffer in groups of three.
        mesh.setMode(Mesh.Mode.Triangles);

        mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(this.vertices));
        mesh.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(this.indices));

        mesh.updateBound();

        return mesh;
    }

    public void addStrokePoint(final StrokePoint sp) {

        strokePoints.add(sp);

        // A single point draws nothing; the geometry is created at the second point and rebuilt
        // for each later one.
        if (strokePoints.size() > 2) {
            updateMesh();

        } else if (strokePoints.size() == 2) {
            createGeometry();
        }

    }

    private void debug_drawSideVectors() {
        final int lastaddedIndex = strokePoints.size() - 1;

        // Needs at least six points (last index above 4) before drawing anything.
        if (lastaddedIndex <= roundNessAlongAxis)
            return;

        final StrokePoint c = strokePoints.get(lastaddedIndex);
        final StrokePoint b = strokePoints.get(lastaddedIndex - 1);
        final StrokePoint a = strokePoints.get(lastaddedIndex - 2);
        final Vector3f bc = c.getPoint3d().subtract(b.getPoint3d());
        final Vector3f ba = a.getPoint3d().subtract(b.getPoint3d());

        // draw those so we see our progress
        drawArrow(bc, c.getPoint3d(), ColorRGBA.Yellow);
        // The cross of the two neighbor chords at b, scaled by 100 to be visible, is drawn from b;
        // the chord from b to c is drawn from c in yellow.
        Vector3f dir = bc.cross(ba).mult(100);
        Vector3f pos = b.getPoint3d();
        ColorRGBA color = ColorRGBA.Magenta;
        drawArrow(dir, pos, color);
    }

    public void initialize(ArrayList<StrokePoint> initialStrokePoints) {
        // Points are appended to any already present.
        strokePoints.addAll(initialStrokePoints);

        // createGeometry already builds every ring; the following updateMesh adds no points and
        // only recomputes the last ring and its triangles.
        if (strokePoints.size() > 2) {
            createGeometry();
            updateMesh();
        } else if (strokePoints.size() == 2) {
            createGeometry();
        }
    }
}

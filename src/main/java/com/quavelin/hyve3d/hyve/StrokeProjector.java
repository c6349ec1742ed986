/*
 * Projects the 3D strokes of a session onto the plane of a drawing area, giving 2D strokes in
 * frame-rect coordinates, and splits 2D strokes into pieces with a bounded point count. setSession
 * and setDrawingArea supply the inputs. project recomputes the list that getProjected returns and
 * does nothing until both inputs are set. The static splitting helpers don't touch instance state.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.StylusPressure;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.jme3.math.FastMath;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StrokeProjector {
    private DrawingArea drawingArea;
    private Session session;
    private List<Stroke2D> lastProjected = new ArrayList<Stroke2D>();

    /**
     * Takes a collection of 2D strokes which have any amount of points and
     * splits them up into smaller strokes with a maximum of the given amount of points.
     */
    public static List<Stroke2D> ensureStrokesConsistOfMaximumAmountOfPoints(
            List<Stroke2D> strokesWithAnyAmountOfPoints, int maxAmountOfPointsInStroke) {
        List<Stroke2D> strokesWithCertainMaxiumumAmountOfPoints = new ArrayList<Stroke2D>();
        for (Stroke2D s : strokesWithAnyAmountOfPoints) {
            // A stroke already within the limit is added as the same instance, unsplit.
            if (s.getPoints().size() <= maxAmountOfPointsInStroke) {
                strokesWithCertainMaxiumumAmountOfPoints.add(s);
                continue;
            }
            Set<Stroke2D> splitStrokes = splitStrokeEnsuringMaximumAmountOfPoints(s, maxAmountOfPointsInStroke);
            // The pieces arrive in a HashSet, so their order in the result follows set iteration,
            // not position along the stroke.
            strokesWithCertainMaxiumumAmountOfPoints.addAll(splitStrokes);
        }
        return strokesWithCertainMaxiumumAmountOfPoints;
    }

    private static Set<Stroke2D> splitStrokeEnsuringMaximumAmountOfPoints(Stroke2D s, int maxAmountOfPointsInStroke) {
        Set<Stroke2D> splits = new HashSet<Stroke2D>();
        int n = s.getPoints().size();
        List<Vector2f> points = s.getPoints();
        List<StylusPressure> pressures = s.getPressures();
        int end;
        for (int i = 0; i < n; i = end) {
            // Each piece after the first starts one point back, so consecutive pieces share a
            // point and stay joined. With 10 points and a maximum of 4, the pieces span indices 0
            // to 3, 3 to 6 and 6 to 9.
            int start = Math.max(0, i - 1);
            // The i + 1 term keeps end past i, so the loop always advances. With a maximum of 0 or
            // 1, each piece therefore still holds two points, except the first.
            end = Math.min(Math.max(start + maxAmountOfPointsInStroke, i + 1), points.size());
            List<Vector2f> subpoints = points.subList(start, end);
            // Projected strokes carry no pressures; a list is cut only where it matches the points.
            List<StylusPressure> subpressures = pressures.size() == n ? pressures.subList(start, end) : pressures;
            Stroke2D split = Stroke2D.createSimilarButDifferentPoints(s, subpoints, subpressures);
            splits.add(split);
        }
        return splits;
    }

    public void project() {
        // While session or drawing area is missing, the previous result is kept unchanged.
        if (session == null) {
            return;
        }
        if (drawingArea == null) {
            return;
        }
        Set<Stroke> strokes = session.getAllStrokes();
        lastProjected = calculateProjectedStrokes(strokes);
    }

    public List<Stroke2D> getProjected() {
        // Returns the internal list itself, which each project call replaces.
        return lastProjected;
    }

    public void setSession(Session s) {
        this.session = s;
        if (session == null) {
            // Clearing on null keeps getProjected from returning strokes of a session that was
            // removed.
            lastProjected = new ArrayList<Stroke2D>();
        }
    }

    /**
     * Built from Euler angles, a quarter turn about the Z axis, that carry drawing-area axes into
     * frame-rect axes.
     */
    private static final Quaternion rotationBetweenFrameRectAndDrawingArea = new Quaternion(new float[] { 0, 0,
            FastMath.HALF_PI });

    private List<Stroke2D> calculateProjectedStrokes(Set<Stroke> strokes) {
        List<Stroke2D> projectedStrokes = new ArrayList<Stroke2D>();

        Matrix4f transformationMatrix = new Matrix4f();
        Quaternion rotationOfProjectionPlane = drawingArea.getTransformation().getRotation().clone();
        Vector3f originPosition = drawingArea.getTransformation().getPosition().clone();
        rotationOfProjectionPlane.toRotationMatrix(transformationMatrix);
        transformationMatrix.setTranslation(originPosition);
        // The drawing area's rotation and position form its local-to-scene matrix. Inverting it
        // maps scene points into the drawing area's own space.
        Matrix4f projectionMatrix = transformationMatrix.invert();

        for (Stroke s : strokes) {
            Stroke2D projectedStroke2D = new Stroke2D();
            projectedStroke2D.setInk(StrokeInk.createDefaultProjectionInk());
            // Each projected stroke keeps the source stroke's id but takes the default projection
            // ink and no pressures.
            projectedStroke2D.setStrokeId(new StrokeId(s.getId()));
            List<Stroke3DPoint> points3d = s.getPointsInSceneCoordinates();
            List<Vector2f> points2d = new ArrayList<Vector2f>();
            for (Stroke3DPoint p3 : points3d) {
                Vector3f p3Projected = projectionMatrix.mult(p3.position);

                Vector3f p3ProjectedInFrameRect = rotationBetweenFrameRectAndDrawingArea
                        .mult(p3Projected);

                // After the quarter turn, x and y are both negated and z is dropped, which
                // flattens the point onto the plane.
                points2d.add(new Vector2f(-p3ProjectedInFrameRect.x, -p3ProjectedInFrameRect.y));
            }
            projectedStroke2D.addPoints(points2d);
            projectedStrokes.add(projectedStroke2D);
        }
        return projectedStrokes;
    }

    public void setDrawingArea(DrawingArea drawingArea) {
        this.drawingArea = drawingArea;
    }
}

/*
 * Builds a fixed reference scene as children of this node: colored axis lines through the origin,
 * four vertical marker lines at the corners of a square, and a gray grid of lines in the xz plane.
 * One line mesh of length 10 is reused by cloning its geometry and rotating each clone into place,
 * and a second line of length 100 is cloned into the grid. Everything is created once in the
 * constructor.
 */
package com.quavelin.hyve3d.geometry;

import com.quavelin.utils.Interpolation;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;

public class SceneCoordinateSystem extends Node {
    Material matXPos;
    Material matXNeg;
    Material matYPos;
    Material matYNeg;
    Material matZPos;
    Material matZneg;
    Material matGrid;

    public SceneCoordinateSystem(final AssetManager assetManager) {
        final Vector3f origin = new Vector3f(0, 0, 0);
        final float PI = FastMath.PI;
        final float PI_HALF = FastMath.HALF_PI;
        final float axisLength = 10f;
        final float gridLineLength = 100f;
        final float gridLineDistance = 10f;

        // Only one material is loaded; the clones give each axis its own Color parameter, so
        // setting one color leaves the others unchanged.
        matXPos = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        matXNeg = matXPos.clone();

        matYPos = matXPos.clone();
        matYNeg = matXPos.clone();

        matZPos = matXPos.clone();
        matZneg = matXPos.clone();

        matGrid = matXPos.clone();

        matGrid.setColor("Color", new ColorRGBA(0.3f, 0.3f, 0.3f, 0.5f));

        matXPos.setColor("Color", ColorRGBA.Red);
        matXNeg.setColor("Color", ColorRGBA.Orange);
        matYPos.setColor("Color", ColorRGBA.Green);
        matYNeg.setColor("Color", new ColorRGBA(0, 1.0f, 0.5f, 0.0f));

        matZPos.setColor("Color", ColorRGBA.Blue);
        matZneg.setColor("Color", new ColorRGBA(0, 0.5f, 1.0f, 0.0f));

        // Every axis geometry derives from this line from the origin to (10, 0, 0), so each axis
        // direction comes only from its clone's rotation.
        final com.jme3.scene.shape.Line axis = new com.jme3.scene.shape.Line(origin, new Vector3f(axisLength, 0, 0));
        axis.setLineWidth(3.5f);

        // Grid line centered on the origin, running from x = 50 to x = -50.
        final com.jme3.scene.shape.Line gridline = new com.jme3.scene.shape.Line(new Vector3f(gridLineLength * 0.5f, 0, 0), new Vector3f(0 - gridLineLength * 0.5f, 0, 0));
        gridline.setLineWidth(1.75f);

        // POSITIVE X-AXIS
        final Geometry geoXPos = new Geometry("axis", axis);
        geoXPos.setMaterial(matXPos);

        attachChild(geoXPos);
        // NEGATIVE X-AXIS
        final Geometry geoXNeg = geoXPos.clone();
        geoXNeg.setMaterial(matXNeg);

        // A half turn about y sends the +x line to -x.
        geoXNeg.rotate(0, PI, 0);
        attachChild(geoXNeg);

        // POSITIVE Y-AXIS
        final Geometry geoYPos = geoXPos.clone();
        geoYPos.setMaterial(matYPos);

        // A quarter turn about z sends +x to +y.
        geoYPos.rotate(0, 0, PI_HALF);
        attachChild(geoYPos);

        // POSITIVE Z-AXIS
        final Geometry geoZPos = geoXPos.clone();
        geoZPos.setMaterial(matZPos);

        // Rotating about y by -π/2 maps (1, 0, 0) to (0, 0, 1), giving +z; the +π/2 turn below
        // gives -z.
        geoZPos.rotate(0, -PI_HALF, 0);
        attachChild(geoZPos);

        // NEGATIVE Z-AXIS
        final Geometry geoZNeg = geoXPos.clone();
        geoZNeg.setMaterial(matZneg);

        geoZNeg.rotate(0, +PI_HALF, 0);
        attachChild(geoZNeg);

        // Poles
        final Geometry pole1 = geoYPos.clone();
        pole1.setMaterial(matYPos);
        pole1.setLocalTranslation(new Vector3f(axisLength, 0, axisLength));
        attachChild(pole1);

        final Geometry pole2 = geoYPos.clone();
        pole2.setMaterial(matYNeg);
        pole2.setLocalTranslation(new Vector3f(-axisLength, 0, axisLength));
        attachChild(pole2);

        final Geometry pole3 = geoYPos.clone();
        pole3.setMaterial(matZPos);
        pole3.setLocalTranslation(new Vector3f(axisLength, 0, -axisLength));
        attachChild(pole3);

        final Geometry pole4 = geoYPos.clone();
        pole4.setMaterial(matYNeg);
        pole4.setLocalTranslation(new Vector3f(-axisLength, 0, -axisLength));
        attachChild(pole4);

        // GRID
        final Geometry gridPrototype = new Geometry("gridpart", gridline);
        gridPrototype.setMaterial(matGrid);

        // Two passes: the first group holds lines parallel to x at z offsets, the second is the
        // same group turned a quarter about y, so its lines run along z at x offsets.
        final float[] angles = new float[] { 0, PI_HALF };
        final float[] sides = new float[] { 1, -1 };

        for (final float a : angles) {
            final Node gridlineGroup = new Node("gridlines " + String.valueOf(a));

            for (final float s : sides) {
                float pos = 0;
                // The test comes before the increment, so pos takes 10, 20, 30, 40, 50: five lines
                // per side, ten per group, none at offset 0.
                while (pos < gridLineLength * 0.5) {
                    pos += gridLineDistance;

                    final Geometry gridPart = gridPrototype.clone();

                    final float z = Interpolation.inttrf(pos * s, 0, gridLineLength * 0.5f, 0, gridLineLength * 0.5f);

                    gridPart.setLocalTranslation(0, 0, z);

                    gridlineGroup.attachChild(gridPart);

                }
            }

            // Rotating the whole group rather than each line also turns the z offsets into x
            // offsets.
            gridlineGroup.rotate(0, a, 0);

            attachChild(gridlineGroup);
        }
    }
}

/*
 * Writes 3D strokes as an ASCII DXF drawing. Either transfer method gathers strokes, rebuilds the
 * header, entity and footer buffers, and appends each stroke as one POLYLINE or as a chain of LINE
 * entities. save then concatenates the three buffers into the file. The buffers start null, so
 * save needs a transfer call first. Coordinates are written unchanged for Y-up or remapped for
 * Z-up.
 */
package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.His3DScene;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.data.Session;
import com.jme3.math.Vector3f;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class DXFExportDocument {

	public enum CoordinateSystem {
		RightHandedYUp, RightHandedZUp
	};

	private CoordinateSystem exportSystem = CoordinateSystem.RightHandedYUp;

	private StringBuilder elements;
	private StringBuilder header;
	private StringBuilder footer;

	public void save(File f) throws IOException {
		// The header leaves the ENTITIES section open and the footer closes it, so the elements
		// must sit between them.
		FileUtils.writeStringToFile(f, header.toString() + elements.toString() + footer.toString());
	}

	public void transferSessionContentIntoDocument(Session session) {

		// Each call discards whatever an earlier transfer produced.
		Set<Stroke3D> allStrokes = StrokeConverter.convertStrokes(session.getAllStrokes());

		header = new StringBuilder();
		footer = new StringBuilder();
		elements = new StringBuilder();

		writeOpenDXF(header);
		writeCloseDXF(footer);

		for (Stroke3D stroke : allStrokes) {

			List<Stroke3DPoint> points = stroke.getPointsInSceneCoordinates();

			// Strokes without points write nothing. A single point gives a one-vertex polyline in
			// POLYLINE mode and no entity in line mode.
			if (points.size() > 0) {

				switch (exportmode) {
				case POLYLINE:
					Vector3f[] linepoints = new Vector3f[points.size()];
					for (int ip = 0; ip < points.size(); ip++) {
						linepoints[ip] = points.get(ip).position;
					}
					writePolyLine(elements, linepoints);
					break;

				// n points give n-1 LINE entities, each joining a point to its successor.
				default:
					Stroke3DPoint a = points.get(0);
					for (int ip = 1; ip < points.size(); ip++) {
						Stroke3DPoint b = points.get(ip);
						writeLine(elements, a.position, b.position);
						a = b;
					}
					break;
				}

			}

		}
	}

	private enum StrokeExportMode {
		SEVERAL_LINES, POLYLINE
	}

	/**
	 * Selects between one POLYLINE per stroke and separate LINE segments for the switches in both
	 * transfer methods.
	 */
	StrokeExportMode exportmode = StrokeExportMode.POLYLINE;

	public void transferSceneIntoDocument(His3DScene scene) {
		Set<Stroke3D> allStrokes = new HashSet<Stroke3D>();

		// Strokes from all canvases go into one set, so a stroke returned by more than one canvas
		// is written once.
		Set<His3DCanvas> canvases = scene.getAllCanvases();
		for (His3DCanvas c3d : canvases) {
			Set<Stroke3D> strokes = c3d.getAllSaveableStrokes();
			allStrokes.addAll(strokes);
		}

		header = new StringBuilder();
		footer = new StringBuilder();
		elements = new StringBuilder();

		writeOpenDXF(header);
		writeCloseDXF(footer);

		for (Stroke3D stroke : allStrokes) {

			List<Stroke3DPoint> points = stroke.getPointsInSceneCoordinates();

			if (points.size() > 0) {

				switch (exportmode) {
				case POLYLINE:
					Vector3f[] linepoints = new Vector3f[points.size()];
					for (int ip = 0; ip < points.size(); ip++) {
						linepoints[ip] = points.get(ip).position;
					}
					writePolyLine(elements, linepoints);
					break;

				default:
					Stroke3DPoint a = points.get(0);
					for (int ip = 1; ip < points.size(); ip++) {
						Stroke3DPoint b = points.get(ip);
						writeLine(elements, a.position, b.position);
						a = b;
					}
					break;
				}

			}

		}
	}

	private void write(StringBuilder target, String s) {
		target.append(s);
	}

	/**
	 * Locale.ENGLISH keeps a dot as the decimal separator whatever the system locale, and four
	 * decimals round 1.23456 to "1.2346".
	 */
	private String formatFloat(float f) {
		return String.format(Locale.ENGLISH, "%.4f", f);

	}

	/**
	 * DXF group 66 = 1 announces that vertices follow, and flag 70 = 8 marks a 3D polyline. The
	 * 10/20/30 values are the base point, and 40/41 give start and end width.
	 */
	private void writePolyLine(StringBuilder target, Vector3f[] linepoints) {
		write(target, "  0\n");
		write(target, "POLYLINE\n");
		write(target, "  66\n");
		write(target, "1\n");

		write(target, " 10\n");
		write(target, "0\n");
		write(target, " 20\n");
		write(target, "0\n");
		write(target, " 30\n");
		write(target, "0\n");

		write(target, " 70\n");
		write(target, "8\n");

		write(target, " 40\n");
		write(target, "1\n");
		write(target, " 41\n");
		write(target, "1\n");

		for (Vector3f v : linepoints) {

			float x, y, z;

			// Z-up maps (x, y, z) to (x, -z, y), e.g. (1, 2, 3) becomes (1, -3, 2). Negating z
			// keeps the system right-handed.
			switch (exportSystem) {
			case RightHandedZUp:
				x = v.x;
				y = -v.z;
				z = v.y;
				break;

			default:
				x = v.x;
				y = v.y;
				z = v.z;
				break;
			}

			write(target, "  0\n");
			write(target, "VERTEX\n");
			write(target, " 10\n");
			write(target, formatFloat(x) + "\n");
			write(target, " 20\n");
			write(target, formatFloat(y) + "\n");
			write(target, " 30\n");
			write(target, formatFloat(z) + "\n");

			// Constant width:
			write(target, " 40\n");
			// Every vertex gets width 3 and flag 32, which marks a 3D polyline vertex. SEQEND then
			// closes the vertex sequence.
			write(target, "3\n");
			write(target, " 41\n");
			write(target, "3\n");
			write(target, " 70\n");
			write(target, "32\n");
		}

		write(target, "  0\n");
		write(target, "SEQEND\n");
	}

	/**
	 * Group 8 puts the line on layer "0"; 10/20/30 hold the start point and 11/21/31 the end
	 * point, with the same Z-up remapping as polylines.
	 */
	private void writeLine(StringBuilder target, Vector3f a, Vector3f b) {
		write(target, "  0\n");
		write(target, "LINE\n");
		write(target, "  8\n");
		write(target, "0\n");
		switch (exportSystem) {
		case RightHandedZUp:
			write(target, " 10\n");
			write(target, formatFloat(a.x) + "\n");
			write(target, " 20\n");
			write(target, formatFloat(-a.z) + "\n");
			write(target, " 30\n");
			write(target, formatFloat(a.y) + "\n");
			write(target, " 11\n");
			write(target, formatFloat(b.x) + "\n");
			write(target, " 21\n");
			write(target, formatFloat(-b.z) + "\n");
			write(target, " 31\n");
			write(target, formatFloat(b.y) + "\n");
			break;

		default:
			write(target, " 10\n");
			write(target, formatFloat(a.x) + "\n");
			write(target, " 20\n");
			write(target, formatFloat(a.y) + "\n");
			write(target, " 30\n");
			write(target, formatFloat(a.z) + "\n");
			write(target, " 11\n");
			write(target, formatFloat(b.x) + "\n");
			write(target, " 21\n");
			write(target, formatFloat(b.y) + "\n");
			write(target, " 31\n");
			write(target, formatFloat(b.z) + "\n");
			break;
		}
	}

	/**
	 * Writes empty HEADER, TABLES and BLOCKS sections, then opens ENTITIES without closing it.
	 * Group 999 lines are DXF comments.
	 */
	private void writeOpenDXF(StringBuilder target) {
		write(target, "  0\n");
		write(target, "SECTION\n");
		write(target, "  2\n");
		write(target, "HEADER\n");
		write(target, "999\n");
		write(target, "DXF Created by Hyve-3D\n");
		write(target, "999\n");
		write(target, "by Example Studio\n");
		write(target, "  0\n");
		write(target, "ENDSEC\n");

		write(target, "  0\n");
		write(target, "SECTION\n");
		write(target, "  2\n");
		write(target, "TABLES\n");
		write(target, "  0\n");
		write(target, "ENDSEC\n");

		write(target, "  0\n");
		write(target, "SECTION\n");
		write(target, "  2\n");
		write(target, "BLOCKS\n");
		write(target, "  0\n");
		write(target, "ENDSEC\n");

		write(target, "  0\n");
		write(target, "SECTION\n");
		write(target, "  2\n");
		write(target, "ENTITIES\n");
	}

	/**
	 * Closes the ENTITIES section opened by writeOpenDXF and ends the file.
	 */
	private void writeCloseDXF(StringBuilder target) {
		write(target, "  0\n");
		write(target, "ENDSEC\n");
		write(target, "  0\n");
		write(target, "EOF\n");
	}
}

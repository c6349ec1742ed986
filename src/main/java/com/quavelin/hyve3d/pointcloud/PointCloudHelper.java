package com.quavelin.hyve3d.pointcloud;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Point cloud sources for Jme3HyveSceneManager: a random test cloud and PLY files.
 *
 * Positions are flattened x,y,z triples and colours flattened r,g,b,a quadruples in 0..1, one
 * quadruple per point, as the graph generators take them.
 */
public class PointCloudHelper {

	private static final Logger logger = Logger.getLogger(PointCloudHelper.class.getSimpleName());

	/**
	 * Size of the random test cloud.
	 */
	public static final int NUMPOINTS = 100000;

	/**
	 * Edge length of the cube around the origin that holds the random points.
	 */
	private static final float RANDOM_CLOUD_SIZE = 10f;

	private static final Random random = new Random();

	/**
	 * num random points, evenly spread in a cube of edge RANDOM_CLOUD_SIZE centred at the origin.
	 */
	public static float[] generatePoints(int num) {
		float[] points = new float[num * 3];
		for (int i = 0; i < points.length; i++) {
			points[i] = (random.nextFloat() - 0.5f) * RANDOM_CLOUD_SIZE;
		}
		return points;
	}

	/**
	 * num random opaque colours.
	 */
	public static float[] generateColors(int num) {
		float[] colors = new float[num * 4];
		for (int i = 0; i < num; i++) {
			colors[i * 4] = random.nextFloat();
			colors[i * 4 + 1] = random.nextFloat();
			colors[i * 4 + 2] = random.nextFloat();
			colors[i * 4 + 3] = 1f;
		}
		return colors;
	}

	private enum Format {
		ASCII, BINARY_LITTLE_ENDIAN, BINARY_BIG_ENDIAN
	}

	/**
	 * PLY scalar types with their old and their sized names.
	 */
	private enum Type {
		CHAR(1), UCHAR(1), SHORT(2), USHORT(2), INT(4), UINT(4), FLOAT(4), DOUBLE(8);

		final int size;

		Type(int size) {
			this.size = size;
		}

		static Type of(String name) throws IOException {
			switch (name) {
			case "char": case "int8": return CHAR;
			case "uchar": case "uint8": return UCHAR;
			case "short": case "int16": return SHORT;
			case "ushort": case "uint16": return USHORT;
			case "int": case "int32": return INT;
			case "uint": case "uint32": return UINT;
			case "float": case "float32": return FLOAT;
			case "double": case "float64": return DOUBLE;
			default: throw new IOException("PLY: unknown property type '" + name + "'");
			}
		}

		/**
		 * The largest value of an integer type, by which colour values are divided to get 0..1.
		 * Floating-point colours are taken as they are.
		 */
		double colorRange() {
			switch (this) {
			case CHAR: return 127;
			case UCHAR: return 255;
			case SHORT: return 32767;
			case USHORT: return 65535;
			case INT: return Integer.MAX_VALUE;
			case UINT: return 4294967295.0;
			default: return 1;
			}
		}
	}

	private static class Property {
		String name;
		Type type;
		/** Type of the element count of a list property, null for a scalar property. */
		Type countType;
	}

	private static class Element {
		String name;
		long count;
		List<Property> properties = new ArrayList<Property>();
	}

	/**
	 * Reads the vertices of the PLY file path + file (path may end with a separator or not).
	 * Supports the ascii, binary_little_endian and binary_big_endian formats. The vertex element
	 * must have the properties x, y and z; red, green and blue (and alpha) are used when present,
	 * otherwise every point is white. Integer colours are scaled to 0..1 by their type's range
	 * (uchar: 255), float colours are taken as they are. Faces and other elements are skipped.
	 */
	public static PointCloudData parsePlyFile(String path, String file) throws IOException {
		File plyFile = new File(path, file);
		try (InputStream in = new BufferedInputStream(new FileInputStream(plyFile), 1 << 16)) {
			PointCloudData data = parsePly(in);
			logger.info("Read " + (data.points.length / 3) + " points from " + plyFile);
			return data;
		}
	}

	private static PointCloudData parsePly(InputStream in) throws IOException {
		// header
		if (!"ply".equals(readHeaderLine(in))) {
			throw new IOException("PLY: file does not start with 'ply'");
		}
		Format format = null;
		List<Element> elements = new ArrayList<Element>();
		Element element = null;
		while (true) {
			String line = readHeaderLine(in);
			if (line == null) {
				throw new IOException("PLY: header has no end_header");
			}
			String[] t = line.isEmpty() ? new String[0] : line.split("\\s+");
			if (t.length == 0) {
				continue;
			}
			if (t[0].equals("end_header")) {
				break;
			} else if (t[0].equals("format")) {
				if (t.length < 2) {
					throw new IOException("PLY: format line without a format");
				}
				switch (t[1]) {
				case "ascii": format = Format.ASCII; break;
				case "binary_little_endian": format = Format.BINARY_LITTLE_ENDIAN; break;
				case "binary_big_endian": format = Format.BINARY_BIG_ENDIAN; break;
				default: throw new IOException("PLY: unknown format '" + t[1] + "'");
				}
			} else if (t[0].equals("element")) {
				if (t.length < 3) {
					throw new IOException("PLY: element line needs a name and a count: " + line);
				}
				element = new Element();
				element.name = t[1];
				element.count = Long.parseLong(t[2]);
				elements.add(element);
			} else if (t[0].equals("property")) {
				if (element == null) {
					throw new IOException("PLY: property before any element: " + line);
				}
				Property p = new Property();
				if (t.length >= 5 && t[1].equals("list")) {
					p.countType = Type.of(t[2]);
					p.type = Type.of(t[3]);
					p.name = t[4];
				} else if (t.length >= 3) {
					p.type = Type.of(t[1]);
					p.name = t[2];
				} else {
					throw new IOException("PLY: incomplete property line: " + line);
				}
				element.properties.add(p);
			}
			// comment and obj_info lines are skipped
		}
		if (format == null) {
			throw new IOException("PLY: header has no format line");
		}

		ElementReader reader = format == Format.ASCII
				? new AsciiReader(in)
				: new BinaryReader(in, format == Format.BINARY_LITTLE_ENDIAN);

		for (Element e : elements) {
			if (e.name.equals("vertex")) {
				return readVertices(e, reader);
			}
			skipElement(e, reader);
		}
		throw new IOException("PLY: file has no vertex element");
	}

	private static PointCloudData readVertices(Element e, ElementReader reader) throws IOException {
		if (e.count > Integer.MAX_VALUE / 4) {
			throw new IOException("PLY: too many vertices: " + e.count);
		}
		int num = (int) e.count;
		int n = e.properties.size();
		int ix = -1, iy = -1, iz = -1, ir = -1, ig = -1, ib = -1, ia = -1;
		for (int i = 0; i < n; i++) {
			Property p = e.properties.get(i);
			if (p.countType != null) {
				continue;
			}
			switch (p.name.toLowerCase(Locale.ROOT)) {
			case "x": ix = i; break;
			case "y": iy = i; break;
			case "z": iz = i; break;
			case "red": ir = i; break;
			case "green": ig = i; break;
			case "blue": ib = i; break;
			case "alpha": ia = i; break;
			default: break;
			}
		}
		if (ix < 0 || iy < 0 || iz < 0) {
			throw new IOException("PLY: vertex element lacks x, y or z");
		}
		boolean hasColor = ir >= 0 && ig >= 0 && ib >= 0;

		PointCloudData data = new PointCloudData(num);
		double[] values = new double[n];
		for (int v = 0; v < num; v++) {
			for (int i = 0; i < n; i++) {
				Property p = e.properties.get(i);
				if (p.countType != null) {
					reader.skipList(p);
					values[i] = 0;
				} else {
					values[i] = reader.read(p.type);
				}
			}
			data.addPointCoordinate((float) values[ix]);
			data.addPointCoordinate((float) values[iy]);
			data.addPointCoordinate((float) values[iz]);
			if (hasColor) {
				data.addColorCoordinate(color(values[ir], e.properties.get(ir).type));
				data.addColorCoordinate(color(values[ig], e.properties.get(ig).type));
				data.addColorCoordinate(color(values[ib], e.properties.get(ib).type));
				data.addColorCoordinate(ia >= 0 ? color(values[ia], e.properties.get(ia).type) : 1f);
			} else {
				data.addColorCoordinate(1f);
				data.addColorCoordinate(1f);
				data.addColorCoordinate(1f);
				data.addColorCoordinate(1f);
			}
		}
		return data;
	}

	private static float color(double value, Type type) {
		return (float) Math.max(0, Math.min(1, value / type.colorRange()));
	}

	private static void skipElement(Element e, ElementReader reader) throws IOException {
		for (long i = 0; i < e.count; i++) {
			for (Property p : e.properties) {
				if (p.countType != null) {
					reader.skipList(p);
				} else {
					reader.read(p.type);
				}
			}
		}
	}

	/**
	 * One header line, read byte by byte so that no byte of the body is consumed. A trailing '\r'
	 * is dropped; null at the end of the stream.
	 */
	private static String readHeaderLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			sb.append((char) c);
		}
		if (c == -1 && sb.length() == 0) {
			return null;
		}
		return sb.toString().trim();
	}

	private interface ElementReader {
		double read(Type type) throws IOException;

		void skipList(Property p) throws IOException;
	}

	/**
	 * Values separated by white space, one element per line in well-formed files (lines are not
	 * enforced, only the order of the values).
	 */
	private static class AsciiReader implements ElementReader {
		private final BufferedReader reader;
		private String[] tokens = new String[0];
		private int next = 0;

		AsciiReader(InputStream in) {
			reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII), 1 << 16);
		}

		private String token() throws IOException {
			while (next >= tokens.length) {
				String line = reader.readLine();
				if (line == null) {
					throw new EOFException("PLY: file ends before all elements are read");
				}
				line = line.trim();
				tokens = line.isEmpty() ? new String[0] : line.split("\\s+");
				next = 0;
			}
			return tokens[next++];
		}

		@Override
		public double read(Type type) throws IOException {
			String s = token();
			try {
				return Double.parseDouble(s);
			} catch (NumberFormatException e) {
				throw new IOException("PLY: not a number: '" + s + "'");
			}
		}

		@Override
		public void skipList(Property p) throws IOException {
			long count = (long) read(p.countType);
			for (long i = 0; i < count; i++) {
				token();
			}
		}
	}

	private static class BinaryReader implements ElementReader {
		private final DataInputStream in;
		private final boolean littleEndian;

		BinaryReader(InputStream in, boolean littleEndian) {
			this.in = new DataInputStream(in);
			this.littleEndian = littleEndian;
		}

		private short readShort() throws IOException {
			short s = in.readShort();
			return littleEndian ? Short.reverseBytes(s) : s;
		}

		private int readInt() throws IOException {
			int i = in.readInt();
			return littleEndian ? Integer.reverseBytes(i) : i;
		}

		private long readLong() throws IOException {
			long l = in.readLong();
			return littleEndian ? Long.reverseBytes(l) : l;
		}

		@Override
		public double read(Type type) throws IOException {
			switch (type) {
			case CHAR: return in.readByte();
			case UCHAR: return in.readUnsignedByte();
			case SHORT: return readShort();
			case USHORT: return readShort() & 0xffff;
			case INT: return readInt();
			case UINT: return readInt() & 0xffffffffL;
			case FLOAT: return Float.intBitsToFloat(readInt());
			case DOUBLE: return Double.longBitsToDouble(readLong());
			default: throw new IOException("PLY: unhandled type " + type);
			}
		}

		@Override
		public void skipList(Property p) throws IOException {
			long count = (long) read(p.countType);
			long bytes = count * p.type.size;
			while (bytes > 0) {
				int skipped = in.skipBytes((int) Math.min(bytes, Integer.MAX_VALUE));
				if (skipped <= 0) {
					throw new EOFException("PLY: file ends before all elements are read");
				}
				bytes -= skipped;
			}
		}
	}
}

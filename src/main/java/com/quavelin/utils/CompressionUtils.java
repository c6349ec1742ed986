package com.quavelin.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (Deflater/Inflater) compression of byte arrays, used for scene mementos.
 */
public class CompressionUtils
{
	public static byte[] compress(byte[] data)
	{
		Deflater deflater = new Deflater();
		try
		{
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
			byte[] buffer = new byte[4096];
			while (!deflater.finished())
			{
				int count = deflater.deflate(buffer);
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally
		{
			deflater.end();
		}
	}

	/**
	 * Inverse of compress.
	 * 
	 * @throws DataFormatException
	 *             if the data is not zlib data
	 * @throws IOException
	 *             if the data ends before the compressed stream does
	 */
	public static byte[] decompress(byte[] data) throws IOException, DataFormatException
	{
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 2));
			byte[] buffer = new byte[4096];
			while (!inflater.finished())
			{
				int count = inflater.inflate(buffer);
				if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
					throw new IOException("compressed data is incomplete");
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally
		{
			inflater.end();
		}
	}
}

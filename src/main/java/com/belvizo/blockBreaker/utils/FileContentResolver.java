/*
 * Reads a layered level file from the internal files into a grid of MetaData, with one array per
 * layer. The text is line based: a layer count, then per layer a skipped line and an element
 * count. Each element then takes eight lines, of which only the image path, x and y are kept.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileContentResolver {
	public class MetaData {
		/**
		 * angle, the flips and the scales keep these defaults because resolverEle never sets them.
		 */
		public float angle = 0, x = 0, y = 0;

		public String elementName = null;
		public boolean flipX = false;
		public boolean flipY = false;
		public float scaleX = 1f, scaleY = 1f;
	}

	/**
	 * Captures the letters, digits and underscores directly before .png, so a path like
	 * img/brick_01.png yields brick_01; no match gives a null name.
	 */
	Pattern urlPa = Pattern.compile("(([a-zA-Z]|\\d|_)+)\\.png");

	private String getElementName(String url) {
		Matcher matcher = urlPa.matcher(url);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			return null;
		}
	}

	public MetaData[][] resolverCube(String fileName) {
		InputStream stream = Gdx.files.internal(fileName).read();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		MetaData[][] map = null;
		try {
			int layerSize = Integer.parseInt(reader.readLine());
			map = new MetaData[layerSize][];
			for (int layerIndex = 0; layerIndex < layerSize; layerIndex++) {
				map[layerIndex] = resolverLayer(reader);
			}
		} catch (IOException e) {
			e.printStackTrace();
			map = null;
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		return map;
	}

	public MetaData resolverEle(BufferedReader reader) throws IOException {
		MetaData data = new MetaData();
		String elementUrl = reader.readLine();
		String elementName = getElementName(elementUrl);
		data.elementName = elementName;// 0
		data.x = Float.parseFloat(reader.readLine());// 1
		data.y = Float.parseFloat(reader.readLine());// 2
		// the remaining lines of an element are skipped
		reader.readLine();
		reader.readLine();
		reader.readLine();
		reader.readLine();
		reader.readLine();

		return data;
	}

	public MetaData[] resolverLayer(BufferedReader reader) throws IOException {
		// layer type line, skipped
		reader.readLine();
		int size = Integer.parseInt(reader.readLine());
		MetaData[] eles = new MetaData[size];
		for (int i = 0; i < size; i++) {
			eles[i] = resolverEle(reader);
		}
		return eles;
	}
}

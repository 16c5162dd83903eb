/*
 * Loads texture atlases through the asset manager and forces every page texture to the RGBA4444
 * pixel format, taking mipmaps and filters from the pack file. getDependencies parses the pack
 * file into the data field and lists one texture dependency per page. load then attaches the
 * loaded textures to those pages, so it depends on getDependencies having run first for the same
 * file.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class TextureAtlasLoader extends
		SynchronousAssetLoader<TextureAtlas, TextureAtlasLoader.TextureAtlasParameter> {

	public TextureAtlasLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}

	TextureAtlas.TextureAtlasData data;

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle packFile,
			TextureAtlasParameter parameter) {
		// Page images are resolved relative to the pack file's folder.
		FileHandle imgDir = packFile.parent();

		if (parameter != null)
			data = new TextureAtlas.TextureAtlasData(packFile, imgDir, parameter.flip);
		else
			data = new TextureAtlas.TextureAtlasData(packFile, imgDir, false);

		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();

		for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
			TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
			// The page's own format is replaced, so each atlas texture uses 16 bits per pixel.
			params.format = Pixmap.Format.RGBA4444;
			params.genMipMaps = page.useMipMaps;
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;

			dependencies.add(new AssetDescriptor(page.textureFile, Texture.class, params));
		}

		return dependencies;
	}

	@Override
	public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file,
			TextureAtlasParameter parameter) {
		// Backslashes in page paths become forward slashes before each texture is looked up in the
		// manager.
		for (TextureAtlas.TextureAtlasData.Page page : data.getPages())
			page.texture = assetManager
					.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);

		return new TextureAtlas(data);
	}

	public static class TextureAtlasParameter extends AssetLoaderParameters<TextureAtlas> {
		/** whether to flip the texture atlas vertically **/
		public boolean flip = false;

		public TextureAtlasParameter() {
		}

		public TextureAtlasParameter(boolean flip) {
			this.flip = flip;
		}
	}
}

/*
 * Renders a TiledMap inside a scene2d group, shifting every layer left and down by offsetX and
 * offsetY. draw sets viewBounds to the offset and the actor's size, optionally clips to the actor
 * with the scissor stack, then drawChildren walks the visible layers: tile layers are drawn cell
 * by cell over the visible range, image layers as one quad, and object layers object by object
 * through the drawObject hook. Every quad is built in the one shared vertex array and sent to the
 * batch. setMap must be called before the first draw because drawChildren reads the map's layers.
 */
package com.c.a.screen;

import static com.badlogic.gdx.graphics.g2d.Batch.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class TiledMapGroup extends Group {

	protected TiledMap map;
	/**
	 * Four corners of five floats each (x, y, packed colour, u, v): one quad per batch.draw.
	 */
	protected float[] vertices = new float[5 * 4];
	protected Rectangle layerBounds = new Rectangle();
	/**
	 * Map-space rectangle in view, rebuilt on every draw.
	 */
	protected Rectangle viewBounds;
	private float offsetX, offsetY;
	private Rectangle scissorArea;
	private Rectangle scissorOut;
	/**
	 * When true, draw limits output to the actor's rectangle on screen.
	 */
	private boolean clipping;

	public TiledMapGroup() {
		// Quads are placed from map coordinates minus the offset, without adding the actor's
		// position.
		setTransform(false);
		viewBounds = new Rectangle();
		scissorArea = new Rectangle();
		scissorOut = new Rectangle();
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void drawLayer(Batch batch, MapLayer layer, float cameraX, float cameraY) {
		for (MapObject object : layer.getObjects()) {
			drawObject(batch, object, cameraX, cameraY);
		}
	}

	/**
	 * Does nothing here; subclasses can draw objects from object layers.
	 */
	public void drawObject(Batch batch, MapObject object, float cameraX, float cameraY) {
		// override me!
	}

	public void drawImageLayer(Batch batch, TiledMapImageLayer layer, float cameraX, float cameraY) {
		Color batchColor = batch.getColor();
		// The batch tint with its alpha scaled by the layer's opacity, packed into one float.
		float color = Color.toFloatBits(batchColor.r, batchColor.g, batchColor.b, batchColor.a * layer.getOpacity());
		float[] vertices = this.vertices;

		TextureRegion region = layer.getTextureRegion();

		if (region == null)
			return;

		// Drawn shifted by the offset like the tile layers; the bounds stay in map coordinates.
		float x = layer.getX() - offsetX;
		float y = layer.getY() - offsetY;
		float x1 = x + region.getRegionWidth();
		float y1 = y + region.getRegionHeight();
		layerBounds.set(layer.getX(), layer.getY(), x1 - x, y1 - y);

		if (viewBounds.contains(layerBounds) || viewBounds.overlaps(layerBounds)) {
			float u1 = region.getU();
			// In a region, V is the top edge and V2 the bottom, so bottom corners take V2.
			float v1 = region.getV2();
			float u2 = region.getU2();
			float v2 = region.getV();

			vertices[X1] = x;
			vertices[Y1] = y;
			vertices[C1] = color;
			vertices[U1] = u1;
			vertices[V1] = v1;

			vertices[X2] = x;
			vertices[Y2] = y1;
			vertices[C2] = color;
			vertices[U2] = u1;
			vertices[V2] = v2;

			vertices[X3] = x1;
			vertices[Y3] = y1;
			vertices[C3] = color;
			vertices[U3] = u2;
			vertices[V3] = v2;

			vertices[X4] = x1;
			vertices[Y4] = y;
			vertices[C4] = color;
			vertices[U4] = u2;
			vertices[V4] = v1;

			batch.draw(region.getTexture(), vertices, 0, 20);
		}
	}

	public void drawTileLayer(Batch batch, TiledMapTileLayer layer, float cameraX, float cameraY) {
		Color batchColor = batch.getColor();
		float color = Color.toFloatBits(batchColor.r, batchColor.g, batchColor.b, batchColor.a * layer.getOpacity());
		int layerWidth = layer.getWidth();
		int layerHeight = layer.getHeight();
		float layerTileWidth = layer.getTileWidth();
		float layerTileHeight = layer.getTileHeight();
		// Only cells touching viewBounds are visited: x 30, width 800 and 64-wide tiles give
		// columns 0 to 13, capped at the layer's last column.
		int col1 = Math.max(0, MathUtils.floor(viewBounds.x / layerTileWidth));
		int col2 = Math.min(layerWidth - 1, MathUtils.ceil((viewBounds.x + viewBounds.width) / layerTileWidth));
		int row1 = Math.max(0, MathUtils.floor(viewBounds.y / layerTileHeight));
		int row2 = Math.min(layerHeight - 1, MathUtils.ceil((viewBounds.y + viewBounds.height) / layerTileHeight));
		// Rows run from the top down, so y starts at the highest visible row and drops one tile
		// height per row.
		float y = row2 * layerTileHeight - offsetY;
		float xStart = col1 * layerTileWidth;
		float[] vertices = this.vertices;

		for (int row = row2; row >= row1; row--) {
			float x = xStart - offsetX;
			for (int col = col1; col <= col2; col++) {
				TiledMapTileLayer.Cell cell = layer.getCell(col, row);
				if (cell == null) {
					// Empty cells still advance x so later cells stay in their columns.
					x += layerTileWidth;
					continue;
				}
				TiledMapTile tile = cell.getTile();
				if (tile != null) {
					boolean flipX = cell.getFlipHorizontally();
					boolean flipY = cell.getFlipVertically();
					int rotations = cell.getRotation();

					TextureRegion region = tile.getTextureRegion();

					float x1 = x + tile.getOffsetX();
					float y1 = y + tile.getOffsetY();
					float x2 = x1 + region.getRegionWidth();
					float y2 = y1 + region.getRegionHeight();

					float u1 = region.getU();
					float v1 = region.getV2();
					float u2 = region.getU2();
					float v2 = region.getV();

					vertices[X1] = x1;
					vertices[Y1] = y1;
					vertices[C1] = color;
					vertices[U1] = u1;
					vertices[V1] = v1;

					vertices[X2] = x1;
					vertices[Y2] = y2;
					vertices[C2] = color;
					vertices[U2] = u1;
					vertices[V2] = v2;

					vertices[X3] = x2;
					vertices[Y3] = y2;
					vertices[C3] = color;
					vertices[U3] = u2;
					vertices[V3] = v2;

					vertices[X4] = x2;
					vertices[Y4] = y1;
					vertices[C4] = color;
					vertices[U4] = u2;
					vertices[V4] = v1;

					// Corners 1 and 2 share u1 and corners 3 and 4 share u2, so swapping across
					// the diagonal mirrors the texture horizontally; the V swap below mirrors it
					// vertically.
					if (flipX) {
						float temp = vertices[U1];
						vertices[U1] = vertices[U3];
						vertices[U3] = temp;
						temp = vertices[U2];
						vertices[U2] = vertices[U4];
						vertices[U4] = temp;
					}
					if (flipY) {
						float temp = vertices[V1];
						vertices[V1] = vertices[V3];
						vertices[V3] = temp;
						temp = vertices[V2];
						vertices[V2] = vertices[V4];
						vertices[V4] = temp;
					}
					if (rotations != 0) {
						// A 90-degree turn moves each corner's texture coordinates to the previous
						// corner, 270 moves them to the next, and 180 swaps opposite corners, the
						// same as both flips.
						switch (rotations) {
						case TiledMapTileLayer.Cell.ROTATE_90: {
							float tempV = vertices[V1];
							vertices[V1] = vertices[V2];
							vertices[V2] = vertices[V3];
							vertices[V3] = vertices[V4];
							vertices[V4] = tempV;

							float tempU = vertices[U1];
							vertices[U1] = vertices[U2];
							vertices[U2] = vertices[U3];
							vertices[U3] = vertices[U4];
							vertices[U4] = tempU;
							break;
						}
						case TiledMapTileLayer.Cell.ROTATE_180: {
							float tempU = vertices[U1];
							vertices[U1] = vertices[U3];
							vertices[U3] = tempU;
							tempU = vertices[U2];
							vertices[U2] = vertices[U4];
							vertices[U4] = tempU;
							float tempV = vertices[V1];
							vertices[V1] = vertices[V3];
							vertices[V3] = tempV;
							tempV = vertices[V2];
							vertices[V2] = vertices[V4];
							vertices[V4] = tempV;
							break;
						}
						case TiledMapTileLayer.Cell.ROTATE_270: {
							float tempV = vertices[V1];
							vertices[V1] = vertices[V4];
							vertices[V4] = vertices[V3];
							vertices[V3] = vertices[V2];
							vertices[V2] = tempV;

							float tempU = vertices[U1];
							vertices[U1] = vertices[U4];
							vertices[U4] = vertices[U3];
							vertices[U3] = vertices[U2];
							vertices[U2] = tempU;
							break;
						}
						}
					}
					batch.draw(region.getTexture(), vertices, 0, 20);
				}
				x += layerTileWidth;
			}
			y -= layerTileHeight;
		}
	}

	public void setMap(TiledMap map) {
		this.map = map;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		viewBounds.set(offsetX, offsetY, getWidth(), getHeight());

		boolean pushed = false;
		if (clipping) {
			// The flush keeps draws already batched from being clipped.
			batch.flush();
			scissorArea.set(getX(), getY(), getWidth(), getHeight());
			ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), scissorArea, scissorOut);
			// If the scissor area is empty nothing is pushed, and the pop below is skipped.
			pushed = ScissorStack.pushScissors(scissorOut);
		}
		super.draw(batch, parentAlpha);

		if (clipping && pushed) {
			batch.flush();
			ScissorStack.popScissors();
		}
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// Copied so the colour restored afterwards is the one from before this group's tint.
		Color oldColor = batch.getColor().cpy();
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

		for (MapLayer layer : map.getLayers()) {
			if (layer.isVisible()) {
				if (layer instanceof TiledMapTileLayer) {
					drawTileLayer(batch, (TiledMapTileLayer) layer, offsetX, offsetY);
				}
				// A tile layer is not an image layer, so after its tiles it also reaches drawLayer
				// for its objects.
				if (layer instanceof TiledMapImageLayer) {
					drawImageLayer(batch, (TiledMapImageLayer) layer, offsetX, offsetY);
				} else {
					drawLayer(batch, layer, offsetX, offsetY);
				}
			}
		}
		batch.setColor(oldColor);
		// Actor children draw after the map, so they appear above it.
		super.drawChildren(batch, parentAlpha);
	}
}

/*
 * Keeps a fixed set of map marker slots, each with a position, state, label and touch box, plus a
 * packed list of extra hit boxes, and draws them over the map. The map-id constructor fills the
 * slots from GameState after loading that map. The no-argument constructor leaves ten empty slots
 * for addMarker. All three draw methods share one bob phase and one blink counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarkers {
	/**
	 * Empty slots hold (-1,-1), and every draw method skips a slot with a negative coordinate.
	 */
	private Point[] positions;
	private byte[] states;
	private String[] labels;
	private int markerCount;
	private Image symbolImage;
	private Image shadowImage;
	private int bobPhase;
	/**
	 * A value of 0 or less draws only a static 16x16 icon; above 0 adds a shadow, a bobbing icon
	 * and a label.
	 */
	public int displayMode;
	private Rect[] bounds;
	/**
	 * Non-null boxes are packed at the front, and only the first hitCount entries are searched.
	 */
	private Rect[] hitBoxes;
	private int drawX;
	private int drawY;
	private int hitCount;
	private int blinkCounter;

	private void syncFromState(int mapId) {
		GameState.loadMap(mapId);
				
		// The array is one slot longer than GameState.points, so the last slot stays empty at
		// (-1,-1).
		int n = GameState.points.length + 1;
		allocate(n);
		int i;
		for (i = 0; i < GameState.points.length; i++)
		{
			if (GameState.points[i] != null)
				states[i] = GameState.states[i];
			if (GameState.sizes[i] == null && GameState.points[i] != null)
				addMarker(i, GameState.points[i].x, GameState.points[i].y, GameState.labels[i]);
		}
		// Walks sizes by index into points, so every non-null size needs a non-null point at the
		// same index.
		for (i = 0; i < GameState.sizes.length; i++) {
			if (GameState.sizes[i] != null)
				addMarker(i, GameState.points[i].x, GameState.points[i].y, GameState.sizes[i].width, GameState.sizes[i].height, GameState.labels[i]);
		}
		if (GameState.extras != null)
		{
			n = GameState.extras.length;
			hitBoxes = new Rect[n];
			for (i = 0; i < n; i++)
				hitBoxes[i] = new Rect(0, 0, 0, 0);
			// pack the non-null boxes at the front of hitBoxes
			Rect[] boxes = GameState.extras;
			for (int k = 0; k < boxes.length; k++)
			{
				if (boxes[k] != null)
				{
					hitBoxes[hitCount] = boxes[k];
					hitCount++;
				}
			}
		}
		GameState.clearPending();
		GameState.clearSelection();
	}
  
	private void allocate(int n)
	{
		positions = new Point[n];
		states = new byte[n];
		labels = new String[n];
		bounds = new Rect[n];
		markerCount = 0;
		try {
			symbolImage = Image.createImage("/symbol.png");
			shadowImage = Image.createImage("/obj/shadow.png");
		} catch (Exception e) {
			System.out.print("IMAGE NOT FOUND");
		}
		for (int i = 0; i < n; i++) {
			positions[i] = new Point(-1, -1);
			states[i] = 0;
			labels[i] = ".";
			// The default touch box is the shadow image plus 4 in each dimension; a 20x10 shadow
			// gives 24x14. The position-only addMarker keeps this size.
			bounds[i] = new Rect(-1, -1, shadowImage.getWidth() + 4, shadowImage.getHeight() + 4);
		}
	}

	public MapMarkers(int mapId)
	{
		bobPhase = 0;
		displayMode = 0;
		drawX = 0;
		drawY = 0;
		hitCount = 0;
		blinkCounter = 0;
		syncFromState(mapId);
	}
  
	public MapMarkers()
	{
		bobPhase = 0;
		displayMode = 0;
		drawX = 0;
		drawY = 0;
		markerCount = 0;
		hitCount = 0;
		blinkCounter = 0;
		symbolImage = null;
		shadowImage = null;
		allocate(10);
	}
  
	public final void release()
	{
		for (int i = 0; i < positions.length; i++)
		{
			positions[i] = null;
			bounds[i] = null;
		}
		positions = null;
		labels = null;
		bounds = null;
		symbolImage = null;
		shadowImage = null;
		GameState.release();
	}
  
	public final int findHitBox(int worldX, int worldY, int offsetX, int offsetY)
	{
		for (int i = 0; i < hitCount; i++) {
			// Probes the point (worldX+11, worldY+29). The result indexes the packed list: with
			// extras {null, A}, a hit in A returns 0, not 1.
			if (hitBoxes[i].contains(worldX + 11, worldY + 34 - 5))
				return i;
		}
		return -1;
	}
  
	private void addMarker(int index, int x, int y, int w, int h, String text)
	{
		if (index < 0)
			return;
		positions[index].x = x;
		positions[index].y = y;
		labels[index] = text;
		// Centers the box on (x,y): with x=100 and w=30 the box runs from 85 to 115.
		bounds[index].x = x - (w >> 1);
		bounds[index].y = y - (h >> 1);
		bounds[index].width = w;
		bounds[index].height = h;
		markerCount++;
	}
  
	public final void addMarker(int index, int x, int y, String text)
	{
		if (index < 0)
			return;
		positions[index].x = x;
		positions[index].y = y;
		labels[index] = text;
		// Width and height keep the allocate default; with a 20x10 shadow and x=100, the box
		// starts at 89 and is 24 wide.
		bounds[index].x = x - (shadowImage.getWidth() >> 1) - 1;
		bounds[index].y = y - (shadowImage.getHeight() >> 1) - 1;
		markerCount++;
	}
  
	public final int findMarkerAt(int worldX, int worldY, int offsetX, int offsetY) {
		for (int i = 0; i < positions.length; i++) {
		    // Probes (worldX+11, worldY+34), 5 lower than findHitBox, and returns the first slot
		    // whose box contains that point.
		    if (bounds[i].contains(worldX + 11,worldY + 34))
		    	return i;
	    }
		return -1;
	}
  
	public final void drawActive(Graphics g, int offsetX, int offsetY)
	{
		for (int i = 0; i < positions.length; i++) {
			drawX = positions[i].x;
			drawY = positions[i].y;
			if ((drawX >= 0) && (drawY >= 0) && (states[i] > 0)) {
				drawX += offsetX;
				drawY += offsetY;
				if (displayMode <= 0) {
					g.drawRegion(symbolImage, 64, 0, 16, 16, 0, drawX, drawY, 3);
			    }
			    else
			    {
			    	// The counter advances once per marker drawn, so with 4 markers drawn per call
			    	// the phase steps every 2 calls, cycling 0, 1, 2 for a bob of up to 2 pixels.
			    	if (tickBlink(8))
			    		bobPhase = ((bobPhase + 1) % 3);
			    	g.drawImage(shadowImage, drawX, drawY, 3);
			    	g.drawRegion(symbolImage, 48, 0, 16, 16, 0, drawX, drawY + bobPhase - 20, 3);
			    	Farm.fontB.drawString(g, labels[i], drawX, drawY + bobPhase - 40, 1);
			    }
			}
		}
	}
  
	public final void drawInactive(Graphics g, int p1, int p2)
	{
		for (int i = 0; i < positions.length; i++) {
			drawX = positions[i].x;
			drawY = positions[i].y;
			if ((drawX >= 0) && (drawY >= 0) && (states[i] <= 0)) {
				drawX += p1;
				drawY += p2;
				if (displayMode <= 0) {
					g.drawRegion(symbolImage, 64, 0, 16, 16, 0, drawX, drawY, 3);
			    }
			    else
			    {
			    	if (tickBlink(8)) {
			    		bobPhase = ((bobPhase + 1) % 3);
			    	}
			    	g.drawImage(shadowImage, drawX, drawY, 3);
			    	g.drawRegion(symbolImage, 48, 0, 16, 16, 0, drawX, drawY + bobPhase - 20, 3);
			        Farm.fontB.drawString(g, labels[i], drawX, drawY + bobPhase - 40, 1);
			    }
			}
		}
	}
  
	public final void drawAll(Graphics g, int p1, int p2)
	{
		// positions is null after release, and this is the only draw method that checks for it.
		if (positions == null) {
		    return;
	    }
	    for (int i = 0; i < positions.length; i++)
	    {
	      drawX = positions[i].x;
	      drawY = positions[i].y;
	      if ((drawX >= 0) && (drawY >= 0))
	      {
	        drawX += p1;
	        drawY += p2;
	        if (tickBlink(4)) {
	        	bobPhase = ((bobPhase + 1) % 3);
	        }
	        g.drawImage(shadowImage, drawX, drawY, 3);
	        g.drawRegion(symbolImage, 48, 0, 16, 16, 0, drawX, drawY + bobPhase - 20, 3);
	        // Unlike the other draw methods, the label here does not bob, and the phase steps
	        // after every 4 markers drawn.
	        Farm.fontB.drawString(g, labels[i], drawX, drawY - 40, 1);
	      }
	    }
	}
	
	// returns true once every 'interval' calls
	private boolean tickBlink(int interval)
	{
		blinkCounter++;
		if (blinkCounter == interval) {
			blinkCounter = 0;
			return true;
		}
		return false;
	}
}

/*
 * Runs a wall-clock countdown that the caller starts and then polls with tick. When the computed
 * remaining time reaches zero, tick blocks the calling thread for about a second, stops the
 * countdown and calls PageMenu.cancel. The class also offers a nearest-neighbour image scaler that
 * copies ARGB pixels into a new image of the requested size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Countdown {

	public int left = 0;
	public int top = 0;
	public int remainingSeconds;
	private long startMillis;	
	public boolean running;
	private long durationSeconds;

	public Countdown(int left, int top) {
		super();
		this.left = left;
		this.top = top;
	}

	public Countdown() {
		super();
	}

	public final void stop() {
		running = false;
	}

	public final void start(long durationSeconds) {
		running = true;
		this.durationSeconds = durationSeconds;
		this.startMillis = System.currentTimeMillis();
	}

	
	/**
	 * Does nothing until start has been called, and nothing after stop.
	 */
	public final void tick() {
		if (!running)
			return;
		long current = System.currentTimeMillis();
		long diff = current - startMillis;
		int sec = (int) (diff / 1000);
		// Remaining time is recomputed from the whole seconds elapsed. For example, start(30) with
		// 12.4 s elapsed gives 30 - 12 = 18. 0 or less (a late tick) enters the finish branch below.
		remainingSeconds =(int)( durationSeconds - sec ); 
		if (remainingSeconds <= 0) {
			// countdown finished; busy-wait about one second before stopping
			long start_delay = System.currentTimeMillis();
			while (true) {
				current = System.currentTimeMillis();
				long diffDelay =  (current - start_delay);
				if (diffDelay > 1000)
					break;
			}
			 
			stop();
			PageMenu.cancel();
		}
	}
	
	  public static Image scaleImage(Image src, int w2, int h2){
	        int w1 = src.getWidth();
	        int h1 = src.getHeight();
	        int[] rgb1 = new int[w1 * h1];
	        int[] rgb2 = new int[w2 * h2];
	        src.getRGB(rgb1, 0, w1, 0, 0, w1, h1);
	        for (int y = 0; y < h2; y++) {
	                // Each target row takes source row y*h1/h2 by integer division. Halving a
	                // 100-pixel height to 50 reads rows 0, 2, 4 and so on.
	                int row = (y * h1 / h2);
	                for (int x = 0; x < w2; x++) {
	                        int col = (x * w1 / w2);
	                        rgb2[(y * w2) + x] = rgb1[(row * w1) + col];
	                }
	        }

	        return Image.createRGBImage(rgb2, w2, h2, true);
	    }

}

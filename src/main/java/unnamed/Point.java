/*
 * Mutable pair of integer coordinates, 0, 0 by default.
 */
package unnamed;

public final class Point
{
	public int x, y;
	
	public Point()
	{
		x = 0;
		y = 0;
	}
	
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}

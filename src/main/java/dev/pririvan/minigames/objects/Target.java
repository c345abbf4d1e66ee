/*
 * Holds a circular target's centre, radius and lifetime timestamps. It also provides geometry
 * tests for touch hits, overlap with another target, and nesting inside a larger one.
 */
package dev.pririvan.minigames.objects;

public class Target {
	private float x, y;
	private long timeBorn, timeKilled;
	private int radius;
	private static final String TAG = Target.class.getSimpleName();
	
	public Target(float x, float y, int r) {
		this.x = x;
		this.y = y;
		radius = r;
	}

	/**
	 * Called instead of the float constructor when all arguments are int. The centre is random in
	 * [r, max - r), so the whole circle lies on screen, e.g. width 500 and radius 50 give x in
	 * [50, 450).
	 */
	public Target(int maxWidth, int maxHeight, int radius) {
		System.out.print(maxWidth+" | "+maxHeight);
		this.x = (float) (radius + Math.random() * (maxWidth - radius * 2));
		this.y = (float) (radius + Math.random() * (maxHeight - radius * 2));
		this.radius = radius;
	}
	public void setLive(){
		timeBorn = System.currentTimeMillis();
	}
	public void setDead(){
		timeKilled = System.currentTimeMillis();
	}
	/**
	 * Difference of the two timestamps; it is 0 if neither was set and negative if only setLive
	 * was called.
	 */
	public long getTimeAlive(){
		return timeKilled - timeBorn;
	}

	/**
	 * Compares squared distances to avoid a square root; a touch exactly on the edge counts as a
	 * hit.
	 */
	public boolean isHit(float touchX, float touchY) {
		return Math.pow(touchX - x, 2) + Math.pow(touchY - y, 2) <= Math.pow(
				radius, 2);
	}
	public boolean isCollison(Target o){
		double rSqr = Math.pow(this.radius+o.radius, 2);
		double xSqr = Math.pow(o.x-this.x, 2);
		double ySqr = Math.pow(o.y-this.y, 2);
		// Strict comparison: radii 20 and 30 with centres 50 apart give 2500 > 2500, which is
		// false, so touching circles do not collide.
		return rSqr > (xSqr + ySqr);
	}
	public boolean isInside(Target TopLevel){
		// Each axis is checked separately, so the centre must lie in a square of half-side R − r
		// around the other centre; for example, R 50 and r 20 allow ±30 on both x and y.
		float adjustedSize = TopLevel.radius - this.radius;
		return (this.x <= TopLevel.getX()+adjustedSize && this.x >= TopLevel.getX()-adjustedSize) && (this.y <= TopLevel.getY() + adjustedSize&&this.y >= TopLevel.getY()-adjustedSize);
	}
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getRadius() {
		return radius;
	}
}

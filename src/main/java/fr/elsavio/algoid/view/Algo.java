package fr.elsavio.algoid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.view.drawable.TextDrawable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Turtle-graphics canvas: drawables are queued in world coordinates whose origin is the view
 * centre, and replayed on every draw.
 */
@SuppressWarnings("deprecation")
public class Algo extends View {

	/**
	 * Default color of the drawable
	 */
	public static final int DEFAULT_COLOR = Color.LTGRAY;

	/**
	 * Default background color of this view
	 */
	public static final int DEFAULT_BG_COLOR = Color.TRANSPARENT;

	/**
	 * Default max drawable object
	 */
	public static final int DEFAULT_MAX_DRAWABLE = 400;

	/**
	 * Default text size for the algo text method
	 */
	public static final int DEFAULT_TEXT_SIZE = 20;

	/**
	 * Resource id of the turtle bitmap
	 */
	public static final int RESOURCE_TURTLE_BITMAP = R.drawable.ic_tip;

	/**
	 * Font name to render the text
	 */
	public static final String FONT = "fonts/emulogic.ttf";

	/**
	 * Multiplier to apply on the stroke of path and curve
	 */
	public static final float STROCK_WIDTH_FACTOR = 5f;

	/**
	 * current X coordinate of the turtle
	 */
	private float turtleX;

	/**
	 * current Y coordinate of the turtle
	 */
	private float turtleY;

	/**
	 * current rotation angle
	 */
	private float angle;

	/**
	 * Turtle bitmap
	 */
	private Bitmap turtle;

	/**
	 * Center offset of the turtle on the X axis
	 */
	private float turtleCenterX;

	/**
	 * Center offset of the turtle on the Y axis
	 */
	private float turtleCenterY;

	/**
	 * Bitmap library
	 */
	private TreeMap<Integer, Bitmap> sprites;

	/**
	 * Is turtle visible ?
	 */
	private boolean visible;

	/**
	 * current algo color
	 */
	private int currentColor;

	/**
	 * current algo background color
	 */
	private int currentBgColor;

	/**
	 * current text font size
	 */
	private int textSize;

	/**
	 * Text font
	 */
	private Typeface font;

	/**
	 * Current alpha channel
	 */
	private int currentAlpha;

	/**
	 * stroke width of the Path
	 */
	private float currentStrokeWidth;

	/**
	 * Max number of Drawable allowed
	 */
	private int maxDrawable;

	/**
	 * Counter of Drawable by display frame
	 */
	private int drawablePerFrameCount = 0;

	/**
	 * In order to render round corner path
	 */
	private CornerPathEffect round = new CornerPathEffect(360);

	/**
	 * Default Rendering paint
	 */
	private Paint defaultPaint;

	/**
	 * Height of the canvas
	 */
	private int height;

	/**
	 * Center of the "world" on the X Axis
	 */
	private float centerX;

	/**
	 * Center of the "world" on the Y Axis
	 */
	private float centerY;

	/**
	 * Draw graphics queue
	 */
	private LinkedList<Drawable> graphics;

	/**
	 * Init Foreground color
	 */
	private int initColor;

	/**
	 * Init background color.
	 */
	private int initBgColor;

	/**
	 * via the interface define in this class user is able to interact with the canvas
	 */
	private List<OnTouchListener> onTouchListeners;

	/**
	 * Sensor controller queue
	 */
	private List<SensorEvent> sensorEvents;

	/**
	 * Constructor to use when creating {@link fr.elsavio.algoid.view.Algo} from code
	 *
	 * @param context The Context the views is running in, through which it can
	 to access the current theme, resources, etc.
	 */
	public Algo(Context context) {
		super(context);
		this.initColor = DEFAULT_COLOR;
		this.initBgColor = DEFAULT_BG_COLOR;
		this.instancing();
	}

	/**
	 * Constructor that is called when inflating {@link fr.elsavio.algoid.view.Algo} from XML. This is called when a {@link fr.elsavio.algoid.view.Algo} is being constructed from an
	 * XML file, supplying attributes that were specified in the XML file. This version uses a default style of 0, so the
	 * only attribute values applied are those in the Context's Theme and the given AttributeSet.
	 *
	 * @param context The mContext in which the {@link fr.elsavio.algoid.view.Algo} was inflated
	 * @param attrs   The attributes of the XML tag that is inflating the view
	 */
	public Algo(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = this.getContext()
				.obtainStyledAttributes(attrs, R.styleable.ide);
		// Index 0 and 1 are the first two attributes of the styleable; the order must match its
		// declaration.
		this.initColor = a.getColor(0, DEFAULT_COLOR);
		this.initBgColor = a.getColor(1, DEFAULT_BG_COLOR);
		a.recycle();
		this.instancing();
	}

	/**
	 * Add an OnTouchListener event.
	 *
	 * @param listener Event handler
	 * @see fr.elsavio.algoid.view.Algo#setOnTouchListener(View.OnTouchListener)
	 */
	public void addOnTouchListener(OnTouchListener listener) {
		this.onTouchListeners.add(listener);
	}

	/**
	 * Remove a OnTouchListener event.
	 *
	 * @param listener Event handler
	 * @see fr.elsavio.algoid.view.Algo#setOnTouchListener(View.OnTouchListener)
	 */
	public void removeOnTouchListener(OnTouchListener listener) {
		this.onTouchListeners.remove(listener);
	}

	/**
	 * Remove all added interactions
	 */
	public void clearEvents() {
		this.onTouchListeners.clear();
		for (int i = 0, slen = this.sensorEvents.size(); i < slen; i++) {
			this.sensorEvents.get(i)
					.stopListening();
		}
		this.sensorEvents.clear();
	}

	/**
	 * Get X coordinate of the turtle
	 *
	 * @return X coordinate
	 */
	public float getTurtleX() {
		return this.turtleX;
	}

	/**
	 * Get Y coordinate of the turtle
	 *
	 * @return Y coordinate
	 */
	public float getTurtleY() {
		return this.turtleY;
	}

	/**
	 * Get the current rotation angle
	 *
	 * @return Rotation angle
	 */
	public float getAngle() {
		return this.angle;
	}

	/**
	 * Get Height of the panel
	 *
	 * @return height of the panel
	 */
	public int getLayoutHeight() {
		return this.height;
	}

	/**
	 * Initialize default algo parameters
	 */
	private final void instancing() {
		this.font = Typeface.createFromAsset(this.getContext()
				.getAssets(), FONT);
		this.onTouchListeners = new LinkedList<OnTouchListener>();
		this.turtle = BitmapFactory.decodeResource(this.getResources(), RESOURCE_TURTLE_BITMAP);
		this.turtleCenterX = this.turtle.getWidth() / 2f;
		// The extra 5 pixels shift the pivot below the bitmap centre, so the turtle rotates around
		// that point.
		this.turtleCenterY = this.turtle.getHeight() / 2f + 5;
		this.graphics = new LinkedList<Drawable>();
		this.sensorEvents = new ArrayList<SensorEvent>();
		this.sprites = new TreeMap<Integer, Bitmap>();
		this.initialize();

		// Registered on super because this class's setOnTouchListener ignores its argument;
		// returning true keeps the gesture stream coming.
		super.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Algo.this.fireOnTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Initialize Algo to start value
	 */
	public final void initialize() {
		// Angle 0 points up, because go and jump subtract 90 degrees before using cos and sin.
		this.turtleX = this.turtleY = this.angle = 0;
		this.visible = true;
		this.graphics.clear();
		this.sprites.clear();
		this.currentColor = this.initColor;
		this.currentBgColor = this.initBgColor;
		this.currentAlpha = 255;
		this.currentStrokeWidth = 1;
		this.maxDrawable = DEFAULT_MAX_DRAWABLE;
		this.drawablePerFrameCount = 0;
		this.textSize = DEFAULT_TEXT_SIZE;
		this.invalidate();

		// The paint is rebuilt on each reset, so it stays valid even when initialize runs before
		// the first draw.
		this.defaultPaint = new Paint();
		this.defaultPaint.setAntiAlias(true);
		this.defaultPaint.setFilterBitmap(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.centerX = this.getWidth() / 2f;
		this.centerY = this.getHeight() / 2f;
		// A zero height during a transient layout would otherwise overwrite the last usable
		// height.
		if (this.getHeight() > 0)
			this.height = this.getHeight();
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.currentBgColor);
		canvas.drawRect(0f, 0f, this.getWidth(), this.getHeight(), paint);

		// All queued drawables were built with coordinates relative to the centre, so the origin
		// must move first.
		canvas.translate(this.centerX, this.centerY);

		for (int i = 0, ilen = this.graphics.size(); i < ilen; i++) {
			final Drawable d = this.graphics.get(i);
			d.draw(canvas);
		}

		if (this.visible) {
			Matrix matrix = new Matrix();
			// Order matters: shift the pivot to the bitmap's origin, rotate about it, then place
			// it at the turtle.
			matrix.preTranslate(-this.turtleCenterX, -this.turtleCenterY);
			matrix.postRotate(this.angle);
			matrix.postTranslate(this.turtleX, this.turtleY);
			canvas.drawBitmap(this.turtle, matrix, this.defaultPaint);
		}
	}

	/**
	 * Intentionally ignores external listeners so the internal one installed in instancing stays;
	 * use addOnTouchListener instead.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {

	}

	/**
	 * Handle sensor events
	 *
	 * @param manager  Sensor manager
	 * @param listener Event handler
	 */
	public void addSensorListener(SensorManager manager, SensorEventListener listener) {
		SensorEvent sensorEvent = new SensorEvent(manager, listener);
		this.sensorEvents.add(sensorEvent);
	}

	/**
	 * Handle sensor events
	 *
	 * @param sensorType sensor type
	 * @param delay      time in microseconds, or predefined value
	 * @param listener   Event handler
	 * @see android.hardware.SensorManager#registerListener(SensorEventListener, Sensor, int)
	 */
	public void addSensorListener(int sensorType, int delay, SensorEventListener listener) {
		final SensorManager sm = (SensorManager) this.getContext()
				.getSystemService(Context.SENSOR_SERVICE);
		final Sensor sensor = sm.getDefaultSensor(sensorType);

		// Register the listener
		sm.registerListener(listener, sensor, delay);
		this.addSensorListener(sm, listener);
	}

	/**
	 * Remove a sensor listener.
	 *
	 * @param manager  Sensor manager
	 * @param listener Event handler
	 */
	public void removeSensorListener(SensorManager manager, SensorEventListener listener) {
		for (int i = 0, slen = this.sensorEvents.size(); i < slen; i++) {
			final SensorEvent sensorEvent = this.sensorEvents.get(i);
			if (sensorEvent.getManager()
					.equals(manager) && sensorEvent.getListener()
					.equals(listener)) {
				Log.e("SENSOR", "REMOVED");
				// Removing inside an index loop requires the index and length adjustment below.
				this.sensorEvents.remove(sensorEvent);
				sensorEvent.stopListening();
				// the list shrank, stay on the same index
				i--;
				slen--;
			}
		}
	}

	/**
	 * Remove a sensor listener.
	 *
	 * @param sensorType sensor type
	 * @param listener   Event handler
	 */
	public void removeSensorListener(int sensorType, SensorEventListener listener) {
		final SensorManager sm = (SensorManager) this.getContext()
				.getSystemService(Context.SENSOR_SERVICE);
		// sensorType is unused; every entry with this listener on the system manager is removed.
		this.removeSensorListener(sm, listener);
	}

	/**
	 * Add a drawable object to the drawable queue
	 *
	 * @param graphic Drawable object
	 */
	private void addGraphic(Drawable graphic) {
		// A limit of zero or below stores nothing but still counts the call, which is how
		// autoClear measures one frame's output.
		if (this.maxDrawable > 0) {
			// Oldest shapes are dropped first, so the queue keeps the most recent maxDrawable
			// items; a lowered limit trims several at once.
			while (this.graphics.size() >= this.maxDrawable) {
				this.graphics.removeFirst();
			}
			this.graphics.add(graphic);
		}
		this.drawablePerFrameCount += 1;
	}

	/**
	 * Add a ShapePath object to the drawable queue
	 *
	 * @param pathShape Path to render
	 * @param style     Style
	 */
	private void addPath(Path pathShape, Paint.Style style) {
		ShapeDrawable shape = new ShapeDrawable(new PathShape(pathShape, 1f, 1f));
		this.applyStyle(shape);

		final Paint paint = shape.getPaint();
		paint.setStyle(style);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// PathShape was given a 1x1 standard size, so 1x1 bounds draw the path at its own
		// coordinates without scaling.
		shape.setBounds(0, 0, 1, 1);
		this.addGraphic(shape);
	}

	/**
	 * Add a Curve to the drawable queue
	 *
	 * @param path  Path
	 * @param style Style
	 */
	private void addCurve(Path path, Paint.Style style) {
		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 1f, 1f));
		this.applyStyle(shape);

		final Paint paint = shape.getPaint();
		paint.setStyle(style);
		paint.setPathEffect(this.round);
		shape.setBounds(0, 0, 1, 1);
		this.addGraphic(shape);
	}

	/**
	 * Apply the current style on the Shape
	 *
	 * @param shape Shape to draw
	 */
	private void applyStyle(ShapeDrawable shape) {
		shape.getPaint()
				.setStrokeCap(Paint.Cap.ROUND);
		shape.getPaint()
				.setColor(this.currentColor);
		shape.getPaint()
				.setAlpha(this.currentAlpha);
		shape.getPaint()
				.setStrokeWidth(this.currentStrokeWidth * STROCK_WIDTH_FACTOR);
	}

	/**
	 * Create a rectangle centered on the turtle
	 *
	 * @param width  Width of the rectangle
	 * @param height Height of the rectangle
	 * @return The rectangle
	 */
	private RectF createRectangle(float width, float height) {
		final float w = width / 2f;
		final float h = height / 2f;
		return new RectF(this.turtleX - w, this.turtleY - h, this.turtleX + w, this.turtleY + h);
	}

	/**
	 * Handle Touch event
	 *
	 * @param event Motion even
	 * @see #addOnTouchListener(OnTouchListener)
	 * @see #removeOnTouchListener(OnTouchListener)
	 */
	private void fireOnTouchEvent(MotionEvent event) {
		// The event is rewritten in place to world coordinates, e.g. a tap at (100,200) in a
		// 200x400 view becomes (0,0).
		event.setLocation(event.getX() - this.centerX, event.getY() - this.centerY);
		for (int i = 0, ilen = this.onTouchListeners.size(); i < ilen; i++) {
			this.onTouchListeners.get(i)
					.onTouch(this, event);
		}
	}

	/**
	 * Clear the canvas and move the turtle back to the origin
	 */
	public void clear() {
		this.graphics.clear();
		this.turtleX = 0;
		this.turtleY = 0;
		this.invalidate();
	}

	/**
	 * Synchronized task. Limits the drawable queue to the number of drawables added since the previous call, then
	 * resets that counter.
	 */
	public final synchronized void autoClear() {
		// After a frame that added 3 shapes, only the last 3 are kept; a frame that added none
		// sets the limit to 0, so later shapes are not stored.
		this.maxDrawable = this.drawablePerFrameCount;
		this.drawablePerFrameCount = 0;
	}

	/**
	 * Remove the very first drawable object
	 */
	public void removeFirst() {
		if (!this.graphics.isEmpty()) {
			this.graphics.removeFirst();
		}
	}

	/**
	 * Remove the very last drawable object
	 */
	public void removeLast() {
		if (!this.graphics.isEmpty()) {
			this.graphics.removeLast();
		}
	}

	/**
	 * Get the current drawing color
	 *
	 * @return current drawing color
	 */
	public int getColor() {
		return this.currentColor;
	}

	/**
	 * Set the current drawing color
	 *
	 * @param currentColor The current drawing color
	 */
	public void setColor(int currentColor) {
		this.currentColor = currentColor;
	}

	/**
	 * Set the current alpha color component.
	 *
	 * @param currentAlpha The current alpha value
	 */
	public void setCurrentAlpha(float currentAlpha) {
		// Only the upper end is clamped; 0.5 gives 127, while negative input yields a negative
		// alpha.
		this.currentAlpha = (int) (255f * (currentAlpha > 1 ? 1 : currentAlpha));
	}

	/**
	 * Get the current background color
	 *
	 * @return Current background color
	 */
	public int getBgColor() {
		return this.currentBgColor;
	}

	/**
	 * Set the current background color
	 *
	 * @param currentBgColor The current background color
	 */
	public void setBgColor(int currentBgColor) {
		this.currentBgColor = currentBgColor;
		this.invalidate();
	}

	/**
	 * Get the width of the stroke statement
	 *
	 * @return Width of the stroke
	 */
	public float getStrockWidth() {
		return this.currentStrokeWidth;
	}

	/**
	 * Set the current width of the stroke statement. It is multiplied by {@link #STROCK_WIDTH_FACTOR} when drawing.
	 *
	 * @param currentStrockWidth The width of the stroke
	 */
	public void setStrockWidth(float currentStrockWidth) {
		this.currentStrokeWidth = currentStrockWidth;
	}

	/**
	 * Set the number of shape allowed on the canvas
	 *
	 * @param max Max number of drawable
	 */
	public void setMaxDrawable(int max) {
		// Values below 1 become 1, so callers cannot disable storage here, unlike autoClear.
		this.maxDrawable = max < 1 ? 1 : max;
	}

	/**
	 * Hide the turtle
	 */
	public void hide() {
		this.visible = false;
		this.invalidate();
	}

	/**
	 * Show the turtle
	 */
	public void show() {
		this.visible = true;
		this.invalidate();
	}

	/**
	 * Move the turtle to an absolute position
	 *
	 * @param x X coordinate
	 * @param y Y coordinate
	 */
	public void goTo(float x, float y) {
		this.turtleX = x;
		this.turtleY = y;
		this.invalidate();
	}

	/**
	 * Move the turtle to an absolute position and draw a line between the current position and the absolute position
	 * reached.
	 *
	 * @param x X coordinate
	 * @param y Y coordinate
	 */
	public void lineTo(float x, float y) {
		Path path = new Path();
		path.moveTo(this.turtleX, this.turtleY);
		path.lineTo(x, y);

		this.addPath(path, Paint.Style.STROKE);
		this.turtleX = x;
		this.turtleY = y;
		this.invalidate();
	}

	/**
	 * Turn the turtle of an absolute number of degree
	 *
	 * @param angle Number of degree to turn
	 */
	public void rotate(float angle) {
		this.angle = angle;
		this.invalidate();
	}

	/**
	 * Move the turtle of a given distance in the direction it is turned at, drawing a line between start-point and
	 * end-point.
	 *
	 * @param distance A distance to walk
	 */
	public void go(float distance) {
		// The 90-degree shift makes angle 0 move toward negative Y, i.e. up on screen; distance 10
		// at angle 90 moves +10 on X.
		final float tx = (float) (this.turtleX + distance * Math.cos(Math.toRadians(this.angle - 90f)));
		final float ty = (float) (this.turtleY + distance * Math.sin(Math.toRadians(this.angle - 90f)));
		this.lineTo(tx, ty);
	}

	/**
	 * Move the turtle of a given distance in the direction it is turned at without drawing a line between start-point
	 * and end-point.
	 *
	 * @param distance Distance you want to pass. Zero is nothing, Positive is turtle front, Negative is turtle back
	 */
	public void jump(float distance) {
		final float tx = (float) (this.turtleX + distance * Math.cos(Math.toRadians(this.angle - 90f)));
		final float ty = (float) (this.turtleY + distance * Math.sin(Math.toRadians(this.angle - 90f)));
		this.goTo(tx, ty);
	}

	/**
	 * Draw a circle of radius on center of the turtle
	 *
	 * @param radius radius of the circle
	 * @param style  Style to use
	 */
	public void circle(float radius, Paint.Style style) {
		Path path = new Path();
		path.addCircle(this.turtleX, this.turtleY, radius, Path.Direction.CW);

		this.addPath(path, style);
		this.invalidate();
	}

	/**
	 * Draw an oval on center of the turtle. The oval becomes a circle when w equals h.
	 *
	 * @param width  The width of the oval
	 * @param height The height of the oval
	 * @param style  The style of the path
	 */
	public void oval(float width, float height, Paint.Style style) {
		Path path = new Path();
		path.addOval(this.createRectangle(width, height), Path.Direction.CW);
		this.path(path, style);
	}

	/**
	 * Draw a rectangle on center of the turtle
	 *
	 * @param width  The width of the rect
	 * @param height The height of the rect
	 * @param style  The style of the path
	 */
	public void rect(float width, float height, Paint.Style style) {
		Path path = new Path();
		path.addRect(this.createRectangle(width, height), Path.Direction.CW);
		this.path(path, style);
	}

	/**
	 * Draw a path in the current position
	 *
	 * @param pathShape point list
	 * @param style     Style of the path
	 */
	public void path(Path pathShape, Paint.Style style) {
		Matrix matrix = new Matrix();
		// Rotates the path around the turtle position by the current angle; the caller's Path
		// object is modified.
		matrix.preTranslate(-this.turtleX, -this.turtleY);
		matrix.postRotate(this.angle);
		matrix.postTranslate(this.turtleX, this.turtleY);
		pathShape.transform(matrix);

		this.addPath(pathShape, style);
		this.invalidate();
	}

	/**
	 * Draw a curve compose in relative position
	 *
	 * @param path  Point list
	 * @param style Style of the curve
	 */
	public void curve(final Path path, final Paint.Style style) {
		Matrix matrix = new Matrix();
		matrix.preTranslate(-this.turtleX, -this.turtleY);
		matrix.postRotate(this.angle);
		matrix.postTranslate(this.turtleX, this.turtleY);
		path.transform(matrix);

		this.addCurve(path, style);
		this.invalidate();
	}

	/**
	 * Write a text at the current coordinate of the turtle
	 *
	 * @param text string to render
	 */
	public void text(final String text) {
		TextDrawable textDrawable = new TextDrawable(this.turtleX, this.turtleY, text);
		textDrawable.setTypeface(this.font);
		textDrawable.setTextSize(this.textSize);
		textDrawable.setColor(this.currentColor);
		textDrawable.setBounds(0, 0, 1, 1);

		this.addGraphic(textDrawable);
		this.invalidate();
	}

	/**
	 * Get the current font size
	 *
	 * @return Current font size
	 */
	public int getTextSize() {
		return this.textSize;
	}

	/**
	 * Set the current font size
	 *
	 * @param textSize font size of the next text() call
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Create a sprite bitmap
	 *
	 * @param colors Integer array [0-2^32] of pixel color 0xAARRGGBB
	 * @param width  Width of the image
	 * @param scale  Multiplier to apply to each pixel
	 * @return Sprite id
	 */
	public int createSprite(int[] colors, int width, int scale) {

		// Ids follow the highest one in use, so a new sprite never replaces an existing one.
		final int id = this.sprites.isEmpty() ? 0 : this.sprites.lastKey() + 1;
		// Integer division drops trailing pixels that do not fill a row; width 0 would throw.
		final int height = colors.length / width;
		Bitmap bmp = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		// Scaling without filtering keeps pixel-art edges sharp; scale 3 turns an 8x8 sprite into
		// 24x24.
		bmp = Bitmap.createScaledBitmap(bmp, width * scale, height * scale, false);
		this.sprites.put(id, bmp);
		return id;
	}

	/**
	 * Remove a sprite with the give id
	 *
	 * @param id id of the sprite
	 */
	public void removeSprite(int id) {
		if (this.sprites.containsKey(id)) {
			this.sprites.remove(id);
		}
	}

	/**
	 * Render a sprite store in the sprite library
	 *
	 * @param id id of the sprite in the library
	 */
	public void sprite(int id) {
		if (this.sprites.containsKey(id)) {

			final int w = this.sprites.get(id)
					.getWidth();
			final int h = this.sprites.get(id)
					.getHeight();
			// Centres the sprite on the turtle; the cast truncates toward zero before halving
			// width is subtracted.
			final int x = (int) this.turtleX - w / 2;
			final int y = (int) this.turtleY - h / 2;

			BitmapDrawable sprite = new BitmapDrawable(this.sprites.get(id));
			sprite.setBounds(x, y, x + w, y + h);

			this.addGraphic(sprite);
			this.invalidate();
		}
	}

	/**
	 * Get the width of the a sprite
	 *
	 * @param id id of the sprite
	 * @return Width of the sprite
	 */
	public int getSpriteWidth(int id) {
		return this.sprites.containsKey(id) ? this.sprites.get(id)
				.getWidth() : 0;
	}

	/**
	 * Simple Data object that store the couple {@link SensorManager} and {@link SensorEventListener}
	 */
	private static class SensorEvent {
		private SensorManager manager;
		private SensorEventListener listener;

		/**
		 * @return the manager
		 */
		public SensorManager getManager() {
			return this.manager;
		}

		/**
		 * @return the listener
		 */
		public SensorEventListener getListener() {
			return this.listener;
		}

		/**
		 * @param manager  the manager to set
		 * @param listener the listener to set
		 */
		public SensorEvent(SensorManager manager, SensorEventListener listener) {
			this.manager = manager;
			this.listener = listener;
		}

		public void stopListening() {
			this.manager.unregisterListener(this.listener);
		}
	}
}

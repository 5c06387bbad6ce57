/*
 * Draws a line graph of values on a canvas, with a title, horizontal labels under each point and
 * vertical labels at evenly spaced grid lines. onDraw first sizes the plot from the widest
 * vertical label and the text size. It then finds the value range and draws the title, the grid
 * with its labels, and finally the points joined by line segments. The paint is shared by every
 * step, so each step sets its own colour, alignment and stroke width before drawing.
 */
package com.seltatia.mathsworkout.model.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws values as a line over the horizontal labels, with the vertical labels down the left side
 * from top to bottom and the title above. The smallest value is drawn at the top, where the first
 * vertical label stands.
 */
public class GraphView extends View {

	public static final boolean LINE = true;

	/**
	 * One Paint serves every draw call, so its colour, alignment and stroke width stay as the last
	 * step left them.
	 */
	private final Paint paint = new Paint();
	private final float[] values;
	private final String title;
	private final String[] horlabels;
	private final String[] verlabels;

	public GraphView(Context context, float[] values, String title, String[] horlabels, String[] verlabels, boolean type) {
		super(context);
		this.values = values;
		this.title = title;
		this.horlabels = horlabels;
		this.verlabels = verlabels;
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Gives 12 density-independent pixels in screen pixels, so the text keeps its size across
		// screen densities.
		float textSize = 12 * getResources().getDisplayMetrics().density;
		paint.setTextSize(textSize);
		// Leaves two text heights above the plot for the title and below it for the horizontal
		// labels.
		float border = textSize * 2;
		float labelWidth = 0;
		for (String label : verlabels) {
			labelWidth = Math.max(labelWidth, paint.measureText(label));
		}
		// The left margin is the widest vertical label plus one text size of gap.
		float left = labelWidth + textSize;
		float top = border;
		float graphWidth = getWidth() - left - textSize;
		float graphHeight = getHeight() - top - border;

		float min = Float.MAX_VALUE;
		// Starts from -Float.MAX_VALUE, because Float.MIN_VALUE is the smallest positive float,
		// not the most negative one.
		float max = -Float.MAX_VALUE;
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		float range = max - min;

		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, left + graphWidth / 2, top - textSize / 2, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < verlabels.length; i++) {
			// Spaces the labels evenly from top to bottom; with a single label, max(1, …) avoids a
			// division by zero and puts it at the top.
			float y = top + graphHeight * i / Math.max(1, verlabels.length - 1);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, y, left + graphWidth, y, paint);
			paint.setColor(Color.BLACK);
			// Adding a third of the text size drops the baseline so the label sits roughly centred
			// on its grid line.
			canvas.drawText(verlabels[i], 0, y + textSize / 3, paint);
		}

		paint.setTextAlign(Paint.Align.CENTER);
		float step = graphWidth / Math.max(1, values.length - 1);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < values.length; i++) {
			// A single value has no step, so it is centred horizontally.
			float x = left + (values.length == 1 ? graphWidth / 2 : step * i);
			// The smallest value maps to the top of the plot: with min 2, max 6 and a 100-pixel
			// plot, the value 4 is drawn 50 pixels below the top. When all values are equal, the
			// line runs through the middle.
			float y = top + (range == 0 ? graphHeight / 2 : graphHeight * (values[i] - min) / range);
			paint.setColor(Color.BLACK);
			// There must be at least one horizontal label for each value.
			canvas.drawText(horlabels[i], x, top + graphHeight + textSize * 1.5f, paint);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 4, paint);
			// Resets the stroke to 1 so the next point's label and the thin lines of later draws
			// are not drawn at width 3.
			paint.setStrokeWidth(1);
			lastX = x;
			lastY = y;
		}
	}
}

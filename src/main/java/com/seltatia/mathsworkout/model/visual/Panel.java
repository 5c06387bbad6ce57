package com.seltatia.mathsworkout.model.visual;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.seltatia.mathsworkout.SpaceBlaster;

/**
 * The view Space Blaster runs in. While it is attached, a game-loop thread, apart from the GUI
 * Handler, calls game.tick about thirty times a second and asks for a redraw; onDraw calls
 * game.draw. A tap while the game is paused resumes it.
 */
public class Panel extends View {
	private final SpaceBlaster activity;
	private final VisualMathsGame game;
	private Thread gameLoop;
	private volatile boolean running;

	public Panel(SpaceBlaster activity, VisualMathsGame game) {
		super(activity);
		this.activity = activity;
		this.game = game;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		running = true;
		gameLoop = new Thread(new Runnable() {
			public void run() {
				while (running) {
					game.tick(getHeight(), getWidth());
					postInvalidate();
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "SpaceBlaster game loop");
		gameLoop.setDaemon(true);
		gameLoop.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		gameLoop.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		game.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && game.isPaused()) {
			activity.unPauseGame();
		}
		return true;
	}
}

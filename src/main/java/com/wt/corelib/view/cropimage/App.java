package com.wt.corelib.view.cropimage;

/**
 * Holds the activity of a crop screen.
 */
public class App<T> {
	private final T activity;

	public App(T activity) {
		this.activity = activity;
	}
}

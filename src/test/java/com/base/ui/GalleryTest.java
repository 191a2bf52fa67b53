/*
 * Checks the 3D transforms that GalleryScal and GalleryCover give their children, by shadowing
 * android.graphics.Camera so each translate call is recorded as "x,y,z" text. moves() lays out a
 * 100 px child around a given centre in a 600 px wide gallery, asks the gallery for that child's
 * static transformation and returns the recorded translations in call order.
 */
package com.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Camera;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.RecordingCamera.class)
public class GalleryTest {

	/** The host renders no 3D camera: this records the moves the galleries ask of it. */
	@Implements(Camera.class)
	public static class RecordingCamera {
		/**
		 * Static and shared by all galleries, so moves() clears it before each measurement.
		 */
		static final List<String> moves = new ArrayList<String>();

		@Implementation
		protected void translate(float x, float y, float z) {
			moves.add(x + "," + y + "," + z);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** The camera moves for a 100 px child whose centre lies at x; the gallery's centre is at 300. */
	private static List<String> moves(Gallery gallery, int x) {
		ImageView child = new ImageView(gallery.getContext());
		child.setLayoutParams(new Gallery.LayoutParams(100, 100));
		// Left and right are x - 50 and x + 50, so the child's centre is exactly x.
		child.layout(x - 50, 0, x + 50, 100);
		RecordingCamera.moves.clear();
		Transformation t = new Transformation();
		// Must return true and set a matrix type; a Gallery applies a child's static
		// transformation only when it does.
		assertTrue(gallery instanceof GalleryCover ? ((GalleryCover) gallery).getChildStaticTransformation(child, t)
				: ((GalleryScal) gallery).getChildStaticTransformation(child, t));
		assertEquals(Transformation.TYPE_MATRIX, t.getTransformationType());
		return new ArrayList<String>(RecordingCamera.moves);
	}

	private static <G extends Gallery> G sized(G gallery) {
		// A width of 600 puts the gallery's centre at 300.
		gallery.layout(0, 0, 600, 200);
		return gallery;
	}

	@Test
	public void scalPushesChildrenBackByDistanceUpToTheMaximum() {
		GalleryScal gallery = sized(new GalleryScal(app));
		// First a move out by 120, then a depth that grows with distance from the centre: -120 at
		// the centre, 30 at 50 px on either side, 180 at 200 px.
		assertEquals(Arrays.asList("0.0,0.0,120.0", "0.0,0.0,-120.0"), moves(gallery, 300));
		assertEquals(Arrays.asList("0.0,0.0,120.0", "0.0,0.0,30.0"), moves(gallery, 250));
		assertEquals(Arrays.asList("0.0,0.0,120.0", "0.0,0.0,30.0"), moves(gallery, 350));
		assertEquals(Arrays.asList("0.0,0.0,120.0", "0.0,0.0,180.0"), moves(gallery, 500));
	}

	@Test
	public void coverTurnsSidesApartAndCurvesInCircleMode() {
		GalleryCover gallery = sized(new GalleryCover(app));
		// The centre child gets y 5 and z -140; children 100 px to the left and right get the same
		// y and z, but x 50 and -25.
		assertEquals(Arrays.asList("0.0,5.0,-140.0"), moves(gallery, 300));
		assertEquals(Arrays.asList("50.0,-10.0,-40.0"), moves(gallery, 200));
		assertEquals(Arrays.asList("-25.0,-10.0,-40.0"), moves(gallery, 400));

		gallery.setCircleMode(true);
		// Circle mode adds a second translate on y: 155 at 50 px from the centre, 130 at 100 px.
		assertEquals(Arrays.asList("25.0,-2.5,-90.0", "0.0,155.0,0.0"), moves(gallery, 250));
		assertEquals(Arrays.asList("50.0,-10.0,-40.0", "0.0,130.0,0.0"), moves(gallery, 200));
		// With five children, drawing step 2 draws child index 4.
		assertEquals(4, gallery.getChildDrawingOrder(5, 2));
	}
}

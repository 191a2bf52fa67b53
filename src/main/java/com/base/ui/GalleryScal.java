/*
 * Gallery that pushes each child back in depth in proportion to its distance from the center.
 * onSizeChanged caches the center of the padded area. getChildStaticTransformation, enabled by
 * each constructor, turns a child's offset into an angle clamped to ±mMaxRotationAngle and hands
 * its magnitude to transformImageBitmap, which applies only a z translation. The casts require
 * every child to be an ImageView.
 */
package com.base.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryScal extends Gallery {
  
  private Camera mCamera = new Camera();

  private int mMaxRotationAngle = 60;

  private int mMaxZoom = -120;
  
  private int mCoveflowCenter;
  
  public GalleryScal(Context context) {
    super(context);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryScal(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryScal(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.setStaticTransformationsEnabled(true);
  }

  public int getMaxZoom() {
    return mMaxZoom;
  }

  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
    final int childCenter = getCenterOfView(child);
    final int childWidth = child.getWidth();
    int rotationAngle = 0;

    t.clear();
    t.setTransformationType(Transformation.TYPE_MATRIX);

    if (childCenter == mCoveflowCenter) {
      transformImageBitmap((ImageView) child, t, 0);
    } else {
      // E.g. center 240, child center 360 and width 120 give (-120 / 120) * 60 = -60; a child 240
      // px away gives -120, which the clamp turns into -60.
      rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle); 
      if (Math.abs(rotationAngle) > mMaxRotationAngle) {
        rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
      }
      transformImageBitmap((ImageView) child, t, Math.abs(rotationAngle));
    }
    return true;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mCoveflowCenter = getCenterOfCoverflow();
    super.onSizeChanged(w, h, oldw, oldh);
  }


  public void setMaxZoom(int maxZoom) {
    mMaxZoom = maxZoom;
  }

  private int getCenterOfCoverflow() {
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
  }

  private static int getCenterOfView(View view) {
    return view.getLeft() + view.getWidth() / 2;
  }

  private void transformImageBitmap(ImageView child, Transformation t, int rotationAngle) {
    // The Camera is shared by all children, so save and restore keep each child's translations
    // from adding up.
    mCamera.save();

    final Matrix imageMatrix = t.getMatrix();
    final int imageHeight = child.getLayoutParams().height;
    final int imageWidth = child.getLayoutParams().width;
    final int rotation = Math.abs(rotationAngle);

    
    mCamera.translate(0.0f, 0.0f , -mMaxZoom);
    // The two z moves add up to 5 * rotation, so mMaxZoom cancels out: 0 for the centered child,
    // 300 at the 60 clamp.
    mCamera.translate(0.0f, 0.0f , mMaxZoom+rotation*5);

    mCamera.getMatrix(imageMatrix);
    // Moving by half the layout size before and back after applies the camera transform about the
    // child's middle.
    imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
    imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
    mCamera.restore();
  } 

}

/*
 * Gallery whose children are shifted in 3D according to their distance from its center.
 * onSizeChanged caches the center of the padded area. getChildStaticTransformation, enabled by
 * each constructor, turns a child's offset from that center into a signed angle scaled by
 * mMaxRotationAngle. transformImageBitmap then moves the child sideways, up and in depth, and in
 * circle mode lifts it further. getChildDrawingOrder draws the middle child last so it sits on
 * top.
 */
package com.base.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GalleryCover extends Gallery {

  private Camera mCamera = new Camera();

  private int mMaxRotationAngle = 50;

  private int mMaxZoom = -200;

  private int mCoveflowCenter;

  private boolean mAlphaMode = true;

  private boolean mCircleMode = false;

  public GalleryCover(Context context) {
    super(context);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryCover(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setStaticTransformationsEnabled(true);
  }

  public GalleryCover(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.setStaticTransformationsEnabled(true);
  }

  public boolean getAlphaMode() {
    return mAlphaMode;
  }

  public boolean getCircleMode() {
    return mCircleMode;
  }

  public int getMaxRotationAngle() {
    return mMaxRotationAngle;
  }

  public int getMaxZoom() {
    return mMaxZoom;
  }

  @Override
  protected int getChildDrawingOrder(int childCount, int i) {
    this.getSelectedItemId();
    this.getSelectedItemPosition();
    // The left half is drawn in order and the rest reversed; with 5 children, i = 0..4 gives 0, 1,
    // 4, 3, 2, so child 2 is drawn last.
    if (i < childCount / 2) {
      return i;
    } else {
      return childCount - i + childCount / 2 - 1;
    }
  }

  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
    final int childCenter = getCenterOfView(child);
    final int childWidth = child.getWidth();
    int rotationAngle = 0;

    t.clear();
    t.setTransformationType(Transformation.TYPE_MATRIX);

    if (childCenter == mCoveflowCenter) {
      transformImageBitmap(child, t, 0,0);
    } else {
      // E.g. center 240, child center 120 and width 120 give (120 / 120) * 50 = 50; children right
      // of center get negative angles, the int cast truncates toward zero, and nothing clamps the
      // result.
      rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
      int offset = mCoveflowCenter - childCenter;
      // A zero width is replaced by 1 only in this term.
      transformImageBitmap(child, t, rotationAngle, offset / (childWidth == 0 ? 1 : childWidth));
    }
    return true;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mCoveflowCenter = getCenterOfCoverflow();
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public void setAlphaMode(boolean isAlpha) {
    mAlphaMode = isAlpha;
  }

  public void setCircleMode(boolean isCircle) {
    mCircleMode = isCircle;

  }

  public void setMaxRotationAngle(int maxRotationAngle) {
    mMaxRotationAngle = maxRotationAngle;
  }

  public void setMaxZoom(int maxZoom) {
    mMaxZoom = maxZoom;
  }

  private int getCenterOfCoverflow() {
    // E.g. width 480 with 20 px padding on each side gives (480 - 40) / 2 + 20 = 240.
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
  }

  private static int getCenterOfView(View view) {
    return view.getLeft() + view.getWidth() / 2;
  }

  private void transformImageBitmap(View child, Transformation t, int rotationAngle,int pos) {
    mCamera.save();

    final Matrix matrix = t.getMatrix();
    final int imageHeight = child.getLayoutParams().height;
    final int imageWidth = child.getLayoutParams().width;
    final int rotation = Math.abs(rotationAngle);

    // Depth and lift grow with |angle|. At rotation 50, y = 5 - 15 = -10 and z = -140 + 100 = -40.
    float y = 5.0f + (float) (0.3*-rotation);
    //模拟水平方向3D效果
    if(rotationAngle<0){
      // The two sides are shifted unevenly: at rotation 30 a child right of center moves -15 on x,
      // and one left of center moves +30.
      mCamera.translate((float) (0.5*-rotation), y,-140+2*rotation);
    }else{
      mCamera.translate(rotation, y,-140+2*rotation);
    }
    Log.i("info", "---------------------->"+rotationAngle);
    if (mCircleMode) {
      // The lift is 155 below rotation 40 and 255 - 2.5 * rotation from there on, which is also
      // 155 at 40 and 130 at 50, so it has no jump at 40.
      if (rotation<40) {//当图片按水平排放到某一距离时，就开始呈圆形排放
        mCamera.translate(0.0f, 155.0f, 0.0f);
      } else {
        mCamera.translate(0.0f, 255.0f - 2.5f * (rotation), 0.0f);
      }
    }
    mCamera.getMatrix(matrix);
    matrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
    matrix.postTranslate((imageWidth / 2), (imageHeight / 2));
    mCamera.restore();
  }

}

/*
 * Declares the single hook each image effect implements to transform a bitmap.
 */
package com.base.ui.effect;

import android.graphics.Bitmap;

public abstract class IEffect
{
	/**对图片应用效果，返回处理后的图片*/
	public abstract Bitmap changeEffect(Bitmap bitmap);
}

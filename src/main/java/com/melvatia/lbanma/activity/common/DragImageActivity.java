/*
 * Image viewer that takes its title and image url from intent extras, loads the image through
 * BaseApplication.display and switches the ImageView to matrix scaling. onTouch runs a small state
 * machine with the states NONE, DRAG and ZOOM. Each gesture saves a copy of the current matrix,
 * and every move rebuilds the matrix from that copy plus the total translation or scale since the
 * gesture began.
 */
package com.melvatia.lbanma.activity.common;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;

/**
 * 查看大图：extras "title" 标题，"imageUrl" 图片地址；单指拖动，双指缩放
 */
public class DragImageActivity extends BaseActivity implements View.OnTouchListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.iv_image)
	private ImageView iv_image;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	//按下的点
	private PointF start = new PointF();
	//两指中点
	private PointF mid = new PointF();
	//两指起始距离
	private float oldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_activity);
		title.setText(getIntent().getStringExtra("title"));
		BaseApplication.mInstance.display(getIntent().getStringExtra("imageUrl"), iv_image, R.drawable.img_404);
		iv_image.setScaleType(ImageView.ScaleType.MATRIX);
		iv_image.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			//单指：拖动
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			//双指：缩放
			oldDist = spacing(event);
			// A second finger closer than 10 px is ignored, which keeps the later newDist /
			// oldDist away from tiny or zero divisors; in that case mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Example: the fingers start 100 px apart and move to 150 px apart, so scale
					// is 1.5, applied about the midpoint recorded when the second finger touched.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. A finger still down does nothing until a new
			// ACTION_DOWN.
			mode = NONE;
			break;
		default:
			break;
		}
		// Applied after every event, including events that did not change the matrix.
		iv_image.setImageMatrix(matrix);
		return true;
	}

	//两指间距离
	private float spacing(MotionEvent event) {
		// Reads only pointers 0 and 1, so any further fingers have no effect.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}

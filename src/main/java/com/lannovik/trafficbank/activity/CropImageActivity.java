/*
 * Lets the user crop a picture whose path comes in the pic_path extra, then returns the cropped
 * file's path to the caller. initData decodes the source at reduced size into ClipImageLayout. The
 * crop button clips the image, writes it to a fixed file in the disk cache directory, recycles the
 * clip, and finishes with RESULT_OK and a pic_path extra. The source bitmap is recycled in
 * onDestroy.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.Utils;
import com.lannovik.trafficbank.wedget.cropimage.ClipImageLayout;

import java.io.File;

public class CropImageActivity extends Activity implements View.OnClickListener
{
	// clip view
	private ClipImageLayout mClipImageLayout;
	// crop button
	private Button mCropImageBtn;
	// back button
	private ImageButton mBackBtn;
	private String mClipSavePath; 
	private String mPicPath = "";
	private Bitmap mBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		findViews();
		initData();
	}

	/**<br>functions:initialize data</br> */
	private void initData()
	{
		// A fixed file name, so each crop overwrites the previous one.
		mClipSavePath = Utils.getDiskCacheDir(this) + File.separator
				+ "head_clip.png";
		mPicPath = getIntent().getStringExtra("pic_path");
		if(!TextUtils.isEmpty(mPicPath))
		{
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
	        // A value of 2 keeps every second pixel in each direction, so a 4000x3000 photo
	        // decodes to 2000x1500 and needs about a quarter of the memory.
	        factoryOptions.inSampleSize = 2;
			mBitmap = BitmapFactory.decodeFile(mPicPath, factoryOptions);
			// decodeFile returns null for an unreadable file, and the clip view then stays empty.
			if(mBitmap != null)
			{
				mClipImageLayout.getImageView().setImageBitmap(mBitmap);
			}
		}
	}
	
	/**<br>functions:find views</br> */
	private void findViews()
	{
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mCropImageBtn = (Button) findViewById(R.id.crop_image_btn);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
		mBackBtn.setOnClickListener(this);
		mCropImageBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.crop_image_btn:
				Bitmap bitmap = mClipImageLayout.clip();
				//save bitmap as file into sdcard
				String savePath = Utils.saveBitmapToSDCard(mClipSavePath, bitmap, 80);
				// recycle bitmap
				if(bitmap != null && !bitmap.isRecycled())
				{
					// The clip is no longer needed once it is written, because only its file path
					// is returned.
					bitmap.recycle();
				}
				// return the clipped image path
				if(!TextUtils.isEmpty(savePath))
				{
					Intent intent = new Intent();
					intent.putExtra("pic_path", savePath);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default :
				break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// release bitmap
		if(mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
	
}

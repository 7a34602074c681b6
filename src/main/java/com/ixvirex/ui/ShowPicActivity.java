package com.ixvirex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.base.BaseActivity;
import com.mlib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.valterel.kdapp.R;

public class ShowPicActivity extends BaseActivity implements View.OnClickListener {
	private ImageView showPic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		init();
	}

	private void init() {
		String img = getIntent().getStringExtra("pic");
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.include_title_tv)).setText("查看图片");
		((TextView) findViewById(R.id.include_more_tv)).setText("");
		showPic=(ImageView) findViewById(R.id.iv_show);
		if(!StringUtil.isEmptyString(img)){
			if(img.contains("http://")){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(200)).build();
				ImageLoader.getInstance().displayImage(img, showPic, options);
			}else{
				// BitmapFactory.decodeFile reads the file synchronously at full size, and returns
				// null for an unreadable path, which leaves the view with no bitmap.
				showPic.setImageBitmap(BitmapFactory.decodeFile(img));
			}
		}
	}
	/**
	 * The path is passed through unchanged, so callers may hand over either a URL or a local file
	 * path.
	 */
	public static void showPic(Context context,String path){
		Intent i =new Intent(context,ShowPicActivity.class);
		i.putExtra("pic", path);
		context.startActivity(i);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_backBtn:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
}

/*
 * Personal centre screen that shows the stored user's nickname and mobile number and routes its
 * menu items to other screens. The nickname and mobile items open UserInfoActivity with request
 * 11, and when it returns RESULT_OK the user is re-read from GApp and both labels are refreshed.
 * Logout asks for confirmation, then sends the server exit call when a user is present; a success
 * reply or a network error both clear the stored user and finish, and with no user the clearing
 * happens at once.
 */
package com.ixvirex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.third.ShareHelper;
import com.ixvirex.utils.OptionDialog;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.valterel.kdapp.R;

import java.io.File;

public class UserProActivity extends BaseActivity implements View.OnClickListener, UICallBack {

	/**
	 * Token for the logout request, checked in onSuccessful.
	 */
	private static final int TOKEN_EXIT = 36;

	TextView unameTv;

	TextView idTv;

	ImageView headerIv;

	KDUserInfo user;
	
	/**
	 * The dialog is kept in a field because its two listeners are created before showSingleDialog
	 * returns and can reach the dialog only through this field.
	 */
	Dialog dd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upro);
		initView();
	}

	private void initView() {
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		user = GApp.instance().getUserInfo();
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.include_title_tv)).setText("个人中心");
		((TextView) findViewById(R.id.include_more_tv)).setText("");
		unameTv = (TextView) findViewById(R.id.tv_uname);
		idTv = (TextView) findViewById(R.id.tv_id);
		headerIv = (ImageView) findViewById(R.id.iv_user_header);
		findViewById(R.id.item_about).setOnClickListener(this);
		findViewById(R.id.item_mobile).setOnClickListener(this);
		findViewById(R.id.item_update).setOnClickListener(this);
		findViewById(R.id.tv_exit).setOnClickListener(this);
		findViewById(R.id.item_share).setOnClickListener(this);
		findViewById(R.id.item_record).setOnClickListener(this);
		findViewById(R.id.item_nickname).setOnClickListener(this);
		// Without a stored user, placeholder text is shown and the id label is emptied.
		if (user != null) {
			unameTv.setText(user.nikeName);
			idTv.setText(user.mobile);
		} else {
			unameTv.setText("未登录");
			idTv.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_nickname:// 昵称
			setResult(RESULT_CANCELED);
			UserInfoActivity.startUserInfo(this, UserInfoActivity.FLAG_CHG_NIKE, 11);
			break;
		case R.id.item_mobile:// 手机号码
			UserInfoActivity.startUserInfo(this, UserInfoActivity.FLAG_CHG_MOBILE, 11);
			break;
		case R.id.item_record:// 租赁记录
			startActivity(new Intent(this, OrderListActivity.class));
			break;
		case R.id.item_about:// 关于
			AboutActivity.startAbout(this);// 关于
			break;
		case R.id.item_share:// 我的分享
			ShareHelper.instance().showShareDialog(this, new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					String share = getResources().getString(R.string.str_share_title);
					paramsToShare.setTitle(share);
					File logoFile = ShareHelper.instance().getLogoFile();
					if (logoFile != null && logoFile.exists()) {
						paramsToShare.setImagePath(logoFile.getAbsolutePath());
					}
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					String url = getResources().getString(R.string.str_download_url);
					paramsToShare.setUrl(url);
					paramsToShare.setTitleUrl(url);
					paramsToShare.setSiteUrl(url);
					if (SinaWeibo.NAME.equals(platform.getName())) {
						paramsToShare.setText("我正在使用" + share + ",分享给你一起用！" + url);
					} else {
						paramsToShare.setText("我正在使用" + share + ",分享给你一起用！" + url);
					}
				}
			});
			break;
		case R.id.item_update: {
			showVersion();
			break;
		}
		case R.id.tv_exit:
			exit();
			break;
		case R.id.include_backBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}// end onClick

	/** 显示版本 */
	private void showVersion() {
		// The callback returns false for every message, so this screen takes no action on the
		// version check's result.
		VersionOption.showVersion(this, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
	}// end showVersion

	private void exit() {
		dd=OptionDialog.showSingleDialog(this,
				"退出提示",
				"是否要完全退出？",
				"退出",
				"不",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server call is started before the dialog is dismissed; its reply
						// arrives later in onSuccessful or onNetError.
						httpExit();
						dd.dismiss();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dd.dismiss();
					}
				});
	}

	private void httpExit() {
		if (user != null) {
			// Both onSuccessful for this token and onNetError clear the user, so logout completes
			// locally even when the server call fails.
			GApp.instance().getHttpManager().exit(this, user.uid, TOKEN_EXIT);
		} else {
			clearUser();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		clearUser();
	}

	private void clearUser() {
		// Clears the stored user through GApp and closes this screen, so the labels are not
		// refreshed.
		GApp.instance().clearUserInfo();
		finish();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The contents of the reply are not inspected; any successful reply under TOKEN_EXIT logs
		// the user out.
		if (token == TOKEN_EXIT) {
			clearUser();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11 covers both the nickname and the mobile edit; a cancelled edit leaves the
		// labels unchanged.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			user = GApp.instance().getUserInfo();
			if (user != null) {
				unameTv.setText(user.nikeName);
				idTv.setText(user.mobile);
			} else {
				unameTv.setText("未登录");
				idTv.setText("");
			}
		}
	}

}

/*
 * Lets the user rate one order as good, so-so or not good and submits the rating for the order id
 * received in the intent. The three rating views behave as a single choice: the chosen one is
 * selected and the previous one cleared, while cmt holds 1, 2 or 3 for them. The submit text in
 * the title bar sends the rating only after one is chosen, and success ends the activity with
 * RESULT_OK.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.entry.KDUserInfo;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

/**联网发送评论*/
public class CommentActivity extends BaseActivity implements View.OnClickListener,UICallBack{

    /**
     * Intent extra key shared by startActivity and initView for the order id.
     */
    private static String KEY_ITEM = "item_id";
    
    private static int TOKEN_COMMENT = 0x673;
    
    KDUserInfo u; 
    
    private String itemId = "";
    
    /**
     * 0 until a rating is picked; submitting while it is 0 shows a prompt instead of sending.
     */
    int cmt = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
    }

    private void initView() {
        
        u = GApp.instance().getUserInfo();
        // Null when the activity was started without the extra, since getStringExtra has no
        // default.
        itemId = getIntent().getStringExtra(KEY_ITEM);
        
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.include_title_tv)).setText("评价");
        ((TextView)findViewById(R.id.include_more_tv)).setText("提交");
        findViewById(R.id.include_more_tv).setOnClickListener(this);
        
        findViewById(R.id.tv_good).setOnClickListener(this);
        findViewById(R.id.tv_soso).setOnClickListener(this);
        findViewById(R.id.tv_not_good).setOnClickListener(this);
    }

    public static void startActivity(Activity activity,String itemid,int code){
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra(KEY_ITEM,itemid);
        activity.startActivityForResult(intent, code);
    }
    
    /**
     * The rating view currently marked selected, so the next pick can clear it.
     */
    View curView = null;
    @Override
    public void onClick(View v) {
       
        switch(v.getId()) {
            case R.id.tv_good:
                cmt = 1;
                if(curView != null) curView.setSelected(false);
                curView = v;
                v.setSelected(true);
                break;
            case R.id.tv_soso:
                cmt = 2;
                if(curView != null) curView.setSelected(false);
                curView = v;
                v.setSelected(true);
                break;
            case R.id.tv_not_good :
                cmt = 3;
                if(curView != null) curView.setSelected(false);
                curView = v;
                v.setSelected(true);
                break;
            case R.id.include_backBtn :
                onBackPressed();
                break;
            case R.id.include_more_tv:
                if(cmt > 0) commit(cmt);
                else ToastUtil.showShort("需要评价才可以完成！");
                break;
        }
    }
    
    private void commit(int cmt) {
        // With no user info from GApp nothing is sent and no progress dialog is shown.
        if(u!=null) {
            showProgressDialog("评论中...");
            GApp.instance().getHttpManager().Comment(
                    this, u.uid, itemId, cmt, TOKEN_COMMENT);
        }
    }

    @Override
    public void onNetError(int errorCode, String errorMsg, int requestType,
            int token) {

        dismissDialog();
        ToastUtil.showShort("网络故障！");
    }

    @Override
    public void onSuccessful(ResultData res, int extra, int token) {
        dismissDialog();
        if(TOKEN_COMMENT == token) {
            if(res!=null) {
                if(res.isSuccess()) {
                    // option on the app object is reset to 0 once the comment is accepted.
                    GApp.instance().option = 0;
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtil.showShort(res.messageDes);
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
       
        super.onBackPressed();
        // The caller receives RESULT_CANCELED when the user leaves by back.
        setResult(RESULT_CANCELED);
        finish();
    }
}

/*
 * Loads the current user's in-progress order and shows it in a fixed set of labelled views, with a
 * button that leads to rating it. initView stores the user, finds the views and calls getOrder.
 * The reply reaches onSuccessful under TOKEN_GETORDER, where initData fills the views and records
 * the order id; otherwise the no-data or error layout is shown. The finish button passes that id
 * to CommentActivity with request code 24, and a RESULT_OK from there is passed back to this
 * screen's caller before it closes.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseNetActivity;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.network.http.packet.SigleOrderParser;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valterel.kdapp.R;

public class MyOrderListActivity extends BaseNetActivity implements
        View.OnClickListener, UICallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order);

        initView();
    }

    /**
     * Set in initView before getOrder runs, because getOrder reads its uid.
     */
    KDUserInfo u;

    private void initView() {
        u = GApp.instance().getUserInfo();
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        setTitleView("交易进行中", null);

        ordDateTv = (TextView) findViewById(R.id.tv_ord_date);
        ordPlaceTv = (TextView) findViewById(R.id.tv_ord_place);
        unameTv = (TextView) findViewById(R.id.tv_ord_uname);
        driveNoTv = (TextView) findViewById(R.id.tv_driver_no);
        mobileTv = (TextView) findViewById(R.id.tv_ord_mobile);
        statusTv = (TextView) findViewById(R.id.tv_ord_status);
        typeTv = (TextView) findViewById(R.id.tv_car_type);
        picIv = (ImageView) findViewById(R.id.tv_ord_pic);

        submitTv = (TextView) findViewById(R.id.tv_finish);
        submitTv.setOnClickListener(this);

        getOrder();
    }

    TextView ordDateTv;

    TextView ordPlaceTv;

    TextView unameTv;

    TextView driveNoTv;

    TextView mobileTv;

    TextView statusTv;

    TextView submitTv;

    TextView typeTv;

    ImageView picIv;

    /**
     * itemId is set first, so the finish button sends this order's id. The root view is made
     * visible, and each label is filled through getTextColorSp. The status line is fixed text and
     * is not read from kd.status.
     */
    private void initData(KdOrderInfo kd) {

        itemId = String.valueOf(kd.orderId);

        findViewById(R.id.rootv).setVisibility(View.VISIBLE);

        ordDateTv.setText(getTextColorSp("交易时间：" + kd.orderDate, "交易时间："));

        ordPlaceTv.setText(getTextColorSp("交易地点：" + kd.orderAddr, "交易地点："));

        unameTv.setText(getTextColorSp("名称：" + kd.driver.driverName, "名称："));

        driveNoTv.setText(getTextColorSp("证件号：" + kd.driver.carNo, "证件号："));

        mobileTv.setText(getTextColorSp("手机号码：" + kd.driver.mobile, "手机号码："));

        statusTv.setText(getTextColorSp("状态：未完成", "状态："));

        typeTv.setText(getTextColorSp("选择类别：" + kd.cardType, "选择类别："));

        // With no picture URL only the tag text changes. Otherwise the image is loaded from
        // getImage().
        if (StringUtil.isEmptyString(kd.picUrl)) {
            ((TextView) findViewById(R.id.tv_ord_pic_tag)).setText("图片：无");
        } else {
            ImageLoader.getInstance().displayImage(kd.getImage(), picIv);
        }
    }

    /**
     * Greys everything after pre; pre must be no longer than content or setSpan throws. For
     * example, the prefix 交易地点： fills indexes 0 to 4, so the color starts at 5.
     */
    private SpannableString getTextColorSp(String content, String pre) {
        SpannableString dnSp = new SpannableString(content);
        dnSp.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_666666)),
                pre.length(), dnSp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return dnSp;
    }

    /**
     * Stays empty until an order loads, so pressing finish before that passes an empty id to
     * CommentActivity.
     */
    private String itemId = "";

    public static void startActivity(Activity a, int code) {
        Intent it = new Intent(a, MyOrderListActivity.class);
        a.startActivityForResult(it, code);
    }

    /**
     * Token for the order request; onSuccessful ignores replies that carry any other token.
     */
    private static int TOKEN_GETORDER = 50;

    /**
     * Requests type 2 for the stored user's id. The progress dialog opened here is closed by
     * whichever callback arrives.
     */
    private void getOrder() {
        showProgressDialog("正在获取进行中的订单！");
        GApp.instance().getHttpManager()
                .getMyOrdering(MyOrderListActivity.this, u.uid, 2, TOKEN_GETORDER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 24 is matched in onActivityResult.
            case R.id.tv_finish:
                // 完成
                CommentActivity.startActivity(MyOrderListActivity.this, itemId, 24);
                break;
            case R.id.include_backBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onNetError(int errorCode, String errorMsg, int extra, int token) {
        dismissDialog();
        ToastUtil.showShort("网络故障！");
        showErrorLayout();
    }

    /**
     * A null resultData only closes the dialog and leaves the layout as it was. A failed reply, or
     * a reply without an order, shows the no-data layout.
     */
    @Override
    public void onSuccessful(ResultData resultData, int extra, int token) {
        dismissDialog();
        if (token == TOKEN_GETORDER) {
            if (resultData != null) {
                if (resultData.isSuccess()) {
                    SigleOrderParser p = (SigleOrderParser) resultData
                            .inflater();
                    p.parser(resultData.getDataStr());

                    final KdOrderInfo kdord = p.order;
                    if (kdord != null) {
                        initData(kdord);

                        showContentLayout();
                    } else {
                        showNoDataLayout();
                    }
                } else {
                    showNoDataLayout();
                }
            }

        }
    }

    /**
     * A RESULT_OK from the rating screen (code 24) is passed on to this screen's caller and the
     * screen closes; any other result keeps the order shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Reissues the same order request, with its progress dialog, after the error layout from
     * onNetError.
     */
    @Override
    public void onRetryClick() {
        getOrder();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

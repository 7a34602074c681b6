/*
 * Shows one user's order history as a pull-to-refresh list, and the "tab" argument decides which
 * history type is requested. A refresh runs getHttpOrderBy. That method either opens the login
 * screen when no user is stored, or asks the HTTP manager for orders with token 11. The manager
 * answers through onSuccessful or onNetError; both stop the spinners, and a successful reply
 * replaces orderInfos and notifies OrderAdapter. OrderAdapter reads orderInfos directly, so the
 * list and the adapter share one ArrayList, and that list is changed only on the success path.
 */
package com.ixvirex.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseFragment;
import com.ixvirex.entry.DriverInfo;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.network.http.packet.OrderRecordParser;
import com.ixvirex.ui.pulltorefresh.IPullToRefresh;
import com.ixvirex.ui.pulltorefresh.PullToRefreshListView;
import com.mlib.utils.ToastUtil;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valterel.kdapp.R;

import java.util.ArrayList;

public class FragmentOrder extends BaseFragment implements UICallBack {

    /**
     * Tab index taken from the fragment arguments; 0 requests history type 1 and any other value
     * requests type 2.
     */
    private int tabInt = 0;

    private PullToRefreshListView lv = null;
    OrderAdapter adapter = null;
    /**
     * Backing list for OrderAdapter; each successful load replaces its whole content rather than
     * appending to it.
     */
    private ArrayList<KdOrderInfo> orderInfos = new ArrayList<KdOrderInfo>();

    /**
     * The fragment must be created with an arguments Bundle; a Bundle without a "tab" entry gives
     * 0. tabInt is read before init, so any refresh started by init already uses the right tab.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.activity_order_fragment, container, false);
        tabInt = getArguments().getInt("tab");
        init(vs);
        return vs;
    }

    private void initData() {

    }

    /**
     * When no user is stored, the spinner is stopped here because no network callback will come to
     * stop it, and the login screen is opened with request code 11. Otherwise the request carries
     * token 11, which onSuccessful matches in its switch. For example, tabInt 0 sends type 1 and
     * tabInt 3 sends type 2.
     */
    private void getHttpOrderBy() {
        KDUserInfo u = GApp.instance().getUserInfo();
        if (u == null) {
            lv.stopRefresh();
            LoginActivity.startLoginActivity(getActivity(), 11);
        } else {
            if (tabInt == 0) {
                GApp.instance().getHttpManager().getHisOrder(this, u.uid,1,11);
            } else {
                GApp.instance().getHttpManager().getHisOrder(this, u.uid,2,11);
            }
        }
    }

    private void init(View v) {
        lv = (PullToRefreshListView) v.findViewById(R.id.fragment_list);
        adapter = new OrderAdapter();
        lv.setAdapter(adapter);
        // Only pull-down refresh reloads data; onLoadMore is empty, so the list never pages.
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHttpOrderBy();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Begins the first load as soon as the view is built; the refresh listener is attached
        // just above, so it is in place before this call.
        lv.startRefreshing();
    }

    /**
     * Keeps the label prefix in the default color and paints the rest in color_666666. For "名称：Li"
     * with pre "名称：", the span runs from index 3 to 5. pre must be no longer than content or
     * setSpan throws; every caller here builds content as pre plus a value.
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
     * Adapter over orderInfos; item ids are plain positions, so they change meaning whenever the
     * list is replaced.
     */
    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return orderInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through an OrderTemp holder stored as the view tag, then rebinds every
         * field for the order at position. Empty states are written too, so text and image
         * visibility from a previous order do not carry over.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderTemp temp = null;
            // A recycled view without a tag is treated like a missing one and re-inflated, so the
            // cast only ever sees holders built below.
            if (convertView != null && convertView.getTag() != null) {
                temp = (OrderTemp) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_myorder, null);
                temp = new OrderTemp();
                temp.cmtTv = (TextView) convertView.findViewById(R.id.item_comment);
                temp.driverNameTv = (TextView) convertView.findViewById(R.id.item_driver_name);
                temp.driverIdsTv = (TextView) convertView.findViewById(R.id.item_driver_id);
                temp.finishTv = (TextView) convertView.findViewById(R.id.item_finish_date);
                temp.driverMobileTv = (TextView) convertView
                        .findViewById(R.id.item_driver_mobile);
                temp.orderDateTv = (TextView) convertView.findViewById(R.id.item_order_date);
                temp.orderAddrTv = (TextView) convertView.findViewById(R.id.item_order_addr);
                temp.orderStatusTv = (TextView) convertView
                        .findViewById(R.id.item_driver_status);
                temp.picIv = (ImageView) convertView.findViewById(R.id.item_order_pic);
                temp.driverType = (TextView) convertView.findViewById(R.id.item_car_type);

                temp.picTag = (TextView) convertView.findViewById(R.id.tv_pic_tag);

                temp.orderSelectTv = (TextView) convertView.findViewById(R.id.item_order_select);
                convertView.setTag(temp);
            }
            KdOrderInfo orderInfo = orderInfos.get(position);
            // cmtId 1, 2 and 3 pick one of three rating labels; any other value keeps this
            // default, which is the same label as 1.
            String commentStr = "好评";
            switch (orderInfo.cmtId) {
                case 1:
                    commentStr = "好评";
                    break;
                case 2:
                    commentStr = "中评";
                    break;
                case 3:
                    commentStr = "差评";
                    break;
            }

            temp.orderSelectTv.setText("选择类别:" + orderInfo.cardType);

            String orderStr = "交易评价：" + commentStr;
            SpannableString cmtSp = new SpannableString(orderStr);
            // Only the rating after the five-character prefix is colored, and with color_main
            // rather than the grey used by getTextColorSp.
            cmtSp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_main)),
                    "交易评价：".length(), orderStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.cmtTv.setText(cmtSp);

            temp.finishTv.setText(orderInfo.finishDate);
            temp.orderDateTv.setText(getTextColorSp("交易时间：" + orderInfo.orderDate, "交易时间："));
            temp.orderAddrTv.setText(getTextColorSp("交易地点：" + orderInfo.orderAddr, "交易地点："));

            DriverInfo driverInfo = orderInfo.driver;
            if (driverInfo != null) {
                temp.driverNameTv.setText(getTextColorSp("名称：" + driverInfo.driverName, "名称："));
                temp.driverIdsTv.setText(getTextColorSp("证件：" + driverInfo.carNo, "证件："));
                temp.driverMobileTv.setText(getTextColorSp("手机：" + driverInfo.mobile, "手机："));
                temp.driverType.setText(getTextColorSp("类别：" + driverInfo.carType, "类别："));
            } else {
                // A recycled row may still show another order's driver.
                temp.driverNameTv.setText("名称：");
                temp.driverIdsTv.setText("证件：");
                temp.driverMobileTv.setText("手机：");
                temp.driverType.setText("类别：");
            }

            // status 0 shows the in-progress label; every other value shows the finished label.
            temp.orderStatusTv.setText(getTextColorSp("状态："
                    + (orderInfo.status == 0 ? "进行中" : "完成"), "状态："));

            // A null or empty picUrl hides the image and writes the "none" value after the prefix.
            // Otherwise the image is loaded from getImage(), not from picUrl itself.
            if (orderInfo.picUrl != null && !"".equals(orderInfo.picUrl)) {
                ImageLoader.getInstance().displayImage(orderInfo.getImage(), temp.picIv);
                temp.picTag.setText("图片：");
                temp.picIv.setVisibility(View.VISIBLE);
            } else {
                temp.picTag.setText(getTextColorSp("图片：无", "图片："));
                temp.picIv.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and reads orderInfos when clicked, so it opens
            // the picture of whatever order sits at this position at that moment; a hidden image
            // cannot be clicked.
            temp.picIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPicActivity.showPic(getActivity(), orderInfos.get(position).getImage());
                }
            });
            return convertView;
        }

    }

    /**
     * Holder for one row's views; they are looked up once at inflation and reused on every later
     * bind of that row.
     */
    public class OrderTemp {
        TextView cmtTv;
        TextView driverNameTv;
        TextView driverIdsTv;
        TextView finishTv;
        TextView driverMobileTv;
        TextView orderDateTv;
        TextView orderAddrTv;
        TextView orderStatusTv;
        ImageView picIv;
        TextView driverType;
        TextView picTag;
        TextView orderSelectTv;
    }

    /**
     * Stops both spinners on any network failure, so the list is not left refreshing, and keeps
     * the current orders on screen.
     */
    @Override
    public void onNetError(int errorCode, String errorMsg, int extra, int token) {
        if (lv != null) {
            lv.stopRefresh();
            lv.stopLoadMore();
        }
        ToastUtil.showShort("网络故障");
    }

    /**
     * Spinners are stopped before the token check, so every callback ends the refresh. Only token
     * 11 is handled. A null, failed or order-less reply leaves the old orderInfos on screen and
     * only shows a toast. A non-null but empty orders list clears the screen without a toast.
     */
    @Override
    public void onSuccessful(ResultData resultData, int extra, int token) {
        if (lv != null) {
            lv.stopRefresh();
            lv.stopLoadMore();
        }
        switch (token) {
            case 11:
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        OrderRecordParser p = (OrderRecordParser) resultData.inflater();
                        p.parser(resultData.getDataStr());
                        final ArrayList<KdOrderInfo> morder = p.orders;
                        if (morder != null) {
                            orderInfos.clear();
                            orderInfos.addAll(morder);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShort("暂无订单记录！");
                        }
                    } else {
                        ToastUtil.showShort("暂无订单记录！");
                    }
                } else {
                    ToastUtil.showShort("暂无订单记录！");
                }
                break;
        }
    }

}

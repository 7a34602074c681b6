package com.ixvirex.ui.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvirex.entry.CardType;
import com.valterel.kdapp.R;

import java.util.ArrayList;

/**
 * Rows of service types; a row is selected when its CardType is checked. A tap is handed to the
 * SelectListener, which toggles the type and the row's selected state.
 */
public class CardSelectAdapter extends BaseAdapter {

    public interface SelectListener {
        void onSelected(View v, int position);
    }

    private Context mContext;
    private ArrayList<CardType> mList;
    private SelectListener mListener = null;

    public CardSelectAdapter(Context context, ArrayList<CardType> list) {
        mContext = context;
        mList = list;
    }

    public void setSelectListener(SelectListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // ListView resets its rows' selected state at each layout, so the row keeps it on an
            // inner view that the list does not reach.
            convertView = new FrameLayout(mContext) {
                @Override
                public void dispatchSetSelected(boolean selected) {
                }
            };
            LayoutInflater.from(mContext).inflate(R.layout.item_card_type, (ViewGroup) convertView, true);
        }
        CardType type = mList.get(position);
        final TextView typeTv = (TextView) convertView.findViewById(R.id.item_car_type);
        typeTv.setText(type.type);
        typeTv.setSelected(type.checked);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(typeTv, position);
                }
            }
        });
        return convertView;
    }
}

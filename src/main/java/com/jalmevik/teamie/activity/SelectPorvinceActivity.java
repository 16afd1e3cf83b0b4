/*
 * Lets the user pick a region from a server-loaded list: provinces when the intent's "type" is 0,
 * USA states for any other type. initOptionList shows a loading dialog, sends the request, and on
 * success adds the parsed results to mProvinceList and refreshes the adapter. The adapter and the
 * click handler both read mProvinceList by position. If a response has no results, it is parsed
 * again as a ResponseToPost, and error code 4002 or 1003 forces a logout. Tapping a row opens
 * SelectUniversityActivity with the chosen id.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.model.ProvinceModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestByNull;
import com.jalmevik.teamie.protocol.request.RequestGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseGetUSAStateList;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectPorvinceActivity extends Activity{

    /**
     * Backing data for both the adapter and the click handler; only the network callbacks fill it,
     * so it stays empty until a response arrives.
     */
    private List<ProvinceModel> mProvinceList = new ArrayList<ProvinceModel>();
    private selectorAdapter mAdapter;
    /**
     * 0 selects provinces; any other value selects USA states.
     */
    int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);

        mType = getIntent().getIntExtra("type", 0);
        // The request is sent before mAdapter is created. The library delivers callbacks on the
        // main thread after onCreate returns, and by then mAdapter is set.
        initOptionList();
        setupActionBar();
        ListView mListView = (ListView) findViewById(R.id.select_list);
        mAdapter = new selectorAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Provinces go on as type 0 with the id under "Province". States go on as type 2
                // with the id under "State".
                if (mType == 0) {
                    Intent it = new Intent(SelectPorvinceActivity.this, SelectUniversityActivity.class);
                    it.putExtra("type", 0);
                    // The list row position indexes mProvinceList directly, the same order in
                    // which the adapter shows it.
                    it.putExtra("Province", mProvinceList.get(position).getProvinceId());
                    startActivity(it);
                } else {
                    Intent it = new Intent(SelectPorvinceActivity.this, SelectUniversityActivity.class);
                    it.putExtra("type", 2);
                    it.putExtra("State", mProvinceList.get(position).getProvinceId());
                    startActivity(it);
                }
            }
        });
    }

    private void setupActionBar() {
        // The standard home, up and title parts are hidden so that only the inflated custom view
        // fills the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(
                LayoutInflater.from(this).inflate(
                        R.layout.actionbar_common_text_with_image_button, null));

        // The buttons are found through the activity because the custom view is attached to the
        // window once setCustomView is called.
        ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        // INVISIBLE hides the right button but keeps its space in the action bar layout.
        buttonRight.setVisibility(View.INVISIBLE);

        TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("选择我的地区");
    }

    private void initOptionList(){
        if (mType == 0) {
            DialogUtil.startLoadingDialog(this);
            // GET request whose parameters are built from the current user id.
            NetworkUtil.asyncGet(
                    133,
                    new RequestGetProvinceList(PreferenceUtil.getCurrentUserId()).getParams(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The dialog is closed first so it is dismissed on every path,
                            // including the early returns below.
                            DialogUtil.finishDialog();
                            if (responseBody == null) {
                                return;
                            }
                            // Decodes the body with the platform's default charset, which is UTF-8
                            // on Android.
                            String jsonData = new String(responseBody);
                            ResponseGetProvinceList resp;
                            try {
                                resp = (new Gson()).fromJson(jsonData, ResponseGetProvinceList.class);
                            } catch (JsonParseException e) {
                                // An unparseable body leaves the list empty and shows no message.
                                return;
                            }
                            if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                // Results are appended rather than replacing what is there.
                                mProvinceList.addAll(resp.results);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // A missing or empty result list is treated as a possible error
                                // reply. Only codes 4002 and 1003 trigger the forced logout, and
                                // any other code is ignored.
                                ResponseToPost resp_err = (new Gson()).fromJson(jsonData,
                                        ResponseToPost.class);
                                if (resp_err != null) {
                                    if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                        JurisdictionUtil.ForceLogOut(SelectPorvinceActivity.this);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A failed request only closes the dialog, so the screen shows an
                            // empty list.
                            DialogUtil.finishDialog();
                        }
                    });
        }
        else {
            DialogUtil.startLoadingDialog(this);
            RequestByNull req = new RequestByNull();
            // The state list is fetched with a POST whose request object carries no fields.
            NetworkUtil.asyncPost(210, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                      byte[] responseBody) {
                    DialogUtil.finishDialog();
                    if (responseBody == null) {
                        return;
                    }
                    String jsonData = new String(responseBody);
                    ResponseGetUSAStateList resp;
                    try {
                        resp = (new Gson()).fromJson(jsonData, ResponseGetUSAStateList.class);
                    } catch (JsonParseException e) {
                        return;
                    }
                    // Same handling as the province reply: non-empty results are appended and
                    // shown, anything else is checked for the logout codes.
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        mProvinceList.addAll(resp.results);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ResponseToPost resp_err = (new Gson()).fromJson(jsonData,
                                ResponseToPost.class);
                        if (resp_err != null) {
                            if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                JurisdictionUtil.ForceLogOut(SelectPorvinceActivity.this);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                      byte[] responseBody, java.lang.Throwable error) {
                    DialogUtil.finishDialog();
                }
            });
        }
    }

    private class InnerSelector {
        int pId;
        String pName;
        Boolean selected;
    }

    private class ViewHolder {
        TMITextView text;
        ImageView tick;
    }

    /**
     * Renders mProvinceList rows; item ids are simply the row positions.
     */
    private class selectorAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public selectorAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mProvinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProvinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(
                        R.layout.listview_item_common_option, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TMITextView) convertView
                        .findViewById(R.id.item_option_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the region name is bound to the row.
            viewHolder.text.setText(mProvinceList.get(position).getProvinceName());

            return convertView;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) { // when starting new activity
        // Opening SelectUniversityActivity from a row uses the scale-in enter animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() { // when back or finish
        // Closing through the left button or back applies the scale-out exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}

/*
 * Shows one sectioned list from which the user picks a school: a heading and rows for hot schools,
 * then for provinces, then for countries. onCreate installs the adapter and calls getInfo, which
 * starts three independent requests. Their handlers append to mHotSchoolList, mProvinceList and
 * mCountryList and refresh the adapter, and the responses may arrive in any order. The adapter and
 * the click listener share one position scheme built from the three list sizes, so every index
 * calculation must change together. Picking a hot school opens EditSchoolInformationActivity and
 * closes this screen; picking a province or country opens a further chooser and keeps this screen
 * underneath.
 */
package com.jalmevik.teamie.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CountryModel;
import com.jalmevik.teamie.model.ProvinceModel;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestByNull;
import com.jalmevik.teamie.protocol.request.RequestGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseGetCountryList;
import com.jalmevik.teamie.protocol.response.ResponseGetHotSchoolList;
import com.jalmevik.teamie.protocol.response.ResponseGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectSchoolActivity extends ListActivity {

  /**
   * Each list is filled only by its own response handler in getInfo, which appends to it; the
   * sizes decide where the later sections start in the flattened list.
   */
  List<SchoolModel> mHotSchoolList = new ArrayList<SchoolModel>();
  List<ProvinceModel> mProvinceList = new ArrayList<ProvinceModel>();
  List<CountryModel> mCountryList = new ArrayList<CountryModel>();
  SelectSchoolAdapter mAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called before setContentView so that whatever theme it applies is in effect when the layout
    // is inflated.
    ThemeManager.setCurrentTheme(this);

    setContentView(R.layout.activity_select_school);
    setupActionBar();

    mAdapter = new SelectSchoolAdapter();
    setListAdapter(mAdapter);
    // getInfo only starts the requests, so the lists are still empty here and each of the three
    // heading positions first renders as a placeholder row.
    getInfo();

    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hot schools occupy positions 1 to H, where H is the hot school count, because position 0
        // is their heading; position - 1 is the list index. Heading positions match none of the
        // three checks, so tapping them does nothing.
        if (position > 0 && position < mHotSchoolList.size() + 1) {

          Intent intent = new Intent(SelectSchoolActivity.this, EditSchoolInformationActivity.class);
          intent.putExtra("SchoolId", mHotSchoolList.get(position - 1).getSchoolId());
          intent.putExtra("SchoolName", mHotSchoolList.get(position - 1).getSchoolName());
          startActivity(intent);
          finish();

        }

        // Provinces occupy H + 2 to H + P + 1, after the province heading at H + 1. With H = 2 and
        // P = 3, positions 4 to 6 map to indexes 0 to 2, so position 5 gives index 1.
        if (position > mHotSchoolList.size() + 1
            && position < mHotSchoolList.size() + mProvinceList.size() + 2) {

          // No "type" extra is sent, so SelectUniversityActivity falls back to type 0 and reads
          // the "Province" extra.
          Intent intent = new Intent(SelectSchoolActivity.this, SelectUniversityActivity.class);
          intent.putExtra("Province",
              mProvinceList.get(position - mHotSchoolList.size() - 2).getProvinceId());
          startActivity(intent);

        }

        // Countries start at H + P + 3, after the country heading at H + P + 2; with H = 2 and P =
        // 3, position 8 is country index 0.
        if (position > mHotSchoolList.size() + mProvinceList.size() + 2) {

          CountryModel thisCountry =
              mCountryList.get(position - mHotSchoolList.size() - mProvinceList.size() - 3);
          // Country id 7 opens SelectProvinceActivity; every other country opens
          // SelectUniversityActivity with type 1, which reads the "Country" extra.
          if (thisCountry.getCountryId() != 7) {
            Intent intent = new Intent(SelectSchoolActivity.this, SelectUniversityActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("Country", thisCountry.getCountryId());
            startActivity(intent);
          } else {
            Intent intent = new Intent(SelectSchoolActivity.this, SelectProvinceActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
          }

        }

      }

    });

  }

  /**
   * Starts three requests one after another without waiting. Each handler touches only its own
   * list, and the adapter rereads all three sizes on every notifyDataSetChanged, so the arrival
   * order does not matter. Only the second request opens and closes the loading dialog. If the
   * first or third request fails on the network, nothing is shown and that section keeps its
   * placeholder row.
   */
  private void getInfo() {

    /**************** the first part **********************/
    RequestByNull req1 = new RequestByNull();

    NetworkUtil.asyncPost(214, req1, new AsyncHttpResponseHandler() {

      // if succeeded to run the protocol
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // A null body, or JSON that Gson cannot parse, is dropped without a message and leaves the
        // section empty.
        if (responseBody == null) {
          return;
        }
        String jsonData = new String(responseBody);

        /**
         * if the operation has return result
         */
        ResponseGetHotSchoolList resp;
        try {
          resp = new Gson().fromJson(jsonData, ResponseGetHotSchoolList.class);
        } catch (JsonParseException e) {
          return;
        }
        // A missing or empty results list is handled like an error: the same body is parsed again
        // as a generic response so that its code can be read.
        if (resp != null && resp.results != null && !resp.results.isEmpty()) {

          /**
           * add these schools to the ArrayList and notify the adapter to update its data
           */
          mHotSchoolList.addAll(resp.results);
          mAdapter.notifyDataSetChanged();

        } else {
          /**
           * if there was something wrong with the request
           */
          ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
          // Codes 4002 and 1003 force a logout. In every case that reaches this branch, a fixed
          // error text and then the raw JSON are shown as toasts.
          if (resp_err != null
              && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
            JurisdictionUtil.ForceLogOut(SelectSchoolActivity.this);
          ToastUtil.show(SelectSchoolActivity.this, "服务器错误");
          ToastUtil.show(SelectSchoolActivity.this, jsonData);
        }

      }

      // if failed to run the request
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

    });

    /***************** the second part **********************/

    DialogUtil.startLoadingDialog(this);

    NetworkUtil.asyncGet(133,
        new RequestGetProvinceList(PreferenceUtil.getCurrentUserId()).getParams(),
        new AsyncHttpResponseHandler() {

          // if succeeded to run the protocol
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

            // The dialog is closed before any early return below, so a null or unparsable body
            // still dismisses it; onFailure closes it too.
            DialogUtil.finishDialog();

            if (responseBytes == null) {
              return;
            }
            String jsonData = new String(responseBytes);

            /**
             * if the operation has return result
             */
            ResponseGetProvinceList resp;
            try {
              resp = new Gson().fromJson(jsonData, ResponseGetProvinceList.class);
            } catch (JsonParseException e) {
              return;
            }
            if (resp != null && resp.results != null && !resp.results.isEmpty()) {

              /**
               * add these provinces to the ArrayList and notify the adapter to update its data
               */
              mProvinceList.addAll(resp.results);
              mAdapter.notifyDataSetChanged();

            } else {
              /**
               * if there was something wrong with the request
               */
              ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
              if (resp_err != null
                  && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                JurisdictionUtil.ForceLogOut(SelectSchoolActivity.this);
              ToastUtil.show(SelectSchoolActivity.this, "服务器错误");
              ToastUtil.show(SelectSchoolActivity.this, jsonData);
            }

          }

          // if failed to run the request
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            DialogUtil.finishDialog();
          }

        });

    /**************** the third part **********************/
    RequestByNull req3 = new RequestByNull();

    // Handled the same way as the first part, but it fills the overseas section.
    NetworkUtil.asyncPost(209, req3, new AsyncHttpResponseHandler() {

      // if succeeded to run the protocol
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        if (responseBody == null) {
          return;
        }
        String jsonData = new String(responseBody);

        /**
         * if the operation has return result
         */
        ResponseGetCountryList resp;
        try {
          resp = new Gson().fromJson(jsonData, ResponseGetCountryList.class);
        } catch (JsonParseException e) {
          return;
        }
        if (resp != null && resp.results != null && !resp.results.isEmpty()) {

          /**
           * add these countries to the ArrayList and notify the adapter to update its data
           */
          mCountryList.addAll(resp.results);
          mAdapter.notifyDataSetChanged();

        } else {
          /**
           * if there was something wrong with the request
           */
          ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
          if (resp_err != null
              && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
            JurisdictionUtil.ForceLogOut(SelectSchoolActivity.this);
          ToastUtil.show(SelectSchoolActivity.this, "服务器错误");
          ToastUtil.show(SelectSchoolActivity.this, jsonData);
        }

      }

      // if failed to run the request
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

    });

  }

  /**
   * Set up the custom {@link android.app.ActionBar}.
   */
  private void setupActionBar() {

    // The stock home, up and title elements are hidden so that only the custom view inflated below
    // appears.
    getActionBar().setDisplayHomeAsUpEnabled(false);
    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setHomeButtonEnabled(false);
    getActionBar().setDisplayShowTitleEnabled(false);
    getActionBar().setDisplayShowCustomEnabled(true);
    getActionBar().setCustomView(
        LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));

    // This lookup finds the button inside the action bar's custom view, so it depends on
    // setCustomView having run first.
    ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
    buttonLeft.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
    // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
    // puts it.
    buttonRight.setVisibility(View.INVISIBLE);

    TMITextView title = (TMITextView) findViewById(R.id.textViewTitle);
    title.setText("选择我的学校");

  }

  /**
   * Flattens the three lists into one: the count is H + P + C + 3, the 3 being the section
   * headings. With H = 2, P = 3 and C = 1 there are nine rows: 0 heading, 1 to 2 hot schools, 3
   * heading, 4 to 6 provinces, 7 heading, 8 the country.
   */
  private class SelectSchoolAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private SelectSchoolAdapter() {
      mInflater = LayoutInflater.from(SelectSchoolActivity.this);
    }

    @Override
    public int getViewTypeCount() {
      // Declares room for types 0 to 2, but only 1 (heading) and 2 (selectable row) are returned;
      // the list view recycles views only between rows of the same type.
      return 3;
    }

    @Override
    public int getItemViewType(int position) {

      // The heading positions move as the lists fill: 0, H + 1 and H + P + 2.
      if (position == 0 || position == mHotSchoolList.size() + 1
          || position == mHotSchoolList.size() + mProvinceList.size() + 2) {
        return 1;
      } else {
        return 2;
      }

    }

    @Override
    public int getCount() {
      return mHotSchoolList.size() + mProvinceList.size() + mCountryList.size() + 3;
    }

    @Override
    public Object getItem(int position) {
      // No item objects or ids are exposed; the click listener reads the activity's lists
      // directly.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (getItemViewType(position) == 1) {
        convertView = getTitleView(position, convertView, parent);
      } else if (getItemViewType(position) == 2) {
        convertView = getSelectorView(position, convertView, parent);
      }

      return convertView;
    }

    public View getTitleView(int position, View convertView, ViewGroup parent) {

      TitleViewHolder titleViewHolder = null;
      // A placeholder row inflated below has no tag, so a recycled placeholder is never reused as
      // a heading and a fresh heading is inflated instead.
      if (convertView == null || convertView.getTag() == null) {
        convertView = mInflater.inflate(R.layout.listview_item_campus_home_title, null);
        titleViewHolder = new TitleViewHolder();
        titleViewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
        titleViewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
        titleViewHolder.checkMore = (TMITextView) convertView.findViewById(R.id.textViewMoreData);
        convertView.setTag(titleViewHolder);
      } else {
        titleViewHolder = (TitleViewHolder) convertView.getTag();
      }
      // When a section's list is empty its heading is swapped for the null-row layout, so the
      // title text just set is discarded along with the heading view.
      if (position == 0) {
        titleViewHolder.title.setText("热门高校");
        if (mHotSchoolList.size() == 0) {
          convertView = mInflater.inflate(R.layout.null_row_in_listview, null);
          return convertView;
        }
      }
      if (position == mHotSchoolList.size() + 1) {
        titleViewHolder.title.setText("国内高校");
        if (mProvinceList.size() == 0) {
          convertView = mInflater.inflate(R.layout.null_row_in_listview, null);
          return convertView;
        }
      }
      if (position == mHotSchoolList.size() + mProvinceList.size() + 2) {
        titleViewHolder.title.setText("海外高校");
        if (mCountryList.size() == 0) {
          convertView = mInflater.inflate(R.layout.null_row_in_listview, null);
        }
      }

      return convertView;
    }

    public View getSelectorView(int position, View convertView, ViewGroup parent) {

      SelectorViewHolder selectorViewHolder = null;
      if (convertView == null || convertView.getTag() == null) {
        convertView = mInflater.inflate(R.layout.listview_item_common_option, null);
        selectorViewHolder = new SelectorViewHolder();
        selectorViewHolder.text =
            (TMITextView) convertView.findViewById(R.id.item_option_name);
        selectorViewHolder.tick = (ImageView) convertView.findViewById(R.id.item_option_tick);
        convertView.setTag(selectorViewHolder);
      } else {
        selectorViewHolder = (SelectorViewHolder) convertView.getTag();
      }

      // Uses the same position ranges as the click listener. Each row gets only its name, and the
      // tick image is not changed here.
      if (position > 0 && position < mHotSchoolList.size() + 1) {
        selectorViewHolder.text.setText(mHotSchoolList.get(position - 1).getSchoolName());
      }
      if (position > mHotSchoolList.size() + 1
          && position < mHotSchoolList.size() + mProvinceList.size() + 2) {
        selectorViewHolder.text.setText(mProvinceList.get(position - mHotSchoolList.size() - 2)
            .getProvinceName());
      }
      if (position > mHotSchoolList.size() + mProvinceList.size() + 2) {
        selectorViewHolder.text.setText(mCountryList.get(
            position - mHotSchoolList.size() - mProvinceList.size() - 3).getCountryName());
      }

      return convertView;
    }

    /**
     * Caches a heading's child views; it is stored as the view's tag so that recycled headings
     * skip findViewById.
     */
    private class TitleViewHolder {
      private RelativeLayout parentLayout;
      private TMITextView title;
      private TMITextView checkMore;
    }

    private class SelectorViewHolder {
      private TMITextView text;
      private ImageView tick;
    }

  }

}

/*
 * Loads the team categories for the current user from the server and shows them as a tappable
 * list. Tapping a row opens DisplayTeamCategoryActivity with that category's id and name. onCreate
 * shows a loading dialog, sends an asynchronous GET and registers the click listener. The response
 * handler later fills mCategoriesList and binds the adapter, so the list stays empty until the
 * reply arrives. Opening another screen and closing this one each play a scale animation through
 * the overridden startActivity and finish.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CategoryInfoModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamCategories;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamCategories;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The DiscoveryTeamActivity class used for classifying teams
 */
public class DiscoveryTeamActivity extends Activity {

    /**
     * The text view title.
     */
    private TMITextView textViewTitle;
    /**
     * The button left
     */
    private TMIButton buttonLeft;
    /**
     * The list view
     */
    ListView listView;
    /**
     * The category list.
     */
    private List<CategoryInfoModel> mCategoriesList = new ArrayList<CategoryInfoModel>();

    /**
     * The theme manager is called before setContentView, so any theme it sets is in place when the
     * layout is inflated. listView is looked up before the request is sent because the callback
     * writes to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_discovery_team);
        setupActionBar();
    
        // onSuccess and onFailure both close this dialog, so any completed request dismisses it.
        DialogUtil.startLoadingDialog(this);
        listView = (ListView) findViewById(R.id.discovery_team_category_list);
        // The request parameters carry the current user's id. By default the loopj handler
        // delivers its callbacks on the thread that created it, here the UI thread, so they can
        // touch views directly.
        NetworkUtil.asyncGet(45, (new RequestGetTeamCategories(PreferenceUtil.getCurrentUserId(this))).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        // The body is decoded with the platform default charset and first tried as
                        // a category list.
                        String jsonData = new String(responseBody);
                        Gson gson = new Gson();
                        ResponseGetTeamCategories resp = gson.fromJson(jsonData,
                                ResponseGetTeamCategories.class);

                        // The reply counts as a category list only if results is present,
                        // non-empty and its first entry is non-null. Anything else, including an
                        // error body that maps to an object with no results, goes to the error
                        // branch.
                        if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                            // The list is appended to rather than replaced. It starts empty
                            // because this handler is created once per onCreate.
                            mCategoriesList.addAll(resp.results);
                            // Build List data
                            List<Map<String, Object>> data = new ArrayList<>();
                            // Each row map holds the name, the id and a selected flag of 0, but
                            // the adapter binds only category_name to item_category_name. For
                            // example, three categories give three rows that show just their
                            // names.
                            for (int i = 0; i < mCategoriesList.size(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("category_name", mCategoriesList.get(i).getTeamCategoryName());
                                map.put("category_id", mCategoriesList.get(i).getTeamCategoryId());
                                map.put("selected", 0);
                                data.add(map);
                            }
                            SimpleAdapter adapter = new SimpleAdapter(DiscoveryTeamActivity.this, data,
                                    R.layout.listview_item_discovery_category,
                                    new String[]{"category_name"},
                                    new int[]{R.id.item_category_name});
                            listView.setAdapter(adapter);
                        } else {
                            // The same body is parsed again as a generic reply that carries a
                            // code.
                            ResponseToPost resp_err = gson.fromJson(new String(responseBody),
                                    ResponseToPost.class);
                            if (resp_err != null) {
                                // Either of these two codes logs the user out through
                                // JurisdictionUtil. Any other code leaves the list empty with no
                                // message.
                                if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                    // Force log out for these error codes
                                    JurisdictionUtil.ForceLogOut(getApplicationContext());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure (int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                        // On failure only the dialog is closed, and the list stays empty.
                        DialogUtil.finishDialog();
                    }

                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DiscoveryTeamActivity.this, DisplayTeamCategoryActivity.class);
                // The position indexes mCategoriesList directly because the adapter rows were
                // built from that list in the same order.
                intent.putExtra("CategoryId", mCategoriesList.get(position).getTeamCategoryId());
                intent.putExtra("CategoryName", mCategoriesList.get(position).getTeamCategoryName());
                startActivity(intent);
            }
        });
    }

    /**
     * Set up the action bar.
     */
    private void setupActionBar() {
        // The default title and home controls are hidden and replaced by a custom view inflated
        // from actionbar_common_text. buttonLeft and textViewTitle are looked up only after that
        // view is set, since they belong to it.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(DiscoveryTeamActivity.this).inflate(R.layout.actionbar_common_text, null));

        buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("\u8fd4\u56de");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the overridden finish, so the scale_out animation plays.
                DiscoveryTeamActivity.this.finish();
            }
        });

        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("\u5206\u7c7b");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with whenOnPause in onPause.
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // This runs right after super.startActivity, so the transition applies to the screen just
        // launched: it scales in while this one does not animate.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Exit plays only scale_out, with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.scale_out);
    }
}

package com.jalmevik.teamie.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.database.BadgeDatabase;
import com.jalmevik.teamie.database.NoticesDatabase;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetBadge;
import com.jalmevik.teamie.protocol.request.RequestUpdateBadge;
import com.jalmevik.teamie.protocol.response.ResponseGetBadge;
import com.jalmevik.teamie.util.PreferenceUtil;

import org.apache.http.Header;

/**
 * Keeps one in-memory badge model shared by the display, the server sync and the local database.
 */
public class BadgeManager {
    private static BadgeModel mBadgeModel;

    /** 异步更新server端 */
    public static void asyncUpdateBadgeToServerAndDB(final Context context, final BadgeModel badge){
        if(null == badge) return;

        // The cache and display are updated at once with the unclamped values; clamping happens
        // later on the same object.
        mBadgeModel = badge;
        BadgeDisplayManager.updateAllBadge(context,badge);
        new UpdateBadgeTask(context,badge).execute();
    }

    /**
     * Reads the unread notice count off the main thread, then clamps and syncs the badge on the
     * main thread.
     */
    private static class UpdateBadgeTask extends AsyncTask<Void,Void,Integer>{
        BadgeModel badgeModel;
        Context context;
        private UpdateBadgeTask(Context context,BadgeModel badgeModel){
            this.badgeModel = badgeModel;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int unreadInDatabase = NoticesDatabase.getUnreadSumFromDataBase(context);
            return unreadInDatabase;
        }

        @Override
        protected void onPostExecute(Integer unreadInDatabase) {
            // Negative counts are raised to zero before anything is sent or stored.
            badgeModel.setTotalBadge(badgeModel.getTotalBadge()<0 ? 0 : badgeModel.getTotalBadge());
            badgeModel.setNoticeBadge(badgeModel.getNoticeBadge()<0 ? 0 : badgeModel.getNoticeBadge());
            badgeModel.setCommentBadge(badgeModel.getCommentBadge()<0 ? 0 : badgeModel.getCommentBadge());
            badgeModel.setLikeBadge(badgeModel.getLikeBadge()<0 ? 0 : badgeModel.getLikeBadge());
            badgeModel.setNewMemberBadge(badgeModel.getNewMemberBadge()<0 ? 0 : badgeModel.getNewMemberBadge());
            badgeModel.setNewFollowerBadge(badgeModel.getNewFollowerBadge()<0?0:badgeModel.getNewFollowerBadge());

            //未读notice的数量不超过本地数据库记录的数量。
            if(badgeModel.getNoticeBadge() > unreadInDatabase){
                badgeModel.setNoticeBadge(unreadInDatabase);
            }

            // Total is rebuilt as the sum of its five parts whenever they disagree, e.g. like 2,
            // comment 1, notice 3 with total 9 becomes 6.
            if(badgeModel.getTotalBadge() - badgeModel.getLikeBadge() - badgeModel.getCommentBadge() - badgeModel.getNewFollowerBadge() - badgeModel.getNewMemberBadge() - badgeModel.getNoticeBadge() != 0){
                badgeModel.setTotalBadge(badgeModel.getLikeBadge() + badgeModel.getCommentBadge() + badgeModel.getNewFollowerBadge() + badgeModel.getNewMemberBadge() + badgeModel.getNoticeBadge());
            }

            RequestUpdateBadge reqModel = new RequestUpdateBadge(badgeModel.getUserId(),badgeModel.getLikeBadge(),badgeModel.getCommentBadge(),badgeModel.getTotalBadge(),badgeModel.getNoticeBadge(),badgeModel.getNewFollowerBadge(),badgeModel.getNewMemberBadge());

            // Server result is ignored either way; the local database write below does not wait
            // for it.
            NetworkUtil.asyncPost(context, 191, reqModel, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });



            // Database insert runs on its own thread because onPostExecute runs on the main
            // thread.
            new Thread(){
                @Override
                public void run() {
                    BadgeDatabase.InsertBadgeDataBase(context, badgeModel);
                };
            }.start();

            super.onPostExecute(unreadInDatabase);
        }
    }

    /** 异步从server端获取 */
    public static void asyncUpdateBadgeFromServer2DB(final Context context){
        int userId = PreferenceUtil.getCurrentUserId(context);
        RequestGetBadge request = new RequestGetBadge(userId);
        // The server reply replaces the cached model only when it holds at least one non-null
        // result; failures leave the cache as it was.
        NetworkUtil.asyncPost(163, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String body = new String(bytes);
                Gson gson = new Gson();
                ResponseGetBadge responseModel = gson.fromJson(body, ResponseGetBadge.class);
                if(null != responseModel && null != responseModel.results && responseModel.results.size() > 0
                        && null != responseModel.results.get(0)){
                    //异步更新数据库和UI.
                    mBadgeModel = responseModel.results.get(0);

                    // Display is refreshed once now and again after the database insert finishes.
                    BadgeDisplayManager.updateAllBadge(context,mBadgeModel);
                    new InsertToDBAndChangeUI(context).execute();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private static class InsertToDBAndChangeUI extends AsyncTask{
        Context context;
        private InsertToDBAndChangeUI(Context context){
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Writes whatever mBadgeModel holds when the task runs, which may be newer than the
            // model that started it.
            BadgeDatabase.InsertBadgeDataBase(context,mBadgeModel);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            BadgeDisplayManager.updateAllBadge(context,mBadgeModel);
            super.onPostExecute(o);
        }
    }

    /** 获得本地的badge，如果本地没有从数据库拿一个给内存。*/
    public static BadgeModel getBadge(Context context){
        if(null != mBadgeModel){
            return mBadgeModel;
        }else{
            mBadgeModel = BadgeDatabase.SearchBadgeDataBase(context, PreferenceUtil.getCurrentUserId(context));
            if(null == mBadgeModel){
                //数据库也没有，申请一个新的。
                mBadgeModel = new BadgeModel();
                mBadgeModel.setUserId(PreferenceUtil.getCurrentUserId(context));
                mBadgeModel.setLikeBadge(0);
                mBadgeModel.setCommentBadge(0);
                mBadgeModel.setTotalBadge(0);
                mBadgeModel.setNewFollowerBadge(0);
                mBadgeModel.setNewMemberBadge(0);
            }

            return mBadgeModel;
        }
    }
}

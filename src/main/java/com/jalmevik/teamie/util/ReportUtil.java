/*
 * Files user reports against a feed item, a comment or a team and shows a thank-you toast when the
 * server accepts the report. Each of the three methods follows the same path: it substitutes a
 * placeholder for a missing description, builds a request carrying the current user's id, and
 * posts it asynchronously under its own numeric code. The response is parsed into a
 * ResponseToPost, and any failure is silently dropped.
 */
package com.jalmevik.teamie.util;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestReportComment;
import com.jalmevik.teamie.protocol.request.RequestReportFeed;
import com.jalmevik.teamie.protocol.request.RequestReportTeam;
import com.jalmevik.teamie.protocol.response.ResponseToPost;

import org.apache.http.Header;

public class ReportUtil {
	
	/**
	 * The context is final because the anonymous handler uses it to show the toast after this
	 * method has returned.
	 */
	public static void ReportFeed(final Context context, int feedId, String content) {
		// A null or empty description becomes a fixed placeholder, so the server never receives
		// empty text; whitespace-only input such as " " is not caught and is sent as is.
		if(content == null || content.equals("")) {
			content = "没有填写描述";
		}
		RequestReportFeed req = new RequestReportFeed(PreferenceUtil.getCurrentUserId(), feedId, content);
		// 109: report feed request
		NetworkUtil.asyncPost(109, req, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset before Gson parses it;
				// Gson yields null for an empty body, which the null check below covers.
				ResponseToPost rsp = new Gson().fromJson(
						new String(responseBody), ResponseToPost.class);
				// Only code 0 counts as accepted; any other code, for example 1, ends quietly with
				// no message to the user.
				if(rsp != null && rsp.getCode() == 0) {
					ToastUtil.show(context, "举报成功！\n感谢您帮助我们维护 Club 环境！");
				}
			}

			// Network or HTTP errors are ignored, so the user gets no feedback.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}			
		});
	}
	
	/**
	 * Works like ReportFeed, but sends the comment id under code 110 and uses different toast
	 * wording.
	 */
	public static void ReportComment(final Context context, int commentId, String content) {
		if(content == null || content.equals("")) {
			content = "没有填写描述";
		}
		RequestReportComment req = new RequestReportComment(PreferenceUtil.getCurrentUserId(), commentId, content);
		// 110: report comment request
		NetworkUtil.asyncPost(110, req, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ResponseToPost rsp = new Gson().fromJson(
						new String(responseBody), ResponseToPost.class);
				if(rsp != null && rsp.getCode() == 0) {
					ToastUtil.show(context, "举报成功！感谢您对 Club 环境的维护！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}			
		});
	}
	
	/**
	 * Works like ReportComment, but sends the team id under code 111.
	 */
	public static void ReportTeam(final Context context, int teamId, String content) {
		if(content == null || content.equals("")) {
			content = "没有填写描述";
		}
		RequestReportTeam req = new RequestReportTeam(PreferenceUtil.getCurrentUserId(), teamId, content);
		// 111: report team request
		NetworkUtil.asyncPost(111, req, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ResponseToPost rsp = new Gson().fromJson(
						new String(responseBody), ResponseToPost.class);
				if(rsp != null && rsp.getCode() == 0) {
					ToastUtil.show(context, "举报成功！感谢您对 Club 环境的维护！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}			
		});
	}

}

/*
 * Turns post and chat text in TextViews into shortened or link-bearing spannable text, and
 * measures text widths and screen sizes in pixels. The three link methods share one loop: find a
 * URL with a regex, turn the text up to it into a clickable span appended to a
 * SpannableStringBuilder, then rescan only the text that is left. Clicks open a feed page, a team
 * page (via gotoTeamPage's network lookup) or the in-app browser. The length-limit helpers call
 * getTextViewLength over and over, setting trial text on the view and measuring it, so the view
 * holds whichever trial text they stop at. dp2Px and px2Dp use the application context's display
 * density.
 */
package com.jalmevik.teamie.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.WebBrowserActivity;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamDisplayId;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class CommonViewUtil {
    // 设置TextView控件只显示100字，剩余的内容显示为查看全文
    public static void setTextWithLimitWords(TextView textView, String content) {
        // Truncation starts only above 200 characters but keeps just the first 100, so a
        // 150-character post shows whole while a 201-character one shows 100 characters, the dots
        // and the blue 查看全文 tail.
        if (content.length() > 200) { // 如果超过200字,进行截断
            // 构造要显示的全文内容
            String feedContentPart1 = content.substring(0, 100) + "......\n\n";
            String feedContentPart2 = "查看全文";
            Spannable spannable = new SpannableString(feedContentPart1
                    + feedContentPart2); // 整段的内容

            // The color covers only the 查看全文 tail: part 1 is 100 characters plus six dots and two
            // newlines, so the span runs from 108 to 112; it only colors and attaches no click
            // handler.
            spannable.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.tmi_blue)),
                    feedContentPart1.length(),
                    feedContentPart1.length() + feedContentPart2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(content);
        }
    }

    // 将动态中的链接变为正文中的超链接
    // 将动态中的链接加入URLList中
    public static List<String> setLimitTextWithUrl(final Context context,
            TextView textView) {
        // URLs are collected in the order found, with the scheme written in lowercase. The '@'
        // check runs after the add, so the URL that stops the loop is still in the list.
        List<String> URLList = new ArrayList<String>(); // 保存文字内的链接

        // 设置动态正文中的超链接
        Pattern wikiWordMatcher = Pattern
                .compile("((?i)http://|(?i)https://)([a-zA-Z0-9;/?:@&=+$,-_.!~*'<>#%\"{}|^`]*[\\.])+[a-zA-Z0-9;/?:@&=+$,-_.!~*'()<>#%\"{}|^`]+");
        // The first match runs over the view's full text. Each later match runs over restStr,
        // which the loop replaces with the text after the last converted link, so every position
        // is relative to the unprocessed remainder.
        Matcher matcher = wikiWordMatcher.matcher(textView.getText());
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        String restStr = textView.getText().toString();
        for (; matcher.find(); matcher = wikiWordMatcher.matcher(restStr)) {
            String matchString = matcher.group(); // URL字符串原文
            String matchURL = "";
            if (matchString.indexOf("://") == 4) {
                matchURL = "http" + matchString.substring(4);
            } else {
                matchURL = "https" + matchString.substring(5);
            }
            URLList.add(matchURL);

            int start = restStr.indexOf(matchString);
            int end = start + "网页链接".length();

            // 如果网址前有@，则不转变为跳转文字
            char[] c = restStr.toCharArray();
            // A URL right after '@' stays plain text and ends the loop, so it and everything after
            // it are appended unchanged as restStr after the loop.
            if (start >= 1 && c[start - 1] == '@') {
                break;
            }

            // Pattern.quote stops characters such as ?, + and . in the URL from acting as regex
            // syntax in replaceFirst.
            String processingStr = restStr.replaceFirst(Pattern.quote(matchString), "网页链接");
            // restStr must be taken before processingStr is cut, since it is the tail of the
            // replaced string beyond the label.
            restStr = processingStr.substring(end, processingStr.length()); // 拆分有剩余的字符串
            processingStr = processingStr.substring(0, end); // 需要设置新格式的字符串

            SpannableString spStr = new SpannableString(processingStr);

            final String s = matchURL;
            // Within processingStr, which holds the text before the URL followed by the label, the
            // range [start, end) is exactly the label.
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.rgb(39, 114, 206));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                    // 如果打开一个动态链接，直接转化为动态页面
                    Pattern feedPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/feed/[0-9]{1,}$");
                    Matcher feedMatcher = feedPattern.matcher(s);

                    Pattern clubPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/club/[a-zA-Z0-9_]{1,}$");
                    Matcher clubMatcher = clubPattern.matcher(s);

                    // find plus equals demands that the whole URL matches. A path ending /feed/123
                    // opens FeedActivity with feedId 123, taken from the text after the last '/'.
                    if (feedMatcher.find() && feedMatcher.group().equals(s)) {
                        Intent intent = new Intent(context, FeedActivity.class);
                        intent.putExtra("feedId", Integer.parseInt(s.substring(
                                s.lastIndexOf("/") + 1, s.length())));
                        context.startActivity(intent);
                    } else if (clubMatcher.find()
                            && clubMatcher.group().equals(s)) {
                        String strFeedDisplayId = s.substring(
                                s.lastIndexOf("/") + 1, s.length());
                        // Club links go through gotoTeamPage, which looks the team up by the
                        // trailing id before opening TeamActivity.
                        gotoTeamPage(context, strFeedDisplayId);
                    } else {
                        // Any other URL opens in WebBrowserActivity under the extra key "URL".
                        Intent intent = new Intent(context,
                                WebBrowserActivity.class);
                        intent.putExtra("URL", s);
                        context.startActivity(intent);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spBuilder.append(spStr);

            // 去掉点击时的高亮
            textView.setHighlightColor(Color.TRANSPARENT);
            // The view shows the converted prefix after each pass; the setText after the
            // truncation check replaces it on every path.
            textView.setText(spBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Appends the remainder after the last link unstyled; when no URL matched, this is the
        // whole text.
        spBuilder.append(restStr);

        // The check measures the built text, in which each converted URL now counts as 4
        // characters.
        if (spBuilder.length() > 200) {
            // checkStr is the text from the last setText in the loop, i.e. the text up to and
            // including the last label, or the original text when no link was made. The search for
            // a label starts at 96.
            String checkStr = textView.getText().toString();
            int check = checkStr.indexOf("网页链接",
                    100 - "网页链接".length());

            // A label starting at 96 to 99 would straddle the cut at 100, so the cut moves to just
            // after that label to keep it whole: a label at 98 cuts at 102. Otherwise the text is
            // cut at exactly 100.
            if (check < 100 && check > 0) {
                spBuilder.delete(check + "网页链接".length(),
                        spBuilder.length());
            } else {
                spBuilder.delete(100, spBuilder.length());
            }

            spBuilder.append("......\n\n");

            String checkAll = "查看全文";
            SpannableString moreSpan = new SpannableString(checkAll);
            moreSpan.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.tmi_blue)), 0,
                    checkAll.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The 查看全文 tail is colored but not clickable; LinkMovementMethod keeps the remaining
            // link labels responsive.
            spBuilder.append(moreSpan);

            // 去掉点击时的高亮
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setText(spBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Sets the final text on every path. With no URL and at most 200 characters, the original
        // text comes back as built.
        textView.setText(spBuilder);

        return URLList;
    }

    /**
     * Does the same conversion as setLimitTextWithUrl, but without truncation or a returned list.
     * URLs become 网页链接 labels in the tmi_blue color, with the same '@' stop and the same click
     * routing.
     */
    public static void extractUrl2Link(final Context context, TextView textView) {
        Pattern wikiWordMatcher = Pattern
                .compile("((?i)http://|(?i)https://)([a-zA-Z0-9;/?:@&=+$,-_.!~*'<>#%\"{}|^`]*[\\.])+[a-zA-Z0-9;/?:@&=+$,-_.!~*'()<>#%\"{}|^`]+");
        Matcher matcher = wikiWordMatcher.matcher(textView.getText());
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        String restStr = textView.getText().toString();

        // Clearing first matters because the loop sets the view to the converted prefix and the
        // final append adds restStr. With no URL found, the append alone puts the original text
        // back.
        textView.setText("");

        for (; matcher.find(); matcher = wikiWordMatcher.matcher(restStr)) {
            String matchString = matcher.group(); // URL字符串原文
            String matchURL = "";
            if (matchString.indexOf("://") == 4) {
                matchURL = "http" + matchString.substring(4);
            } else {
                matchURL = "https" + matchString.substring(5);
            }

            int start = restStr.indexOf(matchString);
            int end = start + "网页链接".length();

            // 如果网址前有@，则不转变为跳转文字
            char[] c = restStr.toCharArray();
            if (start >= 1 && c[start - 1] == '@') {
                break;
            }

            String processingStr = restStr.replaceFirst(Pattern.quote(matchString), "网页链接");
            restStr = processingStr.substring(end, processingStr.length()); // 拆分有剩余的字符串
            processingStr = processingStr.substring(0, end); // 需要设置新格式的字符串

            SpannableString spStr = new SpannableString(processingStr);

            final String s = matchURL;
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The color comes from the tmi_blue resource, where setLimitTextWithUrl uses a
                    // fixed RGB value.
                    ds.setColor(TeamieApplication.getAppContext().getResources()
                            .getColor(R.color.tmi_blue));
                    ds.setUnderlineText(false); // set to false to remove underline
                }

                @Override
                public void onClick(View widget) {

                    // 如果打开一个动态链接，直接转化为动态页面
                    Pattern feedPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/feed/[0-9]{1,}$");
                    Matcher feedMatcher = feedPattern.matcher(s);

                    Pattern clubPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/club/[a-zA-Z0-9_]{1,}$");
                    Matcher clubMatcher = clubPattern.matcher(s);

                    if (feedMatcher.find() && feedMatcher.group().equals(s)) {
                        Intent intent = new Intent(context, FeedActivity.class);
                        intent.putExtra("feedId", Integer.parseInt(s.substring(
                                s.lastIndexOf("/") + 1, s.length())));
                        context.startActivity(intent);
                    } else if (clubMatcher.find()
                            && clubMatcher.group().equals(s)) {
                        String strFeedDisplayId = s.substring(
                                s.lastIndexOf("/") + 1, s.length());
                        gotoTeamPage(context, strFeedDisplayId);
                    } else {
                        Intent intent = new Intent(context,
                                WebBrowserActivity.class);
                        intent.putExtra("URL", s);
                        context.startActivity(intent);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spBuilder.append(spStr);

            // 去掉点击时的高亮
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setText(spBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // append adds to whatever the loop last set, so the view ends as the converted prefix plus
        // the remainder.
        textView.append(restStr);

    }

    /**
     * Chat variant: URLs keep their own text instead of becoming 网页链接, are underlined in the
     * caller's color, and there is no '@' exception.
     */
    public static void extractUrl2LinkInChat(final Context context, TextView textView, final String textColor) {
        Pattern wikiWordMatcher = Pattern
                .compile("((?i)http://|(?i)https://)([a-zA-Z0-9;/?:@&=+$,-_.!~*'<>#%\"{}|^`]*[\\.])+[a-zA-Z0-9;/?:@&=+$,-_.!~*'()<>#%\"{}|^`]+");
        Matcher matcher = wikiWordMatcher.matcher(textView.getText());
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        String restStr = textView.getText().toString();

        textView.setText("");

        for (; matcher.find(); matcher = wikiWordMatcher.matcher(restStr)) {
            String matchString = matcher.group(); // URL字符串原文
            String matchURL = "";
            if (matchString.indexOf("://") == 4) {
                matchURL = "http" + matchString.substring(4);
            } else {
                matchURL = "https" + matchString.substring(5);
            }

            int start = restStr.indexOf(matchString);
            int end = start + matchURL.length();

            // No replacement happens here; the remainder is cut straight from the text.
            String processingStr = restStr;
            restStr = processingStr.substring(end, processingStr.length()); // 拆分有剩余的字符串
            processingStr = processingStr.substring(0, end); // 需要设置新格式的字符串

            SpannableString spStr = new SpannableString(processingStr);

            final String s = matchURL;
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Color.parseColor runs on each redraw and throws IllegalArgumentException for
                    // a string it cannot parse, such as one that is not in #RRGGBB or a
                    // named-color form.
                    ds.setColor(Color.parseColor(textColor));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                    // 如果打开一个动态链接，直接转化为动态页面
                    Pattern feedPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/feed/[0-9]{1,}$");
                    Matcher feedMatcher = feedPattern.matcher(s);

                    Pattern clubPattern = Pattern
                            .compile("^http(s){0,1}://(www\\.){0,1}socialsite.example/club/[a-zA-Z0-9_]{1,}$");
                    Matcher clubMatcher = clubPattern.matcher(s);

                    if (feedMatcher.find() && feedMatcher.group().equals(s)) {
                        Intent intent = new Intent(context, FeedActivity.class);
                        intent.putExtra("feedId", Integer.parseInt(s.substring(
                                s.lastIndexOf("/") + 1, s.length())));
                        context.startActivity(intent);
                    } else if (clubMatcher.find()
                            && clubMatcher.group().equals(s)) {
                        String strFeedDisplayId = s.substring(
                                s.lastIndexOf("/") + 1, s.length());
                        gotoTeamPage(context, strFeedDisplayId);
                    } else {
                        Intent intent = new Intent(context,
                                WebBrowserActivity.class);
                        intent.putExtra("URL", s);
                        context.startActivity(intent);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spBuilder.append(spStr);

            // 去掉点击时的高亮
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setText(spBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.append(restStr);

    }

    /**
     * Shows the shared loading dialog and requests the team by display id for the current user. On
     * success it opens TeamActivity with the first result as the serializable "team" extra. Every
     * outcome dismisses the dialog before starting an activity or showing a toast.
     */
    private static void gotoTeamPage(final Context context, String teamDisplayId) { // 跳转到指定团队
        DialogUtil.startLoadingDialog(context);
        RequestGetTeamInfoByTeamDisplayId request = new RequestGetTeamInfoByTeamDisplayId(
                PreferenceUtil.getCurrentUserId(), teamDisplayId);
        NetworkUtil.asyncGet(10, request.getParams(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // new String decodes with the platform default charset. The null checks
                        // that follow send a body Gson cannot turn into results, or an empty or
                        // null results list, to the 服务器错误 toast.
                        String jsonData = new String(responseBody);
                        ResponseGetTeamInfoByTeamId resp = new Gson().fromJson(
                                jsonData, ResponseGetTeamInfoByTeamId.class);
                        if (resp != null && resp.results != null
                                && !resp.results.isEmpty()
                                && resp.results.get(0) != null) {
                            Intent intent = new Intent(context,
                                    TeamActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("team", resp.results.get(0));
                            intent.putExtras(bundle);
                            DialogUtil.finishDialog();
                            context.startActivity(intent);
                        } else {
                            DialogUtil.finishDialog();
                            ToastUtil.show(context, "服务器错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                        // The failure toast gets the numeric status code rather than a message.
                        ToastUtil.show(context, statusCode);
                    }
                });
    }

    /**
     * Returns the display density factor, such as 2.0 on an xhdpi screen.
     */
    public static float getScale() {
        return TeamieApplication.getAppContext().getResources()
                .getDisplayMetrics().density;
    }

    /**
     * Joins names with 、 and adds the suffix. If the measured width exceeds limit (converted from
     * dp when isDp), it drops names from the end and shows ' 等<sum>人' before the suffix. Names are
     * colored tmi_blue and the rest text_hint.
     */
    public static void setNameListTextView(TextView textView,
            List<String> nameList, int sum, String suffix, float limit, boolean isDp) {
        if (isDp) {
            limit = CommonViewUtil.dp2Px(limit);
        }

        String names = "";
        for (int i = 0; i < nameList.size(); i++) {
            names += nameList.get(i);
            if (i != nameList.size() - 1) {
                names += "、";
            }
        }

        textView.setText(names + suffix);
        // 如果超出限长,逐个去掉名字并显示总人数
        if (getTextViewLength(textView) <= limit) {
            SpannableStringBuilder spBuilder = new SpannableStringBuilder();
            SpannableString namesSpan = new SpannableString(names);
            namesSpan.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.tmi_blue)), 0,
                    names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spBuilder.append(namesSpan);

            SpannableString suffixSpan = new SpannableString(suffix);
            suffixSpan.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.text_hint)), 0,
                    suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spBuilder.append(suffixSpan);
            textView.setText(spBuilder);
        } else {
            String s = " 等" + sum + "人" + suffix;
            // Each pass cuts names at its last 、, which removes the last name: 'A、B、C' becomes
            // 'A、B', then 'A', then ''. With sum 5 and suffix '赞', 'A、B 等5人赞' is tried first.
            // nameList.size() passes are enough to reach an empty string.
            loop: for (int i = nameList.size(); i > 0; i--) {
                names = names.substring(
                        0,
                        names.lastIndexOf("、") < 0 ? 0 : names
                                .lastIndexOf("、"));
                textView.setText(names + s);
                if (CommonViewUtil.getTextViewLength(textView) <= limit) {
                    break loop;
                }
            }
            // 始终无法满足限长时保留纯文本
            if (CommonViewUtil.getTextViewLength(textView) > limit) {
                return;
            }
            SpannableStringBuilder spBuilder = new SpannableStringBuilder();
            SpannableString namesSpan = new SpannableString(names);
            namesSpan.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.tmi_blue)), 0,
                    names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spBuilder.append(namesSpan);

            // The count text s, not the bare suffix, gets the hint color.
            SpannableString suffixSpan = new SpannableString(s);
            suffixSpan.setSpan(
                    new ForegroundColorSpan(TeamieApplication.getAppContext()
                            .getResources().getColor(R.color.text_hint)), 0,
                    s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spBuilder.append(suffixSpan);
            textView.setText(spBuilder);
        }

    }

    /**
     * Set text to desired length. 按照dp计算
     * 
     * @param textView
     * @param string
     * @param limit
     */
    public static void setTextWithLengthLimit(TextView textView, String string,
            float limit) {
        // Defaults to dp units.
        setTextWithLengthLimit(textView, string, limit, true);
    }

    /**
     * Set text to desired length.
     * 
     * @param textView
     * @param string
     * @param limit
     * @param isDp
     */
    public static void setTextWithLengthLimit(TextView textView, String string,
            float limit, boolean isDp) {
        // From here on limit is in pixels, the same unit getTextViewLength returns.
        if (isDp) {
            limit = CommonViewUtil.dp2Px(limit);
        }
        textView.setText(string);
        int i;
        // 如果超出限长,截断并以省略号结尾
        if (!(getTextViewLength(textView) <= limit)) {
            // Coarse pass: grows the prefix 10 characters at a time until prefix plus '...'
            // reaches limit. Stopping at i = 30 means the longest fitting prefix lies between 20
            // and 30 characters.
            for (i = 0; i < string.length(); i += 10) {
                textView.setText(string.substring(0, i) + "...");
                if (CommonViewUtil.getTextViewLength(textView) >= limit) {
                    break;
                }
            }
            // 在最后一段10个字符内逐字查找
            int base = Math.max(i - 10, 0);
            // Fine pass: adds one character at a time from base. At the first i that reaches
            // limit, it sets the prefix of i-1 characters plus '...', the longest one tried that
            // stayed below limit. The i <= string.length() bound keeps substring in range.
            for (i = base; i < base + 10 && i <= string.length(); i += 1) {
                textView.setText(string.substring(0, i) + "...");
                if (CommonViewUtil.getTextViewLength(textView) >= limit) {
                    textView.setText(string.substring(0, Math.max(i - 1, 0)) + "...");
                    return;
                }
            }
        }
    }

    /**
     * Get the length of one string when it is displayed in one text view.
     * 
     * @param textView
     * @return
     */
    public static float getTextViewLength(TextView textView) {
        // Only the view's text size is copied to the Paint, so other styling on the view is not
        // part of the measurement; the result is the width of the whole text as one line.
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(textView.getText().toString());
    }

    /**
     * dp转换为px
     * 
     * @param dp
     * @return
     */
    public static int dp2Px(float dp) {
        Context context = TeamieApplication.getAppContext();
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * scale + 0.5f); // 四舍五入法
    }

    /**
     * px转换为dp
     * 
     * @param px
     * @return
     */
    public static int px2Dp(float px) {
        Context context = TeamieApplication.getAppContext();
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 5px at density 2 is 2.5 + 0.5, giving 3.
        return (int) (px / scale + 0.5f); // 四舍五入法
    }

    public static int getStatusBarHeight(Activity activity){
        Rect frame = new Rect();
        // The top edge of the window's visible frame is taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static int getActionBarHeight(Activity activity){
        // Subtracts the status bar from the content view's top offset: 122 minus 50 gives 72.
        int i = getBarTotalHeight(activity); // 通知栏+标题栏=top
        int j = getStatusBarHeight(activity); // 通知栏高度
        return i-j; // 标题栏高度
    }

    public static int getBarTotalHeight(Activity activity){
        // getTop is the content view's offset within its parent and is 0 until layout has run.
        return activity.getWindow().findViewById(android.R.id.content).getTop();
    }

    @TargetApi(14)
    private int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(
                tv.data, context.getResources().getDisplayMetrics());
    }

}

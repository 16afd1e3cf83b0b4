/*
 * Shows and dismisses progress dialogs and builds two confirmation dialogs for activities. Every
 * loading variant writes the one static loadingDialog, so starting a new one replaces the
 * reference without dismissing the old one, and finishDialog dismisses only the latest. Callers
 * start a dialog before async work and call finishDialog on each completion path, as gotoTeamPage
 * does.
 */
package com.jalmevik.teamie.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.view.base.TMITextView;

public class DialogUtil {

    /**
     * Holds a dialog tied to the Context it was built with; the reference stays set after
     * dismissal, so finishDialog can be called more than once.
     */
    private static ProgressDialog loadingDialog;
    private static Dialog         dialogMakeSure; // 取消编辑时提醒

    // 可设置标题、内容的dialog
    public static void startLoadingDialog(Context context, String title,
            String message) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        // Cancelable means back press can close it without a finishDialog call.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    
    // 可设置内容的dialog
    public static void startLoadingDialog(Context context, String message) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    
    /**
     * Back press cannot close this one, so a matching finishDialog call is required.
     */
    public static void startUncancelableLoadingDialog(Context context,
            String message) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void startImageWorkDialog(Context context, String message) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /***
     * 正在加载
     * 
     * @param context
     */
    public static void startLoadingDialog(Context context) {
        startLoadingDialog(context, "正在加载");
    }

    /***
     * 正在发布
     * 
     * @param context
     */
    public static void startPostingDialog(Context context) {
        startLoadingDialog(context, "正在发布");
    }

    /***
     * 正在删除
     * 
     * @param context
     */
    public static void startDeletingDialog(Context context) {
        startLoadingDialog(context, "正在删除");
    }
    
    /***
     * 正在修改
     * 
     * @param context
     */
    public static void startChangingDialog(Context context) {
        startLoadingDialog(context, "正在修改");
    }

    /***
     * 正在发送
     * 
     * @param context
     */
    public static void startSendingDialog(Context context) {
        startLoadingDialog(context, "正在发送");
    }

    /**
     * 对话框结束
     * 
     */
    public static void finishDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Confirm-to-discard dialog. The custom layout is set on the window after show, and its views
     * are looked up from that window. 取消 only closes the dialog; 确认 hides the keyboard and
     * finishes the activity.
     */
    public static void cancelReminderDialog(final Activity activity) {
        dialogMakeSure = new AlertDialog.Builder(activity).create();
        dialogMakeSure.show();
        dialogMakeSure.getWindow().setContentView(R.layout.alertdialog_common);
        TMITextView tv = (TMITextView) dialogMakeSure.getWindow().findViewById(
                R.id.textViewAlertDialogTitle);
        tv.setText("请确认");
        tv = (TMITextView) dialogMakeSure.getWindow().findViewById(
                R.id.textViewAlertDialogText);
        tv.setText("确认退出编辑吗？\n退出将放弃当前的编辑。");

        TMITextView buttonLeft = (TMITextView) dialogMakeSure.getWindow().findViewById(
                R.id.buttonLeft);
        buttonLeft.setText("取消");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMakeSure.dismiss();
            }
        });

        TMITextView buttonRight = (TMITextView) dialogMakeSure.getWindow().findViewById(
                R.id.buttonRight);
        buttonRight.setText("确认");
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = activity.getCurrentFocus();
                // With no focused view there is no window token to pass, so hiding the keyboard is
                // skipped.
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                activity.finish();
            }
        });
    }

    /**
     * Notice dialog with one button. Closing it through that button also finishes the activity;
     * closing it any other way leaves the activity open.
     */
    public static void setupNoCameraPermissionDialog(final Activity activity){
        new AlertDialog.Builder(activity)
        .setMessage("长图文模式目前只支持在浏览器编写，需要扫描二维码登录。\n我们没有获取相机的打开权限，该功能无法正常使用。")
        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }).show();
    }
}

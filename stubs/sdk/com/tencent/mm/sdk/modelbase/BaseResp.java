package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, carried in the extras of
 * the intent that opens the app's WXEntryActivity.
 */
public abstract class BaseResp {
    public static final String KEY_ERRCODE = "_wx_errcode";
    private static final String KEY_TRANSACTION = "_wx_transaction";

    /** Result codes of a request. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERRCODE, errCode);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERRCODE);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}

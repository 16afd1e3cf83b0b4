package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse: the result of a share (WBConstants.ErrorCode).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}

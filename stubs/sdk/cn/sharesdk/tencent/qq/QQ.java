package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform: its name.
 */
public class QQ {
    public static final String NAME = "QQ";
}

// Stand-in for the one-click sign-in service: events of its sign-in page (the stand-in shows none).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}

// Stand-in for the one-click sign-in service: the answer to JVerificationInterface.preLogin.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String message);
}

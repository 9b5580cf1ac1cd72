// Stand-in for the one-click sign-in service: the answer to JVerificationInterface.loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}

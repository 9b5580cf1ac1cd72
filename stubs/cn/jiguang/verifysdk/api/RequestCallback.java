// Stand-in for the one-click sign-in service: the answer to JVerificationInterface.init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}

// Stand-in for the QQ SDK (com.tencent.tauth), which cannot be had here: hears the outcome of a QQ
// sign-in or share once Tencent.onActivityResultData has parsed the QQ app's answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}

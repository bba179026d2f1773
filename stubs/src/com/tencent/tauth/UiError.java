// Stand-in for the QQ sign-in SDK's error (a sign-in service that can't be had here). The app's
// listeners take one; the stand-in's answers give none.
package com.tencent.tauth;

public class UiError {
}

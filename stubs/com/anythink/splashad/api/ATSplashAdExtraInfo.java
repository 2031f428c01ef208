// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: the extra info a splash hands with its dismiss (nothing the project reads).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}

/*
 * Uses SplashActivity's behaviour unchanged under this package's own class name.
 */
package com.belnotix.brdri.gamra;

import com.ad.splash.SplashActivity;

public class SplBcbikActivity extends SplashActivity{
}

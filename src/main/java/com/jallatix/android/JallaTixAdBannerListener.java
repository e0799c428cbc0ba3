/*
 * The callbacks a developer implements for a banner's events; every method receives the
 * JallaTixAdBanner facade, and the error callback also receives a message.
 */
package com.jallatix.android;

public interface JallaTixAdBannerListener
{
  void onJallaTixBannerClick(JallaTixAdBanner jallaTixAdBanner);

  void onJallaTixBannerError(JallaTixAdBanner jallaTixAdBanner, String errorMessage);

  void onJallaTixBannerHideWindow(JallaTixAdBanner jallaTixAdBanner);

  void onJallaTixBannerPopupWindow(JallaTixAdBanner jallaTixAdBanner);

  void onJallaTixBannerShow(JallaTixAdBanner jallaTixAdBanner);
}

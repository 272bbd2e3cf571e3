/*
 * Shows a banner ad inside a WebView. loadAd builds the request parameters and starts a
 * RequestTask, and the JSON result comes back through handleResponse. handleResponse stores the
 * offer in the shared offer field, chooses how clicks are handled, sends the impression and
 * request beacons, then passes the HTML to loadHtml, which adds a viewport tag and centering
 * styles and tells the listener the ad loaded. The callback field is set only in loadAd, so
 * listener events fire only after loadAd has run. Orientation changes and touch events reuse the
 * stored offer to reload the page or report a click.
 */
package com.fentalix.dsp.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fentalix.dsp.a.AdOffer;
import com.fentalix.dsp.a.CommonParams;
import com.fentalix.dsp.a.ImpressionStats;
import com.fentalix.dsp.AdRequest;
import com.fentalix.dsp.b.RequestTask;
import com.fentalix.dsp.c.DisplayUtils;
import com.fentalix.dsp.c.WebViewUtils;
import com.fentalix.dsp.d.AdActionListener;
import com.fentalix.dsp.d.AdLoader;
import com.fentalix.dsp.d.RequestSender;

import java.util.Map;

import org.json.JSONObject;

public class BannerWebview extends WebView implements RequestTask.ResponseListener, AdLoader {
	Context context;
	AdOffer offer;
	AdActionListener callback;
	/**
	 * True while InterceptingWebViewClient is installed; while it is set, onTouchEvent does not
	 * report taps as clicks.
	 */
	private boolean clickIntercepted = false;

	/**
	 * Position and time of the last ACTION_DOWN, compared on ACTION_UP to decide whether the
	 * gesture was a tap.
	 */
	private float downX = 0, downY = 0;
	private long downTime = 0;

	public String getHtml() {
		return this.offer != null ? this.offer.html : null;
	}

	public View getView() {
		return this;
	}

	public BannerWebview(Context context) {
		this(context, null);
	}

	public BannerWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WebViewUtils.init(this.context);
		// 初始化，获得屏幕信息
		DisplayUtils.init(context);

		// An alpha byte of 00 makes the background fully transparent, so the host layout shows
		// through around the ad.
		setBackgroundColor(Color.parseColor("#00ffffff"));

		this.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.getSettings().setJavaScriptEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setSupportZoom(false);
		this.setOnFocusChangeListener(new com.fentalix.dsp.view.OnFocusChangeListener(this));
	}

	private void reloadOffer() {
		if (this.offer != null) {
			loadHtml(this.offer.html);
		}
	}

	private void loadHtml(String html) {
		// The viewport meta tag is put in front of the ad markup, ahead of any html tag that
		// markup contains.
		StringBuilder sb = new StringBuilder();
		sb.append(
				"<meta name='viewport' content='width=device-width, height=device-height, initial-scale=1.0' />")
				.append(html);
		String orgStyle = "</body></html>";
		// Only the last exact closing body and html pair is replaced. Markup ending in any other
		// form, such as different case or whitespace between the tags, is loaded without the
		// centering style block.
		int iIndex = sb.lastIndexOf(orgStyle);
		if (iIndex != -1) {
			// new ending tag
			String newStyle = "<style>body{text-align:center;}iframe{width:-webkit-fit-content;}div{width:-webkit-fit-content;}img{width:-webkit-fit-content;}video{width:-webkit-fit-content;}</style></body></html>";

			StringBuilder newSb = sb.replace(iIndex, iIndex + orgStyle.length(),
					newStyle);
			this.loadDataWithBaseURL(null, newSb.toString(), "text/html",
					"utf-8", null);
		} else {
			this.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",
					null);
		}

		// onAdLoaded fires as soon as the data is handed to the WebView, not when the page
		// finishes rendering.
		if (this.callback != null) {
			this.callback.onAdLoaded(this);
		}
	}

	private void setClickInterception(boolean enable) {
		// With true, the WebViewClient is cleared and taps are reported by onTouchEvent. With
		// false, InterceptingWebViewClient is installed and onTouchEvent stops reporting clicks.
		if (enable) {
			clickIntercepted = false;
			this.setWebViewClient(null);
		} else {
			clickIntercepted = true;
			this.setWebViewClient(new InterceptingWebViewClient(this));
		}
	}

	final void reportClick() {
		// Does nothing until handleResponse has stored an offer.
		if (this.offer != null) {
			RequestSender.send(this.offer.clickCallbackUrl,
					new ClickCallback(this));
		}
	}

	private void reportError(String error) {
		if (this.callback != null) {
			this.callback.onAdFailed(error);
		}
	}

	@Override
	public void loadAd(AdRequest request) {
		this.callback = request.callback;
		// The WebView's own user agent string is sent as parameter u.
		String userAgent = this.getSettings().getUserAgentString();
		String placementId = request.getPlacementId();

		Map<String, String> params = CommonParams.build(this.context);
		// A failure while adding these parameters is only logged, and the request is still sent
		// with whatever was already added.
		try {
			params.put("u", userAgent);
			params.put("appkey", RequestSender.getAppKey(this.context));
			params.put("placement_id", placementId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestTask task = new RequestTask(this.context,
				"https://ads.example/ads-dsp/banner/v1/recommend", params, this);
		task.execute();
	}

	@Override
	public void handleResponse(JSONObject resp) {
		String respHtml = null;
		if (resp != null) {
			StringBuilder sb = new StringBuilder();
			String tmp = resp.optString("req_id");
			sb.append("req_id = ").append(tmp);
			JSONObject jRespOffer = resp.optJSONObject("offer");
			if (jRespOffer != null) {
				this.offer = new AdOffer(jRespOffer.optString("html"),
						jRespOffer.optString("click_url"),
						jRespOffer.optString("click_callback_url"));
				respHtml = this.offer.html;
				// optString returns an empty string for a missing key, so a missing or empty
				// click_url both leave click reporting to onTouchEvent.
				if (this.offer != null && this.offer.clickUrl != null
						&& !"".equals(this.offer.clickUrl)) {
					setClickInterception(false);
				} else {
					setClickInterception(true);
				}
			} else {
				// A response without an offer object is reported as a failure using resp_msg, and
				// any earlier stored offer stays in place.
				reportError(resp.optString("resp_msg"));
				return;
			}
		} else {
			reportError("response obj is null");
			return;
		}

		if (respHtml != null && !"".equals(respHtml)) {
			if (resp != null) {
				// send impression stats
				JSONObject jStat = resp.optJSONObject("stat");
				if (jStat != null) {
					ImpressionStats stats = new ImpressionStats(
							jStat.optString("request_url"),
							jStat.optString("imp_url"));
					// The impression beacon goes out and onAdShown fires before the page is
					// loaded. The request beacon is then sent with no callback.
					if (this.offer != null && this.offer.html != null) {
						RequestSender
								.send(stats.impUrl, new ImpressionCallback());
						if (this.callback != null) {
							this.callback.onAdShown();
						}
						RequestSender.send(stats.requestUrl, null);
					}
				}
			}
			loadHtml(respHtml);
		} else {
			if (resp != null && resp.optString("resp_msg") != null) {
				reportError(resp.optString("resp_msg"));
			} else {
				reportError("response's html is null!");
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientations run the same steps. The layout becomes full width with wrap-content
		// height when the parent is a RelativeLayout, the transparent background is set again, and
		// the stored html is reloaded, which calls onAdLoaded again.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (this.offer != null) {

				if (this.getParent() instanceof RelativeLayout) {
					this.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

				WebViewUtils.refresh(this.context);
				WebViewUtils.refresh(this.context);
				this.setBackgroundColor(Color.parseColor("#00ffffff"));
				reloadOffer();
			}
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			if (this.offer != null) {

				if (this.getParent() instanceof RelativeLayout) {
					this.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

				WebViewUtils.refresh(this.context);
				WebViewUtils.refresh(this.context);
				this.setBackgroundColor(Color.parseColor("#00ffffff"));
				reloadOffer();
			}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and up actions are examined, and every event is still passed to WebView so
		// scrolling and page handling keep working.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// For example, a press lifted after 400 ms, having moved less than the slop on both
			// axes, counts as a click. One lifted after 700 ms, or moved by at least the slop,
			// does not.
			if (!clickIntercepted) {
				// a short tap without movement counts as a click
				if (Math.abs(event.getX() - downX) < DisplayUtils.getClickSlop()
						&& Math.abs(event.getY() - downY) < DisplayUtils.getClickSlop()
						&& System.currentTimeMillis() - downTime < 600) {
					reportClick();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}

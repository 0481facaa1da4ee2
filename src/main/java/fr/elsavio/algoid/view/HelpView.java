package fr.elsavio.algoid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.tools.WebTools;

import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class HelpView extends WebView {

	public static final String LOCAL_URL = "file://";
	public static final String CODE_URL_PREFIX = "code://";
	public static final String EXAMPLE_URL_PREFIX = "cexp://";
	public static final String REF_URL_PREFIX = "ref://";
	public static final String EXT_URL_PREFIX = "ext://";
	public static final String EXT_URL_SSL_PREFIX = "exts://";

	/**
	 * Inside code links, RETURN_CHAR stands for a line break, and POS_CHAR is turned into a NUL
	 * character by formatCode.
	 */
	public static final String RETURN_CHAR = "@";
	public static final String POS_CHAR = "\ufffd";

	private boolean pageError = false;

	private CodeClickedListener onCodeClickedListener;
	private RefClickedListener onRefClickedListener;

	public interface CodeClickedListener {
		boolean onCodeClicked(final WebView view, final String code,
				final boolean example);
	}

	public interface RefClickedListener {
		boolean onRefClicked(final WebView view, final String ref);
	}

	public HelpView(Context context) {
		super(context);
		initialize(context);
	}

	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public HelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private String formatCode(String url, String prefix) {
		String decoded = URLDecoder.decode(url.substring(prefix.length())
				.replace("+", "%2b")).replace(RETURN_CHAR, "\n")
				.replace(POS_CHAR, "\0");
		return decoded + "\n";
	}

	private void initialize(Context context) {
		setBackgroundColor(context.getResources().getColor(
				R.color.background));
		WebSettings webSettings = this.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 bytes, that is 8 MB.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 8Mo
		String appCachePath = context.getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		// When online the cache is emptied so pages are fetched fresh, while cache-first mode
		// still lets cached pages serve when offline.
		if (WebTools.isOnline(context))
			this.clearCache(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		requestFocus(FOCUS_DOWN);
		this.setHorizontalScrollBarEnabled(false);

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Takes focus on press and release so the page can receive key input. Returning
				// false leaves the touch to the WebView's normal handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
						v.requestFocus();
					break;
				}
				return false;
			}
		});

		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.e("URL", url);

				WebSettings webSettings = HelpView.this.getSettings();
				if (url.startsWith(LOCAL_URL)) {
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				} else {
					webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}

				// If the matching listener is missing, the branch falls through to return false
				// and the WebView tries to load the link itself.
				if (url.startsWith(CODE_URL_PREFIX)) {

					if (onCodeClickedListener != null)
						return onCodeClickedListener.onCodeClicked(view,
								formatCode(url, CODE_URL_PREFIX), false);
				}

				else if (url.startsWith(EXAMPLE_URL_PREFIX)) {

					if (onCodeClickedListener != null)
						return onCodeClickedListener.onCodeClicked(view,
								formatCode(url, EXAMPLE_URL_PREFIX), true);
				}

				else if (url.startsWith(REF_URL_PREFIX)) {
					String src = url.substring(REF_URL_PREFIX.length());

					if (onRefClickedListener != null)
						return onRefClickedListener.onRefClicked(view, src);
				}

				else if (url.startsWith(EXT_URL_PREFIX)) {
					String src = url.substring(EXT_URL_PREFIX.length());
					src = "http://" + src;
					Intent browserIntent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse(src));
					context.startActivity(browserIntent);
					return true;
				}

				else if (url.startsWith(EXT_URL_SSL_PREFIX)) {
					String src = url.substring(EXT_URL_SSL_PREFIX.length());
					src = "https://" + src;
					Intent browserIntent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse(src));
					context.startActivity(browserIntent);
					return true;
				}

				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				EasyTracker.getTracker().trackEvent("help", "error", failingUrl, null);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The flag is set after the default handling and stays set until the next real
				// loadUrl.
				pageError = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				EasyTracker.getTracker().trackEvent("help", "load", url, null);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		this.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the WebView's default long-press
				// handling never runs.
				return true;
			}
		});

	}

	public boolean isPageError() {
		return pageError;
	}

	public void setOnCodeClicked(CodeClickedListener onCodeClickedListener) {
		this.onCodeClickedListener = onCodeClickedListener;
	}

	public void setOnRefClicked(RefClickedListener onRefClickedListener) {
		this.onRefClickedListener = onRefClickedListener;
	}

	@Override
	public void loadUrl(String url) {
		// evite de recharger l'url deja affichee
		if (url != null && !url.equals(super.getUrl())) {
			pageError = false;
			super.loadUrl(url);
		}
	}

}

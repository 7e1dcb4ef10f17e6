/*
 * Shows HTML in a WebView, taken either from a file path passed in the launching intent or from
 * editor code kept in DefaultSettings, and offers a floating menu for desktop or mobile mode, the
 * status bar, a console log sheet and the settings screen. Browser console messages are gathered
 * into logsList by the WebChromeClient, cleared by MyWebViewClient on each link navigation, and
 * shown through LogsAdapter in a bottom sheet. Desktop mode swaps the platform part of the user
 * agent and widens the viewport, and the choice is stored so onResume can apply changes made in
 * settings. Downloads go to the system DownloadManager, and an interstitial ad is loaded once per
 * activity and shown only on certain values of a shared counter.
 */
package com.study.m.html;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.study.m.html.utils.BillingHelper;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultActivity extends AppCompatActivity {

	BillingHelper billingHelper;

	WebView webView;
	ProgressBar progressBar;
	FloatingActionButton floatingButton;
	DocumentFile documentFile;
	/**
	 * Type tags written into each log entry by onConsoleMessage and matched again in LogsAdapter
	 * to pick the prefix and colour, so both sides must use these same fields.
	 */
	String LOGS_ERROR = "error", LOGS_WARNING = "warning",LOGS_LOG = "log",LOGS_DEBUG = "debug",LOGS_TIP = "tip";
	/**
	 * Mirrors the mode last applied by setDesktopSite; onResume compares it with the stored
	 * setting to detect a change.
	 */
	boolean isDesktopSite = false;
	/**
	 * One map per console message with the keys "message", "type" and "lineNumber". LogsAdapter
	 * keeps this same list object rather than a copy, so appends and clears here are what the
	 * sheet shows.
	 */
	ArrayList<HashMap<String, Object>> logsList =new ArrayList<>();
	RecyclerView recyclerView ;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// Replaces the VM policy with one built with no detections, so no VM-level StrictMode
		// violation is reported for this process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
		// Order matters: views must be found before listeners are attached, billingHelper must
		// exist before the ad callback reads it, and the WebView must exist before initialise
		// configures and loads it.
		initialiseViews();
		initialiseListeners();
		initialise();
		loadInterstitialAd();

	}
	private void initialiseViews() {
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		floatingButton = findViewById(R.id.floatingButton);
		billingHelper=new BillingHelper(this);


	}
	private void initialiseListeners() {

		try {
			getWindow().setStatusBarColor(Color.BLACK);
		} catch (Exception ex) {}

		// With the status bar turned off the window goes fullscreen and the progress bar is hidden
		// with it; the menu below toggles both together the same way.
		if (!DefaultSettings.isResultStatusBarEnabled(this)) {
			try {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				progressBar.setVisibility(View.GONE);
			} catch (Exception ex) {}
		}


		floatingButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				// The menu is rebuilt on each tap so its titles reflect the current desktop and
				// status bar state.
				PopupMenu popup = new PopupMenu(ResultActivity.this,floatingButton);
				Menu menu = popup.getMenu();

				if(isDesktopSite){
					menu.add("Mobile Site");
				}else{
					menu.add("Desktop Site");
				}
				menu.add("Console Message");

				if (DefaultSettings.isResultStatusBarEnabled(ResultActivity.this)) {
					menu.add("Hide StatusBar");
				} else {
					menu.add("Show StatusBar");
				}

				menu.add("Settings");

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Handle item selection
						switch (item.getTitle().toString()) {

							case "Desktop Site" :
								DefaultSettings.setDesktopSiteEnabled(ResultActivity.this, true);
								setDesktopSite(true);
								return true;

							case "Mobile Site" :
								DefaultSettings.setDesktopSiteEnabled(ResultActivity.this, false);
								setDesktopSite(false);
								return true;

							case "Console Message" :
								showConsoleMessage();
								return true;

							case "Show StatusBar" :
								try {
									DefaultSettings.setResultStatusBarEnabled(ResultActivity.this, true);
									getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
									progressBar.setVisibility(View.VISIBLE);
								} catch (Exception ex) {}
								return true;

							case "Hide StatusBar" :
								try {
									DefaultSettings.setResultStatusBarEnabled(ResultActivity.this, false);
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
									progressBar.setVisibility(View.GONE);
								} catch (Exception ex) {}
								return true;

							case "Settings" :
								Intent intent=new Intent();
								intent.setClass(ResultActivity.this, SettingsActivity.class);
								startActivity(intent);
								return true;

							default:
								return false;
						}
					}
				});
				popup.show();

			}
		});

	}

	private void initialise() {
		// Applied before the first load so the page is requested with the stored user agent and
		// viewport settings from the start.
		setDesktopSite(DefaultSettings.isDesktopSiteEnabled(ResultActivity.this));
		setWebViewSettings();
		loadWebView();

	}

	private void loadWebView() {

		String filePath = getIntent().getStringExtra("filePath");
		// A file path wins over the isHTML extra; any non-null isHTML value selects the stored
		// editor code, and with neither extra nothing is loaded.
		if ( filePath != null ) {
			documentFile = DocumentFile.fromFile(new File(filePath));
			webView.loadUrl(documentFile.getUri().toString());

		}else if ( getIntent().getStringExtra("isHTML") != null ) {
			// Encoded as base64, so a "#" or "%" in the code is not read as part of a URL.
			webView.loadData(Base64.encodeToString(DefaultSettings.getFileEditorCode(ResultActivity.this).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
		}
	}
	private String getFileData(String _filePath) {
		InputStream inputStream;
		int size;
		byte[] buffer;
		String data = "";

		try { 
			inputStream = new FileInputStream(new File(_filePath));
			size = inputStream.available();
			buffer = new byte[size];
			inputStream.read(buffer); 
			inputStream.close();
			data = new String(buffer);

		} catch (Exception e) {
		}
		return data;
	}
	private void setWebViewSettings() {
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		WebView.setWebContentsDebuggingEnabled(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cs) {
				// Both ignored messages come from the viewport script injected in onLoadResource:
				// the first from its "1024px" width, the second when a page has no viewport meta
				// tag and querySelector returns null.
				if(!( cs.message().equals( "The value \"1024px\" for key \"width\" was truncated to its numeric prefix." ) ) && !( cs.message().equals( "Uncaught TypeError: Cannot read property 'setAttribute' of null" ) ) ) {

					// Each console level maps to one type tag; levels outside these five are not
					// recorded. The line number is stored as a String, which LogsAdapter reads
					// back with toString.
					if ( cs.messageLevel() == ConsoleMessage.MessageLevel.ERROR ) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("message", cs.message());
						map.put("type",LOGS_ERROR);
						map.put("lineNumber",""+cs.lineNumber());
						logsList.add(map);
					}
					if ( cs.messageLevel() == ConsoleMessage.MessageLevel.WARNING ) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("message", cs.message());
						map.put("type",LOGS_WARNING);
						map.put("lineNumber",""+cs.lineNumber());
						logsList.add(map);
					}

					if ( cs.messageLevel() == ConsoleMessage.MessageLevel.DEBUG ) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("message", cs.message());
						map.put("type",LOGS_DEBUG);
						map.put("lineNumber",""+cs.lineNumber());
						logsList.add(map);
					}

					if ( cs.messageLevel() == ConsoleMessage.MessageLevel.LOG ) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("message", cs.message());
						map.put("type",LOGS_LOG);
						map.put("lineNumber",""+cs.lineNumber());
						logsList.add(map);
					}

					if ( cs.messageLevel() == ConsoleMessage.MessageLevel.TIP ) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("message", cs.message());
						map.put("type",LOGS_TIP);
						map.put("lineNumber",""+cs.lineNumber());
						logsList.add(map);
					}

					// recyclerView is only set once the console sheet has been opened; a fresh
					// adapter is set so a visible sheet shows the new entry.
					if (recyclerView != null ) {
						recyclerView.setAdapter(new LogsAdapter(logsList));
					}

				}
				// Returning true tells the WebView the message was handled, so the default console
				// logging is not done.
				return true;
			}
		});


		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setMimeType(mimetype);
				// The WebView's cookies for this URL are sent with the download so it is made with
				// the same session as the page.
				String cookies = CookieManager.getInstance().getCookie(url);
				request.addRequestHeader("cookie", cookies);
				request.setDescription("Downloading File...");
				request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The guessed file name is used both as the notification title and as the file
				// name in the public Downloads folder.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
				DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
				Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and closes the activity only when no earlier page
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	private void showConsoleMessage() {

		final BottomSheetDialog dialog = new BottomSheetDialog(this);
		View view = getLayoutInflater().inflate(R.layout.logs_adapter,null);
		dialog.setContentView(view);
		// Stored in the field so onConsoleMessage can refresh the open sheet as new messages
		// arrive.
		recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemViewCacheSize(1000);

		recyclerView.setAdapter(new LogsAdapter(logsList));
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Only a choice changed on the settings screen is applied, so the page is not reloaded on every resume.
		if (isDesktopSite != DefaultSettings.isDesktopSiteEnabled(ResultActivity.this)) {
			setDesktopSite(DefaultSettings.isDesktopSiteEnabled(ResultActivity.this));
		}
		super.onResume();
	}

	private void setDesktopSite(boolean _desktopSite) {
		isDesktopSite = _desktopSite;
		// Zoom support, wide viewport and overview mode are all on for desktop mode and all off
		// for mobile.
		webView.getSettings().setSupportZoom(isDesktopSite);
		webView.getSettings().setUseWideViewPort(isDesktopSite);
		webView.getSettings().setLoadWithOverviewMode(isDesktopSite);
		String newUA = null;
		if ( isDesktopSite ) {
			// A scale of 1 starts fully zoomed out so a wide page fits the screen, while 0 returns
			// to the WebView's default scale.
			webView.setInitialScale(1);
			newUA = webView.getSettings().getUserAgentString();
			try {
				// Replace the platform part of the user agent with a desktop one
				String platform = webView.getSettings().getUserAgentString().substring(newUA.indexOf("("), newUA.indexOf(")") + 1);
				newUA = webView.getSettings().getUserAgentString().replace(platform, "(X11; Linux x86_64)");
			} catch (Exception ex) {}
		} else {
			webView.setInitialScale(0);
		}

		// In mobile mode newUA is still null, which makes the WebView use its default user agent
		// again.
		webView.getSettings().setUserAgentString(newUA);
		// Reloads so the current page is fetched again with the new agent and viewport settings.
		webView.reload();
	}

	private void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();


		InterstitialAd.load(this,getResources().getString(R.string.interstitialId) , adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						if (!billingHelper.isUserSubscribed()) {
							mInterstitialAd = interstitialAd;

							// Info.RESULT_AD_NUMBER is a static counter shared across activity
							// instances and raised once per loaded ad, so with it starting at 0
							// the third, seventh, eleventh and fifteenth loads show the ad, and
							// none after 15.
							if (Info.RESULT_AD_NUMBER == 3 || Info.RESULT_AD_NUMBER == 7 || Info.RESULT_AD_NUMBER == 11 || Info.RESULT_AD_NUMBER == 15) {
								mInterstitialAd.show(ResultActivity.this);
							}
							Info.RESULT_AD_NUMBER++;
						}

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						mInterstitialAd = null;
					}
				});

	}


	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Each navigation through a link starts a new page, so earlier console entries are
			// dropped.
			logsList.clear();

			// Web URLs, links ending in ".html" and a null URL stay in the WebView; any other
			// scheme, such as a tel: link, is passed to another app through ACTION_VIEW.
			if (url==null || url.startsWith("http://")||url.startsWith("https://")||url.endsWith(".html"))
			{
				return false;
			}
			else{

				try{
					Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
					view.getContext().startActivity(intent);
				} catch(Exception e){ }

				return true;}
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			// Called for every resource the page loads, so the viewport script runs many times per
			// page. With a 360px wide document the scale becomes 360 / 1024, about 0.35, fitting
			// the 1024px layout on screen.
			super.onLoadResource(view,url);
			// Rewrite the page's viewport meta tag to a fixed 1024px width
			view.evaluateJavascript( "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024px, initial-scale=' + (document.documentElement.clientWidth / 1024));", null ) ;
		}
	}
	public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.ViewHolder> {

		ArrayList<HashMap<String, Object>> _data;

		public LogsAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}

		@Override
		public LogsAdapter.ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so full-width layout params are set by hand below to make
			// each row span the list.
			View _view = _inflater.inflate(R.layout.logs_view_adapter, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_view.setLayoutParams(_lp);
			return new ViewHolder(_view);
		}

		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			final View _view = _holder.itemView;

			TextView textView = _view.findViewById(R.id.textView);
			try{
				String str = "";

				// The type picks the prefix and text colour; an unknown type leaves the prefix
				// empty and the colour from the recycled row unchanged.
				if (_data.get(_position).get("type").toString().equals(LOGS_ERROR)){
					str = "E/ ";
					textView.setTextColor(Color.RED);
				}
				if (_data.get(_position).get("type").toString().equals(LOGS_WARNING)){
					str = "W/ ";
					textView.setTextColor(Color.YELLOW);
				}
				if (_data.get(_position).get("type").toString().equals(LOGS_DEBUG)){
					str = "D/ ";
					textView.setTextColor(Color.LTGRAY);
				}
				if (_data.get(_position).get("type").toString().equals(LOGS_LOG)){
					str = "L/ ";
					textView.setTextColor(Color.WHITE);
				}
				if (_data.get(_position).get("type").toString().equals(LOGS_TIP)){
					str = "T/ ";
					textView.setTextColor(Color.GREEN);
				}

				str= str+_data.get(_position).get("message").toString();
				str = str+ "-- line "+_data.get(_position).get("lineNumber").toString();
				textView.setText(str);
			}catch(Exception e){}
		}

		@Override
		public int getItemCount() {
			return _data.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}

}

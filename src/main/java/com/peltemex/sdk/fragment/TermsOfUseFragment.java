/*
 * Shows a terms-of-use web page in a fragment with a close button. Once the activity exists,
 * initViews sizes the root layout for the current orientation, sets up the WebView and its
 * back-key handling, and loadContent then loads the address from a string resource.
 * onConfigurationChanged applies the same orientation sizing again, with backgrounds, when the
 * device rotates. The inner WebViewClient keeps every link inside the WebView and shows a progress
 * dialog between page start and page finish, tracked in the shared waitDialog field.
 */
package com.peltemex.sdk.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltemex.sdk.R;
import com.peltemex.sdk.utils.AppUtils;
import com.peltemex.sdk.view.CustomProgressDialog;

public class TermsOfUseFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = TermsOfUseFragment.class.getSimpleName();
	
	private LinearLayout rootView;
	private WebView webview;
	/**
	 * Holds the dialog only while a page is loading; null means none is showing.
	 */
	private CustomProgressDialog waitDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		return inflater.inflate(R.layout.terms_of_use_fragment, null);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because loadContent uses the webview field it assigns; both
		// look views up through the activity, so the inflated layout must already be attached.
		initViews();
		loadContent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);  
        
        View view = getView();
        LinearLayout root = view.findViewById(R.id.terms_of_use_root);
        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        RelativeLayout relativeLayout = view.findViewById(R.id.header);
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// Landscape swaps the portrait box, giving 480 dp wide by 320 dp tall instead of 320
        	// wide by 480 tall.
        	rootParams.height = (int) AppUtils.convertDpToPixel(320.0f, getActivity());
        	rootParams.width = (int) AppUtils.convertDpToPixel(480.0f, getActivity());
        	root.setBackgroundResource(R.drawable.splash_landscape_body_new);
        	relativeLayout.setBackgroundResource(R.drawable.splash_landscape_header_new);
        }
        else {
        	rootParams.height = (int) AppUtils.convertDpToPixel(480.0f, getActivity());
        	rootParams.width = (int) AppUtils.convertDpToPixel(320.0f, getActivity());
        	root.setBackgroundResource(R.drawable.splash_portrait_body_new);
        	relativeLayout.setBackgroundResource(R.drawable.splash_portrait_header_new);
        }
    } 
	
	private void initViews() {
		// Looked up through the activity rather than this fragment's view, so the button must be
		// in the activity's current hierarchy.
		Button close = getActivity().findViewById(R.id.btn_close);
		close.setOnClickListener(this);
		
		// graphic resize
		rootView = getActivity().findViewById(R.id.terms_of_use_root);
		RelativeLayout relativeLayout = rootView.findViewById(R.id.header);
		ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
		
		// portrait or landscape?
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rootParams.height = (int)AppUtils.convertDpToPixel(320.0f, getActivity()); 
			rootParams.width = (int)AppUtils.convertDpToPixel(480.0f, getActivity());
			relativeLayout.setBackgroundResource(R.drawable.splash_landscape_header_new);
		}
		else {
			rootParams.height = (int)AppUtils.convertDpToPixel(480.0f, getActivity());
			rootParams.width = (int)AppUtils.convertDpToPixel(320.0f, getActivity());
			relativeLayout.setBackgroundResource(R.drawable.splash_portrait_header_new);
		}
		if (AppUtils.isTabletScreen(getActivity()) && AppUtils.canMakeCall(getActivity())) {
			handleTabletScreen(rootView);
		}
		
		// for link
		webview = getActivity().findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.setWebViewClient(new MyWebViewClient());
		
		// listen for back button
		webview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Stays false when there is no page history, so the back key falls through to the
				// usual back handling and can leave the fragment.
				boolean consume = false;
				
				// back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webview.canGoBack()) {
						webview.goBack();
						consume = true;
					}
				}
					
				return consume;
			}
		});
	}
	
	private void handleTabletScreen(LinearLayout root) {
	}
	
	private void loadContent() {
		webview.loadUrl(getString(R.string.terms_of_use_link));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				close();
				break;
		}
		
	}
	
	private void close() {
		// Removes this fragment only if it was added to the back stack.
		getFragmentManager().popBackStack();
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
	     // load the link here
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Loading the URL here and returning true keeps followed links inside this WebView
	            // instead of handing them to another app.
	            view.loadUrl(url);
	            return true;
	     }
		
		// called for each resource the page loads
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startWaitDialog();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopWaitDialog();

		}
		
		private void startWaitDialog() {
			// onPageStarted can fire several times before a finish, for example on redirects, so
			// the null check keeps a single dialog.
			if (waitDialog == null) {
				waitDialog = CustomProgressDialog.show(getActivity(), null, null, true, false);
			}
		}
		
		private void stopWaitDialog() {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				// Reset to null so the next page start can show a fresh dialog.
				waitDialog = null;
			}
		}
	}
}

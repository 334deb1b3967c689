/*
 * Shows fragments in the splash layout's inner_content container, starting with a SplashFragment,
 * and keeps the tag of the last placed fragment across recreation. onCreate restores that tag
 * before initContent, which then skips re-adding a fragment the fragment manager already restored.
 */
package com.peltemex.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.peltemex.sdk.R;
import com.peltemex.sdk.fragment.SplashFragment;

public class SplashActivity extends FragmentActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();

	private String lastFragmentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		if (savedInstanceState != null) {
			this.lastFragmentTag = savedInstanceState.getString("tag");
		}
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tag", this.lastFragmentTag);
		
	}
	

	@Override
	public void onBackPressed() {
		// With one entry left, popping it would empty the container, so the activity finishes
		// instead.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();			
		}

	}

	private void initContent() {
		Fragment f = null;
		if (lastFragmentTag != null) { // Restored
			f = getSupportFragmentManager().findFragmentByTag(lastFragmentTag);
			// The fragment manager has already put it back, with its back stack.
			if (f != null && f.isAdded()) {
				return;
			}
		} else {
			lastFragmentTag = SplashFragment.TAG;
			f = new SplashFragment();
		}
		
		// On restore this is reached only if the tagged fragment is missing or not added; a null f
		// is just logged by replaceFragment.
		replaceFragment(f, lastFragmentTag, true);
	}

	public void replaceFragment(Fragment fragment, String tag, boolean addBackstack) {
		if (fragment == null) {
			Log.d(TAG, "Fragment is null for Tag = " + tag);
			return;
		}
		// Kept so onSaveInstanceState stores the newest tag.
		this.lastFragmentTag = tag;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.inner_content, fragment, tag);

		if (addBackstack) {
			ft.addToBackStack(null);
		}

		ft.commit();

	}

}

/*
 * Shows the first sign-in screen, with a terms checkbox, links to the email login and the terms,
 * and a Facebook login button. Facebook login opens a publish session through the Facebook SDK.
 * The status callback is attached between onStart and onStop and fed by onActivityResult; once the
 * session is open, it passes the token and its expiry to a SignInWithFacebookTask. When that task
 * reports success, the session token is stored in AppConfig, any locally held game points are
 * uploaded in the background, and the activity is finished.
 */
package com.peltemex.sdk.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.peltemex.sdk.AppConfig;
import com.peltemex.sdk.P4RC;
import com.peltemex.sdk.R;
import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.task.BatchCheckinPointsTask;
import com.peltemex.sdk.task.CustomAsyncTask;
import com.peltemex.sdk.task.SignInWithFacebookTask;
import com.peltemex.sdk.utils.AppUtils;
import com.peltemex.sdk.utils.PointsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashFragment extends Fragment implements
		View.OnClickListener,CustomAsyncTask.AsyncTaskListener {

	public final static String TAG = SplashFragment.class.getSimpleName();

	private Button btnFacebookLogin;
	private CheckedTextView termCheckbox;
	private RelativeLayout rootView;
	/**
	 * Kept in step with the checkbox and saved across instance-state restores; its value is sent
	 * with the Facebook sign-in.
	 */
	private boolean isTermsOfUseChecked = false;
	

	/**
	 * Non-null while a Facebook sign-in request runs; onTaskFinished clears it.
	 */
	private SignInWithFacebookTask facebookTask = null;
	/**
	 * One instance is shared by the open request, onStart and onStop, so the same callback that is
	 * added is also removed.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View fragmentView = getView();

		LinearLayout root = fragmentView.findViewById(R.id.splash_content);
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();

		RelativeLayout header = fragmentView.findViewById(R.id.splash_header);
		ScrollView body = fragmentView.findViewById(R.id.splash_body);


		LinearLayout labels = fragmentView.findViewById(R.id.laybels_layout);
		LinearLayout buttons = fragmentView.findViewById(R.id.buttons_layout);

		// Besides the size change (480 by 320 dp versus 320 by 480 dp), landscape lays labels and
		// buttons out side by side, while portrait stacks them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.height = (int)AppUtils.convertDpToPixel(320, getActivity());
			layoutParams.width = (int)AppUtils.convertDpToPixel(480, getActivity());
			root.setBackgroundResource(R.drawable.splash_landscape_body_new);
			header.setBackgroundResource(R.drawable.splash_landscape_header_new);
			body.setBackgroundResource(R.drawable.splash_landscape_body_new);

			labels.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
		}else {
			layoutParams.height = (int)AppUtils.convertDpToPixel(480, getActivity());
			layoutParams.width = (int)AppUtils.convertDpToPixel(320, getActivity());
			root.setBackgroundResource(R.drawable.splash_portrait_body_new);
			header.setBackgroundResource(R.drawable.splash_portrait_header_new);
			body.setBackgroundResource(R.drawable.splash_portrait_body_new);

			labels.setOrientation(LinearLayout.VERTICAL);
			buttons.setOrientation(LinearLayout.VERTICAL);		
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.splash_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored before initViews so the checkbox comes back in its saved state.
		if (savedInstanceState != null) { 
			isTermsOfUseChecked = savedInstanceState.getBoolean("IS_TERMS_OF_USE_CHECKED", false);
			
		}
		// Applies the orientation layout once at start, as a configuration change would.
		this.onConfigurationChanged(getResources().getConfiguration());
		initViews();
		initFacebook();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_TERMS_OF_USE_CHECKED", isTermsOfUseChecked);
	}

	private void initViews(){
		
		Button btnClose = getActivity().findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		btnFacebookLogin = getActivity().findViewById(R.id.btn_facebook_login);
		btnFacebookLogin.setOnClickListener(this);

		termCheckbox = getActivity().findViewById(R.id.term_checkbox);
		
		termCheckbox.setOnClickListener(this);
		termCheckbox.setChecked(isTermsOfUseChecked);

		TextView termCheckboxDescription = getActivity().findViewById(R.id.term_checkbox_description);
		termCheckboxDescription.setOnClickListener(this);

		TextView signInLabel = getActivity().findViewById(R.id.signin_label);
		signInLabel.setOnClickListener(this);
		
		TextView closeLabel = getActivity().findViewById(R.id.close_label);
		closeLabel.setOnClickListener(this);
		rootView = getActivity().findViewById(R.id.splash_root);
		if(AppUtils.isTabletScreen(getActivity())){
			if(!AppUtils.canMakeCall(getActivity())){
				handleTabletScreen(rootView);
			}
		}
			
	}
	private void handleTabletScreen(RelativeLayout rootView){
		
	}
	private void initFacebook(){
	}

	@Override
	public void onClick(View v) {

		// Toggled by hand, since CheckedTextView does not change state on its own when clicked.
		if (v.getId() == R.id.term_checkbox) {
			termCheckbox.setChecked(!termCheckbox.isChecked());
			isTermsOfUseChecked = termCheckbox.isChecked();
		} else if (v.getId() == R.id.term_checkbox_description) {
			showTermsOfUse();
		} else if (v.getId() == R.id.btn_facebook_login) {
			// Facebook login goes ahead only after the terms are accepted.
			if (termCheckbox.isChecked()) {
				performFacebookSignIn();
			} else {
                AppUtils.showAlert(getActivity(), "Error Message", "Please accept term and conditions.");
			}
		} else if (v.getId() == R.id.signin_label) {
			performP4RCSignIn();
		} else if (v.getId() == R.id.close_label) {
			close();
		} else if (v.getId() == R.id.btn_close) {
			close();
		}

	}

	private void close() {
		getActivity().finish();
	}

	private void performFacebookSignIn() {
        if (!AppUtils.isOnline(getActivity())){
            AppUtils.showAlert(getActivity(), "Error","An unknown error occured during facebook authorization. Please try again later.");
            return;
        }
		
		// A fresh session replaces any earlier active one. SUPPRESS_SSO keeps login in the SDK's
		// web dialog rather than the installed Facebook app, and the result comes back through
		// onActivityResult below.
		Session.setActiveSession(new Session(getActivity()));
		Session.getActiveSession().openForPublish(new Session.OpenRequest(this).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
				.setCallback(statusCallback).setPermissions(AppConfig.PERMISSIONS));
	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is attached only while started, so session changes after onStop are not
		// handled here.
		if (Session.getActiveSession() != null){
			Session.getActiveSession().addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Session.getActiveSession() != null){
			Session.getActiveSession().removeCallback(statusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "request code: " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook session finish opening, which then invokes
		// statusCallback.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(getActivity(),requestCode, resultCode, data);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,Exception ex) {
			// Only an opened session continues; other state changes and the exception are ignored.
			if (session.isOpened()) {
				Log.d(SplashFragment.TAG, "Facebook session is open");
				Log.d(SplashFragment.TAG, "Facebook Access Token received");
				Log.d(SplashFragment.TAG, "Facebook Access Expires = "+ session.getExpirationDate());
				
				// The expiry is passed as epoch milliseconds.
				processSignInWithFacebook("FACEBOOK", P4RC.getInstance().getGameRefId(), isTermsOfUseChecked,
						session.getAccessToken(), session.getExpirationDate().getTime(), "sdk");
			}
		}
	}

	private void processSignInWithFacebook(String originType, String gameReferenceId, boolean termsAndConditionsAccepted, String facebookAccessToken, long facebookTokenExpireDate, String platform) {
		
		// Calls are ignored while a request is in flight, and being offline returns without any
		// alert.
		if (facebookTask == null) {

			if (!AppUtils.isOnline(getActivity())){ 
				return;
			}
			
			facebookTask = new SignInWithFacebookTask(getActivity());
			facebookTask.setShowProgress(true);
			facebookTask.setAsyncTaskListener(this);
			// Argument order is origin type, game reference id, terms flag, token, expiry,
			// platform.
			facebookTask.execute(originType, gameReferenceId,termsAndConditionsAccepted, facebookAccessToken, facebookTokenExpireDate, platform);
		}
	}

	private void performP4RCSignIn() {
		replaceFragment(new LoginP4RCFragment(), LoginP4RCFragment.TAG, true);
	}


	

	private void showTermsOfUse() {
		replaceFragment(new TermsOfUseFragment(), TermsOfUseFragment.TAG, true);
		}

	public void replaceFragment(Fragment fragment, String fragmentTag, boolean addToBackStack) {
		((SplashActivity)getActivity()).replaceFragment(fragment, fragmentTag, addToBackStack);
	}

	@Override
	public void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task) {
		
	}

	@Override
	public void onTaskFinished(CustomAsyncTask<?, ?, ?> task) {
		if(task == facebookTask){
		SignInWithFacebookTask resultTask = (SignInWithFacebookTask)task;
		// A false result skips everything but the reset below.
		if(resultTask.getResult()){
			HashMap map = resultTask.getData();
			if(map.get("status").equals("SUCCESS")){
				String sessionToken = (String)map.get("sessionToken");
				// Stores the returned session token in AppConfig.
				AppConfig.getInstance().setSessionId(sessionToken);
				final ArrayList gamePointsArrayList = PointsManager.getInstance(AppConfig.getInstance().getContext()).getGamePointsTable();
				// Points are uploaded only when some are stored and there is a connection.
				if(gamePointsArrayList!= null && gamePointsArrayList.size() >0
						&& AppUtils.isOnline(getActivity())){
					BatchCheckinPointsTask batchCheckinTask = new BatchCheckinPointsTask(getActivity(),false);
					batchCheckinTask.setAsyncTaskListener(new CustomAsyncTask.AsyncTaskListener() {
						@Override
						public void onTaskFinished(CustomAsyncTask<?, ?, ?> task) {

							// The stored points are cleared and the emptied table saved only after
							// the server accepts the batch, so a failed upload keeps them.
							if(task!= null && "SUCCESS".equals(((BatchCheckinPointsTask)task).getData().get("status")) ){
								gamePointsArrayList.clear();
								PointsManager.getInstance(AppConfig.getInstance().getContext()).saveGamePoints();
							}
						}
						@Override
						public void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task) {
						}
					});
					batchCheckinTask.execute();
				}
				// The activity is finished right after the upload starts, without waiting for it.
				close();
			}
		}
		// Reset for every outcome so another sign-in can start.
		facebookTask = null;
	}
	}
}

/*
 * Shows a sign-in screen inside SplashActivity and handles its four controls: sign in, close,
 * password reset and sign-up. On attach it sizes the content box and header for the current
 * orientation, then finds the views and wires click handling through onClick. A sign-in request is
 * checked for connectivity and valid input, clears cookies and any active Session, and then runs
 * LoginTask. The task's result is read back in LoginTaskListener, which finishes the activity on
 * success or shows the returned message.
 */
package com.peltemex.sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.peltemex.sdk.R;
import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.task.CustomAsyncTask;
import com.peltemex.sdk.task.CustomAsyncTask.AsyncTaskListener;
import com.peltemex.sdk.task.LoginTask;
import com.peltemex.sdk.utils.AppUtils;
import com.peltemex.sdk.utils.ValidationUtils;
import com.peltemex.sdk.view.CustomButton;
import com.peltemex.sdk.view.CustomEditText;

import java.util.HashMap;

public class LoginP4RCFragment extends Fragment implements OnClickListener{

	private CustomEditText mailInput, passwInput;
	private CustomButton	signInBtn, closeButton;
	private TextView resetLink, signUpLink;
	private RelativeLayout rootView;
	
	
	public final static String TAG = LoginP4RCFragment.class.getSimpleName();
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The layout is inflated without a parent, and its views are found later through the
		// activity in initViews.
		return inflater.inflate(R.layout.login_p4rc, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	  
	    super.onActivityCreated(savedInstanceState);
	    
	    // Runs the orientation layout once with the current configuration, so the first display
	    // already has the right size and header. It must come after onCreateView, since it reads
	    // getView().
	    onConfigurationChanged(getResources().getConfiguration());
	    initViews();
	}
	
	private void initViews(){
		// Views are looked up in the activity's whole hierarchy rather than in this fragment's
		// view, so these IDs must be unique within the activity.
		mailInput = getActivity().findViewById(R.id.login_p4rc_mail_input);
		passwInput = getActivity().findViewById(R.id.login_p4rc_password_input);
		signInBtn = getActivity().findViewById(R.id.login_p4rc_sign_btn);
		closeButton = getActivity().findViewById(R.id.login_p4fr_btn_close);
		resetLink = getActivity().findViewById(R.id.login_p4rc_reset_label);
		signUpLink = getActivity().findViewById(R.id.login_p4rc_sign_up_label);
		rootView = getActivity().findViewById(R.id.login_p4rc_root);
		
		// The tablet branch runs only when the device is a tablet and cannot place calls.
		if( AppUtils.isTabletScreen(getActivity()) && !AppUtils.canMakeCall(getActivity()) ){
			handleTabletScreen(rootView);
		}
			
		signInBtn.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		resetLink.setOnClickListener(this);
		signUpLink.setOnClickListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			// Checks the orientation of the screen			
			View v = 	getView();		
		    	    
		    LinearLayout content = v.findViewById(R.id.splash_content);
		    ViewGroup.LayoutParams params = content.getLayoutParams();
		    RelativeLayout topFrame = v.findViewById(R.id.splash_header);
		    
		    // Landscape gets a 480 dp wide by 320 dp high content box, and portrait swaps these to
		    // 320 by 480. Each dp value goes through AppUtils.convertDpToPixel, and the cast to
		    // int drops any fraction. The header background is switched to match the orientation.
		    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	      
		      params.height = (int)AppUtils.convertDpToPixel(320, getActivity());
		      params.width = (int)AppUtils.convertDpToPixel(480, getActivity());
		      
		      topFrame.setBackgroundResource(R.drawable.splash_landscape_header_new);
		  	 
				} else {
		      params.height = (int)AppUtils.convertDpToPixel(480, getActivity());
		      params.width = (int)AppUtils.convertDpToPixel(320, getActivity());
		      topFrame.setBackgroundResource(R.drawable.splash_portrait_header_new);
				}	    
	}
	
	
	private void handleTabletScreen(RelativeLayout rootRel){
		
	}
	
	private void performLogin(){
		// Connectivity is checked before validation, so an offline user sees only the unreachable
		// alert, whatever the fields hold.
		if (!AppUtils.isOnline(getActivity())) {
			 AppUtils.showAlert(getActivity(), "P4RC service is not reachable. Please, try again later");
			return;
		}		
		 
		if(checkInputFields()){
			// Cookies and any open Session are cleared before the task starts, so the new login
			// does not run alongside an earlier session.
			AppUtils.clearCookies(getActivity());
			Session session = Session.getActiveSession();
			if (session != null) {
			    session.closeAndClearTokenInformation();
			}						
			
			LoginTask loginTask = new LoginTask(getActivity());
			loginTask.setAsyncTaskListener(new LoginTaskListener());
			loginTask.setShowProgress(true);
			// The password is passed before the e-mail, so LoginTask must read its parameters in
			// that order.
			loginTask.execute(passwInput.getText().toString(), mailInput.getText().toString());
		}
	}// performLogin
	
	
	/**
	 * Checks run in order and stop at the first failure, so only one alert appears. An empty
	 * e-mail reports a missing address and the password is never checked. A five-character
	 * password such as "abcde" fails the length rule, while "abcdef" passes.
	 */
	private boolean checkInputFields(){
		if(!ValidationUtils.checkRequiredField(mailInput)){
			 AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.login_email_not_inputed);
			return false;
		}
		if(!ValidationUtils.checkEmail(mailInput)){
			 AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.wrong_email_address);
			return false;
		}
		if(!ValidationUtils.checkRequiredField(passwInput)){
			 AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.login_password_not_inputed);
			return false;
		}
		if(passwInput.getText().toString().length() < 6){
			 AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.login_short_password_error);
			return false;
		}
		
		return true;	
	}// end checkInputFields
	
	private void close(){
		getActivity().finish();
	}
	
	/**
	 * Casting to SplashActivity means this fragment only works when hosted by that activity, or a
	 * ClassCastException is thrown.
	 */
	private void showPasswordResetFragment(){
		((SplashActivity)getActivity()).replaceFragment(new PasswordResetFragment(), PasswordResetFragment.TAG, true);
		
	}//showPasswordReset
	
	private void showSignUpFragment(){
		((SplashActivity)getActivity()).replaceFragment(new SignUpP4RCFragment(), SignUpP4RCFragment.TAG, true);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are routed by view ID, and any other ID is ignored.
		if(v.getId() == R.id.login_p4rc_reset_label){
			showPasswordResetFragment();
		}else if(v.getId() == R.id.login_p4rc_sign_up_label){
			showSignUpFragment();
		}else if(v.getId() == R.id.login_p4fr_btn_close){
			close();
		}else if(v.getId() == R.id.login_p4rc_sign_btn){
			performLogin();
		}	
		
	}// onClick
	
	private class LoginTaskListener implements AsyncTaskListener{

		@Override
		public void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task) {
			
		}

		@Override
		public void onTaskFinished(CustomAsyncTask<?, ?, ?> task) {
			if(task != null){
				HashMap<String, Object> result = ((LoginTask)task).getData();
				// Calling equals on the literal means a missing "status" entry counts as a failure
				// and shows the "message" entry, instead of throwing.
				if("SUCCESS".equals(result.get("status"))){
					close();
				}else{
					AppUtils.showAlert(getActivity(), getActivity().getString(R.string.alert_dialog_title), (String)result.get("message"));
				}
			}			
		}//onTaskFinished
		
	}// LoginTaskListener
	

	
}

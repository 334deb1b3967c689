/*
 * Shows a password-reset form inside SplashActivity, with a submit button and a close button. It
 * sizes its content box and header for the orientation on attach, then finds the views and wires
 * clicks to itself. Submitting checks connectivity, validates the e-mail and runs
 * PasswordResetTask with this fragment as the listener. onTaskFinished then shows a success alert,
 * a specific alert for one error code, or the server's message. An empty e-mail shows an alert
 * whose OK button swaps back to the login fragment.
 */
package com.peltemex.sdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltemex.sdk.R;
import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.net.NetworkErrors;
import com.peltemex.sdk.task.CustomAsyncTask;
import com.peltemex.sdk.task.CustomAsyncTask.AsyncTaskListener;
import com.peltemex.sdk.task.PasswordResetTask;
import com.peltemex.sdk.utils.AppUtils;
import com.peltemex.sdk.utils.ValidationUtils;
import com.peltemex.sdk.view.CustomButton;
import com.peltemex.sdk.view.CustomEditText;

import java.util.HashMap;

/**
 * The fragment is its own click listener and its own task listener, so both callbacks are methods
 * on this class.
 */
public class PasswordResetFragment extends Fragment implements OnClickListener, AsyncTaskListener {
	
	private CustomEditText mailInput;
	private CustomButton submitBtn, closeBtn;
	private RelativeLayout rootView;
	public final static String TAG = PasswordResetFragment.class.getSimpleName();	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.password_reset, null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			// Checks the orientation of the screen			
			View v = 	getView();
		    	    
		    LinearLayout content = v.findViewById(R.id.splash_content);
		    ViewGroup.LayoutParams params = content.getLayoutParams();
		    RelativeLayout topFrame = v.findViewById(R.id.pass_reset_header);
		    
		    // Same sizing as the login screen: 480 by 320 dp in landscape and 320 by 480 dp
		    // otherwise. Here the header view is looked up by its own ID, pass_reset_header.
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
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	  
	    super.onActivityCreated(savedInstanceState);
	    // Runs before initViews so the orientation layout is applied on the first display.
	    onConfigurationChanged(getResources().getConfiguration());
	    initViews();	
	}
	
	
	private void initViews(){
		mailInput = getActivity().findViewById(R.id.pass_reset_mail_input);
		submitBtn = getActivity().findViewById(R.id.pass_reset_submit_btn);
		closeBtn = getActivity().findViewById(R.id.pass_reset_btn_close);
		rootView = getActivity().findViewById(R.id.pass_root);
		
		// The tablet branch here requires that the device can place calls.
		if( AppUtils.isTabletScreen(getActivity()) && AppUtils.canMakeCall(getActivity())){
			handleTabletScreen(rootView);
		}
		
		submitBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);		
	}//initViews
	
	private void handleTabletScreen(RelativeLayout rootRel){
		
	}

	
	private void submitPasswordReset(){		
	
		// No task is started while offline. The alert is shown and the method returns before any
		// validation.
		if (!AppUtils.isOnline(getActivity())) {			 
			AppUtils.showAlert(getActivity(), "P4RC service is not reachable. Please, try again later");
			return;
		}
		
		if(checkInputedEmail()){
			PasswordResetTask passwordResetTask = new PasswordResetTask(getActivity());
			passwordResetTask.setAsyncTaskListener(this);
			passwordResetTask.setShowProgress(true);
			// The task receives only the e-mail text as its single parameter.
			passwordResetTask.execute(mailInput.getText().toString());
		}	
	}
	
	private boolean checkInputedEmail(){	
		boolean result = true;
		// Only one alert appears because the checks are chained with else-if. An empty field uses
		// a custom alert whose OK button leads back to login, while a badly formed address uses a
		// plain alert and stays on this screen.
		if (!ValidationUtils.checkRequiredField(mailInput)) {
			AppUtils.getCustomAlert(getActivity(),
					getActivity().getString(R.string.alert_dialog_title),
					getActivity()
					.getString(R.string.login_email_not_inputed), "OK",
					null, new ShowLoginListener(), null);
			result = false;			
		} else if (!ValidationUtils.checkEmail(mailInput)) {
			 AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.wrong_email_address);
			result = false;			
		}	
		
		
		return result;
	}// end checkInputedEmail
	
	
	private class ShowLoginListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the fragment swap so it does not stay over the login
			// screen.
			dialog.dismiss();
			showLoginFragment();
		}		
	}
	
	private void close(){
		getActivity().finish();
	}
	
	private void showLoginFragment(){
		// Reuses the LoginP4RCFragment already registered under its tag rather than creating a new
		// one. It passes false as the last argument, where the forward navigation from login
		// passes true.
		LoginP4RCFragment newFragment = (LoginP4RCFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(LoginP4RCFragment.TAG);				
	
		((SplashActivity) getActivity()).replaceFragment(newFragment, LoginP4RCFragment.TAG, false);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.pass_reset_submit_btn){
			submitPasswordReset();
		}else if(v.getId() == R.id.pass_reset_btn_close){
			close();
		}
		
	}//onClick

	@Override
	public void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task) {
		
	}

	@Override
	public void onTaskFinished(CustomAsyncTask<?, ?, ?> task) {
			if(task != null){
				HashMap<String, Object> result = ((PasswordResetTask)task).getData();
				// Success is detected by the exact string "SUCCESS" under "status", and any other
				// value is treated as failure.
				if("SUCCESS".equals(result.get("status"))){
					AppUtils.showAlert(getActivity(), getActivity().getString(R.string.pass_reset_siccess));
				}else{
					// Unboxing requires the failure map to hold an Integer under "code". A missing
					// entry would throw a NullPointerException here.
					int code = (Integer)result.get("code");
					// No account exists for the given e-mail
					if(NetworkErrors.PASSWORD_RESET_SERVER_ERROR == code){
						AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.pass_reset_email_not_exists);
					}
					else{
						// Any other error code shows the server-supplied "message" text under the
						// generic alert title.
						AppUtils.showAlert(getActivity(), 
								getActivity().getString(R.string.alert_dialog_title), (String)result.get("message"));
					}					
				}
			}		
	}//onTaskFinished
}

/*
 * Drives the email sign-up form. It sizes the dialog for the current orientation, binds the form
 * views and routes all their clicks through one onClick. Sign-up checks the fields in a fixed
 * order and then runs a SignUpTask. Its completion arrives in onTaskFinished, which on success
 * starts a LoginTask with the same email and password, and finishes the activity when that login
 * succeeds. The terms flag and the chosen birth date are fields shared by the click handler, the
 * date listener and validation; only the terms flag survives a saved-state restore.
 */
package com.peltemex.sdk.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltemex.sdk.P4RC;
import com.peltemex.sdk.R;
import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.task.CustomAsyncTask;
import com.peltemex.sdk.task.LoginTask;
import com.peltemex.sdk.task.SignUpTask;
import com.peltemex.sdk.utils.AppUtils;
import com.peltemex.sdk.utils.ValidationUtils;
import com.peltemex.sdk.view.CustomButton;
import com.peltemex.sdk.view.CustomEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SignUpP4RCFragment extends Fragment implements View.OnClickListener,CustomAsyncTask.AsyncTaskListener
{
	public static final String TAG = SignUpP4RCFragment.class.getSimpleName();

	private CustomEditText eMail,confirmEmail,firstName,lastName,password,dateBirth;
	private CheckedTextView checker;
	private TextView termsOfUseLink,signInLink;
	private CustomButton signUpBtn,closeButton;
	
	/**
	 * Non-null only while a sign-up request is running. performSignUp starts nothing while it is
	 * set and onTaskFinished clears it, so repeated taps on the button cannot start a second
	 * request.
	 */
	private SignUpTask signUpTask=null;
	/**
	 * Set when a login starts; processLogin creates a task only while this is null.
	 */
	private LoginTask loginTask = null;
	
	private RelativeLayout rootView;
	
	/**
	 * Mirrors the checker state so it can be written to the saved-instance bundle under
	 * termOfUseKey and read back from it.
	 */
	private boolean isTermOfUseChecked;
	
	/**
	 * Birth date as chosen in the picker, with mMonth zero-based as Calendar uses it; all three
	 * stay 0 until the date field is first tapped.
	 */
	private int mYear,mMonth,mDay;
	private final String termOfUseKey="IS_TERM_OF_USE_CHECKED";	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
	
		return inflater.inflate(R.layout.sign_up_p4rc, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The flag must be restored before initViews, which pushes it into the checker.
		if(savedInstanceState!=null){
			isTermOfUseChecked = savedInstanceState.getBoolean(termOfUseKey);
		}
		// Applies the orientation-dependent size and header once at start, since
		// onConfigurationChanged otherwise runs only on a configuration change.
		onConfigurationChanged(getResources().getConfiguration());
		initViews();
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Needs the inflated view, which exists here because onCreateView has already returned by
		// onActivityCreated.
		View fragmentView = getView();

		LinearLayout root = fragmentView.findViewById(R.id.splash_content);
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();

		RelativeLayout header = fragmentView.findViewById(R.id.splash_header);

		// Landscape gives the content area 480 by 320 dp and portrait 320 by 480 dp, each
		// converted to pixels for the screen density.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.height = (int)AppUtils.convertDpToPixel(320, getActivity());
			layoutParams.width = (int)AppUtils.convertDpToPixel(480, getActivity());
			header.setBackgroundResource(R.drawable.splash_landscape_header_new);
		}else {
			layoutParams.height = (int)AppUtils.convertDpToPixel(480, getActivity());
			layoutParams.width = (int)AppUtils.convertDpToPixel(320, getActivity());
			header.setBackgroundResource(R.drawable.splash_portrait_header_new);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(termOfUseKey, isTermOfUseChecked);
		super.onSaveInstanceState(outState);
	}
	
	private void initViews() {
		// Views are looked up through the activity, so they resolve only once this fragment's
		// layout is attached to it.
		firstName = getActivity().findViewById(R.id.sign_up_first_name_input);
		lastName = getActivity().findViewById(R.id.sign_up_last_name_input);
		eMail = getActivity().findViewById(R.id.sign_up_mail_input);
		confirmEmail = getActivity().findViewById(R.id.sign_up_confirm_mail_input);
		password = getActivity().findViewById(R.id.sign_up_passord_input);
		dateBirth = getActivity().findViewById(R.id.sign_up_date_of_birth_input);
		checker = getActivity().findViewById(R.id.sign_up_checker);
		checker.setChecked(isTermOfUseChecked);
		termsOfUseLink = getActivity().findViewById(R.id.sign_up_term_of_use_link);
		signInLink = getActivity().findViewById(R.id.sign_up_sign_in_link);
		signUpBtn = getActivity().findViewById(R.id.sign_up_sign_btn);
		closeButton = getActivity().findViewById(R.id.sign_up_p4fr_btn_close);
		rootView = getActivity().findViewById(R.id.sign_up_p4rc_root);
		if(AppUtils.isTabletScreen(getActivity())){
			if(AppUtils.canMakeCall(getActivity())){
				handleTabletScreen(rootView);
			}
		}
		
		termsOfUseLink.setOnClickListener(this);
		checker.setOnClickListener(this);
		signInLink.setOnClickListener(this);
		signUpBtn.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		dateBirth.setOnClickListener(this);
	}
	private void handleTabletScreen(RelativeLayout rootView){
	
	}
	private void performSignUp(){
        // The offline check comes first, so no validation alert is shown for a request that could
        // not be sent anyway.
        if (!AppUtils.isOnline(getActivity())){
            AppUtils.showAlert(getActivity(), "P4RC service is not reachable. Please, try again later");    
            return;
        }
		if (isAllFieldsCorrect()){
			if (signUpTask==null){
				signUpTask =  new SignUpTask(getActivity());
				signUpTask.setShowProgress(true);
				signUpTask.setAsyncTaskListener(this);
				// Argument order is platform tag, first name, last name, terms flag, password,
				// email, game reference id.
				signUpTask.execute("sdk",firstName.getText().toString(),lastName.getText().toString(),isTermOfUseChecked,password.getText().toString(),eMail.getText().toString(),P4RC.getInstance().getGameRefId());
			}
		}
	}
	private void processLogin(){
		if(loginTask == null){
			loginTask = new LoginTask(getActivity());
			loginTask.setAsyncTaskListener(this);
			loginTask.setShowProgress(true);
			// Logs in with the credentials just used to sign up; password comes before email here.
			loginTask.execute(password.getText().toString(),eMail.getText().toString());
		}
		
	}
	/**
	 * Checks run in a fixed order and only the first failure is shown, so the user fixes one field
	 * at a time. True is returned only when every check passes.
	 */
	private boolean isAllFieldsCorrect(){
		boolean isCorrect=false;
		if (!ValidationUtils.checkRequiredField(firstName)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_firs_name_empty);
		} else if (!ValidationUtils.checkRequiredField(lastName)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_second_name_empty);						
		} else if (!ValidationUtils.checkRequiredField(eMail)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_email_empty);			
		} else if (!ValidationUtils.checkRequiredField(confirmEmail)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_email_confirm_empty);			
		} else if (!eMail.getText().toString().equals(confirmEmail.getText().toString())){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_emails_not_match);
		} else if (!ValidationUtils.checkEmail(eMail)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.wrong_email_address);	
		} else if (!ValidationUtils.checkRequiredField(password)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_password_empty);	
		} else if (password.getText().toString().length()<6){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_password_to_short);
		} else if (new GregorianCalendar(mYear + 13, mMonth, mDay).after(Calendar.getInstance())){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_wrong_date_of_birth);
		} else if (!ValidationUtils.checkRequiredField(dateBirth)){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_date_of_birth_empty);
		} else if (!checker.isChecked()){
			AppUtils.showAlert(getActivity(), R.string.alert_dialog_title, R.string.sign_up_terms_not_accepted);
		} else {
			isCorrect=true;
		}
		return isCorrect;
	}
	
	private void showLoginFragment(){	

			// Reuses the login fragment already registered under its tag and shows it without
			// adding a back-stack entry.
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			LoginP4RCFragment loginFragment = (LoginP4RCFragment)fragmentManager.findFragmentByTag(LoginP4RCFragment.TAG);
			((SplashActivity)getActivity()).replaceFragment(loginFragment, LoginP4RCFragment.TAG, false);


	}
	private void showTermsOfUseFragment(){

		((SplashActivity)getActivity()).replaceFragment(new TermsOfUseFragment(), TermsOfUseFragment.TAG, true);


	}
	private void close(){
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sign_up_term_of_use_link){
			showTermsOfUseFragment();
		} else if (v.getId()==R.id.sign_up_sign_in_link){
			showLoginFragment();
		} else if (v.getId()==R.id.sign_up_sign_btn){
			performSignUp();
		} else if (v.getId()==R.id.sign_up_checker){
			// CheckedTextView does not toggle itself on click, so the state is flipped here and
			// copied into the saved flag.
			checker.setChecked(!(checker.isChecked()));
			isTermOfUseChecked = checker.isChecked();
		} else if (v.getId()==R.id.sign_up_p4fr_btn_close){
			close();
		}else if(v.getId() == R.id.sign_up_date_of_birth_input ){
			// Opening the picker resets the stored date to today so the dialog starts there. Until
			// a date is set, validation sees today's date and the age check fails.
			final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);


			DatePickerDialog dialog = new DatePickerDialog(getActivity(),mDateSetListener,mYear,mMonth,mDay);
			dialog.show();
		}
	}
	
	

	@Override
	public void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task) {
		
	}

	@Override
	public void onTaskFinished(CustomAsyncTask<?, ?, ?> task) {
	// Tasks are told apart by identity against the fields that started them.
	if(task == signUpTask){
		HashMap<String, Object>map = ((SignUpTask) task).getData();
		// On success the new account is logged in at once; on any other status the server's
		// message is shown.
		if("SUCCESS".equals(map.get("status"))){
			processLogin();
		}else{
			AppUtils.getComplexAlertDialog(getActivity().getString(R.string.alert_dialog_title),(String) map.get("message"), getActivity().getString(R.string.positive_button_text), getActivity().getString(R.string.retry_button_text),new PositiveButtonListener(),new NegativeButtonListener(),getActivity()).show();
		}
		// Cleared for both outcomes so the user can submit again.
		signUpTask = null;
	}else if(task == loginTask){
		// A successful login ends the activity; any other status falls back to the login screen.
		if("SUCCESS".equals(((LoginTask)task).getData().get("status"))){
			close();
		}else {
			showLoginFragment();
		}
	}
	}
	
	/**
	 * Both dialog buttons only dismiss the dialog.
	 */
	private final class PositiveButtonListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
				dialog.dismiss();
		}
	}
	private final class NegativeButtonListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
				dialog.dismiss();
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        mYear = year;
	        mMonth = monthOfYear;
	        mDay = dayOfMonth;
	        // Shown as day/month/year with the month made one-based. For example, dayOfMonth 5 and
	        // monthOfYear 0 give 05/01/ followed by the year.
	        dateBirth.setText(String.format("%02d/%02d/%d", mDay,(mMonth+1),mYear));
	    }
	};
}

/*
 * Runs a four-box PIN screen that checks or changes a password kept in the private "Password"
 * preferences file. Each box's text watcher calls CheckPassword, which moves focus forward as
 * boxes fill; once all four hold text and the last has focus, it acts on m_mode. A check mode
 * compares against the stored password, the new-password mode keeps the entry and asks for it
 * again, and the re-enter mode saves it on a match. Backspace on an empty box moves focus back one
 * box, and every exit goes through closePwdAct with RESULT_OK or RESULT_CANCELED.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordActivity extends Activity {

	// 패스워드 화면의 모드변수
	public final static int MODEPWD_CHECK = 0; // 패스워드 확인용
	public final static int MODEPWD_OLDCHECK = 1; // 기존 패스워드 확인용
	public final static int MODEPWD_NEW = 2; // 새 패스워드 입력용
	public final static int MODEPWD_REENTER = 3; // 새 패스워드 재확인용

	/**
	 * Starts from the "MODE" intent extra; CheckPassword later moves it from MODEPWD_OLDCHECK to
	 * MODEPWD_NEW and then to MODEPWD_REENTER within the same screen.
	 */
	private int m_mode; // 모드변수
	/**
	 * Failed tries in the current stage; the third one closes the screen with RESULT_CANCELED. It
	 * is cleared in onCreate and again on entering MODEPWD_REENTER.
	 */
	private int m_errorCount; // 오류 횟수
	/**
	 * Read once in onCreate and never refreshed, so a password saved by writePassword is not
	 * compared against in this instance.
	 */
	private String m_password; // 암호
	/**
	 * First entry of the new password, held until the re-entry is compared against it.
	 */
	private String m_password_new; // 암호
	private TextView m_tvPasswordMessage;
	private TextView m_tvPasswordMsgErr;
	private EditText m_etPasswordEdit01;
	private EditText m_etPasswordEdit02;
	private EditText m_etPasswordEdit03;
	private EditText m_etPasswordEdit04;

	/**
	 * One watcher is shared by all four boxes, and it fires after every edit, including the
	 * setText("") calls in ResetPasswordEdit. The empty-box and focus checks in CheckPassword keep
	 * those clearing calls from advancing focus or being evaluated.
	 */
	TextWatcher textWatcherInput = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			CheckPassword();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.password);

		m_tvPasswordMessage = (TextView) findViewById(R.id.Password_Message);
		m_etPasswordEdit01 = (EditText) findViewById(R.id.Password_Edit01);
		m_etPasswordEdit02 = (EditText) findViewById(R.id.Password_Edit02);
		m_etPasswordEdit03 = (EditText) findViewById(R.id.Password_Edit03);
		m_etPasswordEdit04 = (EditText) findViewById(R.id.Password_Edit04);

		m_tvPasswordMsgErr = (TextView) findViewById(R.id.Password_errmsg);

		m_etPasswordEdit01.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						// Backspace on the first box clears it outright; returning false still
						// lets the box handle the key itself.
						m_etPasswordEdit01.setText("");
					}
				}
				return false;
			}
		});
		m_etPasswordEdit01.addTextChangedListener(textWatcherInput);
		m_etPasswordEdit02.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						// Only an already empty box hands backspace to the previous box. A filled
						// box deletes its own text because the listener returns false.
						if (m_etPasswordEdit02
								.getText()
								.toString()
								.equals("")) {
							m_etPasswordEdit01.requestFocus();
						}
					}
				}
				return false;
			}
		});
		m_etPasswordEdit02.addTextChangedListener(textWatcherInput);
		m_etPasswordEdit03.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						if (m_etPasswordEdit03
								.getText()
								.toString()
								.equals("")) {
							m_etPasswordEdit02.requestFocus();
						}
					}
				}
				return false;
			}
		});
		m_etPasswordEdit03.addTextChangedListener(textWatcherInput);
		m_etPasswordEdit04.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						if (m_etPasswordEdit04
								.getText()
								.toString()
								.equals("")) {
							m_etPasswordEdit03.requestFocus();
						}
					}
				}
				return false;
			}
		});
		m_etPasswordEdit04.addTextChangedListener(textWatcherInput);

		// Defaults to -1 when the extra is absent, which matches no branch and leaves the layout's
		// message text as it is.
		m_mode = this.getIntent().getIntExtra("MODE", -1);
		if (m_mode == MODEPWD_CHECK) {
			m_tvPasswordMessage.setText(this.getResources().getString(
					R.string.password_enterpwd));
		}
		else if (m_mode == MODEPWD_OLDCHECK) {
			m_tvPasswordMessage.setText(this.getResources().getString(
					R.string.password_enteroldpwd));
		}
		else if (m_mode == MODEPWD_NEW) {
			m_tvPasswordMessage.setText(this.getResources().getString(
					R.string.password_enternewpwd));
		}
		m_password = readPassword();
		m_errorCount = 0;

		// Waits 400 ms on a timer thread before asking for the soft keyboard, aimed at whichever
		// view has focus at that moment.
		new Timer().schedule(new TimerTask() {
			public void run() {
				ShowKeyPad(getCurrentFocus(), true);
			}
		}, 400);
	}

	@Override
	public void onBackPressed() {
		closePwdAct(RESULT_CANCELED);
	}

	private void ShowKeyPad(View curFocus, Boolean show) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (show == true)
			imm.showSoftInput(curFocus, 0);
		else
			imm.hideSoftInputFromWindow(curFocus.getWindowToken(),
					0);

	}

	private void CheckPassword() {
		// Joins the trimmed text of the four boxes; for example "1", "2", "3", "4" gives "1234".
		String enteredPassword = String.format("%s%s%s%s",
				m_etPasswordEdit01.getText().toString().trim(),
				m_etPasswordEdit02.getText().toString().trim(),
				m_etPasswordEdit03.getText().toString().trim(),
				m_etPasswordEdit04.getText().toString().trim());

		// Auto-advance: once the focused box has text, focus moves to the next one. The fourth box
		// has no next box, so it is not listed.
		if (m_etPasswordEdit01.isFocused())
		{
			if(!m_etPasswordEdit01.getText().toString().equals("")){
				m_etPasswordEdit02.requestFocus();
			}
		} else if (m_etPasswordEdit02.isFocused()) {
			if(!m_etPasswordEdit02.getText().toString().equals("")){
				m_etPasswordEdit03.requestFocus();
			}
		} else if (m_etPasswordEdit03.isFocused()) {
			if(!m_etPasswordEdit03.getText().toString().equals("")){
				m_etPasswordEdit04.requestFocus();
			}
		}

		// Requiring focus on the fourth box means evaluation happens only when the last digit is
		// typed, not when earlier boxes are refilled.
		if (m_etPasswordEdit01.getText().toString().length() > 0
				&& m_etPasswordEdit02.getText().toString().length() > 0
				&& m_etPasswordEdit03.getText().toString().length() > 0
				&& m_etPasswordEdit04.getText().toString().length() > 0
				&& m_etPasswordEdit04.isFocused() == true) {

			// 4번째 값에 포커스가 갔을 때 진행
			switch (m_mode) {
			case MODEPWD_CHECK:
			case MODEPWD_OLDCHECK:
				// MODEPWD_CHECK and MODEPWD_OLDCHECK share this comparison and differ only in what
				// happens on a match.
				if (enteredPassword.equals(m_password)) {
					if (m_mode == MODEPWD_CHECK) {
						closePwdAct(RESULT_OK);
					} else {
						// A correct old password does not close the screen; it switches this
						// instance to collecting the new password.
						m_mode = MODEPWD_NEW;
						m_tvPasswordMessage
								.setText(getResources().getString(
										R.string.password_enternewpwd));
						ResetPasswordEdit();
					}
				} else {
					// Each wrong entry counts, shows the error line and a toast, and the third one
					// closes with RESULT_CANCELED.
					m_errorCount++;

					m_tvPasswordMsgErr.setVisibility(View.VISIBLE);
					m_tvPasswordMsgErr.setText(getResources()
							.getString(
									R.string.password_threefailmsg));
					Toast.makeText(
							PasswordActivity.this,
							this.getResources().getString(
									R.string.password_wrongpwd),
							Toast.LENGTH_SHORT).show();
					if (m_errorCount == 3) {
						closePwdAct(RESULT_CANCELED);
					}
					ResetPasswordEdit();
				}
				break;
			case MODEPWD_NEW:
				// No comparison is made here; any four entries are accepted and kept for the
				// re-entry step.
				m_password_new = enteredPassword;
				m_mode = MODEPWD_REENTER;
				m_tvPasswordMessage.setText(getResources().getString(
						R.string.password_reenterpwd));
				ResetPasswordEdit();
				// Clearing the count gives the re-entry step its own three tries.
				m_errorCount = 0;
				break;

			case MODEPWD_REENTER:
				if (m_password_new.equals(enteredPassword)) {
					// A matching re-entry stores the password with LockApp set to true, then
					// closes with RESULT_OK.
					writePassword(true, m_password_new);
					closePwdAct(RESULT_OK);
				} else {
					m_errorCount++;
					Toast.makeText(
							PasswordActivity.this,
							this.getResources().getString(
									R.string.password_notmatch_1st),
							Toast.LENGTH_SHORT).show();
					if (m_errorCount == 3) {
						closePwdAct(RESULT_CANCELED);
					}
					ResetPasswordEdit();
				}
				break;
			}
		}
	}

	private String readPassword(){
		SharedPreferences prefs = getSharedPreferences("Password",
				Context.MODE_PRIVATE);
		// Returns the saved password, or the default when none has been written.
		return prefs.getString("Password","");
	}
	private void writePassword(boolean lockApp, String newPassword) {
		SharedPreferences prefs = getSharedPreferences("Password",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LockApp", lockApp);
		editor.putString("Password", newPassword);
		// commit() writes synchronously and returns false on failure, which only shows a toast;
		// the screen still closes afterwards.
		if (editor.commit() == false) {
			Toast.makeText(
					PasswordActivity.this,

					getResources()
							.getString(
									R.string.password_failtosave),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void closePwdAct(int result)
	{
		// Hands the launching intent back as the result data, so the caller receives its own
		// extras such as "MODE".
		this.setResult(result, this.getIntent());
		finish();
	}

	/**
	 * Each setText("") triggers the shared watcher while the boxes empty out, and focus finally
	 * returns to the first box for the next attempt.
	 */
	private void ResetPasswordEdit() {
		m_etPasswordEdit01.setText("");
		m_etPasswordEdit02.setText("");
		m_etPasswordEdit03.setText("");
		m_etPasswordEdit04.setText("");
		m_etPasswordEdit01.requestFocus();
	}
}

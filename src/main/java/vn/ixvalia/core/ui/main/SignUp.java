/*
 * Runs the account sign-up screen. It collects an email, a password typed twice, names, a
 * province, a gender from a radio group and a birthday from a date picker. Ticking the terms box
 * fetches the terms text and shows it in a dialog. The register button checks, in order, the terms
 * box, the email pattern, empty fields, and the password length and match. Only when all pass does
 * it build a Register and send it through ApiManager. On success with status 1, it replaces the
 * stored LOGIN user, broadcasts the raw response to this package and closes the screen.
 */
package vn.ixvalia.core.ui.main;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.util.ComplexPreferences;

public class SignUp extends AbstractActivity {
    /**
     * Compiled once in onCreate, so verifyEmail works only after onCreate has run.
     */
    private Pattern rfc2822;
    private EditText username, passwd, confirmPassword, lastName, firstName, provinces;
    private RadioButton radioSexButton;
    private RadioGroup radioSexGroup;
    private CheckBox checkBox;
    private ProgressDialog progressDialog;
    private TextView birthday;
    /**
     * Birthday as epoch milliseconds, set only by the date picker; if no date is picked it stays 0
     * and the request sends "0".
     */
    private long timeInMillis;
    /**
     * Private-mode store that supplies the optional "referrer" channel and holds the LOGIN user
     * saved after a successful registration.
     */
    private ComplexPreferences complexPreferences;

    /**
     * Writes the given text straight into the layout's tvHeader view, so it needs setContentView
     * to have run first.
     */
    public void setTitle(String title) {
        TextView textViewTitle = (TextView) findViewById(R.id.tvHeader);
        textViewTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dang_ki);

        setTitle(R.string.id_sign_up);
        rfc2822 = Pattern.compile("^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$");
        complexPreferences = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE);
        checkBox = (CheckBox) findViewById(R.id.id_terms_conditions);
        checkBox.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The terms request is sent only when the click leaves
                                            // the box ticked; unticking sends nothing.
                                            if (checkBox.isChecked()) {
                                                ApiManager.callTermApi(new HttpHandler() {
                                                    @Override
                                                    public void onSuccess(HttpResponse response) {
                                                        // The raw response body goes straight to the dialog;
                                                        // no status is checked here.
                                                        showDialog(response.responseBody);
                                                    }

                                                    @Override
                                                    public void onStart(HttpResponse response) {

                                                    }

                                                    @Override
                                                    public void onRetry(HttpResponse response) {

                                                    }

                                                    @Override
                                                    public void onError(HttpResponse response) {

                                                    }

                                                    @Override
                                                    public void onCancel(HttpResponse response) {

                                                    }

                                                    @Override
                                                    public void onTimeOut() {
                                                        // A timeout hides the shared progress dialog and
                                                        // tells the user the connection to the system was
                                                        // interrupted.
                                                        progressDialog.dismiss();
                                                        showTextDialog("Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại");
                                                    }
                                                });
                                            }
                                        }
                                    }
        );

        birthday = (TextView) findViewById(R.id.id_birthday);
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                Calendar mcurrentDate = Calendar.getInstance();
                // Today's date only seeds the picker's initial selection.
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(SignUp.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // The picker gives a zero-based month, so it is shifted for display;
                        // picking 5 March 1990 arrives as month 2 and shows "5/3/1990".
                        selectedmonth += 1;
                        birthday.setText(selectedday + "/" + selectedmonth + "/" + selectedyear);

                        // Calendar months are zero-based
                        Calendar c = Calendar.getInstance();
                        // The shift is undone here, so the example sets (1990, 2, 5). The time of
                        // day is left from getInstance(), so the stored millis carry the current
                        // hour and minute, not midnight.
                        c.set(selectedyear, selectedmonth - 1, selectedday);
                        timeInMillis = c.getTimeInMillis();

                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();

            }
        });

        username = (EditText) findViewById(R.id.etTenDangNhap);
        passwd = (EditText) findViewById(R.id.etMatKhau);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        lastName = (EditText) findViewById(R.id.id_last_name);
        firstName = (EditText) findViewById(R.id.id_first_name);
        provinces = (EditText) findViewById(R.id.id_provinces);

        // Masks the typed characters for both password fields.
        passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        confirmPassword = (EditText) findViewById(R.id.etNhapLaiMatKhau);
        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so during registration the user waits until a callback dismisses it.
        progressDialog.setCancelable(false);
        Button btnDH = (Button) findViewById(R.id.btnDangNhap);
        btnDH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUp.this, Login.class);
                // Clears activities above Login and keeps Login out of history; finish() then
                // removes this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        Button btnDK = (Button) findViewById(R.id.btnDangKi);
        btnDK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    // First check: the terms box must be ticked before anything else is validated.
                    showTextDialog("bạn cần đồng ý với điều khoản của MCID");
                } else if (!verifyEmail(username.getText().toString())) {
                    showTextDialog("email không hợp lệ");
                } else if (StringUtils.isEmpty(username.getText()) ||
                        StringUtils.isEmpty(passwd.getText()) ||
                        StringUtils.isEmpty(confirmPassword.getText())) {
                    showTextDialog("bạn điền thiếu thông tin, xin check lại!");
                } else {
                    if (StringUtils.isEmpty(username.getText()) ||
                            StringUtils.isEmpty(passwd.getText())) {

                    } else {
                        // Both conditions must hold. Password "abc12" with a matching confirm
                        // fails on length; "abcdef" against "abcdeg" fails on the match. The else
                        // branch below picks the message by testing length first.
                        if (passwd.getText().toString().equals(confirmPassword.getText().toString()) && passwd.getText().toString().length() >= 6) {
                            String channel = SdkConfig.CHANNEL_CODE;
                            // The stored "referrer", when present, replaces the SDK channel code
                            // as the content provider.
                            if (complexPreferences.getObject("referrer", String.class) != null) {
                                channel = complexPreferences.getObject("referrer", String.class);
                            }

                            Register register = new Register();
                            register.setEmail(username.getText().toString());
                            register.setPassWord(passwd.getText().toString());
                            register.setContentProvider(channel);
                            register.setGame(SdkConfig.GAME);
                            register.setPhone("0000000000");
                            register.setFirstName(firstName.getText().toString());
                            register.setLastName(lastName.getText().toString());
                            // Sent as a string of epoch milliseconds, not the displayed d/m/yyyy
                            // text.
                            register.setBirthday(String.valueOf(timeInMillis));
                            //get selected radio button from radioGroup
                            int selectedId = radioSexGroup.getCheckedRadioButtonId();
                            // find the radiobutton by returned id
                            radioSexButton = (RadioButton) findViewById(selectedId);
                            // Gender is sent as the visible label of whichever radio button is
                            // checked in the group.
                            register.setGender(radioSexButton.getText().toString());
                            register.setAddr(provinces.getText().toString());
                            ApiManager.callRegisterApi(register, new HttpHandler() {
                                @Override
                                public void onSuccess(HttpResponse response) {
                                    Log.d("", "cmnr register success nhe: ");
                                    showAlertDialog(response.responseBody);
                                    // Parsing also overwrites the global
                                    // SdkConfig.CONTENT_PROVIDER when the "data" object parses
                                    // fully.
                                    UserResponse userResponse = getUserResponse(response.responseBody);

                                    // The old LOGIN and USER_LOGIN entries are deleted and
                                    // committed before the new user is stored and committed, so no
                                    // stale session entry is left beside it.
                                    if (getStatus(response.responseBody) == 1 && userResponse != null) {
                                        complexPreferences.deleting("LOGIN");
                                        complexPreferences.deleting("USER_LOGIN");
                                        complexPreferences.commit();
                                        complexPreferences.putObject("LOGIN", userResponse);
                                        complexPreferences.commit();
                                    }
                                    Intent mintent = new Intent(
                                            "com.mcsdk.register");
                                    // Restricting the broadcast to this app's package keeps the
                                    // response from reaching receivers in other apps.
                                    mintent.setPackage(getPackageName());
                                    Bundle b = new Bundle();
                                    b.putString("com.mcsdk.response",
                                            response.responseBody.toString());
                                    mintent.putExtras(b);
                                    sendBroadcast(mintent);
                                    progressDialog.dismiss();
                                    // The screen closes only on status 1; other statuses leave it
                                    // open after the alert so the user can correct and resend.
                                    if (getStatus(response.responseBody) == 1) {
                                        finish();
                                    }
                                }

                                @Override
                                public void onStart(HttpResponse response) {
                                    // Shown when the request starts; each of the other callbacks
                                    // dismisses it.
                                    progressDialog.show();
                                }

                                @Override
                                public void onRetry(HttpResponse response) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    Log.d("", "cmnr register err nhe: ");
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onCancel(HttpResponse response) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onTimeOut() {
                                    progressDialog.dismiss();
                                    showTextDialog("Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại");
                                }
                            });
                        } else {
                            if (passwd.getText().toString().length() < 6) {
                                showTextDialog("mật khẩu cần ít nhất 6 ký tự");
                            } else {
                                showTextDialog("mật khẩu nhập lại không khớp");
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the "data" object of the response into a UserResponse. getString throws on any missing
     * key, and the catch returns the object with only the fields set before that key. The result
     * is never null, even when parsing fails at the first step.
     */
    private UserResponse getUserResponse(String json) {
        System.err.println("UserResponse getUserResponse(String json) SignUp" + json);
        UserResponse userResponse = new UserResponse();
        JSONObject jsonObjectCard;
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObjectCard = jsonObject.getJSONObject("data");

            userResponse.setAddress(jsonObjectCard.getString("address"));
            userResponse.setAvatar(jsonObjectCard.getString("avatar"));
            userResponse.setBirthday(jsonObjectCard.getString("birthday"));
            userResponse.setEmail(jsonObjectCard.getString("email"));
            userResponse.setFirstname(jsonObjectCard.getString("firstname"));
            userResponse.setGender(jsonObjectCard.getString("gender"));
            userResponse.setJoindate(jsonObjectCard.getString("joindate"));
            userResponse.setLastname(jsonObjectCard.getString("lastname"));
            userResponse.setShowbirthday(jsonObjectCard.getString("showbirthday"));
            userResponse.setUsername(jsonObjectCard.getString("username"));
            userResponse.setUserid(jsonObjectCard.getString("userid"));

            // Last step, so the global is updated only when every earlier field was present.
            SdkConfig.CONTENT_PROVIDER = jsonObjectCard.getString("contentProvider");
        } catch (JSONException e) {
            System.err.println(e);
        }
        return userResponse;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requests portrait orientation whenever a configuration change reaches this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    private boolean verifyEmail(String email) {
        // matches() tests the whole string against the anchored pattern, not just a substring.
        return (rfc2822.matcher(email)).matches();
    }


}

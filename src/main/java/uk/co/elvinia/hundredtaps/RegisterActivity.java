/*
 * Registers a player from a single username typed into a dialog that opens as soon as the activity
 * starts. The dialog checks the connection and that the name is not empty, then closes and starts
 * the Register background task. That task copies the name into the shared name, email and password
 * fields, sends them through UserFunctions, and on a success value of 1 stores the returned user
 * in the local DatabaseHandler and keeps its uid. Afterwards the uid is written to a file and the
 * Leaderboard opens; any other outcome shows the dialog again.
 */
package uk.co.elvinia.hundredtaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.UUID;

import library.DatabaseHandler;
import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	UserFunctions userFunction;
	Button tryAgain;
	/**
	 * Set from the server response on the background thread, then read in onPostExecute to write
	 * the uid file.
	 */
	String uniqueid;
	Typeface tf;
	
	CustomDialog customDialog;
	
	 // JSON Response node names
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    private static String KEY_ERROR_MSG = "error_msg";
    private static String KEY_UID = "uid";
    private static String KEY_NAME = "name";
    private static String KEY_EMAIL = "email";
    private static String KEY_CREATED_AT = "created_at";
    
    String mode;
    
    ConnectionDetector cd;
    
    /**
     * newUser holds the raw text from the dialog; onPreExecute derives name, email and password
     * from it before doInBackground reads them.
     */
    String newUser, name, email, password;
    JSONObject json;
    
    TextView registerErrorMsg;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.register);
	    
	    tf = Typeface.createFromAsset(getAssets(), "fonts/abduction2002.ttf");
	    cd = new ConnectionDetector(RegisterActivity.this);
	    customDialog = new CustomDialog(this);
		// The dialog cannot be cancelled, so the user has to either submit a name or choose not
		// now.
		customDialog.setCancelable(false);
		customDialog.show();
		
	}
	
	
	/**
	 * The RETRY button checks the connection again; while still offline it calls this method to
	 * show a fresh alert, and once online it just lets the alert close, leaving the registration
	 * dialog open for another try.
	 */
	public void noInternet() {
		// Alert Dialog
        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setIcon(R.drawable.fail);
        
        
        alertDialog.setButton("RETRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            
            	if(cd.isConnectingToInternet()) {
            	} else {
            		noInternet();
            	}
           }
        });
        
        
        alertDialog.show();
	}
	
	
	class CustomDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        public Button viewLeaderboard;
        public Button notNow;
        public EditText username;
        public TextView title;
        public TextView errorMessage;

        public CustomDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.newuser);
            
            username = findViewById(R.id.username);
            viewLeaderboard = findViewById(R.id.view_leaderboard);
            notNow = findViewById(R.id.not_now);
            title = findViewById(R.id.title);
            errorMessage = findViewById(R.id.errorMessage);
            
            // Uses the font loaded in the activity's onCreate, which runs before show() triggers
            // this method.
            title.setTypeface(tf);
            
            viewLeaderboard.setOnClickListener(this);
            notNow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_leaderboard:
            	System.out.println("CREATE USER");
            	if(cd.isConnectingToInternet()) {
                	
            		newUser = username.getText().toString();
            		
            		// Empty input shows the error text and keeps the dialog open; any other text,
            		// even only spaces, is accepted.
            		if(!newUser.equalsIgnoreCase("")) {
            			newUser = username.getText().toString();
                    	// The "test" argument is never read by doInBackground; the dialog is
                    	// dismissed here and only comes back if onPostExecute gets a result other
                    	// than success.
                    	new Register().execute("test");
                    	this.dismiss();
            		} else {
            			errorMessage.setVisibility(View.VISIBLE);
            		}
            		
            		
            		
            	} else {
            		noInternet();
            	}
                break;
            case R.id.not_now:
            	// Closes the dialog and this activity, then opens MainActivity without
            	// registering.
            	this.dismiss();
            	c.finish();
            	Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
            	startActivity(mainActivity);
                break;
            default:
                break;
            }
            
        }
	}
	
	private class Register extends AsyncTask<String, Void, String> {
		
	        protected void onPreExecute(){
	        	System.out.println("Pre Execute");
	        	
	        	// The chosen username doubles as name and email; the password is random
	        	name = newUser;
	        	email = newUser;
	        	// A new random UUID is made on every attempt and is not stored anywhere in this
	        	// code.
	        	password = UUID.randomUUID().toString();
	        	
	        	
	        	System.out.println(name);
	        	System.out.println(email);
	        	
	        	
	        	super.onPreExecute();
	        	
	        	System.out.println("POST PreExecute");
	        }
		   @Override
		   protected String doInBackground(String... args) {
			   
				       System.out.println("Start background thread");
				       
				       String isCompleted = "";
				       
				    	 userFunction = new UserFunctions();
			        	   json = userFunction.registerUser(name, email, password);
			        	   try{
			        		   // A missing success key makes getString throw, which is caught and
			        		   // leaves the result as the empty string; a value of "1" counts as
			        		   // success, and anything else returns "Nope".
			        		   if(json.getString(KEY_SUCCESS) != null) {
			        			   String res = json.getString(KEY_SUCCESS);
			        			   if(Integer.parseInt(res) == 1){
			        				   DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			        				   JSONObject json_user = json.getJSONObject("user");
			        				   userFunction.logoutUser(getApplicationContext());
			        				   // The uid is read from the top level of the response, while
			        				   // name, email and created_at come from its nested user
			        				   // object.
			        				   db.addUser(json_user.getString(KEY_NAME), json_user.getString(KEY_EMAIL), json.getString(KEY_UID), json_user.getString(KEY_CREATED_AT));
			        				   
			        				   uniqueid = json.getString(KEY_UID);
			        				   System.out.println(uniqueid);
			        				   isCompleted = "All Done";
			        				   
			        				   System.out.println("isCompleted: " + isCompleted);
			        			   }else{
			        				   
			        				   isCompleted = "Nope";
			        				   System.out.println("isCompleted: " + isCompleted);
			        			   }
			        		   }
			        	   }catch(JSONException e){
			        		   e.printStackTrace();
			        	   }
			   
			   
							return isCompleted;
				   
		   }
		
		   protected void onPostExecute(String result) {  
			   	System.out.println("POST EXECUTE TR");
				System.out.println("RESULT: " +result);
				
				// Only the "All Done" result set on success saves the uid and moves on; "Nope" or
				// the empty string after a JSON error brings the dialog back.
				if(result == "All Done") {
					try
		            {
		                // Writes only the uid to hashnew.txt in the app's files directory,
		                // replacing any earlier content; if the write fails, the error is printed
		                // and navigation still goes ahead.
		                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getFilesDir() + File.separator + "hashnew.txt")));
		                bufferedWriter.write(uniqueid);
		                bufferedWriter.close();
		            }
		            catch (Exception e)
		            {
		                e.printStackTrace();
		            }
					// Finishing first keeps this activity out of the back stack, so pressing back
					// from the leaderboard does not return to registration.
					finish();
					Intent leaderboard = new Intent(getApplicationContext(), Leaderboard.class);
					leaderboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(leaderboard);
					
					System.out.println("AFTER EXECUTE");
				} else {
					customDialog.show();
				}
		   }
	}

}

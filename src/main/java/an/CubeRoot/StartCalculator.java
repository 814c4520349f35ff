/*
 * A single-screen cube-root calculator: keypad buttons append characters to a text field, and the
 * calculate button parses that text as a decimal or a fraction a/b, shows its cube root rounded to
 * five decimals, or opens an error dialog when parsing fails. onCreate reads the stored counters
 * before initViews builds the layout and wires every listener. Two values in the activity's
 * private preferences, "rated" and "starts", decide whether leaving via the exit button or back
 * shows a rating prompt. onCreate shows an ad only when five minutes have passed since the last
 * one, tracked by a static timestamp shared by all instances in the process.
 */
package an.CubeRoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ads.AdType;
import ads.AdLoader;

public class StartCalculator extends Activity {
	Button calcButton;
	Button exitButton;
	EditText numberField;
	Typeface typeface;
	
	/**
	 * Set when the rating dialog opens, so the exit button shows it at most once per activity
	 * instance.
	 */
	Boolean ratingShown = false;
	/**
	 * Static, so it outlives recreation of this activity within the same process; starts at 0,
	 * which makes the first onCreate always pass the five-minute check.
	 */
	static long lastAdTime;
	String input = "";
	/**
	 * 0 until the user accepts the rating prompt, then 1; mirrored in the "rated" preference.
	 */
	int rated = 0;
	/**
	 * Number of recorded exits, read from preferences; onBackPressed uses its remainder modulo 20.
	 */
	int starts = 0;
	private AdLoader adLoader;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A failure to build the loader is swallowed, leaving adLoader null; loadAd's own catch
        // then absorbs the resulting exception.
        try{
        	adLoader = AdLoader.builder().type(AdType.DEFAULT).load(this);
        }
        catch (Exception e) {			
		}
        
        Log.i("TRANSAPP", "AD TIME DIFF"+(System.currentTimeMillis()-lastAdTime));
        // 300000 ms is five minutes; the timestamp is updated before loadAd so a failed show still
        // resets the interval.
        if(System.currentTimeMillis()-lastAdTime>300000){
  		lastAdTime = System.currentTimeMillis();
  		loadAd();
        }
        try{
        	loadPreferences();
        }
        catch (Exception e) {
		}
        
        initViews();

    }
    
    public void pressKey(String which){
    	EditText numField = (EditText) this.findViewById(R.id.num);
    	String current;
    	// Compares references: the delete button passes the literal "del", which Java interns to
    	// the same object as this literal, so the test matches it.
    	if(which != "del"){
    		current = numField.getText().toString() + which;    		
    	}
    	else{
    		current = numField.getText().toString();
    		// Math.max clamps the end index so deleting from an empty field yields "" instead of
    		// throwing.
    		current = current.substring(0, Math.max(current.length() -1, 0));    		
    	}
    	numField.setText(current);
		// Keeps the cursor after the last character, since keys always append at the end.
		numField.setSelection(current.length());
    }
    
    public void computeCubeRoot(){
    	String value = numberField.getText().toString();
    	if(value.equals("")){
    		value = "0";
    	}
		double d = parseValue(value);
		
		// round to five decimal places; non-positive values use the root of their absolute value
		if(d>0){
			// Example: "27" gives about 3.0, times 100000 rounds to 300000, shown as 3.0 after the
			// division below.
			d = Math.round(Math.pow(d, 0.3333333333333333)*100000);
		}
		else{
			// Example: "-8" becomes pow(8, 1/3) = 2, rounded to 200000 and negated, shown as -2.0;
			// an input of 0 also lands here and shows 0.0. Exceptions from parseValue propagate to
			// the calculate button listener, which turns them into the error dialog.
			d= - Math.round(Math.pow(-d, 0.3333333333333333)*100000);
		}
		TextView status = ((TextView) this.findViewById(R.id.status));
		status.setText(String.valueOf(d/100000));
    }
    
    public void saveRatedFlag(){
    	rated = 1;
    	// getPreferences returns a file private to this activity, so these keys are shared with
    	// loadPreferences and incrementStartCount only through it.
    	SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt("rated", 1);
        // apply writes asynchronously; the field set above is what this instance reads afterwards.
        ed.apply();
    }
    
    public void incrementStartCount(){
    	SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
    	// Re-reads the stored count rather than trusting the field, then writes back one more.
    	starts = mPrefs.getInt("starts", 0);
    	starts++;
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt("starts", starts);
        ed.apply();
    }
    
    public void loadAd(){
    	try{
    		// Shows the previously loaded ad, then preloads the next one for a later call.
    		adLoader.show(this);
    		adLoader = AdLoader.builder().type(AdType.DEFAULT).load(this);
    	}
    	catch (Exception e) {			
		}
    }        
    
    public void showErrorDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		String errorTitle = getResources().getString(R.string.wert_fehler);
		String errorText = getResources().getString(R.string.wert_fehler_beschreibung);
		String errorOk = "OK";
		
		alertDialog.setTitle(errorTitle);
		alertDialog.setMessage(errorText);
		// The empty listener just lets the button dismiss the dialog, as AlertDialog buttons do by
		// default.
		alertDialog.setButton(errorOk,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

        	} });
		alertDialog.setIcon(R.drawable.ic_launcher_cuberoot512b);
		alertDialog.show();		
	}
    
    public void showRatingDialog() {
		// Set before showing so the exit button cannot stack a second prompt.
		ratingShown = true;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		String rateTitle = getResources().getString(R.string.bewertung_titel);
		String rateText = getResources().getString(R.string.bewertung_text);
		String rateYes = getResources().getString(R.string.bewertung_gut);
		String rateNo = getResources().getString(R.string.bewertung_schlecht);



		alertDialog.setTitle(rateTitle);
		alertDialog.setMessage(rateText);
		alertDialog.setPositiveButton(rateYes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveRatedFlag();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=an.CubeRoot"));
					startActivity(intent);
				} catch (Exception e) {}
        	} });
		
		alertDialog.setNegativeButton(rateNo,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining counts as an exit, moving starts off a multiple of 20 so back stops
				// prompting until the count returns to one.
				incrementStartCount();
				finish();
        	} });
		alertDialog.setIcon(R.drawable.ic_launcher_cuberoot512b);
		alertDialog.show();		
	}
    
    
    
    public void initViews(){
    	// Must come first: every findViewById below looks up views in this layout.
    	setContentView(R.layout.main);
    	
    	typeface = Typeface.createFromAsset(getAssets(),
				"font/OpenSans-Light.ttf");
    	((EditText) findViewById(R.id.num)).setTypeface(typeface);
    	((TextView) findViewById(R.id.status)).setTypeface(typeface);
    	((TextView) findViewById(R.id.text1)).setTypeface(typeface);
    	((TextView) findViewById(R.id.text2)).setTypeface(typeface);
    	((TextView) findViewById(R.id.text3)).setTypeface(typeface);
    	((Button) findViewById(R.id.buttoncalc)).setTypeface(typeface);
    	((Button) findViewById(R.id.exitbutton)).setTypeface(typeface);
    	((Button) findViewById(R.id.beins3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bzwei3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bdrei3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bvier3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bfuenf3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bsechs3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bsieben3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bacht3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bneun3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bnull3)).setTypeface(typeface);
    	((Button) findViewById(R.id.bdel)).setTypeface(typeface);
    	((Button) findViewById(R.id.bmin)).setTypeface(typeface);
    	((Button) findViewById(R.id.bpunkt)).setTypeface(typeface);
    	((Button) findViewById(R.id.bdiv)).setTypeface(typeface);
    	
    	
    	calcButton = (Button) findViewById(R.id.buttoncalc);
        exitButton = (Button) findViewById(R.id.exitbutton);        
        numberField = (EditText) findViewById(R.id.num);
        
        
        exitButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Reference comparison with the literal the field was initialised to; when it
				// matches and the user has neither rated nor seen the prompt, the dialog opens
				// instead of closing. Unlike back, exiting here never increments starts.
				if(input == ""){
					if(!ratingShown && rated == 0){
						showRatingDialog();
					}
					else{
						finish();
					}
				}
				else{
					finish();
				}
			}
		});
        
        calcButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {					
				// Any parse failure, such as "-" alone, "1/" or "1/0", ends in the error dialog
				// rather than crashing.
				try{
					computeCubeRoot();
				}
				catch (Exception e) {
					showErrorDialog();
				}
			}
		});
        
        
        ((Button) findViewById(R.id.beins3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("1");
			}
		});
        
        ((Button) findViewById(R.id.bzwei3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("2");
			}
		});
        
        ((Button) findViewById(R.id.bdrei3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("3");
			}
		});
        
      ((Button) findViewById(R.id.bvier3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("4");
			}
		});
      ((Button) findViewById(R.id.bfuenf3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("5");
			}
		});
      ((Button) findViewById(R.id.bsechs3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("6");
			}
		});
      ((Button) findViewById(R.id.bsieben3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("7");
			}
		});
      ((Button) findViewById(R.id.bacht3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("8");
			}
		});
      ((Button) findViewById(R.id.bneun3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("9");
			}
		});
      ((Button) findViewById(R.id.bnull3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("0");
			}
		});
      
      ((Button) findViewById(R.id.bpunkt)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey(".");
			}
		});
      ((Button) findViewById(R.id.bmin)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("-");
			}
		});
      ((Button) findViewById(R.id.bdiv)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("/");
			}
		});
      ((Button) findViewById(R.id.bdel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  pressKey("del");
			}
		});
        
    }
    
    public Double parseValue(String input){
    	if(input.equals("")){
    		input = "0";
    	}
    	Double d;
    	
    	if(input.contains("/")){
    		// The regex splits on "/" and drops trailing empty pieces, so "3/4/5" uses 3 and 4,
    		// and "-8/27" gives about -0.296, shown by computeCubeRoot as -0.66667.
    		String[] args = input.split("[/]");
    		// Accepts a fraction such as "1/8", giving 0.125. Only the first two pieces are used.
    		// Input like "1/" throws on args[1], and a zero divisor's infinite or NaN quotient
    		// throws too.
    		d = Double.parseDouble(args[0]) / Double.parseDouble(args[1]);
    		if(d.isInfinite() || d.isNaN()){
    			throw new ArithmeticException("zero divisor");
    		}
    	}
    	else{
    		// NumberFormatException from malformed text propagates to the caller.
    		d = Double.parseDouble(input);
    	}
    	
    	return d;
    }
    
    public void loadPreferences(){
    	SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);	        
        // Missing keys default to 0, so a first launch counts as unrated with zero starts.
        rated = mPrefs.getInt("rated", 0);
        starts =  mPrefs.getInt("starts", 0);
        
        Log.i("Prefs Rated start: ", ""+rated);
        Log.i("Prefs Starts", ""+starts);
    }
    
    @Override
    public void onBackPressed(){
    	// Prompts only on starts 0, 20, 40 and so on when unrated; otherwise the exit is counted
    	// and the activity closes, so the prompt recurs every twentieth back-press exit.
    	if(input == "" && rated == 0 && starts % 20 == 0){
    		showRatingDialog();
    	}
    	else{
    		incrementStartCount();
    		finish();
    	}
    }
    
    
}

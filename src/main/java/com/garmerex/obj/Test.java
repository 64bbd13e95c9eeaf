/*
 * Lists the vision tests in a fixed order, each with a display name, the activity class that runs
 * it and a prefix for its string resources. getTestText forms resource names from that prefix plus
 * fixed suffixes and looks them up by name at runtime. A new test therefore needs string resources
 * named like prefix_test_name and prefix_what; any that are missing leave a TestText field null.
 * get and size expose declaration order, so reordering the constants changes which test each index
 * returns.
 */
package com.garmerex.obj;

import android.content.Context;
import android.content.res.Resources;

import com.jaldazo.visiondroid.VTAstigmatism;
import com.jaldazo.visiondroid.VTColourTest;
import com.jaldazo.visiondroid.VTDuoChrome;
import com.jaldazo.visiondroid.VTLogMAR;
import com.jaldazo.visiondroid.VTMacular;
import com.jaldazo.visiondroid.VTQuestions;
import com.jaldazo.visiondroid.VTVisualAcuity;

public enum Test{
	
	MACULAR ("Macular Degeneration", VTMacular.class, "macular"),
	LOGMAR ("Child Visual Acuity", VTLogMAR.class,"logmar"),
	VISUAL_ACUITY ("Adult Visual Acuity", VTVisualAcuity.class, "visual_acuity"),
	ASTIGMATISM ("Astigmatism", VTAstigmatism.class, "astigmatism"),
	DUOCHROME ("Duochrome", VTDuoChrome.class, "duochrome"),
	COLOUR_TEST ("Colour Test", VTColourTest.class, "colour_test"),
	QUESTIONS ("Questions", VTQuestions.class, "questions");
	
	private String testName;
	private Class<?> testClass;
	private String textPrefix;
	
	Test(String testName,Class<?> testClass,String textPrefix){
		this.testName = testName;
		this.testClass = testClass;
		this.textPrefix = textPrefix;
	}
	
	/**
	 * The same prefix names the test's string resources.
	 */
	public String getTestId(){
		return textPrefix;
	}
	
	/**
	 * index must lie in 0..size()-1 or the array access throws ArrayIndexOutOfBoundsException; for
	 * example, get(6) is QUESTIONS.
	 */
	public static Test get(int index){
		return Test.values()[index];
	}
	
	public static int size(){
		return Test.values().length;
	}
	
	public TestText getTestText(Context context){
		Resources resources = context.getResources();
		TestText testText = new TestText();
		
		// getIdentifier returns 0 when no resource has that name, so each text is read only if it
		// exists; for ASTIGMATISM this looks up "astigmatism_test_name".
		int textId = identifierForSuffix(context, "_test_name");
		if(textId != 0)
			testText.title = resources.getString(textId);
		
		textId = identifierForSuffix(context, "_what");
		if(textId != 0)
			testText.what = resources.getString(textId);

		textId = identifierForSuffix(context, "_how");
		if(textId != 0)
			testText.how = resources.getString(textId);
		
		textId = identifierForSuffix(context, "_fail_test_short");
		if(textId != 0)
			testText.shortFail = resources.getString(textId);
		
		textId = identifierForSuffix(context, "_pass_test_short");
		if(textId != 0)
			testText.shortPass = resources.getString(textId);
		
		textId = identifierForSuffix(context, "_fail_test_long");
		if(textId != 0)
			testText.longFail = resources.getString(textId);
		
		textId = identifierForSuffix(context, "_pass_test_long");
		if(textId != 0)
			testText.longPass = resources.getString(textId);
		
		return testText;
	}
	
	/**
	 * Looks up textPrefix + suffix as a string resource in the app's own package; COLOUR_TEST with
	 * "_how" gives "colour_test_how".
	 */
	public int identifierForSuffix(Context context, String suffix){
		Resources resources = context.getResources();
		return resources.getIdentifier(textPrefix + suffix, "string", context.getPackageName());
	}
	
	public Class<?> getTestClass(){
		return testClass;
	}
	
	public String getTestName(){
		return testName;
	}
}

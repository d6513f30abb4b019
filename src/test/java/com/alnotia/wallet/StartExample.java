package com.alnotia.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Start example: launches the app (its launcher activity, the splash) under Robolectric against the
 * stand-in server, follows it to the screen it reaches and prints that screen's visible texts and
 * buttons. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0).start();
		System.setProperty("wallet.server", server.url());
		try {
			Activity splash = TestHost.launchApp();
			System.out.println("Launched " + splash.getClass().getSimpleName());
			TestHost.awaitStartedActivity();
			Activity screen = TestHost.follow();
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
			print(screen.getWindow().getDecorView(), "  ");
		} finally {
			TestHost.reset();
			server.stop();
			System.clearProperty("wallet.server");
		}
	}

	/** Prints each shown text (a button as [text], a field as text field: text) in layout order; other views by class name when they have no children. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println(indent + "text field: " + field.getText() + " (" + field.getHint() + ")");
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(indent + text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		} else if (!view.getClass().getName().startsWith("android.")) {
			System.out.println(indent + "(" + view.getClass().getSimpleName() + ")");
		}
	}
}

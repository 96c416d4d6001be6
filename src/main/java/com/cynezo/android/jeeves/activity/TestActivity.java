/*
 * A test screen that fills a title-holder layout. It sets the title, shows a fixed subtitle, hides
 * the description, and makes the selection box long-clickable through TestLongClickListener. Each
 * time the activity resumes, a line is added to the test text view.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynezo.android.evanova.R;

public final class TestActivity
  extends Activity
{
  /* Called when the activity is first created. */
  @Override
  public final void onCreate(Bundle state)
  {
    super.onCreate(state);
    
    setContentView(R.layout.activity_test);
    ((TextView)findViewById(R.id.titleHolderTitleText)).setText(R.string.activity_test_title);
    
    TextView subTitle = (TextView)findViewById(R.id.titleHolderSubTitleText);
    
    subTitle.setVisibility(View.VISIBLE);
    subTitle.setText("Don't Push This Title!");
    
    View selection = findViewById(R.id.titleSelectionBox);
    
    selection.setLongClickable(true);
    // The listener consumes the long click, so no default long-press handling follows.
    selection.setOnLongClickListener(new TestLongClickListener(this));
    findViewById(R.id.titleHolderDescriptionText).setVisibility(View.GONE);
  }
  
  @Override
  protected final void onResume()
  {
    // The text is appended and never cleared, so the view gains one "OnResume" line for every
    // resume.
    super.onResume();
    ((TextView)findViewById(R.id.testTextView)).append("\nOnResume\n");
  }
}

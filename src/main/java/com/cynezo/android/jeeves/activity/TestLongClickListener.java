/*
 * A long-click handler for TestActivity that consumes every long click by returning true and does
 * nothing else.
 */
package com.cynezo.android.jeeves.activity;

import android.view.View;

class TestLongClickListener
  implements View.OnLongClickListener
{
  final TestActivity activity;
  
  TestLongClickListener(TestActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View v)
  {
    return true;
  }
}

/*
 * Fragment base whose subclasses handle back presses and report whether they can go back.
 */
package com.dallario.show.muse;

import android.app.Fragment;

public abstract class BackableFragment extends Fragment
{
  public abstract void onBackPressed();

  public abstract boolean canGoBack();
}

/*
 * Combines the app and library loaders as parsers, app first, so the base delegate can match
 * incoming links against the routes each one registers.
 */
package com.dallario.show.muse.activity;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.airbnb.deeplinkdispatch.Parser;
import com.dallario.show.muse.AppDeepLinkModuleLoader;
import com.dallario.show.muse.LibraryDeepLinkModuleLoader;

import java.util.Arrays;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
  public DeepLinkDelegate(
      AppDeepLinkModuleLoader appLoader, LibraryDeepLinkModuleLoader libraryLoader) {
    super(Arrays.asList(new Parser[]{appLoader, libraryLoader}));
  }
}

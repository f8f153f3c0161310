/*
 * Holds crop state shared with CropImageView: touch disabling, chosen highlight, multi-select
 * mode.
 */
package com.dallario.show.muse.view.images;

public class CropImage {
	
	public boolean enabled = false;
	public HighlightView selected = null;
	public boolean multiSelect = false;

}

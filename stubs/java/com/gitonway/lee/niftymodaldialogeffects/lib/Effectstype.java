// Stand-in for NiftyDialogEffects (the project's changed copy): the names of the show effects.
package com.gitonway.lee.niftymodaldialogeffects.lib;

public enum Effectstype {
	Slidetop
}

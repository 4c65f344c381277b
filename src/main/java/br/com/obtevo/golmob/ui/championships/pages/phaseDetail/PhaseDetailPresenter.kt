/*
 * Declares an empty class with no parameters, fields or methods.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

class PhaseDetailPresenter
